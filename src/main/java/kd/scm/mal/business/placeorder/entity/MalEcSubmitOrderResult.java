/*
 * Result of submitting an order to an e-commerce platform: the platform order id, money totals and
 * returned item lines. The four amounts start at BigDecimal.ZERO, so they can be read or added
 * without a null check unless a setter stores null. The line list starts empty and has no setter,
 * so lines are added through its getter.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 电商订单提交结果。金额默认为零，接口未返回的金额保持默认值。
 */
public class MalEcSubmitOrderResult implements Serializable {

    /**
     * 电商订单号
     */
    private String ecOrderId;

    /**
     * 不含税金额
     */
    private BigDecimal amount = BigDecimal.ZERO;

    /**
     * 含税金额
     */
    private BigDecimal taxAmount = BigDecimal.ZERO;

    /**
     * 运费
     */
    private BigDecimal freight = BigDecimal.ZERO;

    /**
     * 税额
     */
    private BigDecimal tax = BigDecimal.ZERO;

    /**
     * 商品行，初始为空的可变列表
     */
    private List<MalEcSubmitOrderResultSku> malEcSubmitOrderResultSkuList = new ArrayList<>(8);

    public String getEcOrderId() {
        return ecOrderId;
    }

    public void setEcOrderId(String ecOrderId) {
        this.ecOrderId = ecOrderId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Passing null here removes the zero default and makes later arithmetic on this amount fail.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public BigDecimal getFreight() {
        return freight;
    }

    public void setFreight(BigDecimal freight) {
        this.freight = freight;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    /**
     * Returns the live list; it is non-null because it is never replaced.
     */
    public List<MalEcSubmitOrderResultSku> getMalEcSubmitOrderResultSkuList() {
        return malEcSubmitOrderResultSkuList;
    }

    @Override
    public String toString() {
        return "MalEcSubmitOrderResult{" +
                "ecOrderId='" + ecOrderId + '\'' +
                ", amount=" + amount +
                ", taxAmount=" + taxAmount +
                ", freight=" + freight +
                ", tax=" + tax +
                ", malEcSubmitOrderResultSkuList=" + malEcSubmitOrderResultSkuList +
                '}';
    }
}
