/*
 * Top-level cart view: one delivery address plus the cart lines split into supplier groups. Both
 * fields start null and are only set through setters, so readers must handle a null address and a
 * null group list.
 */
package kd.scm.mal.business.shopcart.vo;

import java.io.Serializable;
import java.util.List;

import kd.scm.mal.business.receipt.entity.MalReceipt;

/**
 * 购物车：收货地址和按供应商分组的商品。
 */
public class MalCartVo implements Serializable {

    /**
     * 收货地址
     */
    private MalReceipt malReceipt;

    /**
     * 按供应商分组的商品
     */
    private List<MalSupplierToCartItemsVo> malSupplierToCartItemsVoList;

    public MalReceipt getMalReceipt() {
        return malReceipt;
    }

    public void setMalReceipt(MalReceipt malReceipt) {
        this.malReceipt = malReceipt;
    }

    public List<MalSupplierToCartItemsVo> getMalSupplierToCartItemsVoList() {
        return malSupplierToCartItemsVoList;
    }

    public void setMalSupplierToCartItemsVoList(List<MalSupplierToCartItemsVo> malSupplierToCartItemsVoList) {
        this.malSupplierToCartItemsVoList = malSupplierToCartItemsVoList;
    }

    /**
     * Relies on the toString of MalReceipt and of each supplier group in the list.
     */
    @Override
    public String toString() {
        return "MalCartVo{" +
                "malReceipt=" + malReceipt +
                ", malSupplierToCartItemsVoList=" + malSupplierToCartItemsVoList +
                '}';
    }
}
