/*
 * Serializable bean for one order line. It carries goods id, number and platform, quantity,
 * invoice type, payment type, business and line type, material, ERP source document, goods use,
 * cost project and comparison id, plus a map of extra values. It holds no prices, amounts or
 * display names, and it has invoice and payment fields that MalPlaceOrderItem lacks. Each field is
 * a plain getter/setter pair with no validation, and extFiledMap is the only field that starts
 * non-null.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class MalToPlaceOrderItem implements Serializable {

    /**
     * Boxed Long like every id here, so an unset id reads as null rather than zero.
     */
    private Long goodsId;

    /**
     * 商品编码
     */
    private String goodsNumber;

    /**
     * 所属平台
     */
    private String platform;


    /**
     * 数量
     */
    private BigDecimal qty;

    /**
     * Invoice type kept as text beside invoiceTypeId, which is also a String rather than a Long
     * like the other ids.
     */
    private String invoiceType;

    /**
     * Not checked against invoiceType; a caller sets the two separately.
     */
    private String invoiceTypeId;

    /**
     * 付款方式ID
     */
    private Long malPayTypeId;
    /**
     * 业务类型
     */
    private Long purTypeId;
    /**
     * 业务行类型
     */
    private Long lineTypeId;
    /**
     * 物料id
     */
    private Long materialId;

    /**
     * erp来源单据标识
     */
    private String erpSourceBillType;
    /**
     * erp来源单据主表id
     */
    private String erpSourceId;
    /**
     * erp来源单据分录id
     */
    private String erpSourceEntryId;
    /**
     * 物品用途
     */
    private Long goodsUseId;
    /**
     * 费用项目
     */
    private Long costProjectId;
    /**
     * 比价单ID
     */
    private Long compareId;

    /**
     * Created empty for each instance, and its getter hands out the live map, so entries a caller
     * adds go straight into this item.
     */
    private Map<String, Object> extFiledMap = new HashMap<>();

    public Map<String, Object> getExtFiledMap() {
        return extFiledMap;
    }

    public void setExtFiledMap(Map<String, Object> extFiledMap) {
        this.extFiledMap = extFiledMap;
    }

    public String getInvoiceTypeId() {
        return invoiceTypeId;
    }

    /**
     * Takes a String id, unlike malPayTypeId and the other Long ids.
     */
    public void setInvoiceTypeId(String invoiceTypeId) {
        this.invoiceTypeId = invoiceTypeId;
    }

    public Long getMalPayTypeId() {
        return malPayTypeId;
    }

    public void setMalPayTypeId(Long malPayTypeId) {
        this.malPayTypeId = malPayTypeId;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    /**
     * Setter placed apart from its getter getPurTypeId further down; both act on the same field.
     */
    public void setPurTypeId(Long purTypeId) {
        this.purTypeId = purTypeId;
    }

    public Long getLineTypeId() {
        return lineTypeId;
    }

    public void setLineTypeId(Long lineTypeId) {
        this.lineTypeId = lineTypeId;
    }

    public Long getGoodsUseId() {
        return goodsUseId;
    }

    public void setGoodsUseId(Long goodsUseId) {
        this.goodsUseId = goodsUseId;
    }

    public Long getCostProjectId() {
        return costProjectId;
    }

    public void setCostProjectId(Long costProjectId) {
        this.costProjectId = costProjectId;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }


    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        // Stored as given; nothing here checks that the quantity is positive or meets a minimum.
        this.qty = qty;
    }


    /**
     * Reads the field that setPurTypeId above writes.
     */
    public Long getPurTypeId() {
        return purTypeId;
    }

    public Long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(Long materialId) {
        this.materialId = materialId;
    }

    public String getErpSourceBillType() {
        return erpSourceBillType;
    }

    public void setErpSourceBillType(String erpSourceBillType) {
        this.erpSourceBillType = erpSourceBillType;
    }

    public String getErpSourceId() {
        return erpSourceId;
    }

    public void setErpSourceId(String erpSourceId) {
        this.erpSourceId = erpSourceId;
    }

    public String getErpSourceEntryId() {
        return erpSourceEntryId;
    }

    /**
     * ERP source ids are Strings, so they pass through without numeric parsing.
     */
    public void setErpSourceEntryId(String erpSourceEntryId) {
        this.erpSourceEntryId = erpSourceEntryId;
    }

    public Long getCompareId() {
        return compareId;
    }

    public void setCompareId(Long compareId) {
        this.compareId = compareId;
    }

    /**
     * Prints 16 of the 17 fields; extFiledMap is left out, so extra values never appear in this
     * output.
     */
    @Override
    public String toString() {
        return "MalToPlaceOrderItem{" +
                "goodsId=" + goodsId +
                ", goodsNumber='" + goodsNumber + '\'' +
                ", platform='" + platform + '\'' +
                ", qty=" + qty +
                ", invoiceType='" + invoiceType + '\'' +
                ", invoiceTypeId='" + invoiceTypeId + '\'' +
                ", malPayTypeId=" + malPayTypeId +
                ", purTypeId=" + purTypeId +
                ", lineTypeId=" + lineTypeId +
                ", materialId=" + materialId +
                ", erpSourceBillType='" + erpSourceBillType + '\'' +
                ", erpSourceId='" + erpSourceId + '\'' +
                ", erpSourceEntryId='" + erpSourceEntryId + '\'' +
                ", goodsUseId=" + goodsUseId +
                ", costProjectId=" + costProjectId +
                ", compareId=" + compareId +
                '}';
    }
}
