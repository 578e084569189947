/*
 * Carries the inputs for looking up mall goods for a material or an item: quantity, delivery
 * address, the source bill and plan entry it comes from, organizations, units, agreement and
 * comparison ids, and two flags, queryFromEcApi and queryPriceFromApi. Instances come from four
 * routes: the twelve-argument constructor fed from a plan row by getParamForInitPurchase, the
 * short material constructor, the private constructor behind getParamForStock, and the no-argument
 * constructor plus setters used by buildGeneralParam and buildGeneralParamWithSku. Each route
 * fills only its own fields, so unset ids stay null and readers must expect that.
 */
package kd.scm.mal.domain.model.goods;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class MalMatGoodsInitParam {

    private String platform;
    private String sku;
    /**
     * Defaults to one, but every constructor except the no-argument one assigns the passed qty
     * directly, and the build methods set it the same way, so a null argument replaces the default
     * with null.
     */
    private BigDecimal qty = BigDecimal.ONE;
    /**
     * No constructor or factory here sets it, so it stays one unless setQtyForQueryStock is
     * called; it is kept apart from qty.
     */
    private BigDecimal qtyForQueryStock = BigDecimal.ONE;
    private String addressId;

    private Long goodsId;
    private Long materialId;
    private Long goodsMappingId;

    private String srcBillType;
    private String srcBillId;
    private String srcEntryId;

    private Long linetypeId;
    private Long planId;
    private Long planEntryId;
    private Long unitId;
    private Long goodsUnitId;

    private Long entryReqOrgId;
    private Long entryRcvOrgId;
    private Long orgId;

    private Long protocolId;

    /**
     * 询比价商品比价id
     * */
    private Long compareId;

    public Long getCompareId() {
        return compareId;
    }

    public void setCompareId(Long compareId) {
        this.compareId = compareId;
    }

    /**
     * Both API flags default to false and change only through their setters.
     */
    private boolean queryFromEcApi =false;

    private boolean queryPriceFromApi = false;
    public boolean isQueryPriceFromApi() {
        return queryPriceFromApi;
    }
    public void setQueryPriceFromApi(boolean queryPriceFromApi) {
        this.queryPriceFromApi = queryPriceFromApi;
    }
    public void setPlanId(Long planId) {
        this.planId = planId;
    }
    public void setPlanEntryId(Long planEntryId) {
        this.planEntryId = planEntryId;
    }
    public boolean isQueryFromEcApi() {
        return queryFromEcApi;
    }

    public void setQueryFromEcApi(boolean queryFromEcApi) {
        this.queryFromEcApi = queryFromEcApi;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(Long protocolId) {
        this.protocolId = protocolId;
    }

    public Long getGoodsUnitId() {
        return goodsUnitId;
    }

    public void setGoodsUnitId(Long goodsUnitId) {
        this.goodsUnitId = goodsUnitId;
    }

    public BigDecimal getQtyForQueryStock() {
        return qtyForQueryStock;
    }

    public void setQtyForQueryStock(BigDecimal qtyForQueryStock) {
        this.qtyForQueryStock = qtyForQueryStock;
    }

    public Long getPlanEntryId() {
        return planEntryId;
    }

    public Long getUnitId() {
        return unitId;
    }

    public Long getEntryReqOrgId() {
        return entryReqOrgId;
    }

    public Long getEntryRcvOrgId() {
        return entryRcvOrgId;
    }

    public Long getPlanId() {
        return planId;
    }

    public Long getLinetypeId() {
        return linetypeId;
    }

    public void setLinetypeId(Long linetypeId) {
        this.linetypeId = linetypeId;
    }

    public String getSrcBillType() {
        return srcBillType;
    }

    public void setSrcBillType(String srcBillType) {
        this.srcBillType = srcBillType;
    }

    public String getSrcBillId() {
        return srcBillId;
    }

    public void setSrcBillId(String srcBillId) {
        this.srcBillId = srcBillId;
    }

    public String getSrcEntryId() {
        return srcEntryId;
    }

    public void setSrcEntryId(String srcEntryId) {
        this.srcEntryId = srcEntryId;
    }

    public Long getGoodsMappingId() {
        return goodsMappingId;
    }

    public void setGoodsMappingId(Long goodsMappingId) {
        this.goodsMappingId = goodsMappingId;
    }

    public String getPlatform() {
        return platform;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public String getAddressId() {
        return addressId;
    }

    public String getSku() {
        return sku;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public Long getMaterialId() {
        return materialId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public void setMaterialId(Long materialId) {
        this.materialId = materialId;
    }

    public void setEntryReqOrgId(Long entryReqOrgId) {
        this.entryReqOrgId = entryReqOrgId;
    }

    public void setEntryRcvOrgId(Long entryRcvOrgId) {
        this.entryRcvOrgId = entryRcvOrgId;
    }

    /**
     * The parameter order differs from the field order: unitId comes before the two organization
     * ids and planEntryId is last, so positional callers must match it exactly. goodsId, platform,
     * sku, orgId and the other fields not listed stay null, and qtyForQueryStock keeps its default
     * of one.
     */
    public MalMatGoodsInitParam(Long materialId, BigDecimal qty, String addressId,
                                String srcBillType, String srcBillId, String srcEntryId,
                                Long linetypeId, Long planId, Long unitId, Long entryReqOrgId,
                                Long entryRcvOrgId, Long planEntryId) {
        this.qty = qty;
        this.addressId = addressId;
        this.materialId = materialId;
        this.srcBillType = srcBillType;
        this.srcBillId = srcBillId;
        this.srcEntryId = srcEntryId;
        this.linetypeId = linetypeId;
        this.planId = planId;
        this.planEntryId = planEntryId;
        this.unitId = unitId;
        this.entryReqOrgId = entryReqOrgId;
        this.entryRcvOrgId = entryRcvOrgId;
    }

    public static MalMatGoodsInitParam getParamForInitPurchase(DynamicObject planDyn, String addressId){
        //需求表单基础信息
        BigDecimal qty = planDyn.getBigDecimal("entryentity.reqqty").subtract(planDyn.getBigDecimal("entryentity.joinqty"));
        // Reads the header id as planId and the entry id as planEntryId from dotted entryentity
        // keys, so planDyn is expected to be a row holding one entry's fields beside the header
        // id; the final argument maps to planEntryId.
        return new MalMatGoodsInitParam(planDyn.getLong("entryentity.material.id"), qty, addressId,
                planDyn.getString("entryentity.srcbilltype"),
                planDyn.getString("entryentity.srcbillid"),
                planDyn.getString("entryentity.srcentryid"),
                planDyn.getLong("entryentity.linetype.id"),
                planDyn.getLong("id"),
                planDyn.getLong("entryentity.unit.id"),
                planDyn.getLong("entryentity.entryreqorg.id"),
                planDyn.getLong("entryentity.entryrcvorg.id"),
                planDyn.getLong("entryentity.id"));
    }

    /**
     * Sets only material, quantity, address and plan entry; everything else, planId included,
     * stays null.
     */
    public MalMatGoodsInitParam(Long materialId, BigDecimal qty, String addressId, Long planEntryId) {
        this.qty = qty;
        this.addressId = addressId;
        this.materialId = materialId;
        this.planEntryId = planEntryId;
    }

    /**
     * Private, so the goods-plus-sku form is reached only through getParamForStock.
     */
    private MalMatGoodsInitParam(Long goodsId, BigDecimal qty, String addressId, String platform, String sku) {
        this.goodsId = goodsId;
        this.qty = qty;
        this.addressId = addressId;
        this.platform = platform;
        this.sku = sku;
    }

    /**
     * Takes the same arguments in the same order as the private constructor and fills goods id,
     * quantity, address, platform and sku, leaving orgId and all bill and plan ids null.
     */
    public static MalMatGoodsInitParam getParamForStock(Long goodsId,
                                                        BigDecimal qty, String addressId,
                                                        String platform, String sku){
        return new MalMatGoodsInitParam(goodsId, qty, addressId, platform, sku);
    }
    /**
     * Fills goods id, quantity, address, platform and org on a default instance; the argument
     * order (goods, platform, qty, address, org) differs from getParamForStock, and sku stays
     * null.
     */
    public static MalMatGoodsInitParam buildGeneralParam(Long goodsId,String platform,
                                                        BigDecimal qty,String addressId,Long orgId){
        MalMatGoodsInitParam malMatGoodsInitParam = new MalMatGoodsInitParam();
        malMatGoodsInitParam.setGoodsId(goodsId);
        malMatGoodsInitParam.setQty(qty);
        malMatGoodsInitParam.setAddressId(addressId);
        malMatGoodsInitParam.setPlatform(platform);
        malMatGoodsInitParam.setOrgId(orgId);
        return malMatGoodsInitParam;
    }

    /**
     * Same as buildGeneralParam with sku also set; sku comes second in the argument list.
     */
    public static MalMatGoodsInitParam buildGeneralParamWithSku(Long goodsId,String sku,String platform,
                                                         BigDecimal qty,String addressId,Long orgId){
        MalMatGoodsInitParam malMatGoodsInitParam = new MalMatGoodsInitParam();
        malMatGoodsInitParam.setGoodsId(goodsId);
        malMatGoodsInitParam.setQty(qty);
        malMatGoodsInitParam.setAddressId(addressId);
        malMatGoodsInitParam.setPlatform(platform);
        malMatGoodsInitParam.setOrgId(orgId);
        malMatGoodsInitParam.setSku(sku);
        return malMatGoodsInitParam;
    }

    /**
     * Leaves every field at its declared default: qty and qtyForQueryStock one, both flags false,
     * and the rest null.
     */
    public MalMatGoodsInitParam(){}

    /**
     * Lists every field in declaration order except compareId and queryPriceFromApi; null ids
     * print as null.
     */
    @Override
    public String toString() {
        return "MalMatGoodsInitParam{" +
                "platform='" + platform + '\'' +
                ", sku='" + sku + '\'' +
                ", qty=" + qty +
                ", qtyForQueryStock=" + qtyForQueryStock +
                ", addressId='" + addressId + '\'' +
                ", goodsId=" + goodsId +
                ", materialId=" + materialId +
                ", goodsMappingId=" + goodsMappingId +
                ", srcBillType='" + srcBillType + '\'' +
                ", srcBillId='" + srcBillId + '\'' +
                ", srcEntryId='" + srcEntryId + '\'' +
                ", linetypeId=" + linetypeId +
                ", planId=" + planId +
                ", planEntryId=" + planEntryId +
                ", unitId=" + unitId +
                ", goodsUnitId=" + goodsUnitId +
                ", entryReqOrgId=" + entryReqOrgId +
                ", entryRcvOrgId=" + entryRcvOrgId +
                ", orgId=" + orgId +
                ", protocolId=" + protocolId +
                ", queryFromEcApi=" + queryFromEcApi +
                '}';
    }
}
