/*
 * Pairs a goods index configuration id with the EsSearchParam that MalEsSearchServiceImpl hands to
 * EsStorageUtil.search.
 */
package kd.scm.mal.domain.model.search;

import kd.scm.common.es.storage.EsSearchParam;

/**
 * 商品索引搜索参数
 */
public class MalEsSearchParam {

    /**
     * 商品索引配置id
     */
    private long goodsEsConfigId;

    private EsSearchParam esSearchParam;

    public long getGoodsEsConfigId() {
        return goodsEsConfigId;
    }

    public void setGoodsEsConfigId(long goodsEsConfigId) {
        this.goodsEsConfigId = goodsEsConfigId;
    }

    public EsSearchParam getEsSearchParam() {
        return esSearchParam;
    }

    public void setEsSearchParam(EsSearchParam esSearchParam) {
        this.esSearchParam = esSearchParam;
    }

    @Override
    public String toString() {
        // The config id is a primitive long, so an unset id prints as 0, while an unset
        // EsSearchParam prints as null.
        return "MalEsSearchParam{goodsEsConfigId=" + goodsEsConfigId + ", esSearchParam=" + esSearchParam + '}';
    }
}
