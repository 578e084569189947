/*
 * Serializable bean for one same-style goods offer: supplier, price, unit, e-commerce source and
 * SKU. It has plain getters and setters with no checks, and every field stays null until set.
 */
package kd.scm.mal.domain.model.goods;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 同款商品
 */
public class MalSameKindGoods implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Supplier id and supplierName are independent fields, each set through its own setter.
     */
    private Long supplierId;

    private String supplierName;

    /**
     * The price is stored exactly as given, with no scale or rounding applied here.
     */
    private BigDecimal price;

    private Long goodsId;

    private Long unitId;

    private String unitName;

    /**
     * 电商来源
     */
    private String source;

    /**
     * SKU is kept as text next to the numeric goodsId; the two are set independently.
     */
    private String sku;

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
