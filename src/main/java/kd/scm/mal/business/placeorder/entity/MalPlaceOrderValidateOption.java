/*
 * Carries the switches that the goods check before ordering reads: whether to enforce the minimum
 * order quantity, whether to check stock, and a cap on the number of distinct suppliers. A new
 * instance enforces none of them.
 */
package kd.scm.mal.business.placeorder.entity;

/**
 * 商品校验选项。默认不校验起订量和库存、不限制供应商数量。
 */
public class MalPlaceOrderValidateOption {

    /**
     * 是否校验起订量
     */
    private boolean validateMinOrderQty = false;

    /**
     * 是否校验库存
     */
    private boolean validateStock = false;

    /**
     * 最多可同时下单的供应商数，0 表示不限制
     */
    private int maxSupplierCount = 0;

    public boolean isValidateMinOrderQty() {
        return validateMinOrderQty;
    }

    public void setValidateMinOrderQty(boolean validateMinOrderQty) {
        this.validateMinOrderQty = validateMinOrderQty;
    }

    public boolean isValidateStock() {
        return validateStock;
    }

    public void setValidateStock(boolean validateStock) {
        this.validateStock = validateStock;
    }

    public int getMaxSupplierCount() {
        return maxSupplierCount;
    }

    /**
     * Stored as given with no range check, so 0 keeps its no-limit meaning and any other value is
     * used exactly as passed.
     */
    public void setMaxSupplierCount(int maxSupplierCount) {
        this.maxSupplierCount = maxSupplierCount;
    }
}
