/*
 * Tests the freight service from MalBusinessFactory against data reloaded from freight-data.json
 * before every test. Each case builds a MalFreightParam with one fixed receipt address and a set
 * of goods lines. It then checks per-supplier freight and difference amounts and the per-line and
 * per-unit split maps. The cases cover self-run schemes at city, province and national level,
 * free-freight thresholds, cent-level splitting with rounding gaps, platform-reported freight,
 * merging of repeated goods, and the error raised when a platform returns no freight.
 */
package kd.scm.mal.business.placeorder.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.scm.mal.MalTestData;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.placeorder.entity.MalFeeGoods;
import kd.scm.mal.business.placeorder.entity.MalFreightInfo;
import kd.scm.mal.business.placeorder.entity.MalFreightParam;
import kd.scm.mal.business.placeorder.entity.MalFreightResult;
import kd.scm.mal.business.placeorder.service.MalFreightService;
import kd.scm.mal.business.receipt.entity.MalReceipt;

public class MalFreightServiceImplTest {

    /**
     * The service is fetched once per test object; JUnit 5 creates a new test instance for each
     * test method by default.
     */
    private final MalFreightService service = MalBusinessFactory.serviceOf(MalFreightService.class);

    @BeforeEach
    void load() {
        MalTestData.load("freight-data.json");
    }

    /**
     * Every request uses a receipt with long number GD.SZ.NS and division id 3, so scheme matching
     * always runs against that one address. Rows are read by position, so they must come from line
     * to get Long ids and String quantity and price.
     */
    private static MalFreightParam param(Object[]... lines) {
        MalReceipt receipt = new MalReceipt();
        receipt.setLongNumber("GD.SZ.NS");
        receipt.setAdmindivisionId("3");
        MalFreightParam param = new MalFreightParam();
        param.setMalReceipt(receipt);
        for (Object[] line : lines) {
            MalFeeGoods goods = new MalFeeGoods();
            goods.setGoodsId((Long) line[0]);
            goods.setGoodsNumber((String) line[1]);
            goods.setPlatform((String) line[2]);
            goods.setSupplierId((Long) line[3]);
            goods.setQty(new BigDecimal((String) line[4]));
            goods.setFeePrice(new BigDecimal((String) line[5]));
            param.addMalFeeGoods(goods);
        }
        return param;
    }

    /**
     * Packs values in the order param reads them; long arguments autobox to Long, which the casts
     * in param need.
     */
    private static Object[] line(long goodsId, String sku, String platform, long supplierId, String qty, String price) {
        return new Object[]{goodsId, sku, platform, supplierId, qty, price};
    }

    /**
     * Uses compareTo so scale is ignored: 3.330 matches 3.33, which assertEquals on BigDecimal
     * would reject.
     */
    private static void assertAmount(String expected, BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(actual), "expected " + expected + " but was " + actual);
    }

    @Test
    void freightPerSupplierSplitOverLines() {
        // Supplier 10 (self) has line amounts 30, 30 and 3 × 10 = 30, totalling 90; supplier 20
        // (suning) has 2 × 50 = 100; supplier 30 (jd) has 99.
        MalFreightResult res = service.getMalFreight(param(
                line(101L, "P1", "self", 10L, "1", "30.00"),
                line(102L, "P2", "self", 10L, "1", "30.00"),
                line(103L, "P3", "self", 10L, "3", "10.00"),
                line(201L, "S1", "suning", 20L, "2", "50.00"),
                line(301L, "J1", "jd", 30L, "1", "99.00")));
        Map<Long, MalFreightInfo> infos = res.getSupplierIdToFreightInfoMap();
        assertEquals(3, infos.size());
        // 市级方案（逗号分隔的长码之一）优先于省级方案
        assertAmount("10", infos.get(10L).getFreight());
        // With supplier 10's goods totalling 90, the expected difference is 10.
        assertAmount("10", infos.get(10L).getDifferenceAmount());
        // The suning line totals 100, and freight 8 still applies at that amount.
        assertAmount("8", infos.get(20L).getFreight());
        assertAmount("0", infos.get(30L).getFreight());
        // 10 按 1:1:1 分摊：3.33、3.33，尾行取剩余 3.34；单价 3.33、3.33、1.11 合计少 0.01，由首行补足
        assertAmount("3.33", res.getGoodsIdToAvgFreightMap().get(102L));
        assertAmount("3.34", res.getGoodsIdToAvgFreightMap().get(103L));
        assertAmount("3.34", res.getGoodsIdToSingleAvgFreightMap().get(101L));
        assertAmount("3.33", res.getGoodsIdToSingleAvgFreightMap().get(102L));
        assertAmount("1.11", res.getGoodsIdToSingleAvgFreightMap().get(103L));
        // No tail flag is set, because the per-unit values already add up: 3.34 + 3.33 + 3 × 1.11
        // = 10.
        assertFalse(infos.get(10L).isHasTailDiff());
        // Supplier 20 has a single line, so that line takes all 8, which is 8 / 2 = 4 per unit.
        assertAmount("8", res.getGoodsIdToAvgFreightMap().get(201L));
        assertAmount("4", res.getGoodsIdToSingleAvgFreightMap().get(201L));
        assertAmount("0", res.getGoodsIdToAvgFreightMap().get(301L));
        // With zero freight the jd line still appears in the line map with 0 but gets no per-unit
        // entry.
        assertNull(res.getGoodsIdToSingleAvgFreightMap().get(301L));
    }

    @Test
    void selfSchemeProvinceNationalAndThreshold() {
        // Suppliers 11 and 12 each order goods worth 10; supplier 13 orders 3 × 20 = 60.
        MalFreightResult res = service.getMalFreight(param(
                line(111L, "P11", "self", 11L, "1", "10.00"),
                line(121L, "P12", "self", 12L, "1", "10.00"),
                line(131L, "P13", "self", 13L, "3", "20.00")));
        Map<Long, MalFreightInfo> infos = res.getSupplierIdToFreightInfoMap();
        // 省级匹配时不取全国运费；无匹配取全国运费；达到门槛免运费的供应商不返回
        assertAmount("20", infos.get(11L).getFreight());
        assertAmount("15", infos.get(12L).getFreight());
        assertEquals(2, infos.size());
        // Goods 131 still appears in the line map with 0 even though its supplier is missing from
        // the info map.
        assertAmount("0", res.getGoodsIdToAvgFreightMap().get(131L));
        // Supplier 12's single unit carries the whole freight of 15.
        assertAmount("15", res.getGoodsIdToSingleAvgFreightMap().get(121L));
        // 差额取匹配的省级条目门槛 100，而非其后扫描到的 BJ.BJ 条目
        assertAmount("90", infos.get(11L).getDifferenceAmount());
    }

    @Test
    void wholeAmountsAndZeroRowsShareFreightInCents() {
        // 运费 10 按 10:20 分摊到整数金额：3.33，尾行 6.67
        MalFreightResult res = service.getMalFreight(param(
                line(141L, "P14", "self", 14L, "1", "10"),
                line(142L, "P15", "self", 14L, "2", "10")));
        // Line amounts 10 and 20 give 10 × 10 / 30 = 3.333…, shown as 3.33, and the tail line gets
        // 10 − 3.33 = 6.67.
        assertAmount("3.33", res.getGoodsIdToAvgFreightMap().get(141L));
        assertAmount("6.67", res.getGoodsIdToAvgFreightMap().get(142L));
        // 首行分摊为 0，尾行 10 / 3 = 3.33 少 0.01，由首行的单件运费补足
        res = service.getMalFreight(param(
                line(143L, "P16", "self", 14L, "1", "0"),
                line(144L, "P17", "self", 14L, "3", "10")));
        // The tail line's 3 units at 3.33 each sum to 9.99, so the expected 0.01 on goods 143
        // closes the gap to 10 even though that line's own share is 0.
        assertAmount("0.01", res.getGoodsIdToSingleAvgFreightMap().get(143L));
        assertFalse(res.getSupplierIdToFreightInfoMap().get(14L).isHasTailDiff());
    }

    @Test
    void platformApiFreightAndMissingAnswer() {
        // For platform xfs, 2 × 60 = 120 gives freight 0, while the single unit below (60) gives
        // 6.
        MalFreightResult res = service.getMalFreight(param(line(401L, "X1", "xfs", 40L, "2", "60.00")));
        assertAmount("0", res.getSupplierIdToFreightInfoMap().get(40L).getFreight());
        res = service.getMalFreight(param(line(402L, "X1", "xfs", 40L, "1", "60.00")));
        assertAmount("6", res.getSupplierIdToFreightInfoMap().get(40L).getFreight());
        // 同一商品的两行数量合并：60 × 2 达到免运费门槛 100；苏宁 50 × 4 达到 200
        res = service.getMalFreight(param(line(403L, "X1", "xfs", 40L, "1", "60.00"),
                line(404L, "X1", "xfs", 40L, "1", "60.00")));
        assertAmount("0", res.getSupplierIdToFreightInfoMap().get(40L).getFreight());
        res = service.getMalFreight(param(line(202L, "S1", "suning", 20L, "2", "50.00"),
                line(203L, "S1", "suning", 20L, "2", "50.00")));
        assertAmount("0", res.getSupplierIdToFreightInfoMap().get(20L).getFreight());

        // Platform dl returns no freight for its line. The test expects a KDBizException with this
        // exact message, so any change to that text breaks it.
        KDBizException e = assertThrows(KDBizException.class,
                () -> service.getMalFreight(param(line(501L, "D1", "dl", 50L, "1", "10.00"))));
        assertEquals("得力获取电商订单运费为空。", e.getMessage());
    }
}
