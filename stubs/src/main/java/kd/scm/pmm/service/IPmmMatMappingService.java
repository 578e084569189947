// Stand-in for the product-management goods/material mapping service (scm/pmm, dispatched): pmm_prodmatmapping rows.
package kd.scm.pmm.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class IPmmMatMappingService {

    /** Goods id to material id of the goods in the params ("goodsId"); unmapped goods are absent. */
    public Map<Long, Long> queryProdMaterialMapping(List<Map<String, Object>> params) {
        List<Object> goodsIds = new ArrayList<>(params.size());
        for (Map<String, Object> param : params) {
            goodsIds.add(param.get("goodsId"));
        }
        Map<Long, Long> res = new HashMap<>(goodsIds.size());
        for (DynamicObject row : QueryServiceHelper.query("pmm_prodmatmapping", "goods.id,material.id",
                new QFilter[]{new QFilter("goods.id", "in", goodsIds)})) {
            if (row.getLong("material.id") != 0L) {
                res.put(row.getLong("goods.id"), row.getLong("material.id"));
            }
        }
        return res;
    }
}
