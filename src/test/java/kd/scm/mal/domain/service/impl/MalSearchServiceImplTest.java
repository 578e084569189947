/*
 * Drives the search domain service from DomainServiceFactory against fixture goods loaded before
 * each test, checking totals and the order of the returned goods ids. Helpers build a
 * MalSearchParam from a field, text and sort key, and build facet filter items. Another helper
 * pulls the goodsid column out of result rows as longs. A field can carry an operator after a bar,
 * as in "suppliername|like".
 */
package kd.scm.mal.domain.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.mal.MalTestData;
import kd.scm.mal.domain.model.recommend.SearchParam;
import kd.scm.mal.domain.model.search.MalFilterItem;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.scm.mal.domain.service.DomainServiceFactory;
import kd.scm.mal.domain.service.MalSearchService;

class MalSearchServiceImplTest {

    private final MalSearchService service = DomainServiceFactory.serviceOf(MalSearchService.class);

    @BeforeEach
    void load() {
        MalTestData.load("search-data.json");
    }

    private static MalSearchParam param(String field, String text, String sort) {
        MalSearchParam p = new MalSearchParam();
        p.setSearchField(field);
        p.setSearchText(text);
        p.setSort(sort);
        return p;
    }

    private static MalFilterItem item(long aggId, String value) {
        MalFilterItem item = new MalFilterItem();
        item.setAggId(aggId);
        item.setFilterItemValueId(value);
        return item;
    }

    private List<Object> goodsIds(MalSearchParam p) {
        // Passes null as the second search argument; these tests set only the search param.
        return goodsIds(service.search(p, null));
    }

    private static List<Object> goodsIds(MalSearchResult res) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> row : res.getResultData()) {
            // Converting through Number.longValue lets the list equal lists of Long literals
            // whatever numeric type the row holds, since Integer 12 does not equal Long 12.
            ids.add(((Number) row.get("goodsid")).longValue());
        }
        return ids;
    }

    @Test
    void keywordSearchKeepsSoldGoodsOfTheOrgOutsideEnabledPlatformsSorted() {
        MalSearchResult res = service.search(param("goods", "钢笔", "price_false"), null);
        assertEquals(3, res.getTotals());
        // Sort key "price_false" gives 12, 16, 11, while "price_true" in the next test puts 16
        // before 12.
        assertEquals(Arrays.asList(12L, 16L, 11L), goodsIds(res));
        // The supplier match keeps 12 and 16 in the same order and drops 11.
        assertEquals(Arrays.asList(12L, 16L), goodsIds(param("suppliername|like", "乙", "price_false")));
    }

    @Test
    void categoryPriceSourceAndFacetsNarrowTheResult() {
        // All conditions on this param apply together: category 01.01 at level 2, a start price of
        // 12 and three sources leave only goods 16.
        MalSearchParam p = param("goods", "", null);
        p.setCategoryNumber("01.01");
        p.setCategoryLevel(2);
        p.setStartPrice(new BigDecimal("12"));
        p.setSources("self,jd,suning");
        assertEquals(Arrays.asList(16L), goodsIds(p));

        // Null text and no category, limited to the jd and self sources.
        p = param("goods", null, "price_true");
        p.setSources("jd,self");
        p.setMalFilterItemList(Arrays.asList(item(51, "2")));
        assertEquals(Arrays.asList(16L, 12L), goodsIds(p));
        // Filter items of different aggregations narrow each other: adding aggregation 52 with
        // value "红" drops 12 and keeps 16.
        p.setMalFilterItemList(Arrays.asList(item(51, "2"), item(52, "红")));
        assertEquals(Arrays.asList(16L), goodsIds(p));
    }

    @Test
    void productObtainScenarioAndPackageSchemesSelectTheirGoods() {
        MalSearchResult res = service.search(param("prodobtain|match", "热销", null), null);
        assertEquals(2, res.getTotals());
        assertEquals(Arrays.asList(12L, 16L), goodsIds(res));
        // Each scheme field selects its own set: the scenario scheme gives 11 and 16, the
        // package-selection scheme gives 12 alone.
        assertEquals(Arrays.asList(11L, 16L), goodsIds(param("scenarioscheme", "场景", null)));
        assertEquals(Arrays.asList(12L), goodsIds(param("pakageselectscheme", "套版", null)));
    }

    @Test
    void fullTextSearchReturnsSoldGoodsOfSourceCategoryAndName() {
        // searchGoods takes a separate SearchParam with source, category number and product name.
        // It returns GoodsInfo beans in place of result rows.
        SearchParam p = new SearchParam();
        p.setSource("self");
        p.setCategoryNumber("C1");
        p.setProductName("钢笔");
        List<GoodsInfo> goods = service.searchGoods(p);
        assertEquals(2, goods.size());
        // Product ids come back as strings. The price is compared with compareTo, so 9.5 matches
        // whatever its scale.
        assertEquals("71", goods.get(0).getProductId());
        assertEquals(0, new BigDecimal("9.5").compareTo(goods.get(0).getPrice()));
        assertEquals("73", goods.get(1).getProductId());
        assertEquals("红色钢笔", goods.get(1).getProductName());
    }
}
