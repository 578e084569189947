// Stand-in for the mall-core library's ladder price bean (kd.scm.malcore): the price of a quantity range.
package kd.scm.malcore.domain;

import java.io.Serializable;
import java.math.BigDecimal;

public class LadderPriceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private BigDecimal qtyfrom;
    private BigDecimal qtyto;
    private BigDecimal ladprice;
    private long curr;

    public LadderPriceInfo() {
    }

    public LadderPriceInfo(BigDecimal qtyFrom, BigDecimal qtyTo, BigDecimal ladderPrice, long currencyId) {
        this.qtyfrom = qtyFrom;
        this.qtyto = qtyTo;
        this.ladprice = ladderPrice;
        this.curr = currencyId;
    }

    public BigDecimal getQtyfrom() {
        return qtyfrom;
    }

    public BigDecimal getQtyto() {
        return qtyto;
    }

    public BigDecimal getLadprice() {
        return ladprice;
    }
}
