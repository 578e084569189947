/*
 * Covers the shopping cart service against cart-data.json for person 1, whose rows the calls
 * change, while checking that person 2's rows stay as they are. The tests cover single and batched
 * adds in both the all-or-nothing and the per-item-report form, reading the cart grouped by
 * supplier, changing quantities with repricing, and deleting rows. The cart helper reads rows
 * straight from mal_shopcartbill, so the assertions see what was stored.
 */
package kd.scm.mal.business.shopcart.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.MalTestData;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.shopcart.service.MalShopCartService;
import kd.scm.mal.business.shopcart.vo.MalAddCartParam;
import kd.scm.mal.business.shopcart.vo.MalCarResultVO;
import kd.scm.mal.business.shopcart.vo.MalCartItemVo;
import kd.scm.mal.business.shopcart.vo.MalCartVo;
import kd.scm.mal.business.shopcart.vo.MalSupplierToCartItemsVo;

public class MalShopCartServiceImplTest {

    private final MalShopCartService service = MalBusinessFactory.serviceOf(MalShopCartService.class);

    @BeforeEach
    void load() {
        MalTestData.load("cart-data.json");
    }

    private static MalAddCartParam param(long goodsId, String platform, String qty) {
        MalAddCartParam param = new MalAddCartParam();
        param.setGoodsId(goodsId);
        param.setPlatform(platform);
        param.setQty(new BigDecimal(qty));
        return param;
    }

    /** 用户的购物车行，按“商品id@组织id” */
    private static Map<String, DynamicObject> cart(long userId) {
        Map<String, DynamicObject> res = new HashMap<>();
        // Only the fields the assertions read are selected, filtered by the owning person.
        for (DynamicObject row : QueryServiceHelper.query("mal_shopcartbill", "goods,org,qty,taxprice,taxamount,supplier",
                new QFilter[]{new QFilter("person", "=", userId)})) {
            // Keys are goods id @ org id, so "1001@0" is goods 1001 under org 0 and "1001@200" the
            // same goods under org 200.
            res.put(row.getLong("goods") + "@" + row.getLong("org"), row);
        }
        return res;
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        // compareTo ignores scale, so "5" matches a stored 5.00.
        assertEquals(0, new BigDecimal(expected).compareTo(actual), "expected " + expected + " but was " + actual);
    }

    @Test
    void batchAddToCartUpdatesCreatesAndMovesRows() {
        service.batchAddToCart(Arrays.asList(param(1001L, "self", "3"), param(2001L, "suning", "2")));
        Map<String, DynamicObject> cart = cart(1L);
        // 共享行数量累加，其他组织下的可见商品行被删除，新商品以共享组织新建
        assertAmount("5", cart.get("1001@0").getBigDecimal("qty"));
        // The shared row had quantity 2 and gains 3, and 5 × 113 = 565.
        assertAmount("565", cart.get("1001@0").getBigDecimal("taxamount"));
        assertNull(cart.get("1001@200"));
        assertAmount("2", cart.get("2001@0").getBigDecimal("qty"));
        assertAmount("56.5", cart.get("2001@0").getBigDecimal("taxprice"));
        // The new suning row is priced 2 × 56.5 = 113 and belongs to supplier 30.
        assertAmount("113", cart.get("2001@0").getBigDecimal("taxamount"));
        assertEquals(30L, cart.get("2001@0").getLong("supplier"));
        // Still four rows, since one row was removed and one added.
        assertEquals(4, cart.size());
        // Person 2's row for the same goods keeps quantity 7.
        assertAmount("7", cart(2L).get("1001@0").getBigDecimal("qty"));
    }

    @Test
    void addToCartIsAllOrNothing() {
        // Goods 1002 cannot be sold in the org named in the message, so adding it throws.
        KDBizException e = assertThrows(KDBizException.class, () -> service.addToCart(1002L, "self", BigDecimal.ONE));
        assertEquals("您所选择的商品在申请组织【总部】下不可售，请联系企业采购运营专员处理。商品编码：P2", e.getMessage());
        // The batch fails on goods 1003 even though goods 1001 is valid.
        e = assertThrows(KDBizException.class,
                () -> service.batchAddToCart(Arrays.asList(param(1001L, "self", "1"), param(1003L, "self", "1"))));
        assertEquals("您所选择的商品“P3”已下架或供应商已被冻结，请联系商家或管理员。", e.getMessage());
        e = assertThrows(KDBizException.class, () -> service.addToCart(1001L, "self", BigDecimal.ZERO));
        assertEquals("加入购物车的商品数量应大于0。", e.getMessage());
        // Quantity still 2 and still four rows: the failed calls wrote nothing, not even goods
        // 1001 from the batch.
        assertAmount("2", cart(1L).get("1001@0").getBigDecimal("qty"));
        assertEquals(4, cart(1L).size());
    }

    @Test
    void batchAddToCartHasResultReportsEachItem() {
        List<MalCarResultVO> res = service.batchAddToCartHasResult(Arrays.asList(param(1001L, "self", "1"),
                param(1002L, "self", "1"), param(1003L, "self", "1"), param(2001L, "suning", "0")));
        Map<Long, String> messages = new HashMap<>();
        for (MalCarResultVO vo : res) {
            messages.put(vo.getGoodsId(), vo.getErrorMessage());
        }
        // Three results for four goods, one each for 1002, 1003 and 2001, so goods 1001, which
        // succeeded, gets no entry.
        assertEquals(3, res.size());
        assertEquals("加入购物车的商品数量应大于0。", messages.get(2001L));
        // These messages leave out the goods code that the throwing variants append.
        assertEquals("您所选择的商品已下架或供应商已被冻结，请联系商家或管理员。", messages.get(1003L));
        assertEquals("您所选择的商品在申请组织【总部】下不可售，请联系企业采购运营专员处理。", messages.get(1002L));
        Map<String, DynamicObject> cart = cart(1L);
        // Unlike batchAddToCart, the valid goods is still added here: 2 + 1 = 3.
        assertAmount("3", cart.get("1001@0").getBigDecimal("qty"));
        assertNull(cart.get("1002@100"));
        assertNull(cart.get("2001@0"));
    }

    @Test
    void getCartGroupsBySupplier() {
        MalCartVo cartVo = service.getCart(0L);
        assertEquals(50L, cartVo.getMalReceipt().getReceiptId());
        List<MalSupplierToCartItemsVo> groups = cartVo.getMalSupplierToCartItemsVoList();
        List<Long> supplierIds = new ArrayList<>();
        Map<Long, MalCartItemVo> items = new HashMap<>();
        for (MalSupplierToCartItemsVo group : groups) {
            supplierIds.add(group.getSupplierId());
            for (MalCartItemVo item : group.getMalCartItemVoList()) {
                items.put(item.getGoodsId(), item);
            }
        }
        // Groups come back for suppliers 10, 20 and 30 in that order.
        assertEquals(Arrays.asList(10L, 20L, 30L), supplierIds);
        assertEquals("供应商A", groups.get(0).getSupplierName());
        assertEquals("苏宁", groups.get(2).getPlatformName());
        assertEquals(1, groups.get(0).getMalCartItemVoList().size());
        MalCartItemVo p1 = items.get(1001L);
        assertAmount("2", p1.getQty());
        assertAmount("113", p1.getTaxPrice());
        assertTrue(p1.isMallStatusValid() && p1.isOrgSaleable());
        // Goods 1003 stays in the cart but is flagged with an invalid mall status.
        assertFalse(items.get(1003L).isMallStatusValid());
        MalCartItemVo s2 = items.get(2002L);
        assertEquals("S2", s2.getGoodsNumber());
        assertAmount("22.6", s2.getTaxPrice());
        // Goods 2002 shows its stock text and reports that it is not in stock.
        assertEquals("无货", s2.getStockDesc());
        assertFalse(s2.isInStock());
    }

    @Test
    void modifyCartItemQtyRepricesRow() {
        // 自营：数量 2 -> 10 达到阶梯价 100；电商：按当前价重算金额
        service.modifyCartItemQty(1001L, "self", new BigDecimal("10"));
        // The suning row is repriced at the current price: 3 × 22.6 = 67.8.
        service.modifyCartItemQty(2002L, "suning", new BigDecimal("3"));
        Map<String, DynamicObject> cart = cart(1L);
        assertAmount("10", cart.get("1001@0").getBigDecimal("qty"));
        assertAmount("100", cart.get("1001@0").getBigDecimal("taxprice"));
        // Quantity 10 reaches the ladder price 100, down from 113 at quantity 2, so 10 × 100 =
        // 1000.
        assertAmount("1000", cart.get("1001@0").getBigDecimal("taxamount"));
        assertAmount("3", cart.get("2002@0").getBigDecimal("qty"));
        assertAmount("67.8", cart.get("2002@0").getBigDecimal("taxamount"));
        assertAmount("7", cart(2L).get("1001@0").getBigDecimal("qty"));
    }

    @Test
    void deleteCartItemsOfCurrentUser() {
        service.deleteCartItems(Arrays.asList(1001L, 2002L));
        Map<String, DynamicObject> cart = cart(1L);
        // Deleting goods 1001 and 2002 leaves only goods 1003 for person 1, while person 2 keeps
        // its one row.
        assertEquals(1, cart.size());
        assertTrue(cart.containsKey("1003@0"));
        assertEquals(1, cart(2L).size());
    }
}
