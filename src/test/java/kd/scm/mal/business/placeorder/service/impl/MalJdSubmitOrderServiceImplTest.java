/*
 * Tests submitting mall order 500 through MalJdSubmitOrderServiceImpl against stub platform tables
 * reloaded from order-data.json before each test. The success case checks the platform order and
 * the stock change, the amounts and lines of the stored pbd_jdorder record, and the link written
 * back onto the mall order. The short-stock case first raises the line quantity to 6. It then
 * checks that the exception leaves behind no platform order, no pbd_jdorder row and no platform
 * order id on the mall order.
 */
package kd.scm.mal.business.placeorder.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.mal.MalTestData;

class MalJdSubmitOrderServiceImplTest {

    @BeforeEach
    void load() {
        MalTestData.load("order-data.json");
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(actual), expected + " <> " + actual);
    }

    @Test
    void submitMalOrderStoresTheJdOrder() {
        // submitMalOrder takes the mall order id and returns an order whose primary key is used
        // below to reload it, so the assertions read persisted values.
        DynamicObject jdOrder = new MalJdSubmitOrderServiceImpl().submitMalOrder(500L);

        // 平台订单：2 × 113 含税，运费未达 299 收 8，库存 5 - 2
        DynamicObject ecOrder = QueryServiceHelper.queryOne("stub_ecorder",
                "orderid,thirdorder,receivername,paymenttype,entryentity.sku,entryentity.qty", new QFilter[0]);
        assertEquals("MO-500", ecOrder.getString("thirdorder"));
        assertEquals("张三", ecOrder.getString("receivername"));
        assertEquals("4", ecOrder.getString("paymenttype"));
        assertEquals("100001", ecOrder.getString("entryentity.sku"));
        assertAmount("2", ecOrder.getBigDecimal("entryentity.qty"));
        assertAmount("3", QueryServiceHelper.queryOne("stub_ecgoods", "stock", new QFilter[0]).getBigDecimal("stock"));

        // 京东订单：按接口返回映射金额和商品行，京东价取商品的电商价
        jdOrder = BusinessDataServiceHelper.loadSingle(jdOrder.getPkValue(), "pbd_jdorder");
        assertEquals(ecOrder.getString("orderid"), jdOrder.getString("jdorderid"));
        // Amount 200 plus tax 26 gives taxamount 226, and 226 / 2 = 113 matches the line tax
        // price. Freight 8 is recorded separately and is not part of 226.
        assertAmount("200", jdOrder.getBigDecimal("amount"));
        assertAmount("26", jdOrder.getBigDecimal("tax"));
        assertAmount("226", jdOrder.getBigDecimal("taxamount"));
        assertAmount("8", jdOrder.getBigDecimal("freight"));
        DynamicObjectCollection lines = jdOrder.getDynamicObjectCollection("entryentity");
        assertEquals(1, lines.size());
        assertEquals(301L, lines.get(0).getLong("goods"));
        assertAmount("2", lines.get(0).getBigDecimal("qty"));
        assertAmount("113", lines.get(0).getBigDecimal("taxprice"));
        assertAmount("120", lines.get(0).getBigDecimal("jdprice"));

        DynamicObject malOrder = BusinessDataServiceHelper.loadSingle(500L, "mal_order");
        assertEquals(ecOrder.getString("orderid"), malOrder.getString("ecorderid"));
        assertEquals("1", malOrder.getString("jdorderstate"));
    }

    @Test
    void shortStockFailsWithoutStoringAnOrder() {
        // Quantity 6 exceeds the stub stock of 5 seen in the success case; saving first makes
        // submitMalOrder load the raised quantity.
        DynamicObject malOrder = BusinessDataServiceHelper.loadSingle(500L, "mal_order");
        malOrder.getDynamicObjectCollection("entryentity").get(0).set("qty", 6);
        SaveServiceHelper.save(new DynamicObject[]{malOrder});

        KDBizException e = assertThrows(KDBizException.class,
                () -> new MalJdSubmitOrderServiceImpl().submitMalOrder(500L));
        assertEquals("商品100001库存不足。", e.getMessage());
        // These checks together confirm that a failed stock check writes nothing: no stub platform
        // order, no pbd_jdorder row, and ecorderid stays null on the mall order.
        assertTrue(QueryServiceHelper.query("stub_ecorder", "id", new QFilter[0]).isEmpty());
        assertTrue(QueryServiceHelper.query("pbd_jdorder", "id", new QFilter[0]).isEmpty());
        assertNull(BusinessDataServiceHelper.loadSingle(500L, "mal_order").getString("ecorderid"));
    }
}
