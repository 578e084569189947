/*
 * Adjusts the current user's cart line for a self-run goods item. It loads the one line matching
 * the goods and the user, adds the given quantity, re-prices the line through MalGoods at the new
 * quantity, and saves it.
 */
package kd.scm.mal.common.addcart.impl;

import java.math.BigDecimal;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.mal.common.addcart.MalAddToCartService;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;

/**
 * 自营商品加入购物车：在当前用户购物车中该商品的数量上增加指定数量（可为负数），
 * 并按商品当前含税单价重算金额。
 */
public class MalSelfAddToCart implements MalAddToCartService {

    @Override
    public void addCart(Long goodsId, BigDecimal qty) {
        QFilter filter = new QFilter("goods.id", "=", goodsId).and("person.id", "=",
                RequestContext.get().getCurrUserId());
        DynamicObject cartDyn = BusinessDataServiceHelper.loadSingle("mal_shopcartbill", "qty,taxprice,taxamount",
                new QFilter[]{filter});
        // 购物车中没有该商品时不处理
        if (cartDyn == null) {
            return;
        }
        // Example: a stored qty of 2 plus 3 gives 5; with a tax price of 10 the amount becomes 50.
        BigDecimal newQty = cartDyn.getBigDecimal("qty").add(qty);
        // The goods are built with the self-run platform, the new quantity and the current org, so
        // the tax price written below is whatever MalGoods resolves for that quantity and org.
        MalGoods malGoods = MalGoods.of(MalMatGoodsInitParam.buildGeneralParam(goodsId,
                EcPlatformEnum.ECPLATFORM_SELF.getVal(), newQty, "", RequestContext.get().getOrgId()), false, false);
        cartDyn.set("qty", newQty);
        cartDyn.set("taxprice", malGoods.getTaxPrice());
        cartDyn.set("taxamount", newQty.multiply(malGoods.getTaxPrice()));
        SRMStoreDataTraceHelper.saveStoreData(new DynamicObject[]{cartDyn});
    }
}
