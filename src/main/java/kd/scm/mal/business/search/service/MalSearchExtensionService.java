package kd.scm.mal.business.search.service;

import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;

/**
 * 商城搜索扩展点，由二次开发提供实现
 */
public interface MalSearchExtensionService {

    /**
     * 搜索执行前介入
     *
     * @param malEsSearchParam 索引搜索参数
     * @param malSearchParam 商城搜索参数
     * @return 实际使用的索引搜索参数，不能为空
     */
    MalEsSearchParam beforeSearch(MalEsSearchParam malEsSearchParam, MalSearchParam malSearchParam);

    /**
     * 搜索执行后介入
     *
     * @param malSearchResult 搜索结果
     * @param malSearchParam 商城搜索参数
     * @return 实际返回的搜索结果，不能为空
     */
    MalSearchResult afterSearch(MalSearchResult malSearchResult, MalSearchParam malSearchParam);
}
