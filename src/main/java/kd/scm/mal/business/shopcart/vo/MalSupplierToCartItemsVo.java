/*
 * Groups the cart lines of one supplier on one platform, with display names for both. Unlike the
 * other fields, the line list has no setter: it starts as an empty ArrayList and callers fill it
 * by adding to the list that getMalCartItemVoList returns.
 */
package kd.scm.mal.business.shopcart.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车中一个供应商的商品。
 */
public class MalSupplierToCartItemsVo implements Serializable {

    /**
     * 供应商ID
     */
    private Long supplierId;

    /**
     * 供应商名称
     */
    private String supplierName;

    /**
     * 所属平台
     */
    private String platform;

    /**
     * 平台名称
     */
    private String platformName;

    /**
     * 商品行，初始为空的可变列表
     */
    private List<MalCartItemVo> malCartItemVoList = new ArrayList<>(16);

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    /**
     * Returns the live list rather than a copy, so adds and removes made through it change this
     * group directly; the list is non-null from construction.
     */
    public List<MalCartItemVo> getMalCartItemVoList() {
        return malCartItemVoList;
    }

    /**
     * Nests the toString of every cart line, so a large group produces long output.
     */
    @Override
    public String toString() {
        return "MalSupplierToCartItemsVo{" +
                "supplierId=" + supplierId +
                ", supplierName='" + supplierName + '\'' +
                ", platform='" + platform + '\'' +
                ", platformName='" + platformName + '\'' +
                ", malCartItemVoList=" + malCartItemVoList +
                '}';
    }
}
