/*
 * Bundles everything needed to submit an order to an e-commerce platform: the receiving address
 * and its platform mapping, invoicing details, access token, mall order number, remark, payment
 * type and item lines. Every field starts null and is set one by one. ecSkus is a wildcard list,
 * so it can hold line objects of any class, such as MalJdSubmitOrderSku.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.util.List;

import kd.scm.mal.business.receipt.entity.MalReceipt;

/**
 * 提交电商订单的参数，由 MalGenericEcSubmitOrderServiceImpl 根据商城订单准备。
 */
public class MalEcSubmitOrderParam implements Serializable {

    /**
     * 收货地址
     */
    private MalReceipt malReceipt;

    /**
     * 电商平台地址映射
     */
    private MalEcAddressMapping malEcAddressMapping;

    /**
     * 开票信息
     */
    private MalInvoicingInfo malInvoicingInfo;

    /**
     * 电商平台访问令牌，为空时不传
     */
    private String token;

    /**
     * 第三方订单号（商城订单号）
     */
    private String thirdOrder;

    /**
     * 订单备注
     */
    private String remark;

    /**
     * 付款方式编码
     */
    private String paymentType;

    /**
     * 电商商品行，每个商城订单分录一个
     */
    private List<?> ecSkus;

    public MalReceipt getMalReceipt() {
        return malReceipt;
    }

    /**
     * Stored by reference; the receipt object is shared with whatever the caller built it from.
     */
    public void setMalReceipt(MalReceipt malReceipt) {
        this.malReceipt = malReceipt;
    }

    public MalEcAddressMapping getMalEcAddressMapping() {
        return malEcAddressMapping;
    }

    public void setMalEcAddressMapping(MalEcAddressMapping malEcAddressMapping) {
        this.malEcAddressMapping = malEcAddressMapping;
    }

    public MalInvoicingInfo getMalInvoicingInfo() {
        return malInvoicingInfo;
    }

    public void setMalInvoicingInfo(MalInvoicingInfo malInvoicingInfo) {
        this.malInvoicingInfo = malInvoicingInfo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getThirdOrder() {
        return thirdOrder;
    }

    public void setThirdOrder(String thirdOrder) {
        this.thirdOrder = thirdOrder;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Because of the wildcard type, a reader must cast each element back to the class that was
     * stored, or a ClassCastException follows.
     */
    public List<?> getEcSkus() {
        return ecSkus;
    }

    /**
     * Stored by reference, not copied, so changes the caller makes to the list afterward are seen
     * here.
     */
    public void setEcSkus(List<?> ecSkus) {
        this.ecSkus = ecSkus;
    }

    @Override
    public String toString() {
        return "MalEcSubmitOrderParam{" +
                "malReceipt=" + malReceipt +
                ", malEcAddressMapping=" + malEcAddressMapping +
                ", malInvoicingInfo=" + malInvoicingInfo +
                ", token='" + token + '\'' +
                ", thirdOrder='" + thirdOrder + '\'' +
                ", remark='" + remark + '\'' +
                ", paymentType='" + paymentType + '\'' +
                ", ecSkus=" + ecSkus +
                '}';
    }
}
