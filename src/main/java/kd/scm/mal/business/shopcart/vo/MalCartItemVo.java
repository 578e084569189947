/*
 * Holds one cart line for display: the goods' identity and platform, a thumbnail and stock text,
 * three availability flags, the minimum order quantity, the tax-inclusive unit price and the
 * chosen quantity. The flags are primitive booleans, so a line whose producer never sets them
 * reads as not sellable, not sellable to the current org and out of stock. The BigDecimal values
 * stay null until set, so readers must handle null before doing arithmetic such as price times
 * quantity. Lines are grouped per supplier in MalSupplierToCartItemsVo.
 */
package kd.scm.mal.business.shopcart.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 购物车商品行。
 */
public class MalCartItemVo implements Serializable {

    /**
     * 商品ID
     */
    private Long goodsId;

    /**
     * 商品名称
     */
    private String goodsName;

    /**
     * 商品编码
     */
    private String goodsNumber;

    /**
     * 所属平台
     */
    private String platform;

    /**
     * 缩略图
     */
    private String thumbnail;

    /**
     * 库存描述
     */
    private String stockDesc;

    /**
     * 商品是否可售
     */
    private boolean mallStatusValid;

    /**
     * 是否可售至当前组织
     */
    private boolean orgSaleable;

    /**
     * 是否有货
     */
    private boolean inStock;

    /**
     * 起订量
     */
    private BigDecimal minOrderQty;

    /**
     * 含税单价
     */
    private BigDecimal taxPrice;

    /**
     * 数量
     */
    private BigDecimal qty;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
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

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getStockDesc() {
        return stockDesc;
    }

    public void setStockDesc(String stockDesc) {
        this.stockDesc = stockDesc;
    }

    /**
     * This goods-level flag is separate from isOrgSaleable and isInStock, so a caller deciding
     * whether a line can be ordered has to check all three.
     */
    public boolean isMallStatusValid() {
        return mallStatusValid;
    }

    public void setMallStatusValid(boolean mallStatusValid) {
        this.mallStatusValid = mallStatusValid;
    }

    public boolean isOrgSaleable() {
        return orgSaleable;
    }

    public void setOrgSaleable(boolean orgSaleable) {
        this.orgSaleable = orgSaleable;
    }

    public boolean isInStock() {
        return inStock;
    }

    public void setInStock(boolean inStock) {
        this.inStock = inStock;
    }

    /**
     * Nothing in this class compares this value with qty, so any check that qty reaches the
     * minimum belongs to the caller.
     */
    public BigDecimal getMinOrderQty() {
        return minOrderQty;
    }

    public void setMinOrderQty(BigDecimal minOrderQty) {
        this.minOrderQty = minOrderQty;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    /**
     * Lists all twelve fields in declaration order, quoting the string ones.
     */
    @Override
    public String toString() {
        return "MalCartItemVo{" +
                "goodsId=" + goodsId +
                ", goodsName='" + goodsName + '\'' +
                ", goodsNumber='" + goodsNumber + '\'' +
                ", platform='" + platform + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", stockDesc='" + stockDesc + '\'' +
                ", mallStatusValid=" + mallStatusValid +
                ", orgSaleable=" + orgSaleable +
                ", inStock=" + inStock +
                ", minOrderQty=" + minOrderQty +
                ", taxPrice=" + taxPrice +
                ", qty=" + qty +
                '}';
    }
}
