/*
 * Input to the surcharge calculation: the goods and quantities whose surcharges are wanted. The
 * service queries exactly the map's keys.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 附加费计算参数：商品ID到下单数量。
 */
public class MalSurchargeParam implements Serializable {

    /**
     * 商品ID到下单数量，同一商品以后加入的数量为准
     */
    private Map<Long, BigDecimal> goodsIdToQtyMap = new HashMap<>(16);

    public Map<Long, BigDecimal> getGoodsIdToQtyMap() {
        return goodsIdToQtyMap;
    }

    /**
     * Uses HashMap put, so a repeated goods ID replaces its earlier quantity instead of adding to
     * it.
     */
    public void addGoodsIdToQty(Long goodsId, BigDecimal qty) {
        goodsIdToQtyMap.put(goodsId, qty);
    }

    @Override
    public String toString() {
        return "MalSurchargeParam{" +
                "goodsIdToQtyMap=" + goodsIdToQtyMap +
                '}';
    }
}
