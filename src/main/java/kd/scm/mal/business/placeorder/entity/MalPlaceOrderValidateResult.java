/*
 * Collects the outcome of validating order lines. Failing products are sorted into five
 * categories: mall status, price, stock, minimum order quantity and organisation. Each category is
 * kept twice, once by product number and once by product id, alongside combined sets and a list of
 * error messages. There is no logic: callers fetch a collection through its getter and add to it,
 * since each getter returns the live collection. Unlike the entity beans beside it, it does not
 * implement Serializable.
 */
package kd.scm.mal.business.placeorder.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 订单校验结果
 */
public class MalPlaceOrderValidateResult {

    /**
     * Each per-category list keeps insertion order and allows duplicates. It starts empty with
     * capacity 16, so its getter returns an empty list rather than null until a setter replaces
     * it.
     */
    private List<String> invalidMallStatusProdNumberList = new ArrayList<String>(16);


    private List<String> invalidPriceProdNumberList = new ArrayList<String>(16);


    private List<String> invalidStockProdNumberList = new ArrayList<String>(16);


    private List<String> invalidMinOrderQtyList = new ArrayList<String>(16);


    private List<String> invalidOrgProdNumberList = new ArrayList<String>(16);


    /**
     * A HashSet despite its name: adding the same number from several categories leaves one entry,
     * and iteration order is unspecified.
     */
    private Set<String> invalidProdNumberList = new HashSet<String>(16);

    /**
     * Id-keyed counterpart of the number lists above; nothing here keeps the id and number lists
     * the same length or in matching order.
     */
    private List<Long> invalidMallStatusProdIDList = new ArrayList<Long>(16);

    private List<Long> invalidPriceProdIDList = new ArrayList<Long>(16);

    private List<Long> invalidStockProdIDList = new ArrayList<Long>(16);

    private List<Long> invalidMinOrderQtyIDList = new ArrayList<Long>(16);

    private List<Long> invalidOrgProdIDList = new ArrayList<Long>(16);

    /**
     * Set of ids that drops duplicates the same way invalidProdNumberList does.
     */
    private Set<Long> invalidProdIDList = new HashSet<Long>(16);

    public List<Long> getInvalidMallStatusProdIDList() {
        return invalidMallStatusProdIDList;
    }

    /**
     * Replaces the list reference rather than copying it, so the caller's list becomes this
     * result's list; the other setters behave the same way.
     */
    public void setInvalidMallStatusProdIDList(List<Long> invalidMallStatusProdIDList) {
        this.invalidMallStatusProdIDList = invalidMallStatusProdIDList;
    }

    public List<Long> getInvalidPriceProdIDList() {
        return invalidPriceProdIDList;
    }

    public void setInvalidPriceProdIDList(List<Long> invalidPriceProdIDList) {
        this.invalidPriceProdIDList = invalidPriceProdIDList;
    }

    public List<Long> getInvalidStockProdIDList() {
        return invalidStockProdIDList;
    }

    public void setInvalidStockProdIDList(List<Long> invalidStockProdIDList) {
        this.invalidStockProdIDList = invalidStockProdIDList;
    }

    public List<Long> getInvalidMinOrderQtyIDList() {
        return invalidMinOrderQtyIDList;
    }

    public void setInvalidMinOrderQtyIDList(List<Long> invalidMinOrderQtyIDList) {
        this.invalidMinOrderQtyIDList = invalidMinOrderQtyIDList;
    }

    public List<Long> getInvalidOrgProdIDList() {
        return invalidOrgProdIDList;
    }

    public void setInvalidOrgProdIDList(List<Long> invalidOrgProdIDList) {
        this.invalidOrgProdIDList = invalidOrgProdIDList;
    }

    public Set<Long> getInvalidProdIDList() {
        return invalidProdIDList;
    }

    public void setInvalidProdIDList(Set<Long> invalidProdIDList) {
        this.invalidProdIDList = invalidProdIDList;
    }

    /**
     * Message list declared among the accessors; it starts empty like the other collections.
     */
    private List<String> errorInfos = new ArrayList<String>(16);

    public List<String> getErrorInfos() {
        return errorInfos;
    }

    public void setErrorInfos(List<String> errorInfos) {
        this.errorInfos = errorInfos;
    }

    public Set<String> getInvalidProdNumberList() {
        return invalidProdNumberList;
    }

    public void setInvalidProdNumberList(Set<String> invalidProdNumberList) {
        this.invalidProdNumberList = invalidProdNumberList;
    }

    public List<String> getInvalidMallStatusProdNumberList() {
        return invalidMallStatusProdNumberList;
    }

    public void setInvalidMallStatusProdNumberList(List<String> invalidMallStatusProdNumberList) {
        this.invalidMallStatusProdNumberList = invalidMallStatusProdNumberList;
    }

    public List<String> getInvalidPriceProdNumberList() {
        return invalidPriceProdNumberList;
    }

    public void setInvalidPriceProdNumberList(List<String> invalidPriceProdNumberList) {
        this.invalidPriceProdNumberList = invalidPriceProdNumberList;
    }

    public List<String> getInvalidStockProdNumberList() {
        return invalidStockProdNumberList;
    }

    public void setInvalidStockProdNumberList(List<String> invalidStockProdNumberList) {
        this.invalidStockProdNumberList = invalidStockProdNumberList;
    }

    public List<String> getInvalidMinOrderQtyList() {
        return invalidMinOrderQtyList;
    }

    public void setInvalidMinOrderQtyList(List<String> invalidMinOrderQtyList) {
        this.invalidMinOrderQtyList = invalidMinOrderQtyList;
    }

    public List<String> getInvalidOrgProdNumberList() {
        return invalidOrgProdNumberList;
    }

    public void setInvalidOrgProdNumberList(List<String> invalidOrgProdNumberList) {
        this.invalidOrgProdNumberList = invalidOrgProdNumberList;
    }
}
