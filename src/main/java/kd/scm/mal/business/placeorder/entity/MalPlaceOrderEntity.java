/*
 * Gathers, for one supplier, the data needed to preview and place a mall order: platform, people,
 * business type, organizations, address, invoicing, freight, currency, delivery date, invoice and
 * payment types, totals and item lines. Only totalGoodsAmt, subTotalAmount and the item list have
 * defaults. The two totals start at zero, while freight and totalExtAmount start null. The item
 * list starts empty and has no setter. subTotalAmount is stored rather than computed, so it
 * changes only when it is set.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.scm.mal.business.org.entity.MalOrgRelation;
import kd.scm.mal.business.receipt.entity.MalReceipt;

/**
 * 按供应商汇总的预下单数据：单头信息和下单商品行。
 */
public class MalPlaceOrderEntity implements Serializable {

    /**
     * 所属平台
     */
    private String platform;

    /**
     * 平台名称
     */
    private String platformName;

    /**
     * 申请人
     */
    private Long reqPersonId;

    /**
     * 申请人名称
     */
    private String reqPersonName;

    /**
     * 采购员
     */
    private Long personId;

    /**
     * 采购员名称
     */
    private String personName;

    /**
     * 业务类型
     */
    private Long businessTypeId;

    /**
     * 业务类型名称
     */
    private String businessTypeName;

    /**
     * 组织关系
     */
    private MalOrgRelation malOrgRelation;

    /**
     * 收货地址
     */
    private MalReceipt malReceipt;

    /**
     * 开票信息
     */
    private MalInvoicingInfo malInvoicingInfo;

    /**
     * 运费信息
     */
    private MalFreightInfo malFreightInfo;

    /**
     * 币别
     */
    private Long curr;

    /**
     * 交货日期
     */
    private Date deliDate;

    /**
     * 发票类型
     */
    private String invoiceType;

    /**
     * 发票类型ID
     */
    private String invoiceTypeId;

    /**
     * 商城付款方式ID
     */
    private Long malPayTypeId;

    /**
     * 付款方式编码
     */
    private String payType;

    /**
     * 备注
     */
    private String remark;

    /**
     * 运费
     */
    private BigDecimal freight;

    /**
     * 附加费合计
     */
    private BigDecimal totalExtAmount;

    /**
     * 商品金额合计
     */
    private BigDecimal totalGoodsAmt = BigDecimal.ZERO;

    /**
     * 小计：商品金额 + 附加费 + 运费
     */
    private BigDecimal subTotalAmount = BigDecimal.ZERO;

    /**
     * 下单商品行
     */
    private List<MalPlaceOrderItem> placeOrderItemList = new ArrayList<>(16);

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformName() {
        return platformName;
    }

    /**
     * The display name is kept next to the platform code; nothing here keeps the two in step, and
     * the same holds for the other id and name pairs.
     */
    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public Long getReqPersonId() {
        return reqPersonId;
    }

    public void setReqPersonId(Long reqPersonId) {
        this.reqPersonId = reqPersonId;
    }

    public String getReqPersonName() {
        return reqPersonName;
    }

    public void setReqPersonName(String reqPersonName) {
        this.reqPersonName = reqPersonName;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public Long getBusinessTypeId() {
        return businessTypeId;
    }

    public void setBusinessTypeId(Long businessTypeId) {
        this.businessTypeId = businessTypeId;
    }

    public String getBusinessTypeName() {
        return businessTypeName;
    }

    public void setBusinessTypeName(String businessTypeName) {
        this.businessTypeName = businessTypeName;
    }

    public MalOrgRelation getMalOrgRelation() {
        return malOrgRelation;
    }

    /**
     * The relation object is held by reference, so changes to it after setting are visible through
     * this entity.
     */
    public void setMalOrgRelation(MalOrgRelation malOrgRelation) {
        this.malOrgRelation = malOrgRelation;
    }

    public MalReceipt getMalReceipt() {
        return malReceipt;
    }

    public void setMalReceipt(MalReceipt malReceipt) {
        this.malReceipt = malReceipt;
    }

    public MalInvoicingInfo getMalInvoicingInfo() {
        return malInvoicingInfo;
    }

    public void setMalInvoicingInfo(MalInvoicingInfo malInvoicingInfo) {
        this.malInvoicingInfo = malInvoicingInfo;
    }

    public MalFreightInfo getMalFreightInfo() {
        return malFreightInfo;
    }

    /**
     * The freight info object and the freight amount field are set separately and are not linked
     * here.
     */
    public void setMalFreightInfo(MalFreightInfo malFreightInfo) {
        this.malFreightInfo = malFreightInfo;
    }

    public Long getCurr() {
        return curr;
    }

    public void setCurr(Long curr) {
        this.curr = curr;
    }

    public Date getDeliDate() {
        return deliDate;
    }

    /**
     * java.util.Date is mutable and is stored by reference, so changing the passed object
     * afterward also changes this entity's delivery date.
     */
    public void setDeliDate(Date deliDate) {
        this.deliDate = deliDate;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceTypeId() {
        return invoiceTypeId;
    }

    public void setInvoiceTypeId(String invoiceTypeId) {
        this.invoiceTypeId = invoiceTypeId;
    }

    public Long getMalPayTypeId() {
        return malPayTypeId;
    }

    /**
     * The payment type is held both as an id and as a code; setting one does not update the other.
     */
    public void setMalPayTypeId(Long malPayTypeId) {
        this.malPayTypeId = malPayTypeId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public BigDecimal getFreight() {
        return freight;
    }

    /**
     * Freight starts null, unlike the goods total, so it needs a null check or a default before it
     * is added to anything.
     */
    public void setFreight(BigDecimal freight) {
        this.freight = freight;
    }

    public BigDecimal getTotalExtAmount() {
        return totalExtAmount;
    }

    /**
     * The surcharge total also starts null and needs the same guard before it is summed.
     */
    public void setTotalExtAmount(BigDecimal totalExtAmount) {
        this.totalExtAmount = totalExtAmount;
    }

    public BigDecimal getTotalGoodsAmt() {
        return totalGoodsAmt;
    }

    /**
     * Starts at zero, so goods amounts can be accumulated with add without a null check.
     */
    public void setTotalGoodsAmt(BigDecimal totalGoodsAmt) {
        this.totalGoodsAmt = totalGoodsAmt;
    }

    public BigDecimal getSubTotalAmount() {
        return subTotalAmount;
    }

    /**
     * Per its field note, the subtotal is goods amount plus surcharges plus freight: for example,
     * goods 100.00, surcharges 5.00 and freight 8.00 give 113.00. A change to any of the three
     * parts needs this value set again.
     */
    public void setSubTotalAmount(BigDecimal subTotalAmount) {
        this.subTotalAmount = subTotalAmount;
    }

    /**
     * Returns the live list, which is never replaced and is therefore non-null; items are added
     * through this getter.
     */
    public List<MalPlaceOrderItem> getPlaceOrderItemList() {
        return placeOrderItemList;
    }

    /**
     * Nested objects and the item list print through their own toString, so the output grows with
     * the number of items.
     */
    @Override
    public String toString() {
        return "MalPlaceOrderEntity{" +
                "platform='" + platform + '\'' +
                ", platformName='" + platformName + '\'' +
                ", reqPersonId=" + reqPersonId +
                ", reqPersonName='" + reqPersonName + '\'' +
                ", personId=" + personId +
                ", personName='" + personName + '\'' +
                ", businessTypeId=" + businessTypeId +
                ", businessTypeName='" + businessTypeName + '\'' +
                ", malOrgRelation=" + malOrgRelation +
                ", malReceipt=" + malReceipt +
                ", malInvoicingInfo=" + malInvoicingInfo +
                ", malFreightInfo=" + malFreightInfo +
                ", curr=" + curr +
                ", deliDate=" + deliDate +
                ", invoiceType='" + invoiceType + '\'' +
                ", invoiceTypeId='" + invoiceTypeId + '\'' +
                ", malPayTypeId=" + malPayTypeId +
                ", payType='" + payType + '\'' +
                ", remark='" + remark + '\'' +
                ", freight=" + freight +
                ", totalExtAmount=" + totalExtAmount +
                ", totalGoodsAmt=" + totalGoodsAmt +
                ", subTotalAmount=" + subTotalAmount +
                ", placeOrderItemList=" + placeOrderItemList +
                '}';
    }
}
