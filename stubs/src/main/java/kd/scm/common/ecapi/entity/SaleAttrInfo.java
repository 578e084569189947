// Stand-in for the common library's sale attribute bean (kd.scm.common): one attribute value and its SKUs.
package kd.scm.common.ecapi.entity;

import java.io.Serializable;
import java.util.Set;

public class SaleAttrInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String saleValue;
    private Set<Object> skuIds;

    public String getSaleValue() {
        return saleValue;
    }

    public void setSaleValue(String saleValue) {
        this.saleValue = saleValue;
    }

    public Set<Object> getSkuIds() {
        return skuIds;
    }

    public void setSkuIds(Set<Object> skuIds) {
        this.skuIds = skuIds;
    }
}
