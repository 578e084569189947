package kd.scm.mal.business.product.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.scm.mal.domain.model.goods.MalGoodsInfo;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;
import kd.scm.mal.domain.model.goods.MalPrice;
import kd.scm.mal.domain.model.goods.MalSimilarGoods;
import kd.scm.mal.domain.model.goods.MalStock;

/**
 * 商品服务，每个电商平台一个实现
 */
public interface MalProductService {

    /**
     * 批量获取商品信息
     *
     * @param malMatGoodsInitParams 初始化参数
     * @param initStock 是否实时查询库存
     * @param isDetail 是否获取详情
     * @return 商品id -> 商品信息
     */
    Map<Long, MalGoodsInfo> getMalGoodsInfos(List<MalMatGoodsInitParam> malMatGoodsInitParams, boolean initStock,
        boolean isDetail);

    /**
     * 批量获取商品价格
     *
     * @param malMatGoodsInitParams 初始化参数
     * @return 商品id -> 价格
     */
    Map<Long, MalPrice> getMalPrices(List<MalMatGoodsInitParam> malMatGoodsInitParams);

    /**
     * 批量获取商品库存
     *
     * @param malMatGoodsInitParams 初始化参数
     * @return 商品id -> 库存
     */
    Map<Long, MalStock> getMalStocks(List<MalMatGoodsInitParam> malMatGoodsInitParams);

    /**
     * 获取同类商品，平台不支持时为空集合
     *
     * @param malGoodsInfo 商品信息
     * @return 同类商品
     */
    default List<MalSimilarGoods> getMalSimilarGoodsList(MalGoodsInfo malGoodsInfo) {
        // Returns a new, mutable, empty list on each call and never null. Platforms without
        // similar goods do not need to override it.
        return new ArrayList<>();
    }

    /**
     * 电商商品同步的服务流程编码
     *
     * @return 服务流程编码
     */
    String getEcSyncServiceFlowNumber();
}
