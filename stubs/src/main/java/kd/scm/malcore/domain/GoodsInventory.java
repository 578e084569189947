// Stand-in for the mall-core library's goods inventory bean (kd.scm.malcore): the stock of one own-catalogue goods.
package kd.scm.malcore.domain;

import java.io.Serializable;
import java.math.BigDecimal;

public class GoodsInventory implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long goodsId;
    private boolean unlimited;
    private BigDecimal availableQty;

    public GoodsInventory() {
    }

    public GoodsInventory(Long goodsId, boolean unlimited, BigDecimal availableQty) {
        this.goodsId = goodsId;
        this.unlimited = unlimited;
        this.availableQty = availableQty;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public boolean isUnlimited() {
        return unlimited;
    }

    public BigDecimal getAvailableQty() {
        return availableQty;
    }
}
