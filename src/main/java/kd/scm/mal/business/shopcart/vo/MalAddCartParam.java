/*
 * Carries one add-to-cart request: the goods item by id and by number, its platform, and the
 * quantity to add. All four fields are plain nullable values with no validation here, so callers
 * must check them before use.
 */
package kd.scm.mal.business.shopcart.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 加入购物车参数。
 */
public class MalAddCartParam implements Serializable {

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
     * 数量
     */
    private BigDecimal qty;

    public Long getGoodsId() {
        return goodsId;
    }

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

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    /**
     * Prints all four fields with the string ones quoted, so a null goods number shows as 'null'
     * inside quotes.
     */
    @Override
    public String toString() {
        return "MalAddCartParam{" +
                "goodsId=" + goodsId +
                ", goodsNumber='" + goodsNumber + '\'' +
                ", platform='" + platform + '\'' +
                ", qty=" + qty +
                '}';
    }
}
