// Stand-in for the product-management pool price service (scm/pmm, dispatched): pool prices and ladder prices in the store.
package kd.scm.pmm.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.malcore.domain.LadderPriceInfo;
import kd.scm.malcore.domain.MalProdPool;
import kd.scm.malcore.enums.MallStatusEnum;

/**
 * The price of a goods is the one of its on-sale pool row visible to the org (and of the protocol, when given);
 * a ladder price whose range holds the quantity replaces the pool's tax price.
 */
public class PmmProdPoolPriceQueryService {

    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final String POOL_FIELDS = "id,price,taxprice,goods.taxrate,goods.shopprice,goods.curr,"
            + "priceentry.qtyfrom,priceentry.qtyto,priceentry.ladprice";

    public Map<Long, Map<String, Object>> getProdPoolPriceMap(List<MalProdPool> malProdPools) {
        Map<Long, Map<String, Object>> res = new HashMap<>(malProdPools.size());
        for (MalProdPool malProdPool : malProdPools) {
            DynamicObjectCollection rows = QueryServiceHelper.query("pmm_prodpool", POOL_FIELDS,
                    new QFilter[]{poolFilter(malProdPool)}, "priceentry.qtyfrom asc");
            if (rows.isEmpty()) {
                continue;
            }
            long poolId = rows.get(0).getLong("id");
            DynamicObject pool = rows.get(0);
            List<LadderPriceInfo> ladders = new ArrayList<>();
            for (DynamicObject row : rows) {
                if (row.getLong("id") == poolId && row.get("priceentry.qtyfrom") != null) {
                    ladders.add(new LadderPriceInfo(row.getBigDecimal("priceentry.qtyfrom"),
                            row.getBigDecimal("priceentry.qtyto"), row.getBigDecimal("priceentry.ladprice"),
                            row.getLong("goods.curr")));
                }
            }
            res.put(malProdPool.getGoodsId(), priceInfo(pool, ladders, malProdPool.getQty()));
        }
        return res;
    }

    private static QFilter poolFilter(MalProdPool malProdPool) {
        QFilter filter = new QFilter("goods", "=", malProdPool.getGoodsId())
                .and("mallstatus", "=", MallStatusEnum.SOLD.getVal());
        QFilter orgFilter = new QFilter("isgoodvisible", "=", Boolean.TRUE);
        orgFilter.or(new QFilter("entryentity.orgname", "=", malProdPool.getOrgId()));
        filter.and(orgFilter);
        if (malProdPool.getProtocolId() != null && malProdPool.getProtocolId() != 0L) {
            filter.and("protocol", "=", malProdPool.getProtocolId());
        }
        return filter;
    }

    private static Map<String, Object> priceInfo(DynamicObject pool, List<LadderPriceInfo> ladders, BigDecimal qty) {
        BigDecimal taxRate = pool.getBigDecimal("goods.taxrate");
        BigDecimal taxPrice = pool.getBigDecimal("taxprice");
        BigDecimal price = pool.getBigDecimal("price");
        for (LadderPriceInfo ladder : ladders) {
            boolean inRange = qty != null && qty.compareTo(ladder.getQtyfrom()) >= 0
                    && (ladder.getQtyto().signum() == 0 || qty.compareTo(ladder.getQtyto()) < 0);
            if (inRange) {
                taxPrice = ladder.getLadprice();
                price = taxPrice.divide(BigDecimal.ONE.add(taxRate.divide(HUNDRED)), 2, RoundingMode.HALF_UP);
            }
        }
        DynamicObjectCollection taxRates = QueryServiceHelper.query("bd_taxrate", "id,taxrate",
                new QFilter[]{new QFilter("taxrate", "=", taxRate)});
        Map<String, Object> res = new HashMap<>();
        res.put("taxrateid", taxRates.isEmpty() ? 0L : taxRates.get(0).getLong("id"));
        res.put("taxrateid.taxrate", taxRates.isEmpty() ? null : taxRates.get(0).getBigDecimal("taxrate"));
        res.put("taxrate", taxRate);
        res.put("taxprice", taxPrice);
        res.put("price", price);
        res.put("shopprice", pool.getBigDecimal("goods.shopprice"));
        if (ladders.isEmpty()) {
            res.put("ladderPriceRange", null);
            res.put("ladderPriceCol", null);
        } else {
            Map<String, BigDecimal> range = new LinkedHashMap<>();
            for (LadderPriceInfo ladder : ladders) {
                range.put(ladder.getQtyfrom().stripTrailingZeros().toPlainString(), ladder.getLadprice());
            }
            res.put("ladderPriceRange", JSON.toJSONString(range));
            res.put("ladderPriceCol", ladders);
        }
        return res;
    }
}
