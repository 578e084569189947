/*
 * One item line for a JD order submission. skuId and num identify the item and its whole-unit
 * quantity, and bNeedGift is a flag.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;

/**
 * 提交京东订单的商品行。公开的 getter 决定发送的 JSON 键，goodsId 仅用于回写，发送前会去掉。
 */
public class MalJdSubmitOrderSku implements Serializable {

    /**
     * 京东SKU
     */
    private Long skuId;

    /**
     * 数量
     */
    private int num;

    /**
     * 是否需要赠品
     */
    private boolean bNeedGift;

    /**
     * 商品ID
     */
    private Long goodsId;

    public Long getSkuId() {
        return skuId;
    }

    public void setSkuId(Long skuId) {
        this.skuId = skuId;
    }

    /**
     * num is an int, so a fractional mall quantity must be converted by the caller before it is
     * set.
     */
    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * According to the class note, the accessor names determine the JSON key, so renaming these
     * accessors changes what is sent.
     */
    public boolean isbNeedGift() {
        return bNeedGift;
    }

    public void setbNeedGift(boolean bNeedGift) {
        this.bNeedGift = bNeedGift;
    }

    /**
     * This getter is public, so goodsId becomes a JSON key unless it is removed before sending, as
     * the class note requires.
     */
    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }
}
