// Stand-in for the common library's stock bean (kd.scm.common): the stock state of one goods or SKU.
package kd.scm.common.ecapi.entity;

import java.io.Serializable;

public class StockInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String goodsId;
    private String stockStateDesc;

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getStockStateDesc() {
        return stockStateDesc;
    }

    public void setStockStateDesc(String stockStateDesc) {
        this.stockStateDesc = stockStateDesc;
    }
}
