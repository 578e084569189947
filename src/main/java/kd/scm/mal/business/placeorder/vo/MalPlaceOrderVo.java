/*
 * Pre-order result returned by toPlaceOrder and passed on to createMalOrder. It holds per-supplier
 * order data, a total amount, and whether ordered goods are removed from the shopping cart.
 */
package kd.scm.mal.business.placeorder.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.scm.mal.business.placeorder.entity.MalPlaceOrderEntity;

/**
 * 预下单结果：按供应商ID组织的下单数据和总金额。
 */
public class MalPlaceOrderVo implements Serializable {

    /**
     * 供应商ID到预下单数据
     */
    private Map<String, MalPlaceOrderEntity> supplierIdToPlaceOrderEntityMap = new LinkedHashMap<>(16);

    /**
     * 总金额
     */
    private BigDecimal sumAmount = BigDecimal.ZERO;

    /**
     * 下单后是否从购物车删除已下单商品
     */
    private boolean clearOrderedGoodsInShopCart = false;

    /**
     * Returns the live LinkedHashMap, so suppliers keep the order in which they were added. Keys
     * are supplier IDs as strings.
     */
    public Map<String, MalPlaceOrderEntity> getSupplierIdToPlaceOrderEntityMap() {
        return supplierIdToPlaceOrderEntityMap;
    }

    public BigDecimal getSumAmount() {
        return sumAmount;
    }

    /**
     * The total is stored as given and is not recomputed from the entities; it starts at zero.
     */
    public void setSumAmount(BigDecimal sumAmount) {
        this.sumAmount = sumAmount;
    }

    public boolean isClearOrderedGoodsInShopCart() {
        return clearOrderedGoodsInShopCart;
    }

    /**
     * Defaults to false, which leaves ordered goods in the cart unless set.
     */
    public void setClearOrderedGoodsInShopCart(boolean clearOrderedGoodsInShopCart) {
        this.clearOrderedGoodsInShopCart = clearOrderedGoodsInShopCart;
    }

    @Override
    public String toString() {
        return "MalPlaceOrderVo{" +
                "supplierIdToPlaceOrderEntityMap=" + supplierIdToPlaceOrderEntityMap +
                ", sumAmount=" + sumAmount +
                ", clearOrderedGoodsInShopCart=" + clearOrderedGoodsInShopCart +
                '}';
    }
}
