/*
 * Builds a MalOrgRelation for one department by reading a single bos_org row and taking each
 * related organization field from it. The department id is used instead whenever the row is absent
 * or the field holds 0. The returned object is always new and non-null.
 */
package kd.scm.mal.business.org.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.business.org.entity.MalOrgRelation;
import kd.scm.mal.business.org.service.MalOrgRelationService;

/**
 * 组织关系服务默认实现。
 * <pre>
 * 申请部门（bos_org）上可指定采购、结算、收货、成本、开票和费用组织；
 * 未指定的取申请部门本身。
 * </pre>
 */
public class MalOrgRelationServiceImpl implements MalOrgRelationService {

    @Override
    public MalOrgRelation getOrgRelationByDptOrgId(Long dptOrgId) {
        // Queries one row filtered by id and fetches only the six relation columns. A null result
        // is handled by the fallback in getRelatedOrgId.
        DynamicObject orgDyn = QueryServiceHelper.queryOne("bos_org",
                "id,purorg,settleorg,rcvorg,costorg,invoiceorg,expenseorg",
                new QFilter[]{new QFilter("id", "=", dptOrgId)});
        MalOrgRelation malOrgRelation = new MalOrgRelation();
        malOrgRelation.setDepOrgId(dptOrgId);
        malOrgRelation.setPurOrgId(getRelatedOrgId(orgDyn, "purorg", dptOrgId));
        malOrgRelation.setSettleOrgId(getRelatedOrgId(orgDyn, "settleorg", dptOrgId));
        malOrgRelation.setRcvOrgId(getRelatedOrgId(orgDyn, "rcvorg", dptOrgId));
        malOrgRelation.setCostOrgId(getRelatedOrgId(orgDyn, "costorg", dptOrgId));
        malOrgRelation.setInvoiceOrgId(getRelatedOrgId(orgDyn, "invoiceorg", dptOrgId));
        malOrgRelation.setExpenseOrgId(getRelatedOrgId(orgDyn, "expenseorg", dptOrgId));
        return malOrgRelation;
    }

    /**
     * 部门上指定的关联组织，未指定时为部门本身
     */
    private Long getRelatedOrgId(DynamicObject orgDyn, String field, Long dptOrgId) {
        // A value of 0 counts as unspecified. For example, with department 100, purorg 0 yields
        // purchase org 100, while purorg 200 yields 200.
        if (orgDyn == null || orgDyn.getLong(field) == 0L) {
            return dptOrgId;
        }
        return orgDyn.getLong(field);
    }
}
