/*
 * Describes one goods line as input to freight calculation: goods identity and number, platform,
 * payment type, supplier, quantity and unit charging price. These lines are collected into
 * MalFreightParam. feePrice defaults to zero instead of null, so price arithmetic does not meet a
 * null unless the setter stores one. qty has no default and stays null until it is set.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 计算运费的商品行。
 */
public class MalFeeGoods implements Serializable {

    /**
     * 商品ID
     */
    private Long goodsId;

    /**
     * 商品编码（电商SKU）
     */
    private String goodsNumber;

    /**
     * 所属平台
     */
    private String platform;

    /**
     * 付款方式
     */
    private String payType;

    /**
     * 供应商ID
     */
    private Long supplierId;

    /**
     * 供应商名称
     */
    private String supplierName;

    /**
     * 数量
     */
    private BigDecimal qty;

    /**
     * 计费单价，未取到商品时为零
     */
    private BigDecimal feePrice = BigDecimal.ZERO;

    public Long getGoodsId() {
        return goodsId;
    }

    /**
     * goodsId and goodsNumber are set independently; nothing here checks that they refer to the
     * same goods.
     */
    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    /**
     * The supplier id and supplier name are separate fields with no check that they match.
     */
    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getFeePrice() {
        return feePrice;
    }

    /**
     * Passing null removes the zero default that the field starts with.
     */
    public void setFeePrice(BigDecimal feePrice) {
        this.feePrice = feePrice;
    }

    @Override
    public String toString() {
        return "MalFeeGoods{" +
                "goodsId=" + goodsId +
                ", goodsNumber='" + goodsNumber + '\'' +
                ", platform='" + platform + '\'' +
                ", payType='" + payType + '\'' +
                ", supplierId=" + supplierId +
                ", supplierName='" + supplierName + '\'' +
                ", qty=" + qty +
                ", feePrice=" + feePrice +
                '}';
    }
}
