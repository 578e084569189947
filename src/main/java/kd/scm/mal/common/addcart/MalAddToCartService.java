package kd.scm.mal.common.addcart;

import java.math.BigDecimal;

/**
 * 加入购物车服务，按平台区分实现
 */
public interface MalAddToCartService {

    /**
     * 调整当前用户购物车中商品的数量
     *
     * @param goodsId 商品ID
     * @param qty     增加的数量，可以为零或负数
     */
    void addCart(Long goodsId, BigDecimal qty);
}
