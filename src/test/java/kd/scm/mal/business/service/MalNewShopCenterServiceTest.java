/*
 * Checks the shop centre service against shopcenter-data.json: the menu tree it builds, the
 * business cards with their record counts and URLs, and the record ids a tab yields once its
 * filter is joined with filters from the caller.
 */
package kd.scm.mal.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.scm.mal.MalTestData;
import kd.scm.mal.business.model.menu.BussinessCard;
import kd.scm.mal.business.model.menu.MenuItem;

class MalNewShopCenterServiceTest {

    private final MalNewShopCenterService service = new MalNewShopCenterService();

    @BeforeEach
    void load() {
        MalTestData.load("shopcenter-data.json");
    }

    @Test
    void menusAreEnabledClassesInSeqOrderWithTheirEnabledMenus() {
        // Two enabled classes come back, the finance centre first, each holding its enabled child
        // menus.
        List<MenuItem> menus = service.getMenus();
        assertEquals(2, menus.size());
        assertEquals("财务中心", menus.get(0).getName());
        assertEquals(Long.valueOf(25L), menus.get(0).getSubMenuItems().get(0).getKey());
        MenuItem orders = menus.get(1);
        assertEquals(Long.valueOf(11L), orders.getKey());
        assertEquals(2, orders.getSubMenuItems().size());
        MenuItem myOrders = orders.getSubMenuItems().get(0);
        assertEquals("我的订单", myOrders.getName());
        assertEquals(true, myOrders.isDropdown());
        // Menu URLs open the mal_newshopcenter form and pass the target form, its caption and the
        // account id as query parameters.
        assertEquals("http://localhost/index.html?formId=mal_newshopcenter&showFormId=mal_order"
            + "&formCaption=我的订单&accountId=a1", myOrders.getUrl());
        assertEquals("退货申请", orders.getSubMenuItems().get(1).getName());
    }

    @Test
    void loginCardsCountTabRecordsWithinTheMenuFilter() {
        List<BussinessCard> cards = service.getBussinessCards();
        assertEquals(3, cards.size());
        assertEquals(Long.valueOf(32L), cards.get(0).getId());
        // A card counts the tab's records that also pass the menu filter.
        assertEquals(2, cards.get(0).getCount());
        assertEquals("待审核", cards.get(1).getName());
        assertEquals(1, cards.get(1).getCount());
        assertEquals(Long.valueOf(34L), cards.get(2).getId());
        assertEquals(2, cards.get(2).getCount());
        // Card URLs carry showTab in place of a caption.
        assertEquals("http://localhost/index.html?formId=mal_newshopcenter&showFormId=mal_returnreq"
            + "&showTab=all&accountId=a1", cards.get(2).getUrl());
    }

    @Test
    void tabIdsJoinTheGivenFiltersAndTheTabFilter() {
        QFilter[] mine = {new QFilter("creator", "=", 1L), new QFilter("id", ">", 3L)};
        // The given filters, creator 1 and id above 3, narrow the done tab's ids {3, 4, 6} from
        // the next assertion down to {4}.
        assertEquals(new HashSet<>(Arrays.asList(4L)), service.queryTarEntityID(mine, "done", "mal_order"));
        assertEquals(new HashSet<>(Arrays.asList(3L, 4L, 6L)),
            service.queryTarEntityID(new QFilter[0], "done", "mal_order"));
        // 未审核的tab不生效，只按传入条件查询
        assertEquals(new HashSet<>(Arrays.asList(1L, 5L)),
            service.queryTarEntityID(new QFilter[] {new QFilter("id", "in", Arrays.asList(1L, 5L))}, "draft",
                "mal_order"));
        // The same call works for another entity, here the good tab on order comments.
        assertEquals(new HashSet<>(Arrays.asList(9L)),
            service.queryTarEntityID(new QFilter[0], "good", "mal_order_comment"));
    }
}
