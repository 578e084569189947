// Stand-in for the common library's bill amount calculator (kd.scm.common): entry prices, amounts, tax and header totals.
package kd.scm.common.util.cal;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;

public class Cal4DynamicObj {

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /** Recalculates every entry from qty × taxprice and the tax rate, then the header totals. */
    public static void reCalBill(DynamicObject bill, String entryKey) {
        for (DynamicObject entry : bill.getDynamicObjectCollection(entryKey)) {
            BigDecimal taxAmount = entry.getBigDecimal("qty").multiply(entry.getBigDecimal("taxprice"))
                    .setScale(2, RoundingMode.HALF_UP);
            entry.set("taxamount", taxAmount);
            entry.set("price", untaxed(entry.getBigDecimal("taxprice"), entry, 6));
            setAmountAndTax(entry, taxAmount);
        }
        calTotals(bill, entryKey);
    }

    /** Keeps each entry's taxamount and derives prices, amount and tax from it, then the header totals. */
    public static void calByTaxAmount(DynamicObject bill, String entryKey) {
        for (DynamicObject entry : bill.getDynamicObjectCollection(entryKey)) {
            BigDecimal taxAmount = entry.getBigDecimal("taxamount");
            BigDecimal qty = entry.getBigDecimal("qty");
            if (qty.signum() != 0) {
                entry.set("taxprice", taxAmount.divide(qty, 6, RoundingMode.HALF_UP));
            }
            entry.set("price", untaxed(entry.getBigDecimal("taxprice"), entry, 6));
            setAmountAndTax(entry, taxAmount);
        }
        calTotals(bill, entryKey);
    }

    private static void setAmountAndTax(DynamicObject entry, BigDecimal taxAmount) {
        BigDecimal amount = untaxed(taxAmount, entry, 2);
        entry.set("amount", amount);
        entry.set("tax", taxAmount.subtract(amount));
    }

    private static BigDecimal untaxed(BigDecimal value, DynamicObject entry, int scale) {
        BigDecimal rate = BigDecimal.ONE.add(entry.getBigDecimal("taxrate").divide(HUNDRED));
        return value.divide(rate, scale, RoundingMode.HALF_UP);
    }

    /** Header totals: totalamount (untaxed), totaltax, totalallamount (tax included). */
    private static void calTotals(DynamicObject bill, String entryKey) {
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        BigDecimal taxAmount = BigDecimal.ZERO;
        for (DynamicObject entry : bill.getDynamicObjectCollection(entryKey)) {
            amount = amount.add(entry.getBigDecimal("amount"));
            tax = tax.add(entry.getBigDecimal("tax"));
            taxAmount = taxAmount.add(entry.getBigDecimal("taxamount"));
        }
        bill.set("totalamount", amount);
        bill.set("totaltax", tax);
        bill.set("totalallamount", taxAmount);
    }
}
