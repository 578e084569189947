package kd.scm.mal.business.placeorder.service;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.mal.business.placeorder.entity.MalCreateOrderResult;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateOption;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateResult;
import kd.scm.mal.business.placeorder.entity.MalToPlaceOrderParam;
import kd.scm.mal.business.placeorder.vo.MalPlaceOrderVo;
import kd.scm.mal.domain.model.goods.MalGoods;

/**
 * 商城下单服务
 */
public interface MalPlaceOrderService {

    /**
     * 采购下单前置操作
     *
     * @param malToPlaceOrderParam 下单参数
     * @return 预下单结果
     */
    MalPlaceOrderVo toPlaceOrder(MalToPlaceOrderParam malToPlaceOrderParam);

    /**
     * 创建商城订单
     *
     * @param malPlaceOrderVo          预下单结果
     * @param platformToMalOrderDynMap 平台到已存在的未下单商城订单
     * @return 创建结果
     */
    MalCreateOrderResult createMalOrder(MalPlaceOrderVo malPlaceOrderVo,
            Map<String, DynamicObject> platformToMalOrderDynMap);

    /**
     * 下单商品校验
     *
     * @param goodsIdToQtyMap     商品ID到数量
     * @param malGoodsMap         商品
     * @param validateMinOrderQty 是否校验起订量
     * @param orgId               申请组织
     * @return 校验结果
     */
    MalPlaceOrderValidateResult validateGoodsForPlaceOrder(Map<Long, BigDecimal> goodsIdToQtyMap,
            Map<Long, MalGoods> malGoodsMap, boolean validateMinOrderQty, long orgId);

    /**
     * 按校验选项校验商品
     *
     * @param goodsIdToQtyMap             商品ID到数量
     * @param malGoodsMap                 商品
     * @param orgId                       申请组织
     * @param malPlaceOrderValidateOption 校验选项
     * @return 校验结果
     */
    MalPlaceOrderValidateResult validateGoods(Map<Long, BigDecimal> goodsIdToQtyMap,
            Map<Long, MalGoods> malGoodsMap, Long orgId, MalPlaceOrderValidateOption malPlaceOrderValidateOption);
}
