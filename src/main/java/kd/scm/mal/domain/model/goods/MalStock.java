/*
 * Wraps a platform StockInfo and exposes only its stock state description.
 */
package kd.scm.mal.domain.model.goods;

import java.io.Serializable;

import kd.scm.common.ecapi.entity.StockInfo;

/**
 * 商品库存
 */
public class MalStock implements Serializable {

    private static final long serialVersionUID = 1L;

    private final StockInfo stockInfo;

    public MalStock(StockInfo stockInfo) {
        this.stockInfo = stockInfo;
    }

    /**
     * 库存状态描述：自营商品为可用数量（无限库存为空串），电商商品为平台返回的描述
     *
     * @return 库存描述，无库存信息时为空串
     */
    public String stockStateDesc() {
        // A missing StockInfo and a null description both give an empty string, so callers can
        // display the result directly.
        if (stockInfo == null || stockInfo.getStockStateDesc() == null) {
            return "";
        }
        return stockInfo.getStockStateDesc();
    }
}
