package kd.scm.mal.business.placeorder.service;

import kd.scm.mal.business.placeorder.entity.MalSurchargeParam;
import kd.scm.mal.business.placeorder.entity.MalSurchargeResult;

/**
 * 附加费服务
 */
public interface MalSurchargeService {

    /**
     * 计算商品附加费及各供应商附加费合计
     *
     * @param malSurchargeParam 附加费参数
     * @return 附加费结果，不为空
     */
    MalSurchargeResult getMalSurcharge(MalSurchargeParam malSurchargeParam);
}
