// Stand-in for the product-management goods inventory service (scm/pmm, dispatched): stock rows in the store.
package kd.scm.pmm.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.malcore.domain.GoodsInventory;
import kd.scm.malcore.domain.GoodsInventoryHandleSku;

/**
 * Inventory rows (stub_goodsinventory: goods id, unlimited, available qty) are summed per goods; a goods without a
 * row has nothing available.
 */
public class IPmmGoodsInventoryService {

    public List<GoodsInventory> queryGoodsInventory(List<GoodsInventoryHandleSku> skuList) {
        Map<Long, BigDecimal> qtyByGoods = new LinkedHashMap<>();
        for (GoodsInventoryHandleSku sku : skuList) {
            qtyByGoods.put(sku.getGoodsId(), BigDecimal.ZERO);
        }
        Set<Long> unlimited = new HashSet<>();
        Map<Long, BigDecimal> stored = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("stub_goodsinventory", "goods,unlimited,qty",
                new QFilter[]{new QFilter("goods", "in", new ArrayList<>(qtyByGoods.keySet()))})) {
            Long goodsId = row.getLong("goods");
            stored.put(goodsId, stored.getOrDefault(goodsId, BigDecimal.ZERO).add(row.getBigDecimal("qty")));
            if (row.getBoolean("unlimited")) {
                unlimited.add(goodsId);
            }
        }
        List<GoodsInventory> res = new ArrayList<>(qtyByGoods.size());
        for (Long goodsId : qtyByGoods.keySet()) {
            res.add(new GoodsInventory(goodsId, unlimited.contains(goodsId), stored.getOrDefault(goodsId, BigDecimal.ZERO)));
        }
        return res;
    }
}
