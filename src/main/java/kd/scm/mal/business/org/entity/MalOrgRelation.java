/*
 * Carries the organization ids resolved for placing an order from one requesting department.
 * Callers fill it through setters and read it back field by field. Any id may be null, and nothing
 * here validates the ids or gives them defaults. It is Serializable so it can travel with order
 * data.
 */
package kd.scm.mal.business.org.entity;

import java.io.Serializable;

/**
 * 下单组织关系：申请部门对应的采购、结算、收货、成本、开票和费用组织。
 * 每个组织ID都可能为空，调用方会去掉空值。
 */
public class MalOrgRelation implements Serializable {

    /**
     * 申请部门
     */
    private Long depOrgId;

    /**
     * 采购组织
     */
    private Long purOrgId;

    /**
     * 结算组织
     */
    private Long settleOrgId;

    /**
     * 收货组织
     */
    private Long rcvOrgId;

    /**
     * 成本中心组织
     */
    private Long costOrgId;

    /**
     * 开票组织
     */
    private Long invoiceOrgId;

    /**
     * 费用组织
     */
    private Long expenseOrgId;

    public Long getDepOrgId() {
        return depOrgId;
    }

    /**
     * MalOrgRelationServiceImpl sets this to its input department id, and each other id there
     * falls back to the same value.
     */
    public void setDepOrgId(Long depOrgId) {
        this.depOrgId = depOrgId;
    }

    public Long getPurOrgId() {
        return purOrgId;
    }

    public void setPurOrgId(Long purOrgId) {
        this.purOrgId = purOrgId;
    }

    public Long getSettleOrgId() {
        return settleOrgId;
    }

    public void setSettleOrgId(Long settleOrgId) {
        this.settleOrgId = settleOrgId;
    }

    public Long getRcvOrgId() {
        return rcvOrgId;
    }

    public void setRcvOrgId(Long rcvOrgId) {
        this.rcvOrgId = rcvOrgId;
    }

    public Long getCostOrgId() {
        return costOrgId;
    }

    public void setCostOrgId(Long costOrgId) {
        this.costOrgId = costOrgId;
    }

    public Long getInvoiceOrgId() {
        return invoiceOrgId;
    }

    public void setInvoiceOrgId(Long invoiceOrgId) {
        this.invoiceOrgId = invoiceOrgId;
    }

    public Long getExpenseOrgId() {
        return expenseOrgId;
    }

    public void setExpenseOrgId(Long expenseOrgId) {
        this.expenseOrgId = expenseOrgId;
    }

    /**
     * Concatenation prints a null Long as null, so a missing id is still visible in the output.
     */
    @Override
    public String toString() {
        return "MalOrgRelation{" +
                "depOrgId=" + depOrgId +
                ", purOrgId=" + purOrgId +
                ", settleOrgId=" + settleOrgId +
                ", rcvOrgId=" + rcvOrgId +
                ", costOrgId=" + costOrgId +
                ", invoiceOrgId=" + invoiceOrgId +
                ", expenseOrgId=" + expenseOrgId +
                '}';
    }
}
