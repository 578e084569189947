package kd.scm.mal.business.placeorder.service;

import kd.scm.mal.business.placeorder.entity.MalFreightParam;
import kd.scm.mal.business.placeorder.entity.MalFreightResult;

/**
 * 运费服务
 */
public interface MalFreightService {

    /**
     * 计算各供应商运费并分摊到商品行
     *
     * @param malFreightParam 运费参数
     * @return 运费结果
     */
    MalFreightResult getMalFreight(MalFreightParam malFreightParam);
}
