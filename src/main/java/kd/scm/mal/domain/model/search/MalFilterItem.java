/*
 * One selected search filter: an aggregation config id and the chosen value id kept as text, both
 * null until set.
 */
package kd.scm.mal.domain.model.search;

/**
 * 搜索筛选条目：选中的聚合项及其取值
 */
public class MalFilterItem {

    /**
     * 聚合配置id（pbd_esaggregation）
     */
    private Long aggId;

    /**
     * 选中的取值
     */
    private String filterItemValueId;

    public Long getAggId() {
        return aggId;
    }

    public void setAggId(Long aggId) {
        this.aggId = aggId;
    }

    public String getFilterItemValueId() {
        return filterItemValueId;
    }

    public void setFilterItemValueId(String filterItemValueId) {
        this.filterItemValueId = filterItemValueId;
    }
}
