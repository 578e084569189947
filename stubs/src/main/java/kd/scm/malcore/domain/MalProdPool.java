// Stand-in for the mall-core library's product pool request bean (kd.scm.malcore): one goods to price.
package kd.scm.malcore.domain;

import java.io.Serializable;
import java.math.BigDecimal;

public class MalProdPool implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long goodsId;
    private Long orgId;
    private BigDecimal qty;
    private Long protocolId;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public Long getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(Long protocolId) {
        this.protocolId = protocolId;
    }
}
