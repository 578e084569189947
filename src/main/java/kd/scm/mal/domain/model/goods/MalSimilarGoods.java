/*
 * Serializable description of one sales-attribute dimension of similar goods: its number, the
 * current SKU, group and attribute names, and the list of MalSaleAttr values. The value list
 * starts empty, but setMalSaleAttrs stores whatever it is given, including null.
 */
package kd.scm.mal.domain.model.goods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 同类商品的一个销售属性（维度）及其属性值
 */
public class MalSimilarGoods implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 属性维度，从1开始
     */
    private int dim;

    /**
     * 当前商品的sku
     */
    private String selectedSku;

    /**
     * 属性组名称
     */
    private String saleGroupName;

    /**
     * 属性名称
     */
    private String saleName;

    /**
     * 属性值集合
     */
    private List<MalSaleAttr> malSaleAttrs = new ArrayList<>();

    /**
     * Display order defaults to 0 and is held separately from dim.
     */
    private int seq;

    public int getDim() {
        return dim;
    }

    public void setDim(int dim) {
        this.dim = dim;
    }

    public String getSelectedSku() {
        return selectedSku;
    }

    public void setSelectedSku(String selectedSku) {
        this.selectedSku = selectedSku;
    }

    public String getSaleGroupName() {
        return saleGroupName;
    }

    public void setSaleGroupName(String saleGroupName) {
        this.saleGroupName = saleGroupName;
    }

    public String getSaleName() {
        return saleName;
    }

    public void setSaleName(String saleName) {
        this.saleName = saleName;
    }

    /**
     * Returns the live list, so callers can add values without calling the setter.
     */
    public List<MalSaleAttr> getMalSaleAttrs() {
        return malSaleAttrs;
    }

    public void setMalSaleAttrs(List<MalSaleAttr> malSaleAttrs) {
        this.malSaleAttrs = malSaleAttrs;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
