/*
 * Serializable bean for one order line. It pairs the goods' identity and description with its
 * supplier, business and line type, material, sourcing agreement, ERP source document, price
 * comparison and cost assignment, and adds its quantity, prices and amounts. It has no logic of
 * its own: each field is read and written through a plain getter and setter, and toString prints
 * most fields. The amounts and the two unit prices start at BigDecimal.ZERO. Quantity, tax rate,
 * minimum order quantity and every id and name start null, so callers must check those before
 * arithmetic.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class MalPlaceOrderItem implements Serializable {

    /**
     * Boxed Long, so an unset line holds null rather than zero; the same holds for every other id
     * field in this class.
     */
    private Long goodsId;

    /**
     * Starts null like every String field here; no setter trims or checks its input.
     */
    private String goodsName;
    /**
     * 商品编码
     */
    private String goodsNumber;

    /**
     * toString wraps this and the other string fields in single quotes, so an unset value prints
     * as 'null' with the quotes.
     */
    private String productModel;
    /**
     * 所属平台
     */
    private String platform;
    /**
     * 缩略图
     */
    private String thumbnail;
    /**
     * 商品描述
     */
    private String productDesc;
    /**
     * 单位
     */
    private Long productUnitId;
    /**
     * 税率
     */
    private Long taxRateId;

    /**
     * Numeric rate kept beside taxRateId with nothing linking the two; unlike the amount fields it
     * starts null, and toString does not print it.
     */
    private BigDecimal taxRate;
    /**
     * 供应商id
     */
    private Long supplierId;
    /**
     * 供应商名称
     */
    private String supplierName;
    /**
     * 数量
     */
    private BigDecimal qty;

    /**
     * Held as free text; nothing in this class parses it or compares it with qty.
     */
    private String stockDesc;
    /**
     * 业务类型
     */
    private Long purTypeId;

    /**
     * Name stored apart from purTypeId; the setters do not keep the two in step, so a caller that
     * changes one must set the other itself.
     */
    private String purTypeName;
    /**
     * 业务行类型
     */
    private Long lineTypeId;
    /**
     * 物料id
     */
    private Long materialId;

    /**
     * Display name for materialId; like every id/name pair here, it is set independently of its
     * id.
     */
    private String materialName;
    /**
     * 自动匹配物料
     */
    private Long autoMappingMaterialId;

    /**
     * Name paired with autoMappingMaterialId, which sits beside materialId, so a line can carry
     * both materials at once without either overwriting the other.
     */
    private String autoMappingMaterialName;
    /**
     * 寻源协议id
     */
    private Long protocolId;
    /**
     * 寻源协议行id
     */
    private Long protocolEntryId;
    /**
     * 寻源协议编号
     */
    private String protocolNo;
    /**
     * 最小起订量
     */
    private BigDecimal minOrderQty;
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
     * 比价单ID
     */
    private Long compareId;

    /**
     * Comparison outcome as text, stored beside compareId with no link enforced between them.
     */
    private String compareResult;

    /**
     * Remark on the comparison; printed in quotes by toString like the other strings.
     */
    private String compareRemark;
    /**
     * 物品用途
     */
    private Long goodsUseId;

    /**
     * Name for goodsUseId, set on its own by its setter.
     */
    private String goodsUseName;
    /**
     * 费用项目
     */
    private Long costProjectId;

    /**
     * Name for costProjectId; it is the last id/name pair, and the money fields that follow all
     * start at zero instead of null.
     */
    private String costProjectName;
    /**
     * 商品金额
     */
    private BigDecimal goodsAmount = BigDecimal.ZERO;
    /**
     * 税额
     */
    private BigDecimal taxAmount = BigDecimal.ZERO;
    /**
     * 价税合计
     */
    private BigDecimal extAmount = BigDecimal.ZERO;
    /**
     * 均摊运费
     */
    private BigDecimal avgFreight = BigDecimal.ZERO;

    /**
     * Unit price starting at zero; toString prints it, unlike goodsPrice.
     */
    private BigDecimal taxPrice = BigDecimal.ZERO;

    /**
     * Starts at zero, and toString leaves it out, so it never appears in printed output.
     */
    private BigDecimal goodsPrice = BigDecimal.ZERO;

    /**
     * Created empty for each instance, so getExtFiledMap returns a usable map unless
     * setExtFiledMap has been given null.
     */
    private Map<String, Object> extFiledMap = new HashMap<>();

    /**
     * Free-text note; toString leaves it out.
     */
    private String note;

    /**
     * Returns the live map, not a copy, so entries a caller puts into it change this item
     * directly.
     */
    public Map<String, Object> getExtFiledMap() {
        return extFiledMap;
    }

    /**
     * Keeps the passed reference, so later changes the caller makes to that map show up in this
     * item.
     */
    public void setExtFiledMap(Map<String, Object> extFiledMap) {
        this.extFiledMap = extFiledMap;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public BigDecimal getGoodsPrice() {
        return goodsPrice;
    }

    /**
     * Stores the value as given, with no rounding or scale setting.
     */
    public void setGoodsPrice(BigDecimal goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    /**
     * Accepts any BigDecimal, null included; nothing here ties it to taxRateId.
     */
    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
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

    public Long getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(Long protocolId) {
        this.protocolId = protocolId;
    }

    public String getCompareRemark() {
        return compareRemark;
    }

    public void setCompareRemark(String compareRemark) {
        this.compareRemark = compareRemark;
    }

    public BigDecimal getGoodsAmount() {
        return goodsAmount;
    }

    /**
     * No recalculation happens here. goodsAmount, taxAmount and extAmount are each set separately,
     * so they agree only if the caller sets them to agree.
     */
    public void setGoodsAmount(BigDecimal goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public BigDecimal getExtAmount() {
        return extAmount;
    }

    public void setExtAmount(BigDecimal extAmount) {
        this.extAmount = extAmount;
    }

    public BigDecimal getAvgFreight() {
        return avgFreight;
    }

    /**
     * Stored as given; this class does not spread freight across lines itself.
     */
    public void setAvgFreight(BigDecimal avgFreight) {
        this.avgFreight = avgFreight;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public BigDecimal getQty() {
        return qty;
    }

    /**
     * Quantity starts null, unlike the amounts, so code that multiplies it by a price must handle
     * a line whose quantity was never set.
     */
    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public String getStockDesc() {
        return stockDesc;
    }

    public void setStockDesc(String stockDesc) {
        this.stockDesc = stockDesc;
    }

    public Long getAutoMappingMaterialId() {
        return autoMappingMaterialId;
    }

    public void setAutoMappingMaterialId(Long autoMappingMaterialId) {
        this.autoMappingMaterialId = autoMappingMaterialId;
    }

    public Long getPurTypeId() {
        return purTypeId;
    }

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

    public Long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(Long materialId) {
        this.materialId = materialId;
    }

    public String getProtocolNo() {
        return protocolNo;
    }

    public void setProtocolNo(String protocolNo) {
        this.protocolNo = protocolNo;
    }

    public BigDecimal getMinOrderQty() {
        return minOrderQty;
    }

    /**
     * Stored as given; nothing in this class compares it with qty.
     */
    public void setMinOrderQty(BigDecimal minOrderQty) {
        this.minOrderQty = minOrderQty;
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
     * Kept as a String, unlike the Long ids, so the value passes through without numeric parsing.
     */
    public void setErpSourceEntryId(String erpSourceEntryId) {
        this.erpSourceEntryId = erpSourceEntryId;
    }

    public Long getCompareId() {
        return compareId;
    }

    /**
     * Boxed id, null if never set.
     */
    public void setCompareId(Long compareId) {
        this.compareId = compareId;
    }

    public String getCompareResult() {
        return compareResult;
    }

    public void setCompareResult(String compareResult) {
        this.compareResult = compareResult;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public Long getProductUnitId() {
        return productUnitId;
    }

    public void setProductUnitId(Long productUnitId) {
        this.productUnitId = productUnitId;
    }

    public Long getTaxRateId() {
        return taxRateId;
    }

    public void setTaxRateId(Long taxRateId) {
        this.taxRateId = taxRateId;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public Long getProtocolEntryId() {
        return protocolEntryId;
    }

    public void setProtocolEntryId(Long protocolEntryId) {
        this.protocolEntryId = protocolEntryId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getPurTypeName() {
        return purTypeName;
    }

    public void setPurTypeName(String purTypeName) {
        this.purTypeName = purTypeName;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public String getAutoMappingMaterialName() {
        return autoMappingMaterialName;
    }

    public void setAutoMappingMaterialName(String autoMappingMaterialName) {
        this.autoMappingMaterialName = autoMappingMaterialName;
    }

    public String getGoodsUseName() {
        return goodsUseName;
    }

    public void setGoodsUseName(String goodsUseName) {
        this.goodsUseName = goodsUseName;
    }

    public String getCostProjectName() {
        return costProjectName;
    }

    public void setCostProjectName(String costProjectName) {
        this.costProjectName = costProjectName;
    }

    /**
     * Prints 39 of the 43 fields: extFiledMap, note, goodsPrice and taxRate are left out.
     */
    @Override
    public String toString() {
        // Null fields print as the text null. Strings are wrapped in single quotes and numbers are
        // not.
        return "MalPlaceOrderItem{" +
                "goodsId=" + goodsId +
                ", goodsName='" + goodsName + '\'' +
                ", goodsNumber='" + goodsNumber + '\'' +
                ", productModel='" + productModel + '\'' +
                ", platform='" + platform + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", productUnitId=" + productUnitId +
                ", taxRateId=" + taxRateId +
                ", supplierId=" + supplierId +
                ", supplierName='" + supplierName + '\'' +
                ", qty=" + qty +
                ", stockDesc='" + stockDesc + '\'' +
                ", purTypeId=" + purTypeId +
                ", purTypeName='" + purTypeName + '\'' +
                ", lineTypeId=" + lineTypeId +
                ", materialId=" + materialId +
                ", materialName='" + materialName + '\'' +
                ", autoMappingMaterialId=" + autoMappingMaterialId +
                ", autoMappingMaterialName='" + autoMappingMaterialName + '\'' +
                ", protocolId=" + protocolId +
                ", protocolEntryId=" + protocolEntryId +
                ", protocolNo='" + protocolNo + '\'' +
                ", minOrderQty=" + minOrderQty +
                ", erpSourceBillType='" + erpSourceBillType + '\'' +
                ", erpSourceId='" + erpSourceId + '\'' +
                ", erpSourceEntryId='" + erpSourceEntryId + '\'' +
                ", compareId=" + compareId +
                ", compareResult='" + compareResult + '\'' +
                ", compareRemark='" + compareRemark + '\'' +
                ", goodsUseId=" + goodsUseId +
                ", goodsUseName='" + goodsUseName + '\'' +
                ", costProjectId=" + costProjectId +
                ", costProjectName='" + costProjectName + '\'' +
                ", goodsAmount=" + goodsAmount +
                ", taxAmount=" + taxAmount +
                ", extAmount=" + extAmount +
                ", avgFreight=" + avgFreight +
                ", taxPrice=" + taxPrice +
                '}';
    }
}
