/*
 * One item line in a platform's submission result, holding quantity and price figures and, when a
 * match exists, the mall goods id. All fields start null.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 电商订单提交结果的商品行。
 */
public class MalEcSubmitOrderResultSku implements Serializable {

    /**
     * 商品ID，未匹配到提交的商品时为空
     */
    private Long goodsId;

    /**
     * 数量
     */
    private BigDecimal qty;

    /**
     * 含税单价
     */
    private BigDecimal taxPrice;

    /**
     * 税额
     */
    private BigDecimal tax;

    /**
     * 税率
     */
    private BigDecimal taxRate;

    /**
     * 电商价
     */
    private BigDecimal ecPrice;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    /**
     * tax and taxRate have setters but no getters, so their values can be read only through
     * toString.
     */
    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getEcPrice() {
        return ecPrice;
    }

    /**
     * The platform price is kept apart from taxPrice, so one line can carry both figures.
     */
    public void setEcPrice(BigDecimal ecPrice) {
        this.ecPrice = ecPrice;
    }

    @Override
    public String toString() {
        return "MalEcSubmitOrderResultSku{" +
                "goodsId=" + goodsId +
                ", qty=" + qty +
                ", taxPrice=" + taxPrice +
                ", tax=" + tax +
                ", taxRate=" + taxRate +
                ", ecPrice=" + ecPrice +
                '}';
    }
}
