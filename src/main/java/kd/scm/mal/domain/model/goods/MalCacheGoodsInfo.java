/*
 * Serializable snapshot of one goods' e-commerce SKU and price for a single request. Both fields
 * start null and are filled through plain setters, with no validation.
 */
package kd.scm.mal.domain.model.goods;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 下单过程中按请求缓存的商品快照，键为 CacheKeyHelper.keyForTrace(商品ID)。
 */
public class MalCacheGoodsInfo implements Serializable {

    /**
     * 商品编码（电商SKU）
     */
    private String productNumber;

    /**
     * 电商价
     */
    private BigDecimal ecPrice;

    public String getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public BigDecimal getEcPrice() {
        return ecPrice;
    }

    public void setEcPrice(BigDecimal ecPrice) {
        this.ecPrice = ecPrice;
    }

    @Override
    public String toString() {
        // Prints for example MalCacheGoodsInfo{productNumber='100001', ecPrice=120}; the SKU is
        // quoted, so a null SKU shows as 'null'.
        return "MalCacheGoodsInfo{" +
                "productNumber='" + productNumber + '\'' +
                ", ecPrice=" + ecPrice +
                '}';
    }
}
