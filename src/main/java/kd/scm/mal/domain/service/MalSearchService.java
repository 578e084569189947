package kd.scm.mal.domain.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.mal.domain.model.recommend.SearchParam;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;

/**
 * 商城商品搜索服务
 */
public interface MalSearchService {

    /**
     * 商城高级搜索
     *
     * @param malSearchParam 搜索参数
     * @param malSearchDyn 高级搜索配置（mal_newsearch_v1），为空时使用默认配置
     * @return 搜索结果
     */
    MalSearchResult search(MalSearchParam malSearchParam, DynamicObject malSearchDyn);

    /**
     * 商品全文检索
     *
     * @param searchParam 检索参数
     * @return 商品信息
     */
    @Deprecated
    List<GoodsInfo> searchGoods(SearchParam searchParam);
}
