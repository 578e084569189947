/*
 * Exercises the place-order service against the order-data.json fixtures, which are loaded again
 * before each test. The param and jdItem helpers build the request. toPlaceOrder validates the
 * goods and turns the request into a MalPlaceOrderVo holding one entity per supplier, with freight
 * and extra charges spread into item prices. createMalOrder then persists that VO, so every
 * createMalOrder test runs toPlaceOrder first.
 */
package kd.scm.mal.business.placeorder.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.MalTestData;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.placeorder.entity.MalCreateOrderResult;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderEntity;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderItem;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateOption;
import kd.scm.mal.business.placeorder.entity.MalToPlaceOrderItem;
import kd.scm.mal.business.placeorder.entity.MalToPlaceOrderParam;
import kd.scm.mal.business.placeorder.service.MalPlaceOrderService;
import kd.scm.mal.business.placeorder.vo.MalPlaceOrderVo;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;

class MalPlaceOrderServiceImplTest {

    private final MalPlaceOrderService service = MalBusinessFactory.serviceOf(MalPlaceOrderService.class);

    @BeforeEach
    void load() {
        MalTestData.load("order-data.json");
    }

    /** goods id, qty pairs of own-catalogue goods, ordered for department 100 */
    private static MalToPlaceOrderParam param(long... goodsIdQty) {
        MalToPlaceOrderParam param = new MalToPlaceOrderParam();
        // Every request is placed for org 100, the same org validateGoods receives below when it
        // reports goods that cannot be sold there.
        param.setDptOrgId(100L);
        // Arguments are read as goods id and quantity pairs, so param(201, 4, 202, 2) builds two
        // items; an odd count throws ArrayIndexOutOfBoundsException on the missing quantity.
        for (int i = 0; i < goodsIdQty.length; i += 2) {
            MalToPlaceOrderItem item = new MalToPlaceOrderItem();
            item.setGoodsId(goodsIdQty[i]);
            item.setGoodsNumber("S" + goodsIdQty[i]);
            item.setPlatform("self");
            item.setQty(BigDecimal.valueOf(goodsIdQty[i + 1]));
            param.getMalToPlaceOrderItemList().add(item);
        }
        return param;
    }

    /** the JD goods 301 added to the param */
    private static MalToPlaceOrderItem jdItem(MalToPlaceOrderParam param) {
        MalToPlaceOrderItem item = new MalToPlaceOrderItem();
        item.setGoodsId(301L);
        item.setGoodsNumber("100001");
        // Goods 301 is the only item sent with platform jd, and its supplier entity appears under
        // key "12" in the test that reads it.
        item.setPlatform("jd");
        item.setQty(BigDecimal.ONE);
        param.getMalToPlaceOrderItemList().add(item);
        return item;
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        // compareTo ignores scale, so "12.5" matches a computed 12.50, which BigDecimal.equals
        // would reject.
        assertEquals(0, new BigDecimal(expected).compareTo(actual), expected + " <> " + actual);
    }

    @Test
    void validateGoodsGivesOneMessagePerFailureKind() {
        // Goods 201 to 205 are all validated with quantity 2 under org 100, and the fixtures give
        // four of them their own failure.
        List<MalMatGoodsInitParam> params = new ArrayList<>();
        Map<Long, BigDecimal> qtyMap = new HashMap<>();
        for (long goodsId : new long[]{201, 202, 203, 204, 205}) {
            params.add(MalMatGoodsInitParam.buildGeneralParam(goodsId, "self", new BigDecimal(2), "60", 100L));
            qtyMap.put(goodsId, new BigDecimal(2));
        }
        Map<Long, MalGoods> goodsMap = MalGoods.batchInstance(params, true, false);
        MalPlaceOrderValidateOption option = new MalPlaceOrderValidateOption();
        option.setValidateStock(true);
        option.setValidateMinOrderQty(true);
        // At most one supplier is allowed, so a batch spanning several suppliers adds the
        // supplier-count message as the first error.
        option.setMaxSupplierCount(1);
        List<String> errors = service.validateGoods(qtyMap, goodsMap, 100L, option).getErrorInfos();
        // The messages run in this order: supplier count, unlisted goods, price, stock, minimum
        // order quantity, then org saleability; S205 fails both price and stock and so gets two
        // messages.
        assertEquals(Arrays.asList("最多可对1个商家同时下单，请重新选择商品，分批下单",
                "您所选择的商品“S203”已下架或供应商已被冻结，请联系商家或管理员。",
                "您所选择的商品“S205”价格异常，请联系商家或管理员。",
                "您所选择的商品“S205”缺货，请联系商家或管理员。",
                "您所选择的商品“S201”的采购数量未达起订量。",
                "您所选择的商品在申请组织【采购部】下不可售，请联系企业采购运营专员处理。商品编码：S204"), errors);

        // 下单校验：不校验起订量，最多10个商家，错误一并抛出
        KDBizException e = assertThrows(KDBizException.class, () -> service.toPlaceOrder(param(201, 2, 205, 1)));
        // Only S205's price and stock errors appear, joined by ";" and the platform line
        // separator, so the expected text depends on the operating system.
        assertEquals("您所选择的商品“S205”价格异常，请联系商家或管理员。;" + System.lineSeparator()
                + "您所选择的商品“S205”缺货，请联系商家或管理员。", e.getMessage());
    }

    @Test
    void toPlaceOrderBuildsOneEntityPerSupplier() {
        // Goods 201 with quantity 4 and goods 202 with quantity 2 fall under suppliers "10" and
        // "11"; the sum 90 is their subtotals 50 + 40.
        MalPlaceOrderVo vo = service.toPlaceOrder(param(201, 4, 202, 2));
        assertAmount("90", vo.getSumAmount());

        MalPlaceOrderEntity first = vo.getSupplierIdToPlaceOrderEntityMap().get("10");
        assertEquals(Long.valueOf(70), first.getMalReceipt().getReceiptId());
        assertAmount("40", first.getTotalGoodsAmt());
        assertAmount("4", first.getTotalExtAmount());
        assertAmount("6", first.getFreight());
        // Subtotal 50 = goods 40 + extra 4 + freight 6.
        assertAmount("50", first.getSubTotalAmount());
        assertEquals("示例公司", first.getMalInvoicingInfo().getTitle());
        assertEquals("2", first.getInvoiceType());
        MalPlaceOrderItem item = first.getPlaceOrderItemList().get(0);
        // 10 + 运费 6/4 + 附加费 1
        assertAmount("12.5", item.getTaxPrice());
        // Tax amount 50 = 12.5 × 4, so the item price carries the whole freight and extra charge.
        assertAmount("50", item.getTaxAmount());
        assertEquals(Long.valueOf(90), item.getAutoMappingMaterialId());
        assertEquals("签字笔物料", item.getAutoMappingMaterialName());
        assertEquals(Long.valueOf(30), item.getLineTypeId());
        assertEquals("办公用品", item.getPurTypeName());

        // The second supplier charges no freight and its subtotal is 40; its item carries material
        // id 0 instead of a mapped material.
        MalPlaceOrderEntity second = vo.getSupplierIdToPlaceOrderEntityMap().get("11");
        assertAmount("0", second.getFreight());
        assertAmount("40", second.getSubTotalAmount());
        assertEquals(Long.valueOf(0), second.getPlaceOrderItemList().get(0).getAutoMappingMaterialId());

        assertThrows(KDBizException.class, () -> service.toPlaceOrder(param(201, 0)));
    }

    @Test
    void toPlaceOrderKeepsTheItemsOwnPayAndInvoiceType() {
        MalToPlaceOrderParam param = param(201, 5);
        // Invoice type 1 set on the item replaces the "2" that supplier 10 gets without it in the
        // previous test.
        param.getMalToPlaceOrderItemList().get(0).setInvoiceType("1");
        MalToPlaceOrderItem jd = jdItem(param);
        jd.setMalPayTypeId(62L);
        jd.setInvoiceType("1");
        MalPlaceOrderVo vo = service.toPlaceOrder(param);
        assertEquals("1", vo.getSupplierIdToPlaceOrderEntityMap().get("10").getInvoiceType());
        MalPlaceOrderEntity jdEntity = vo.getSupplierIdToPlaceOrderEntityMap().get("12");
        assertEquals(Long.valueOf(62), jdEntity.getMalPayTypeId());
        // The pay type code "3" is filled in from pay type id 62; the test does not set it.
        assertEquals("3", jdEntity.getPayType());
        assertEquals("1", jdEntity.getInvoiceType());
    }

    @Test
    void createMalOrderSubmitsAuditsAndClearsTheCart() {
        MalPlaceOrderVo vo = service.toPlaceOrder(param(201, 4, 202, 2));
        // Asks createMalOrder to remove the ordered goods from the cart once the order goes
        // through.
        vo.setClearOrderedGoodsInShopCart(true);
        MalCreateOrderResult result = service.createMalOrder(vo, null);

        assertTrue(result.getErrorMsgs().isEmpty(), result.getErrorMsgs().toString());
        // Both suppliers' lines end up in a single mal_order, with two entry rows and the total
        // 90.
        assertEquals(1, result.getMalOrderDynList().size());
        DynamicObject order = BusinessDataServiceHelper.loadSingle(result.getMalOrderDynList().get(0).getPkValue(),
                "mal_order");
        // Bill status C after createMalOrder shows the order was both submitted and audited.
        assertEquals("C", order.getString("billstatus"));
        assertEquals(100L, order.getLong("org"));
        assertEquals(70L, order.getLong("receipt"));
        assertAmount("90", order.getBigDecimal("totalallamount"));
        assertEquals(2, order.getDynamicObjectCollection("entryentity").size());
        assertEquals(1, QueryServiceHelper.query("mal_shopcartbill", "goods", new QFilter[0]).size());
    }

    @Test
    void createMalOrderKeepsTheFreightTotalOnTailDifference() {
        // 运费 6 分摊到 7 件：单件 0.86，7 × 0.86 ≠ 6，按含税金额 70 + 7 + 6 计算
        MalPlaceOrderVo vo = service.toPlaceOrder(param(201, 7));
        MalCreateOrderResult result = service.createMalOrder(vo, null);
        DynamicObject entry = result.getMalOrderDynList().get(0).getDynamicObjectCollection("entryentity").get(0);
        // The entry amount is 83, not 70 + 7 + 7 × 0.86 = 83.02, so the rounded per-unit freight
        // does not alter the freight total.
        assertAmount("83", entry.getBigDecimal("taxamount"));
        assertAmount("83", result.getMalOrderDynList().get(0).getBigDecimal("totalallamount"));
    }

    @Test
    void createMalOrderRollsBackWhenSubmitFails() {
        MalToPlaceOrderParam param = param(201, 4);
        // Adding the JD item gives the VO a second platform, so a JD order is also created in this
        // run.
        jdItem(param);
        MalPlaceOrderVo vo = service.toPlaceOrder(param);
        vo.setClearOrderedGoodsInShopCart(true);
        Map<String, DynamicObject> existing = new HashMap<>();
        // Order 501 is passed as the existing self order; its bill status is B, which submit
        // rejects because it expects A.
        existing.put("self", BusinessDataServiceHelper.loadSingle(501L, "mal_order"));
        MalCreateOrderResult result = service.createMalOrder(vo, existing);

        assertEquals(Arrays.asList("Bill status is B, expected A."), result.getErrorMsgs());
        // 京东订单已提交，随后取消提交并删除，不再审核和重新加载
        assertNull(result.getMalOrderDynList());
        // A single mal_order row remains after the rollback, and the cart keeps three rows, so the
        // clear flag set above had no effect.
        assertEquals(1, QueryServiceHelper.query("mal_order", "id", new QFilter[0]).size());
        assertEquals(3, QueryServiceHelper.query("mal_shopcartbill", "goods", new QFilter[0]).size());
    }
}
