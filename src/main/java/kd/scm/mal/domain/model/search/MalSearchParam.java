/*
 * Mutable mall search request: keyword and search field, scheme id, sort, paging, category,
 * sources, selected filters, a price range and custom index filters. Most members are plain
 * accessors with no parsing or checks. The documented formats, such as field|operator for the
 * search field and field_ascending for the sort, are not enforced here. customEsFilterFields is
 * never null: it starts as an empty list, and its setter replaces null with a new empty list.
 */
package kd.scm.mal.domain.model.search;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.scm.common.es.storage.EsFilterField;

/**
 * 商城搜索参数
 */
public class MalSearchParam {

    /**
     * 搜索字段，格式为 字段|比较符，如 goods|match
     */
    private String searchField;

    /**
     * 搜索关键字
     */
    private String searchText;

    /**
     * 产品获取方式id（也可能是场景方案或套版方案id），为空时不按方案搜索
     */
    private Long productObtainId;

    /**
     * 排序，格式为 字段_是否升序，如 price_true
     */
    private String sort;

    /**
     * 页码，从0开始
     */
    private int pageNum;

    /**
     * 每页条数，0 表示使用搜索配置的条数
     */
    private int pageSize;

    /**
     * 分类长编码
     */
    private String categoryNumber;

    /**
     * 分类级次
     */
    private int categoryLevel;

    /**
     * 电商来源，多个以逗号分隔
     */
    private String sources;

    /**
     * 选中的筛选条目
     */
    private List<MalFilterItem> malFilterItemList;

    /**
     * Lower price bound; it and endPrice are each null until set and are held independently.
     */
    private BigDecimal startPrice;

    private BigDecimal endPrice;

    /**
     * 自定义索引过滤条件
     */
    private List<EsFilterField> customEsFilterFields = new ArrayList<>();

    public String getSearchField() {
        return searchField;
    }

    public void setSearchField(String searchField) {
        this.searchField = searchField;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public Long getProductObtainId() {
        return productObtainId;
    }

    public void setProductObtainId(Long productObtainId) {
        this.productObtainId = productObtainId;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getCategoryNumber() {
        return categoryNumber;
    }

    public void setCategoryNumber(String categoryNumber) {
        this.categoryNumber = categoryNumber;
    }

    /**
     * Primitive int, so an unset level reads as 0.
     */
    public int getCategoryLevel() {
        return categoryLevel;
    }

    public void setCategoryLevel(int categoryLevel) {
        this.categoryLevel = categoryLevel;
    }

    /**
     * Returns the raw comma-separated text; splitting it into individual sources is left to the
     * caller.
     */
    public String getSources() {
        return sources;
    }

    public void setSources(String sources) {
        this.sources = sources;
    }

    /**
     * Unlike customEsFilterFields, this list starts null and may stay null.
     */
    public List<MalFilterItem> getMalFilterItemList() {
        return malFilterItemList;
    }

    public void setMalFilterItemList(List<MalFilterItem> malFilterItemList) {
        this.malFilterItemList = malFilterItemList;
    }

    public BigDecimal getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(BigDecimal startPrice) {
        this.startPrice = startPrice;
    }

    public BigDecimal getEndPrice() {
        return endPrice;
    }

    public void setEndPrice(BigDecimal endPrice) {
        this.endPrice = endPrice;
    }

    /**
     * Returns the held list itself. If the setter received an unmodifiable list, adding to the
     * returned list throws UnsupportedOperationException.
     */
    public List<EsFilterField> getCustomEsFilterFields() {
        return customEsFilterFields;
    }

    /**
     * @param customEsFilterFields 自定义过滤条件，可为不可变集合；为空时置为空集合
     */
    public void setCustomEsFilterFields(List<EsFilterField> customEsFilterFields) {
        this.customEsFilterFields = customEsFilterFields == null ? new ArrayList<>() : customEsFilterFields;
    }

    @Override
    public String toString() {
        // Leaves out the filter item list and the custom filters, so two requests that differ only
        // in filters print identically.
        return "MalSearchParam{searchField=" + searchField + ", searchText=" + searchText + ", productObtainId="
            + productObtainId + ", sort=" + sort + ", pageNum=" + pageNum + ", pageSize=" + pageSize
            + ", categoryNumber=" + categoryNumber + ", categoryLevel=" + categoryLevel + ", sources=" + sources
            + ", startPrice=" + startPrice + ", endPrice=" + endPrice + '}';
    }
}
