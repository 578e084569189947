package kd.scm.mal.business.shopcart.service;

import java.math.BigDecimal;
import java.util.List;

import kd.scm.mal.business.shopcart.vo.MalAddCartParam;
import kd.scm.mal.business.shopcart.vo.MalCarResultVO;
import kd.scm.mal.business.shopcart.vo.MalCartVo;

/**
 * Description: 
 * 采购商城购物车服务接口
 **/
public interface MalShopCartService {
	
	 /**
     * <li>添加购物车
     * @param goodsId 商品Id
     * @param prop  商品属性
     * @param qty   商品数量
     */
	void addToCart(Long goodsId, String prop, BigDecimal qty);


    /**
     * <li> 商品批量添加
     * @param params
     */
    void batchAddToCart(List<MalAddCartParam> params);
    
    
    /**
     *  <li> 批量添加商品并返回结果
     * @param params
     * @return 添加结果
     */
    List<MalCarResultVO> batchAddToCartHasResult(List<MalAddCartParam> params);


    /**
     * <li> 获取购物车
     * @param userId
     * @return 购物车
     */
    MalCartVo getCart(Long userId);

    /**
     * <li> 更新购物车商品数量
     * @param cartItemId
     * @param prop
     * @param qty
     */
    void modifyCartItemQty(Long cartItemId, String prop, BigDecimal qty);


    /**
     * <li> 删除购物车
     * @param ids
     */
    void deleteCartItems(List<Long> ids);

}
