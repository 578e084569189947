/*
 * Resolves the administrative division of the current user's default delivery address through the
 * receipt service.
 */
package kd.scm.mal.common.util;

import kd.bos.dataentity.utils.StringUtils;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.receipt.entity.MalReceipt;
import kd.scm.mal.business.receipt.service.MalReceiptService;

/**
 * 商城地址工具
 */
public class MalAddressUtil {

    private MalAddressUtil() {
    }

    /**
     * 当前用户默认收货地址的行政区划id
     *
     * @return 行政区划id，没有默认地址时为0
     */
    public static Long getDefaultAdmindivisionId() {
        MalReceipt malReceipt = MalBusinessFactory.serviceOf(MalReceiptService.class).getDetaultReceipt();
        if (malReceipt == null || StringUtils.isBlank(malReceipt.getAdmindivisionId())) {
            return 0L;
        }
        // The division id is held as a string and parsed here; a non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        return Long.valueOf(malReceipt.getAdmindivisionId());
    }
}
