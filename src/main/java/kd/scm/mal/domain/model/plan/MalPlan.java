/*
 * Wraps a mal_plan bill and tracks, per entry, how much of the requested quantity has been joined
 * by downstream orders, with entries matched by their source entry id. Static helpers read plans
 * by id or by source entry id, all using one shared field list. The batch methods load the plans
 * whose entries match the given ids, add to or overwrite each matching entry's joined quantities,
 * recompute the remaining qty and baseqty, and then save every plan in one call. The validation
 * methods compare the remaining quantity (reqqty minus joinqty) against 1 or against requested
 * order quantities.
 */
package kd.scm.mal.domain.model.plan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.mal.domain.model.MalBillEntity;

public class MalPlan extends MalBillEntity {

    private MalPlan(DynamicObject malPlanDyn) {
        super(malPlanDyn);
    }

    public static MalPlan getInstance(DynamicObject malPlanDyn) {
        return new MalPlan(malPlanDyn);
    }

    /**
     * Reads only the first entry's srcbillid, so every entry is taken to come from one source
     * bill. Returns an empty string when the plan has no entries.
     */
    public String getSrcBillId() {
        DynamicObjectCollection entryCol = this.dyn.getDynamicObjectCollection("entryentity");
        if (entryCol.isEmpty()) {
            return "";
        }
        return entryCol.get(0).getString("srcbillid");
    }

    /**
     * Skips entries with an empty srcentryid. The set collapses duplicate ids.
     */
    public Set<String> getSrcEntryIds() {
        Set<String> res = new HashSet<>();
        DynamicObjectCollection entryCol = this.dyn.getDynamicObjectCollection("entryentity");
        if (entryCol.isEmpty()) {
            return res;
        }
        for (DynamicObject entry : entryCol) {
            if (StringUtils.isNotEmpty(entry.getString("srcentryid"))) {
                res.add(entry.getString("srcentryid"));
            }
        }
        return res;
    }

    public Long getId() {
        return this.id;
    }

    /**
     * Each query reads entry values through dotted names such as entryentity.qty, so each returned
     * row carries one entry's fields.
     */
    public static DynamicObjectCollection queryMalPlanById(Long malPlanId) {
        return QueryServiceHelper.query("mal_plan", getSelectFields(),
            new QFilter[] { new QFilter("id", "=", malPlanId) });
    }

    public static DynamicObjectCollection queryMalPlanByIds(List<Long> malPlanIds) {
        return QueryServiceHelper.query("mal_plan", getSelectFields(),
            new QFilter[] { new QFilter("id", "in", malPlanIds) });
    }

    /**
     * This list is shared by every query here and by the load in batchInstanceOfSrcEntryIdSet. The
     * material, unit, baseunit, req* and join* fields must stay in it because doUpdateJoinQty,
     * doResetJoinQty and the validations read them from objects loaded with exactly these fields.
     */
    private static String getSelectFields() {
        return "id,person,businesstype,remark" + ",org.id,org.number,org.name"
                + ",entryentity,entryentity.entryreqorg,entryentity.entryrcvorg"
                + ",entryentity.material.id,entryentity.unit.id" + ",entryentity.qty,entryentity.baseqty"
                + ",entryentity.srcbilltype,entryentity.srcbillid,entryentity.id" + ",entryentity.srcentryid,"
                + "entryentity.srcbillno,entryentity.entryreqperson.id,entryentity.reqdate,entryentity.entryrcvorg.id,entryentity.entryreqorg.id,entryentity.linetype.id"
                + ",entryentity.reqbaseqty,entryentity.reqqty,entryentity.joinqty,entryentity.joinbaseqty"
                + ",entryentity.material,entryentity.unit,entryentity.baseunit" + ",entryentity.material.number";
    }

    public MalPlan(long id) {
        super(id);
    }

    public static DynamicObjectCollection queryMalPlanBySrcEntryIds(Set<String> srcEntryIds) {
        QFilter filter = new QFilter("entryentity.srcentryid", "in", srcEntryIds);
        return QueryServiceHelper.query("mal_plan", getSelectFields(), new QFilter[] { filter });
    }

    /**
     * A plan qualifies when any of its entries has the given source entry id. queryOne returns a
     * single row or null.
     */
    public static DynamicObject queryMalPlanBySrcEntryId(String srcEntryId) {
        QFilter filter = new QFilter("entryentity.srcentryid", "=", srcEntryId);
        return QueryServiceHelper.queryOne("mal_plan", getSelectFields(), new QFilter[] { filter });
    }

    public static String getSrcBillTypeBySrcEntryId(String srcEntryId) {
        DynamicObject dyn = queryMalPlanBySrcEntryId(srcEntryId);
        // Returns an empty string rather than null when no plan entry matches.
        return dyn == null ? "" : dyn.getString("entryentity.srcbilltype");
    }

    public static MalPlan instanceOfId(Long id) {
        return new MalPlan(id);
    }

    /**
     * Accumulates onto the existing joined quantities and recomputes what is left. For example,
     * with reqqty 10, joinqty 3 and an incoming 2, joinqty becomes 5 and qty becomes 5. baseqty is
     * derived the same way from reqbaseqty, after converting the incoming quantity to the base
     * unit. Map keys that match no entry are ignored.
     */
    public void doUpdateJoinQty(Map<String, BigDecimal> joinQtyMap) {
        DynamicObjectCollection entryentityCol = this.dyn.getDynamicObjectCollection("entryentity");
        if (entryentityCol.isEmpty()) {
            return;
        }
        for (DynamicObject entry : entryentityCol) {
            joinQtyMap.forEach((srcEntryId, joinQty) -> {
                if (srcEntryId.equals(entry.getString("srcentryid"))) {
                    BigDecimal joinBaseQty = entry.getBigDecimal("joinbaseqty").add(calBaseQty(entry, joinQty));
                    entry.set("joinbaseqty", joinBaseQty);
                    BigDecimal entryJoinQty = entry.getBigDecimal("joinqty").add(joinQty);
                    entry.set("joinqty", entryJoinQty);
                    entry.set("baseqty", entry.getBigDecimal("reqbaseqty").subtract(joinBaseQty));
                    entry.set("qty", entry.getBigDecimal("reqqty").subtract(entryJoinQty));
                }
            });
        }
    }

    /**
     * Overwrites instead of adding. For example, with reqqty 10 and an incoming 4, joinqty becomes
     * 4 and qty becomes 6 whatever joinqty was before. The base-unit fields follow through
     * calBaseQty.
     */
    public void doResetJoinQty(Map<String, BigDecimal> joinQtyMap) {
        DynamicObjectCollection entryentityCol = this.dyn.getDynamicObjectCollection("entryentity");
        if (entryentityCol.isEmpty()) {
            return;
        }
        for (DynamicObject entry : entryentityCol) {
            joinQtyMap.forEach((srcEntryId, joinQty) -> {
                if (srcEntryId.equals(entry.getString("srcentryid"))) {
                    BigDecimal joinBaseQty = calBaseQty(entry, joinQty);
                    entry.set("joinbaseqty", joinBaseQty);
                    entry.set("joinqty", joinQty);
                    entry.set("baseqty", entry.getBigDecimal("reqbaseqty").subtract(joinBaseQty));
                    entry.set("qty", entry.getBigDecimal("reqqty").subtract(joinQty));
                }
            });
        }
    }

    /**
     * Changes the loaded plans in memory, then persists them together. A null or empty map returns
     * before anything is loaded or saved.
     */
    public static void batchUpdateJoinQtyAndQty(Map<String, BigDecimal> srcEntryIdJoinQtyMap) {
        if (srcEntryIdJoinQtyMap == null || srcEntryIdJoinQtyMap.isEmpty()) {
            return;
        }
        // The full map is passed to each plan, and each plan changes only its own matching
        // entries.
        List<MalPlan> malPlans = batchInstanceOfSrcEntryIdSet(srcEntryIdJoinQtyMap.keySet());
        for (MalPlan malPlan : malPlans) {
            malPlan.doUpdateJoinQty(srcEntryIdJoinQtyMap);
        }
        batchSave(malPlans);
    }

    public static void batchResetJoinQty(Map<String, BigDecimal> srcEntryIdJoinQtyMap) {
        if (srcEntryIdJoinQtyMap == null || srcEntryIdJoinQtyMap.isEmpty()) {
            return;
        }
        List<MalPlan> malPlans = batchInstanceOfSrcEntryIdSet(srcEntryIdJoinQtyMap.keySet());
        for (MalPlan malPlan : malPlans) {
            malPlan.doResetJoinQty(srcEntryIdJoinQtyMap);
        }
        batchSave(malPlans);
    }

    /**
     * Gathers the wrapped objects into one array so a single save call writes all plans.
     */
    public static void batchSave(List<MalPlan> malPlans) {
        DynamicObject[] dyns = new DynamicObject[malPlans.size()];
        for (int i = 0; i < malPlans.size(); i++) {
            dyns[i] = malPlans.get(i).dyn;
        }
        SaveServiceHelper.save(dyns);
    }

    /**
     * Uses BusinessDataServiceHelper.load rather than a query so that the returned objects can be
     * changed and saved. A plan is included when any of its entries matches, and each matching
     * plan appears once. The list capacity is sized by the id count, not by the plan count.
     */
    public static List<MalPlan> batchInstanceOfSrcEntryIdSet(Set<String> srcEntryIdSet) {
        List<MalPlan> res = new ArrayList<>(srcEntryIdSet.size());
        DynamicObject[] malPlans = BusinessDataServiceHelper.load("mal_plan", getSelectFields(), new QFilter[] {
            new QFilter("entryentity.srcentryid", "in", srcEntryIdSet) });
        for (DynamicObject malPlan : malPlans) {
            res.add(new MalPlan(malPlan));
        }
        return res;
    }

    /**
     * Throws on the first matching entry whose remaining quantity is below 1. For example, reqqty
     * 5 and joinqty 4.5 leave 0.5, so a localized business error naming the material number is
     * raised. Entries whose ids are not in the set are not checked.
     */
    public void validateMaxPurchaseQtyForPurchase(Set<String> srcEntryIds) {
        DynamicObjectCollection entryCol = this.dyn.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : entryCol) {
            if (srcEntryIds.contains(entry.getString("srcentryid"))) {
                if (entry.getBigDecimal("reqqty").subtract(entry.getBigDecimal("joinqty"))
                    .compareTo(BigDecimal.ONE) < 0) {
                    throw new KDBizException(ResManager.loadKDString("物料{0}最大可采购量小于1，不能进行商城选购。", "MalPlan_0",
                        "scm-mal-mservice", entry.getString("material.number")));
                }
            }
        }
    }

    /**
     * Returns only the over-requested entries, keyed by source entry id, with each entry's
     * remaining quantity. For example, reqqty 10, joinqty 7 and an order qty 5 give a remaining 3,
     * which is less than 5, so the key maps to 3. An empty result means every checked order fits.
     */
    public static Map<String, BigDecimal> validateMaxPurchaseQty(Map<String, BigDecimal> srcEntryIdOrderQtyMap) {
        Map<String, BigDecimal> res = new HashMap<>();
        DynamicObjectCollection dynCol = queryMalPlanBySrcEntryIds(srcEntryIdOrderQtyMap.keySet());
        for (DynamicObject dyn : dynCol) {
            BigDecimal maxPurchaseQty =
                dyn.getBigDecimal("entryentity.reqqty").subtract(dyn.getBigDecimal("entryentity.joinqty"));
            if (maxPurchaseQty
                .compareTo(srcEntryIdOrderQtyMap.get(dyn.getString("entryentity.srcentryid"))) < 0) {
                res.put(dyn.getString("entryentity.srcentryid"), maxPurchaseQty);
            }
        }
        return res;
    }

    /**
     * Converts a quantity in the entry's unit to its base unit for the entry's material. This is
     * why material, unit and baseunit are loaded.
     */
    private BigDecimal calBaseQty(DynamicObject entry, BigDecimal joinQty) {
        return CommonUtil.getDesQtyConv(entry.getDynamicObject("material"),
            entry.getDynamicObject("unit"), joinQty, entry.getDynamicObject("baseunit"));
    }

    /**
     * Collects the requesting org ids of the entries whose source ids are in the set, and the set
     * collapses repeated orgs.
     */
    public Set<Long> getEntryReqOrgSetFilterBySrcEntryIds(Set<String> srcEntryIds) {
        DynamicObjectCollection entryCol = this.dyn.getDynamicObjectCollection("entryentity");
        Set<Long> res = new HashSet<>(entryCol.size());
        for (DynamicObject entry : entryCol) {
            if (srcEntryIds.contains(entry.getString("srcentryid"))) {
                res.add(entry.getLong("entryreqorg.id"));
            }
        }
        return res;
    }

    /**
     * Works the same way as the requesting-org method, but reads the receiving org id of each
     * matching entry.
     */
    public Set<Long> getEntryRcvOrgSetFilterBySrcEntryIds(Set<String> srcEntryIds) {
        DynamicObjectCollection entryCol = this.dyn.getDynamicObjectCollection("entryentity");
        Set<Long> res = new HashSet<>(entryCol.size());
        for (DynamicObject entry : entryCol) {
            if (srcEntryIds.contains(entry.getString("srcentryid"))) {
                res.add(entry.getLong("entryrcvorg.id"));
            }
        }
        return res;
    }
}
