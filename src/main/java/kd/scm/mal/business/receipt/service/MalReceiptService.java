package kd.scm.mal.business.receipt.service;

import kd.scm.mal.business.receipt.entity.MalReceipt;

/**
 * 商城收货地址服务
 */
public interface MalReceiptService {

    /**
     * 获取当前用户的默认收货地址
     *
     * @return 默认收货地址；当前用户没有收货地址时为空
     */
    MalReceipt getDetaultReceipt();

    /**
     * 根据ID获取收货地址
     *
     * @param receiptId 收货地址ID
     * @return 收货地址；ID为空、为0或不存在时为空
     */
    MalReceipt getReceiptById(Long receiptId);

    /**
     * 获取组织的默认收货地址
     *
     * @param orgId 组织ID，为空时取当前组织
     * @return 收货地址，不为空；没有任何地址时返回空地址
     */
    MalReceipt getDefaultReceiptByOrg(Long orgId);
}
