/*
 * Serializable holder for one goods item's surcharge, filled by the surcharge service and kept in
 * its result map keyed by goods ID. Both amounts start at zero rather than null.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 商品附加费：单位附加费与行附加费（单位附加费 × 数量）。
 */
public class MalSurchargeInfo implements Serializable {

    /**
     * 单位附加费
     */
    private BigDecimal perAmount = BigDecimal.ZERO;

    /**
     * 行附加费
     */
    private BigDecimal rowTotalExtAmount = BigDecimal.ZERO;

    public BigDecimal getPerAmount() {
        return perAmount;
    }

    public void setPerAmount(BigDecimal perAmount) {
        this.perAmount = perAmount;
    }

    public BigDecimal getRowTotalExtAmount() {
        return rowTotalExtAmount;
    }

    public void setRowTotalExtAmount(BigDecimal rowTotalExtAmount) {
        // Not derived from perAmount here, so the caller sets both; for example, 2.5 per unit ×
        // qty 4 gives 10.0.
        this.rowTotalExtAmount = rowTotalExtAmount;
    }

    @Override
    public String toString() {
        return "MalSurchargeInfo{" +
                "perAmount=" + perAmount +
                ", rowTotalExtAmount=" + rowTotalExtAmount +
                '}';
    }
}
