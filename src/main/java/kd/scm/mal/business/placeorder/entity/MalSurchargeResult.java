/*
 * Output of the surcharge calculation, with no setters. The service fills both maps through the
 * getters, which return the live maps, so per-goods entries and per-supplier totals are filled
 * together.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 附加费计算结果。没有附加费时两个映射为空。
 */
public class MalSurchargeResult implements Serializable {

    /**
     * 供应商ID到附加费合计
     */
    private Map<Long, BigDecimal> supplierIdToExtAmountMap = new HashMap<>(16);

    /**
     * 商品ID到附加费
     */
    private Map<Long, MalSurchargeInfo> goodsIdToSurchargeInfo = new HashMap<>(16);

    /**
     * Each value is the sum of the row surcharges of that supplier's goods that have a positive
     * unit surcharge.
     */
    public Map<Long, BigDecimal> getSupplierIdToExtAmountMap() {
        return supplierIdToExtAmountMap;
    }

    public Map<Long, MalSurchargeInfo> getGoodsIdToSurchargeInfo() {
        return goodsIdToSurchargeInfo;
    }

    @Override
    public String toString() {
        return "MalSurchargeResult{" +
                "supplierIdToExtAmountMap=" + supplierIdToExtAmountMap +
                ", goodsIdToSurchargeInfo=" + goodsIdToSurchargeInfo +
                '}';
    }
}
