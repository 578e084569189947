/*
 * Serializable holder that pairs a goods id with its price-comparison outcome. compareResult
 * starts as an empty string rather than null, so it can be read before any set without a null
 * check.
 */
package kd.scm.mal.domain.model.compare;

import java.io.Serializable;

/**
 * 商品比价结果
 */
public class ComparePriceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 商品id
     */
    private Long goodsId;

    /**
     * 比价结果，"1" 表示该商品胜出
     */
    private String compareResult = "";

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getCompareResult() {
        return compareResult;
    }

    public void setCompareResult(String compareResult) {
        this.compareResult = compareResult;
    }
}
