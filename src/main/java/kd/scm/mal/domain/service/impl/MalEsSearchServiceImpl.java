/*
 * Runs one index search through EsStorageUtil with the param's config id and search param, then
 * copies the rows and total into a new MalSearchResult. The filter bars stay as the default empty
 * list.
 */
package kd.scm.mal.domain.service.impl;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.es.storage.EsSearchResult;
import kd.scm.common.es.storage.EsStorageUtil;
import kd.scm.mal.domain.model.search.MalEsSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.scm.mal.domain.service.MalEsSearchService;

/**
 * 商品索引搜索服务实现
 */
public class MalEsSearchServiceImpl implements MalEsSearchService {

    private static final Log log = LogFactory.getLog(MalEsSearchServiceImpl.class.getName());

    @Override
    public MalSearchResult search(MalEsSearchParam malEsSearchParam) {
        EsSearchResult esSearchResult = EsStorageUtil.search(malEsSearchParam.getGoodsEsConfigId(),
            malEsSearchParam.getEsSearchParam());
        MalSearchResult res = new MalSearchResult();
        res.setResultData(esSearchResult.getRows());
        res.setTotals(esSearchResult.getTotal());
        // Logs only the hit count at info level, not the query itself.
        log.info("商品索引搜索命中：" + esSearchResult.getTotal());
        return res;
    }
}
