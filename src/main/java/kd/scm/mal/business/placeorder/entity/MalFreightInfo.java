/*
 * Serializable bean holding one supplier's freight figures: a freight amount, a threshold price
 * and a difference amount, plus a tail-difference flag and the supplier's id and name. The three
 * amounts start at BigDecimal.ZERO, so reading them before any setter runs gives zero rather than
 * null. The supplier id and name start null.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class MalFreightInfo implements Serializable {
    private BigDecimal freight = BigDecimal.ZERO;
    private BigDecimal thresholdPrice = BigDecimal.ZERO;
    private Long supplierId;
    private String supplierName;
    private BigDecimal differenceAmount = BigDecimal.ZERO;

    /**
     * Defaults to false, and it is the only field that toString does not print.
     */
    private boolean hasTailDiff = false;

    public boolean isHasTailDiff() {
        return hasTailDiff;
    }

    public void setHasTailDiff(boolean hasTailDiff) {
        this.hasTailDiff = hasTailDiff;
    }

    public BigDecimal getDifferenceAmount() {
        return differenceAmount;
    }

    /**
     * Stores the argument as given, so passing null replaces the zero default and later arithmetic
     * on it would fail.
     */
    public void setDifferenceAmount(BigDecimal differenceAmount) {
        this.differenceAmount = differenceAmount;
    }

    public BigDecimal getFreight() {
        return freight;
    }

    public void setFreight(BigDecimal freight) {
        this.freight = freight;
    }

    public BigDecimal getThresholdPrice() {
        return thresholdPrice;
    }

    public void setThresholdPrice(BigDecimal thresholdPrice) {
        this.thresholdPrice = thresholdPrice;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    @Override
    public String toString() {
        return "MalFreightInfo{" +
                "freight=" + freight +
                ", thresholdPrice=" + thresholdPrice +
                ", supplierId=" + supplierId +
                ", supplierName='" + supplierName + '\'' +
                ", differenceAmount=" + differenceAmount +
                '}';
    }
}
