/*
 * Output of freight calculation in three maps: freight info per supplier, plus freight per goods
 * both as a line total and per unit. All three start as empty HashMaps. The supplier map can be
 * replaced through its setter; the two goods maps are filled only through their getters.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 运费计算结果：供应商运费，以及按商品分摊的行运费和单位运费。
 */
public class MalFreightResult implements Serializable {

    /**
     * 供应商ID到运费信息
     */
    private Map<Long, MalFreightInfo> supplierIdToFreightInfoMap = new HashMap<>(16);

    /**
     * 商品ID到分摊的行运费
     */
    private Map<Long, BigDecimal> goodsIdToAvgFreightMap = new HashMap<>(16);

    /**
     * 商品ID到分摊的单位运费
     */
    private Map<Long, BigDecimal> goodsIdToSingleAvgFreightMap = new HashMap<>(16);

    public Map<Long, MalFreightInfo> getSupplierIdToFreightInfoMap() {
        return supplierIdToFreightInfoMap;
    }

    public void setSupplierIdToFreightInfoMap(Map<Long, MalFreightInfo> supplierIdToFreightInfoMap) {
        this.supplierIdToFreightInfoMap = supplierIdToFreightInfoMap;
    }

    /**
     * For one goods id, the line freight and the unit freight are separate entries, and nothing
     * here keeps them consistent with each other.
     */
    public Map<Long, BigDecimal> getGoodsIdToAvgFreightMap() {
        return goodsIdToAvgFreightMap;
    }

    public Map<Long, BigDecimal> getGoodsIdToSingleAvgFreightMap() {
        return goodsIdToSingleAvgFreightMap;
    }

    @Override
    public String toString() {
        return "MalFreightResult{" +
                "supplierIdToFreightInfoMap=" + supplierIdToFreightInfoMap +
                ", goodsIdToAvgFreightMap=" + goodsIdToAvgFreightMap +
                ", goodsIdToSingleAvgFreightMap=" + goodsIdToSingleAvgFreightMap +
                '}';
    }
}
