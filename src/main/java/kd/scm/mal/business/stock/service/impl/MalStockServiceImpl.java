/*
 * Answers stock checks for both e-commerce and self-run goods. Each check asks the product service
 * registered for the goods' platform for a single-item stock query at the order quantity. Both
 * public checks share getMalStock, which turns a null quantity into one and returns null when
 * there is no service or no stock entry; each check then treats null as false. The e-commerce
 * check looks only at a state text, while the self-run check reads that same text as an available
 * quantity.
 */
package kd.scm.mal.business.stock.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.product.service.MalProductService;
import kd.scm.mal.business.stock.service.MalStockService;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;
import kd.scm.mal.domain.model.goods.MalStock;

/**
 * 商品库存服务默认实现：按商品所属平台的商品服务实时查询下单数量的库存，查不到库存信息视为缺货。
 * <pre>
 * 1.电商商品：平台按下单数量返回库存状态，“无货”为库存不足；
 * 2.自营商品：库存描述为可用数量，不小于下单数量即库存足够，为空表示不限库存。
 * </pre>
 */
public class MalStockServiceImpl implements MalStockService {

    /**
     * 电商平台返回的无货状态
     */
    private static final String EC_OUT_OF_STOCK = "无货";

    @Override
    public boolean validEcGoodsStock(MalGoods malGoods, BigDecimal orderQty) {
        // 自营商品由 validGoodsStock 单独校验
        if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getPlatform())) {
            return true;
        }
        MalStock malStock = getMalStock(malGoods, orderQty);
        // A null result counts as out of stock; any state text other than the out-of-stock one
        // passes.
        return malStock != null && !EC_OUT_OF_STOCK.equals(malStock.stockStateDesc());
    }

    @Override
    public boolean validGoodsStock(MalGoods malGoods, BigDecimal qty) {
        MalStock malStock = getMalStock(malGoods, qty);
        if (malStock == null) {
            return false;
        }
        String availableQty = malStock.stockStateDesc();
        // Example: the text " 5 " with qty 3 is trimmed to 5, and 5 >= 3 passes; with a null qty
        // it is compared with one instead.
        return StringUtils.isBlank(availableQty)
                || new BigDecimal(availableQty.trim()).compareTo(qty == null ? BigDecimal.ONE : qty) >= 0;
    }

    /**
     * 查询商品按下单数量的库存
     */
    private MalStock getMalStock(MalGoods malGoods, BigDecimal qty) {
        // The factory picks the implementation by the goods' platform, so an unregistered platform
        // yields null and the goods count as unavailable.
        MalProductService malProductService = MalBusinessFactory.serviceOf(MalProductService.class,
                malGoods.getPlatform());
        if (malProductService == null) {
            return null;
        }
        BigDecimal orderQty = qty == null ? BigDecimal.ONE : qty;
        MalMatGoodsInitParam malMatGoodsInitParam = MalMatGoodsInitParam.getParamForStock(malGoods.getId(),
                orderQty, malGoods.getShippingAddress(), malGoods.getPlatform(), malGoods.getSku());
        malMatGoodsInitParam.setQtyForQueryStock(orderQty);
        List<MalMatGoodsInitParam> malMatGoodsInitParams = new ArrayList<>(1);
        malMatGoodsInitParams.add(malMatGoodsInitParam);
        // The result map is keyed by goods id, and a missing key gives null.
        return malProductService.getMalStocks(malMatGoodsInitParams).get(malGoods.getId());
    }
}
