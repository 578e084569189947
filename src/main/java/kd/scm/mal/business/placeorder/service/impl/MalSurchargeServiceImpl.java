/*
 * Computes surcharges by reading each requested goods item's supplier and unit surcharge from
 * pmm_prodmanage in one query. Each line is priced as unit surcharge times ordered quantity, and
 * those lines are summed per supplier.
 */
package kd.scm.mal.business.placeorder.service.impl;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.business.placeorder.entity.MalSurchargeInfo;
import kd.scm.mal.business.placeorder.entity.MalSurchargeParam;
import kd.scm.mal.business.placeorder.entity.MalSurchargeResult;
import kd.scm.mal.business.placeorder.service.MalSurchargeService;

/**
 * 附加费服务默认实现：附加费为商品（pmm_prodmanage）上维护的单位附加费乘以下单数量，
 * 并按商品所属供应商汇总。
 */
public class MalSurchargeServiceImpl implements MalSurchargeService {

    @Override
    public MalSurchargeResult getMalSurcharge(MalSurchargeParam malSurchargeParam) {
        MalSurchargeResult res = new MalSurchargeResult();
        Map<Long, BigDecimal> goodsIdToQtyMap = malSurchargeParam.getGoodsIdToQtyMap();
        // Returns the empty result without querying when no goods are given.
        if (goodsIdToQtyMap.isEmpty()) {
            return res;
        }
        for (DynamicObject goodsDyn : QueryServiceHelper.query("pmm_prodmanage", "id,supplier,surcharge",
                new QFilter[]{new QFilter("id", "in", goodsIdToQtyMap.keySet())})) {
            BigDecimal perAmount = goodsDyn.getBigDecimal("surcharge");
            BigDecimal qty = goodsIdToQtyMap.get(goodsDyn.getLong("id"));
            // 没有附加费的商品不返回附加费信息
            if (perAmount.compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }
            MalSurchargeInfo malSurchargeInfo = new MalSurchargeInfo();
            malSurchargeInfo.setPerAmount(perAmount);
            // Example: unit 2.5 × qty 4 gives 10.0.
            malSurchargeInfo.setRowTotalExtAmount(perAmount.multiply(qty));
            res.getGoodsIdToSurchargeInfo().put(goodsDyn.getLong("id"), malSurchargeInfo);
            // Adds into the supplier's running total; for example, two goods of one supplier with
            // 10.0 and 3.0 give 13.0.
            res.getSupplierIdToExtAmountMap().merge(goodsDyn.getLong("supplier"),
                    malSurchargeInfo.getRowTotalExtAmount(), BigDecimal::add);
        }
        return res;
    }
}
