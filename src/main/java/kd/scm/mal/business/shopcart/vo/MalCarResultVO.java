/*
 * Describes one goods item that failed during a batch add to cart, pairing its id, name and number
 * with the error text. The fields are plain mutable values with no checks, and each stays null
 * unless the producer sets it.
 */
package kd.scm.mal.business.shopcart.vo;

import java.io.Serializable;

/**
 * 批量加入购物车时单个商品的失败结果。
 */
public class MalCarResultVO implements Serializable {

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
     * 错误信息
     */
    private String errorMessage;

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

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Quotes the three string fields, so a null name or message prints as 'null' in quotes rather
     * than being left out.
     */
    @Override
    public String toString() {
        return "MalCarResultVO{" +
                "goodsId=" + goodsId +
                ", goodsName='" + goodsName + '\'' +
                ", goodsNumber='" + goodsNumber + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
