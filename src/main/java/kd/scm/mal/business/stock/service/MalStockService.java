package kd.scm.mal.business.stock.service;

import java.math.BigDecimal;

import kd.scm.mal.domain.model.goods.MalGoods;

/**
 * 商品库存服务
 */
public interface MalStockService {

    /**
     * 校验电商商品库存是否足够，自营商品不在此校验
     *
     * @param malGoods 商品
     * @param orderQty 下单数量，为空时按 1 校验
     * @return 库存足够返回 true
     */
    boolean validEcGoodsStock(MalGoods malGoods, BigDecimal orderQty);

    /**
     * 校验自营商品库存是否足够
     *
     * @param malGoods 商品
     * @param qty      下单数量，为空时按 1 校验
     * @return 库存足够返回 true
     */
    boolean validGoodsStock(MalGoods malGoods, BigDecimal qty);
}
