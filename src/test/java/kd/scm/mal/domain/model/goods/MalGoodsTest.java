/*
 * Tests MalGoods against goods-data.json. It covers own-catalogue goods with pool ladder prices
 * and stock, platform goods from local rows or the platform API, and detail data such as same-kind
 * goods, sales and specification. It also checks the validation rules, ladder price batches,
 * similar-goods attributes, sync preconditions and the per-tenant goods cache. Most goods come
 * from batchInstance or of, which take the MalMatGoodsInitParam built by the param helper.
 */
package kd.scm.mal.domain.model.goods;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.scm.mal.MalTestData;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.product.service.MalProductService;
import kd.scm.malcore.domain.LadderPriceInfo;

class MalGoodsTest {

    @BeforeEach
    void load() {
        MalTestData.load("goods-data.json");
    }

    private static MalMatGoodsInitParam param(long goodsId, String platform, int qty) {
        // Every param uses org 100 and null for the fourth value; only goods id, platform and
        // quantity vary.
        return MalMatGoodsInitParam.buildGeneralParam(goodsId, platform, new BigDecimal(qty), null, 100L);
    }

    private static BigDecimal dec(String value) {
        return new BigDecimal(value);
    }

    @Test
    void selfGoodsTakePoolLadderPriceAndStock() {
        Map<Long, MalGoods> goods = MalGoods.batchInstance(Arrays.asList(param(1001, "self", 12), param(1004, "self", 1)),
                true, false);
        MalGoods pen = goods.get(1001L);
        // Quantity 12 passes the ladder that starts at 10, so the tax price is 9.04 rather than
        // 11.3; 9.04 / 8 = 1.13 links it to the net price.
        assertEquals(0, dec("9.04").compareTo(pen.getTaxPrice()));
        assertEquals(0, dec("8").compareTo(pen.getPrice()));
        assertEquals(5L, pen.getTaxrateId());
        assertEquals("XY-1", pen.getProtocolBillno());
        assertEquals(0, dec("2").compareTo(pen.getMinOrderQty()));
        assertEquals(3, pen.getLeadtime());
        assertEquals("12.5", pen.getStockDesc());
        // The ladder range maps the starting quantity 10 to 9.04.
        assertEquals(0, dec("9.04").compareTo(pen.getLadderPriceRange().get(BigDecimal.TEN)));
        assertEquals("SupA", pen.getSupplierName());
        assertEquals("http://localhost/img/1001.png", pen.getThumbnail());
        MalGoods old = goods.get(1004L);
        // Goods 1004 is built with sale status B, a zero price and stock text "0".
        assertEquals("B", old.getSaleStatus());
        assertEquals(0, old.getPrice().signum());
        assertEquals("0", old.getStockDesc());
    }

    @Test
    void platformGoodsFromLocalRowsOrFromTheApi() {
        MalGoods local = MalGoods.of(2001L);
        assertEquals("JD pen", local.getName());
        assertEquals(0, dec("113").compareTo(local.getTaxPrice()));
        assertEquals(0, dec("120").compareTo(local.getEcPrice()));
        assertEquals("0", local.getMallStatus());
        assertNull(local.getStockDesc());

        MalMatGoodsInitParam api = param(2001, "jd", 2);
        // With the API flag set, name, price and stock come from the platform instead of the local
        // row: tax price 226 = 200 × 1.13.
        api.setQueryFromEcApi(true);
        MalGoods remote = MalGoods.of(api, true, false);
        assertEquals("JD pen api", remote.getName());
        assertEquals(0, dec("226").compareTo(remote.getTaxPrice()));
        assertEquals(0, dec("200").compareTo(remote.getPrice()));
        assertEquals("JD", remote.getSupplier());
        assertEquals("有货", remote.getStockDesc());
        // This build leaves picture1 empty; the detail build below, with the third argument true,
        // fills the thumbnail and pictures.
        assertNull(remote.getPicture1());

        MalGoods detail = MalGoods.of(param(2001, "jd", 1), false, true);
        assertEquals("http://jd/a.jpg", detail.getThumbnail());
        assertEquals("http://jd/c.jpg", detail.getPicture2());

        // 详情批量中含两个平台的商品：各自取本平台接口的上架状态
        Map<Long, MalGoodsInfo> mixed = MalBusinessFactory.serviceOf(MalProductService.class, "jd")
                .getMalGoodsInfos(Arrays.asList(param(2004, "xfs", 1), param(2001, "jd", 1)), false, true);
        // Goods 2004 from xfs gets mall status "1" even though the batch went to the jd service.
        assertEquals("1", mixed.get(2004L).getMallStatus());

        MalMatGoodsInitParam gone = param(2002, "jd", 1);
        gone.setQueryFromEcApi(true);
        assertEquals("从接口获取商品信息为空。",
                assertThrows(KDBizException.class, () -> MalGoods.of(gone, false, false)).getMessage());
        MalMatGoodsInitParam noPlatform = param(2003, "suning", 1);
        noPlatform.setQueryFromEcApi(true);
        // Suning returns no price for goods 2003, which throws.
        assertEquals("苏宁获取电商商品价格为空。",
                assertThrows(KDBizException.class, () -> MalGoods.of(noPlatform, false, false)).getMessage());
    }

    @Test
    void detailAddsSameKindGoodsIndexSalesAndMaterial() {
        MalGoods pen = MalGoods.of(param(1001, "self", 1), false, true);
        List<MalSameKindGoods> same = pen.getMalSameKindGoods();
        // The detail build lists same-kind goods 1002 and 1003 in that order.
        assertEquals(Arrays.asList(1002L, 1003L), same.stream().map(MalSameKindGoods::getGoodsId).collect(Collectors.toList()));
        assertEquals("pc", same.get(1).getUnitName());
        assertTrue(pen.isSamekind() && pen.isSimilar());
        // Sales are shown as a rounded text such as "2.3万+", while goods 1002 below shows "0".
        assertEquals("2.3万+", pen.getSalesDesc());
        assertEquals("Office", pen.getGoodsInfo().getCentralpurtypeName());
        assertEquals(70L, pen.getMaterialId());
        assertEquals("Ink", pen.getGoodsInfo().getMaterialName());
        // The specification is rendered as HTML definition-list markup with inline styles.
        assertTrue(pen.getSpecification().contains("Colour</dt><dd style = 'margin-left: 210px;display: block;"
                + "margin-inline-start: 40px;'>red</dd>"));
        assertEquals("0", MalGoods.of(param(1002, "self", 1), false, true).getSalesDesc());
    }

    @Test
    void goodsRules() {
        MalGoods pen = MalGoods.of(1001L);
        MalGoods old = MalGoods.of(1004L);
        MalGoods jd = MalGoods.of(param(2001, "jd", 1), false, true);
        // Only the own-catalogue pen passes the mall status check; old goods 1004 and the JD goods
        // fail it.
        assertTrue(pen.validateMallStatus());
        assertFalse(old.validateMallStatus());
        assertFalse(jd.validateMallStatus());
        assertTrue(pen.validateOrgSaleable(100L));
        // Goods 1001 can be sold in org 100 but not in 200, and goods 1002 can be sold in 200.
        assertFalse(pen.validateOrgSaleable(200L));
        assertTrue(MalGoods.of(1002L).validateOrgSaleable(200L));
        // The stock check passes for 5 and fails for 6, the boundary in the fixtures.
        assertTrue(jd.validateStock(new BigDecimal(5)));
        assertFalse(jd.validateStock(new BigDecimal(6)));
        assertEquals("由“厂商”发货，并提供售后服务。", jd.getTipsContent());
        // Setting the platform-logistics flag to "1" names JD as the shipper instead of the
        // manufacturer.
        jd.setIsEcLogistics("1");
        assertEquals("由“JD”发货，并提供售后服务。", jd.getTipsContent());
        // The pen's detail has its angle brackets turned into entities while quotes stay; the JD
        // detail is returned as stored.
        assertEquals("&lt;p onclick='x()'&gt;pen&lt;/p&gt;", pen.getProductDetail());
        assertEquals("<b>ok</b>", jd.getProductDetail());
        // Values set later are escaped too, so escaping happens when the detail or specification
        // is read.
        pen.getGoodsInfo().setProductDetail("<script src='x.js'></script>");
        assertEquals("&lt;script src='x.js'&gt;&lt;/script&gt;", pen.getProductDetail());
        pen.getGoodsInfo().setSpecification("<img src=a.png onload=x()>");
        assertEquals("&lt;img src=a.png onload=x()&gt;", pen.getSpecification());
    }

    @Test
    void ladderPricesOfGoodsWithSeveralLadders() {
        Map<Long, List<LadderPriceInfo>> ladders = MalGoods.batchGetLadderPrice(Arrays.asList(1001L, 1002L), 0L);
        // Only goods 1001 has several ladders, so only it is returned; its ladders run from
        // quantity 1 at 11.3 down to 9.04.
        assertEquals(1, ladders.size());
        List<LadderPriceInfo> pen = ladders.get(1001L);
        assertEquals(0, BigDecimal.ONE.compareTo(pen.get(0).getQtyfrom()));
        assertEquals(0, dec("11.3").compareTo(pen.get(0).getLadprice()));
        assertEquals(0, dec("9.04").compareTo(pen.get(1).getLadprice()));
        assertTrue(MalGoods.batchGetLadderPrice(Arrays.asList(1001L, 1002L), 200L).isEmpty());
    }

    @Test
    void similarGoodsAndSkuOfAnAttributeValue() {
        MalGoods pen = MalGoods.of(param(1001, "self", 1), false, true);
        List<MalSimilarGoods> byAttr = pen.getAllSelfSimilarGoodsList();
        assertEquals(1, byAttr.size());
        assertEquals("colour", byAttr.get(0).getSaleName());
        // The current goods' SKU S1001 is the selected one, and the blue value points to SKU 1002.
        assertEquals("S1001", byAttr.get(0).getSelectedSku());
        assertEquals(Arrays.asList("red", "blue"), values(byAttr.get(0)));
        assertEquals("[1002]", byAttr.get(0).getMalSaleAttrs().get(1).getSkuIds().toString());

        List<MalSimilarGoods> bySpu = pen.getMalSimilarGoodsList();
        assertEquals(Arrays.asList("red", "blue"), values(bySpu.get(0)));
        assertTrue(bySpu.get(0).getMalSaleAttrs().get(0).isSelected());
        // getSimilarSku(1, "blue") resolves to "1002", and an unknown value such as green throws.
        assertEquals("1002", pen.getSimilarSku(1, "blue"));
        assertThrows(KDBizException.class, () -> pen.getSimilarSku(1, "green"));
    }

    private static List<String> values(MalSimilarGoods similarGoods) {
        // Collects the sale values of one attribute in list order.
        return similarGoods.getMalSaleAttrs().stream().map(MalSaleAttr::getSaleValue).collect(Collectors.toList());
    }

    @Test
    void platformSyncNeedsAFlow() {
        // Without a configured service flow, both the sync and the async call throw.
        assertEquals("服务流程编码为空。", assertThrows(KDBizException.class,
                () -> MalGoods.ecSync(Arrays.asList("100001"), "jd")).getMessage());
        assertEquals("服务流程编码为空。", assertThrows(KDBizException.class,
                () -> MalGoods.asyncEcSync(Arrays.asList("100001"), "jd")).getMessage());
        // An empty goods list is rejected, and an unknown platform has no initialisation flow.
        assertEquals("请选择至少一行数据进行操作。", assertThrows(KDBizException.class,
                () -> MalGoods.asyncEcSync(Arrays.asList(), "jd")).getMessage());
        assertEquals("找不到对应电商的商品初始化流程。", assertThrows(KDBizException.class,
                () -> MalGoods.ecSync(Arrays.asList("100001"), "nowhere")).getMessage());
    }

    @Test
    void cacheIsKeyedByTenantKeyAndGoods() {
        MalGoods pen = MalGoods.of(1001L);
        // cacheMalGoods files the goods under its own id 1001, while cache files it under the
        // explicit key 7.
        MalGoods.cacheMalGoods("cart", pen);
        MalGoods.cache("cart", 7L, pen);
        assertSame(pen, MalGoods.getFromCache("cart", 1001L));
        assertSame(pen, MalGoods.getFromCache("cart", 7L));
        assertNull(MalGoods.getFromCache("order", 1001L));
        RequestContext.get().setTenantId("t2");
        // Switching tenant hides the entry, and switching back to t1 makes it visible again for
        // the rest of the test.
        assertNull(MalGoods.getFromCache("cart", 7L));
        RequestContext.get().setTenantId("t1");
        MalGoods.removeCache("cart", 1001L);
        assertNull(MalGoods.getFromCache("cart", 1001L));
        // Removing 1001 leaves the same goods still cached under 7.
        assertSame(pen, MalGoods.getFromCache("cart", 7L));
    }
}
