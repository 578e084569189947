/*
 * Serializable value of one sales attribute, built from a SaleAttrInfo, with a selected flag and
 * display sequence that callers set afterwards.
 */
package kd.scm.mal.domain.model.goods;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import kd.scm.common.ecapi.entity.SaleAttrInfo;

/**
 * 销售属性值
 */
public class MalSaleAttr implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 属性值
     */
    private String saleValue;

    /**
     * 具有该属性值的商品id，与传入的销售属性共用同一集合
     */
    private Set<Object> skuIds;

    /**
     * 是否当前商品的属性值
     */
    private boolean selected;

    private int seq;

    public MalSaleAttr(SaleAttrInfo saleAttrInfo) {
        this.saleValue = saleAttrInfo.getSaleValue();
        // Because this is the source's own set, a change made through either object shows in both.
        // A null set is replaced by an empty HashSet, and there is no setter, so getSkuIds never
        // returns null.
        this.skuIds = saleAttrInfo.getSkuIds();
        if (this.skuIds == null) {
            this.skuIds = new HashSet<>();
        }
    }

    public String getSaleValue() {
        return saleValue;
    }

    public Set<Object> getSkuIds() {
        return skuIds;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
