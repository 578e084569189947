package kd.scm.mal.domain.service;

import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;

/**
 * 商品索引搜索服务
 */
public interface MalEsSearchService {

    /**
     * 按过滤、排序和分页条件搜索商品索引
     *
     * @param malEsSearchParam 索引搜索参数
     * @return 搜索结果
     */
    MalSearchResult search(MalEsSearchParam malEsSearchParam);
}
