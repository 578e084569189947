/*
 * Tests the shop-centre list services for orders, returns, invoices, receipts and order comments
 * against shopcenter-data.json. It checks the tabs each offers, the ids its bill params select
 * after tab and menu filters, the permission check and the form type.
 */
package kd.scm.mal.business.shopcenter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.scm.mal.MalTestData;

class MalDefaultServiceTest {

    @BeforeEach
    void load() {
        MalTestData.load("shopcenter-data.json");
    }

    @Test
    void orderTabsAndListParamsApplyTabAndMenuFilters() {
        MalMyOrderService orders = new MalMyOrderService();
        // The all tab comes first with type "1", and the pending-audit tab has type "0".
        List<Map<String, Object>> tabs = orders.getTabData();
        assertEquals(3, tabs.size());
        assertEquals("all-mal_order", tabs.get(0).get("id"));
        assertEquals("1", tabs.get(0).get("type"));
        assertEquals("done", tabs.get(1).get("id"));
        assertEquals("待审核", tabs.get(2).get("name"));
        assertEquals("0", tabs.get(2).get("type"));

        Map<String, Object> params = orders.getBillParams("done");
        // The done tab narrows the menu's records to ids 3 and 4, returns its id as status and
        // puts the filter under qf.
        assertEquals(new HashSet<>(Arrays.asList(3L, 4L)), ids(params));
        assertEquals("done", params.get("status"));
        assertTrue(params.containsKey("qf"));
        // 未找到tab时只按菜单默认过滤
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L, 3L, 4L)), ids(orders.getBillParams("draft")));

        // An unknown tab on returns gives the menu's ids 7 and 8 with no qf entry, and the return
        // service has no default filters.
        Map<String, Object> returns = new MalReturnReqService().getBillParams("x");
        assertEquals(new HashSet<>(Arrays.asList(7L, 8L)), ids(returns));
        assertFalse(returns.containsKey("qf"));
        assertNull(new MalReturnReqService().getDefaultFilters());
        // 指定菜单时按菜单id取默认过滤
        assertEquals(new HashSet<>(Arrays.asList(2L, 5L)), ids(new MalDefaultService("mal_order", "22")
            .getBillParams("wait")));

        // Receipts offer a single tab, allreceipt.
        List<Map<String, Object>> receiptTabs = new MalReceiptService().getTabData();
        assertEquals(1, receiptTabs.size());
        assertEquals("allreceipt", receiptTabs.get(0).get("id"));
    }

    @Test
    void permissionNeedsAGrantForTheEntitysApp() {
        // Only the order service passes the permission check with these fixtures.
        assertTrue(new MalMyOrderService().checkPermission());
        assertFalse(new MalReturnReqService().checkPermission());
        assertFalse(new MalMyInvoiceService().checkPermission());
        assertFalse(new MalReceiptService().checkPermission());
    }

    @Test
    void formTypeFollowsTheModelType() {
        // Orders, order comments and receipts have form type "1", returns "2" and invoices "3".
        assertEquals("1", new MalMyOrderService().getFormType());
        assertEquals("2", new MalReturnReqService().getFormType());
        assertEquals("3", new MalMyInvoiceService().getFormType());
        assertEquals("1", new MalMyOrderCommentService().getFormType());
        assertEquals("1", new MalReceiptService().getFormType());
    }

    private static HashSet<Long> ids(Map<String, Object> params) {
        // Ids are stored as a JSON array string, so they are parsed back with fastjson before
        // being compared as a set.
        return new HashSet<>(JSON.parseArray((String) params.get("ids"), Long.class));
    }
}
