/*
 * Request for the pre-order step: the delivery address, applying department, business type,
 * whether goods are checked, and the goods lines to order. MalPlaceOrderService.toPlaceOrder takes
 * it and returns a MalPlaceOrderVo.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 采购下单参数。
 */
public class MalToPlaceOrderParam implements Serializable {

    /**
     * 收货地址ID，为空或无效时取默认地址
     */
    private Long receiptId;

    /**
     * 申请部门
     */
    private Long dptOrgId;

    /**
     * 业务类型
     */
    private Long businessType;

    /**
     * 是否校验商品
     */
    private boolean validateGoodsForPlaceOrder = true;

    /**
     * 下单商品行
     */
    private List<MalToPlaceOrderItem> malToPlaceOrderItemList = new ArrayList<>(16);

    public Long getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(Long receiptId) {
        this.receiptId = receiptId;
    }

    public Long getDptOrgId() {
        return dptOrgId;
    }

    public void setDptOrgId(Long dptOrgId) {
        this.dptOrgId = dptOrgId;
    }

    public Long getBusinessType() {
        return businessType;
    }

    public void setBusinessType(Long businessType) {
        this.businessType = businessType;
    }

    /**
     * Defaults to true, so goods are checked unless a caller turns it off.
     */
    public boolean isValidateGoodsForPlaceOrder() {
        return validateGoodsForPlaceOrder;
    }

    public void setValidateGoodsForPlaceOrder(boolean validateGoodsForPlaceOrder) {
        this.validateGoodsForPlaceOrder = validateGoodsForPlaceOrder;
    }

    public List<MalToPlaceOrderItem> getMalToPlaceOrderItemList() {
        return malToPlaceOrderItemList;
    }

    /**
     * Replaces the default empty list with the caller's list by plain assignment, null included,
     * so later callers of the getter work on that same list.
     */
    public void setMalToPlaceOrderItemList(List<MalToPlaceOrderItem> malToPlaceOrderItemList) {
        this.malToPlaceOrderItemList = malToPlaceOrderItemList;
    }

    @Override
    public String toString() {
        // Item lines print through the list's own toString, so their text depends on
        // MalToPlaceOrderItem.toString.
        return "MalToPlaceOrderParam{" +
                "receiptId=" + receiptId +
                ", dptOrgId=" + dptOrgId +
                ", businessType=" + businessType +
                ", validateGoodsForPlaceOrder=" + validateGoodsForPlaceOrder +
                ", malToPlaceOrderItemList=" + malToPlaceOrderItemList +
                '}';
    }
}
