/*
 * Business-flow parameter keys for the mall; each constant carries the string value that getVal
 * returns.
 */
package kd.scm.mal.common.enums;

/**
 * 商城业务流程参数
 */
public enum MalBizflowParamEnum {

    /**
     * ERP采购订单
     */
    ERP_PURORDER("erp_purorder");

    private final String val;

    MalBizflowParamEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
