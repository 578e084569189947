/*
 * Holds one mall goods item on top of the GoodsInfo fields: supplier contact, material and tax
 * rate, agreement ids, related similar and same-kind goods, creation and price-change times,
 * ladder prices, comparison results, pool and sale status, and display flags. Every added member
 * is a plain field whose getter and setter read or store it with no checks. toString turns the
 * whole object into JSON, so the class only carries data that other code fills and reads.
 */
package kd.scm.mal.domain.model.goods;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.mal.domain.model.compare.ComparePriceInfo;
import kd.scm.malcore.domain.LadderPriceInfo;

public class MalGoodsInfo extends GoodsInfo implements Serializable {

    private String supplierName;
    private String supplierPhone;
    /**
     * Starts as an empty HashSet, so getApplicableOrgSet returns a usable set until a setter
     * replaces it; the setter stores the given set itself, so later changes by the caller show
     * through.
     */
    private Set<Long> applicableOrgSet = new HashSet<>();
    /**
     * Primitive, so an unset lead time reads as 0 rather than null.
     */
    private int leadtime;
    private boolean isGoodsVisible;
    private String spuNumber;
    /**
     * Boxed, unlike leadtime, so a missing material shows as null and callers that unbox it must
     * check first.
     */
    private Long materialId;
    private String materialName;
    private String materialNumber;
    private String centralpurtypeName;
    private Long taxRateId;
    //协议
    private Long protocolId;
    //协议分录
    private Long protocolEntryId;

    private List<MalSimilarGoods> malSimilarGoodsList;

    private String barCode;

    private List<MalSameKindGoods> malSameKindGoods;

    private Date createTime;

    private Date priceModifyTime;
    /**
     * Marked deprecated together with its getter; ladder prices are also held as a list of
     * LadderPriceInfo in ladderPriceInfos.
     */
    @Deprecated
    private Map<BigDecimal, BigDecimal> ladderPriceRange;

    private List<LadderPriceInfo> ladderPriceInfos;

    /**
     * Stays null until setComparePrices is called, since nothing in this class builds it; the
     * setter keeps the caller's list rather than a copy.
     */
    private List<ComparePriceInfo> comparePrices;

    /**
     * These flags and isAutoCompare default to false and are read through is-prefixed getters,
     * while videoLocation is read through getVideoLocation.
     */
    private boolean isSimilar;

    private boolean isSamekind;

    private boolean isAutoCompare;

    /**
     * Primitive long, so an item with no pool set reports 0.
     */
    private long prodPoolId;

    private String saleStatus;

    private boolean videoLocation;

    /**
     * A boolean getter named with get rather than is, unlike the other flags here; callers must
     * use this exact name.
     */
    public boolean getVideoLocation() {
        return videoLocation;
    }

    public void setVideoLocation(boolean videoLocation) {
        this.videoLocation = videoLocation;
    }

    public String getSaleStatus() {
        return saleStatus;
    }

    public void setSaleStatus(String saleStatus) {
        this.saleStatus = saleStatus;
    }

    public boolean isAutoCompare() {
        return isAutoCompare;
    }

    /**
     * The setter drops the is prefix from its parameter and writes the field directly, the same
     * pattern as setSimilar, setSamekind and setGoodsVisible.
     */
    public void setAutoCompare(boolean autoCompare) {
        isAutoCompare = autoCompare;
    }

    public long getProdPoolId() {
        return prodPoolId;
    }

    public void setProdPoolId(long prodPoolId) {
        this.prodPoolId = prodPoolId;
    }

    public boolean isSimilar() {
        return isSimilar;
    }

    public void setSimilar(boolean similar) {
        isSimilar = similar;
    }

    public boolean isSamekind() {
        return isSamekind;
    }

    public void setSamekind(boolean samekind) {
        isSamekind = samekind;
    }

    public List<ComparePriceInfo> getComparePrices() {
        return comparePrices;
    }

    public void setComparePrices(List<ComparePriceInfo> comparePrices) {
        this.comparePrices = comparePrices;
    }

    @Deprecated
    public Map<BigDecimal, BigDecimal> getLadderPriceRange() {
        return ladderPriceRange;
    }

    public void setLadderPriceRange(Map<BigDecimal, BigDecimal> ladderPriceRange) {
        this.ladderPriceRange = ladderPriceRange;
    }

    public List<LadderPriceInfo> getLadderPriceInfos() {
        return ladderPriceInfos;
    }

    public void setLadderPriceInfos(List<LadderPriceInfo> ladderPriceInfos) {
        this.ladderPriceInfos = ladderPriceInfos;
    }

    public Date getPriceModifyTime() {
        return priceModifyTime;
    }

    public void setPriceModifyTime(Date priceModifyTime) {
        this.priceModifyTime = priceModifyTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getMaterialNumber() {
        return materialNumber;
    }

    public void setMaterialNumber(String materialNumber) {
        this.materialNumber = materialNumber;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public String getCentralpurtypeName() {
        return centralpurtypeName;
    }

    public void setCentralpurtypeName(String centralpurtypeName) {
        this.centralpurtypeName = centralpurtypeName;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public List<MalSameKindGoods> getMalSameKindGoods() {
        return malSameKindGoods;
    }

    public void setMalSameKindGoods(List<MalSameKindGoods> malSameKindGoods) {
        this.malSameKindGoods = malSameKindGoods;
    }

    public Long getProtocolEntryId() {
        return protocolEntryId;
    }

    public void setProtocolEntryId(Long protocolEntryId) {
        this.protocolEntryId = protocolEntryId;
    }

    public Long getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(Long protocolId) {
        this.protocolId = protocolId;
    }

    public List<MalSimilarGoods> getMalSimilarGoodsList() {
        return malSimilarGoodsList;
    }

    public Long getTaxRateId() {
        return taxRateId;
    }

    public void setTaxRateId(Long taxRateId) {
        this.taxRateId = taxRateId;
    }

    public void setMalSimilarGoodsList(List<MalSimilarGoods> malSimilarGoodsList) {
        this.malSimilarGoodsList = malSimilarGoodsList;
    }

    public String getSupplierPhone() {
        return supplierPhone;
    }

    public void setSupplierPhone(String supplierPhone) {
        this.supplierPhone = supplierPhone;
    }

    public Long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(Long materialId) {
        this.materialId = materialId;
    }

    public String getSpuNumber() {
        return spuNumber;
    }

    public void setSpuNumber(String spuNumber) {
        this.spuNumber = spuNumber;
    }

    public boolean isGoodsVisible() {
        return isGoodsVisible;
    }

    public void setGoodsVisible(boolean goodsVisible) {
        isGoodsVisible = goodsVisible;
    }

    public Set<Long> getApplicableOrgSet() {
        return applicableOrgSet;
    }

    public void setApplicableOrgSet(Set<Long> applicableOrgSet) {
        this.applicableOrgSet = applicableOrgSet;
    }

    public int getLeadtime() {
        return leadtime;
    }

    public void setLeadtime(int leadtime) {
        this.leadtime = leadtime;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    /**
     * Delegates to SerializationUtils.toJsonString, so string concatenation and log output of an
     * instance give its JSON form instead of the default class-and-hash text.
     */
    @Override
    public String toString() {
        return SerializationUtils.toJsonString(this);
    }
}
