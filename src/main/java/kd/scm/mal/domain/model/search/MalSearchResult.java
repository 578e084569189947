/*
 * Holds a search result: goods rows as field maps, the total hit count and filter-bar data. Both
 * lists start empty, but the setters store whatever they receive, so passing null replaces a list
 * with null.
 */
package kd.scm.mal.domain.model.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商城搜索结果
 */
public class MalSearchResult {

    /**
     * 商品行，键为索引字段（goodsid、number、supplierid、price 等）
     */
    private List<Map<String, Object>> resultData = new ArrayList<>();

    /**
     * 命中总数
     */
    private long totals;

    /**
     * 筛选栏
     */
    private List<Map<String, Object>> malFilterBars = new ArrayList<>();

    public List<Map<String, Object>> getResultData() {
        return resultData;
    }

    public void setResultData(List<Map<String, Object>> resultData) {
        this.resultData = resultData;
    }

    public long getTotals() {
        return totals;
    }

    /**
     * Primitive long, so totals reads 0 until it is set.
     */
    public void setTotals(long totals) {
        this.totals = totals;
    }

    public List<Map<String, Object>> getMalFilterBars() {
        return malFilterBars;
    }

    public void setMalFilterBars(List<Map<String, Object>> malFilterBars) {
        this.malFilterBars = malFilterBars;
    }
}
