// Stand-in for the host platform's part (kd.bos): loads a data file and calls the mall services as a mall user would.
package kd.bos.stub;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.placeorder.entity.MalCreateOrderResult;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderEntity;
import kd.scm.mal.business.placeorder.entity.MalToPlaceOrderItem;
import kd.scm.mal.business.placeorder.entity.MalToPlaceOrderParam;
import kd.scm.mal.business.placeorder.service.MalPlaceOrderService;
import kd.scm.mal.business.placeorder.service.impl.MalJdSubmitOrderServiceImpl;
import kd.scm.mal.business.placeorder.vo.MalPlaceOrderVo;
import kd.scm.mal.business.shopcart.service.MalShopCartService;
import kd.scm.mal.business.shopcart.vo.MalCartItemVo;
import kd.scm.mal.business.shopcart.vo.MalCartVo;
import kd.scm.mal.business.shopcart.vo.MalSupplierToCartItemsVo;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.scm.mal.domain.service.DomainServiceFactory;
import kd.scm.mal.domain.service.MalSearchService;

public final class MallExample {

    private MallExample() {
    }

    /**
     * Runs the whole mall flow as a plain Java program against the rows DataLoader put in the
     * in-memory store, so every cart entry and order it creates is gone once it exits.
     */
    public static void main(String[] args) {
        DataLoader.load(args.length > 0 ? args[0] : "stubs/example-data.json");
        RequestContext ctx = RequestContext.get();
        System.out.println("0. data loaded: user " + ctx.getCurrUserId() + ", org " + ctx.getOrgId());

        // 1. search the goods index for a keyword
        MalSearchParam searchParam = new MalSearchParam();
        searchParam.setSearchField("goods|match");
        searchParam.setSearchText("办公");
        searchParam.setSort("price_true");
        MalSearchResult found = DomainServiceFactory.serviceOf(MalSearchService.class).search(searchParam, null);
        System.out.println("1. search '办公': " + found.getTotals() + " hits");
        Long selfGoodsId = null;
        Long jdGoodsId = null;
        for (Map<String, Object> row : found.getResultData()) {
            System.out.println("   " + row.get("goodsid") + " " + row.get("name") + " [" + row.get("source") + "] "
                    + row.get("price") + " " + row.get("suppliername"));
            Long goodsId = Long.valueOf(String.valueOf(row.get("goodsid")));
            if ("self".equals(row.get("source")) && selfGoodsId == null) {
                selfGoodsId = goodsId;
            } else if ("jd".equals(row.get("source")) && jdGoodsId == null) {
                jdGoodsId = goodsId;
            }
        }

        // 2. add an own-catalogue goods and a JD goods to the cart
        MalShopCartService cartService = MalBusinessFactory.serviceOf(MalShopCartService.class);
        cartService.addToCart(selfGoodsId, "self", new BigDecimal(3));
        cartService.addToCart(jdGoodsId, "jd", BigDecimal.ONE);
        System.out.println("2. added to cart: goods " + selfGoodsId + " x3 (self), goods " + jdGoodsId + " x1 (jd)");

        // 3. view the cart grouped by supplier
        MalCartVo cart = cartService.getCart(0L);
        System.out.println("3. cart, deliver to " + cart.getMalReceipt().getReceiptName() + ", " + cart.getMalReceipt());
        MalToPlaceOrderParam orderParam = new MalToPlaceOrderParam();
        orderParam.setReceiptId(cart.getMalReceipt().getReceiptId());
        orderParam.setDptOrgId(ctx.getOrgId());
        for (MalSupplierToCartItemsVo group : cart.getMalSupplierToCartItemsVoList()) {
            System.out.println("   supplier " + group.getSupplierName() + " (" + group.getPlatformName() + ")");
            for (MalCartItemVo item : group.getMalCartItemVoList()) {
                System.out.println("     " + item.getGoodsNumber() + " " + item.getGoodsName() + " qty " + item.getQty()
                        + " x " + n(item.getTaxPrice()) + ", stock " + item.getStockDesc());
                MalToPlaceOrderItem orderItem = new MalToPlaceOrderItem();
                orderItem.setGoodsId(item.getGoodsId());
                orderItem.setGoodsNumber(item.getGoodsNumber());
                orderItem.setPlatform(item.getPlatform());
                orderItem.setQty(item.getQty());
                orderParam.getMalToPlaceOrderItemList().add(orderItem);
            }
        }

        // 4. prepare the order: prices, freight, per-supplier totals
        MalPlaceOrderService placeOrderService = MalBusinessFactory.serviceOf(MalPlaceOrderService.class);
        MalPlaceOrderVo placeOrderVo = placeOrderService.toPlaceOrder(orderParam);
        System.out.println("4. order prepared, total " + n(placeOrderVo.getSumAmount()));
        for (MalPlaceOrderEntity entity : placeOrderVo.getSupplierIdToPlaceOrderEntityMap().values()) {
            System.out.println("   " + entity.getPlatformName() + ": goods " + n(entity.getTotalGoodsAmt()) + " + freight "
                    + n(entity.getFreight()) + " = " + n(entity.getSubTotalAmount()) + ", " + entity.getPlaceOrderItemList().size()
                    + " line(s)");
        }

        // 5. create (save and submit) the mall orders, one per platform
        placeOrderVo.setClearOrderedGoodsInShopCart(true);
        MalCreateOrderResult created = placeOrderService.createMalOrder(placeOrderVo, null);
        System.out.println("5. mall orders created: " + created.getMalOrderDynList().size() + ", errors "
                + created.getErrorMsgs());
        Long jdOrderId = null;
        for (DynamicObject order : created.getMalOrderDynList()) {
            System.out.println("   order " + order.getPkValue() + " [" + order.getString("platform") + "] status "
                    + order.getString("billstatus") + ", amount " + n(order.getBigDecimal("totalallamount")) + ", freight "
                    + n(order.getBigDecimal("freight")) + ", " + order.getDynamicObjectCollection("entryentity").size()
                    + " line(s)");
            if ("jd".equals(order.getString("platform"))) {
                jdOrderId = (Long) order.getPkValue();
            }
        }
        System.out.println("   cart left: " + cartService.getCart(0L).getMalSupplierToCartItemsVoList().size()
                + " supplier group(s)");

        // 6. submit the JD mall order to the JD platform
        DynamicObject jdOrder = new MalJdSubmitOrderServiceImpl().submitMalOrder(jdOrderId);
        DynamicObject malOrder = BusinessDataServiceHelper.loadSingle(jdOrderId, "mal_order");
        System.out.println("6. JD order " + jdOrder.getString("jdorderid") + ": amount " + n(jdOrder.getBigDecimal("amount"))
                + ", tax " + n(jdOrder.getBigDecimal("tax")) + ", freight " + n(jdOrder.getBigDecimal("freight"))
                + ", with tax " + n(jdOrder.getBigDecimal("taxamount")));
        System.out.println("   mall order " + jdOrderId + " ecorderid " + malOrder.getString("ecorderid")
                + ", jdorderstate " + malOrder.getString("jdorderstate"));
    }

    private static String n(BigDecimal value) {
        return value == null ? "-" : value.toPlainString();
    }
}
