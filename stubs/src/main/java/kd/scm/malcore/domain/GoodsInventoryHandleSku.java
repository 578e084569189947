// Stand-in for the mall-core library's inventory request bean (kd.scm.malcore): one goods to look up.
package kd.scm.malcore.domain;

import java.io.Serializable;

public class GoodsInventoryHandleSku implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long goodsId;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }
}
