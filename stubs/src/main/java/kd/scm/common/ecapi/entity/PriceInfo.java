// Stand-in for the common library's e-commerce price bean (kd.scm.common): the prices of one SKU.
package kd.scm.common.ecapi.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class PriceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String skuId;
    private BigDecimal taxPrice;
    private BigDecimal price;
    private BigDecimal ecPrice;
    private BigDecimal taxRate;

    public PriceInfo() {
    }

    public PriceInfo(String skuId, BigDecimal taxPrice, BigDecimal price, BigDecimal ecPrice, BigDecimal taxRate) {
        this.skuId = skuId;
        this.taxPrice = taxPrice;
        this.price = price;
        this.ecPrice = ecPrice;
        this.taxRate = taxRate;
    }

    public String getSkuId() {
        return skuId;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getEcPrice() {
        return ecPrice;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }
}
