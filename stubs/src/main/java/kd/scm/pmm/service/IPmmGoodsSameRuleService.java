// Stand-in for the product-management same-goods rule service (scm/pmm, dispatched): rule rows and index documents in the store.
package kd.scm.pmm.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.malcore.domain.GoodsSameRule;

/**
 * A rule (stub_goodssamerule) of the goods' source, or else the one without source, names the document fields
 * that same goods share; the filters ask for the values of those fields in the goods' own index document.
 */
public class IPmmGoodsSameRuleService {

    private static final String RULE_FIELDS = "source,samekind,similar,autocompare,fields,sort";

    public GoodsSameRule getSameGoodsRuleEsFilterByGoodsId(Long goodsId, String source) {
        DynamicObject rule = null;
        for (DynamicObject row : QueryServiceHelper.query("stub_goodssamerule", RULE_FIELDS, new QFilter[0])) {
            String ruleSource = row.getString("source");
            if (source != null && source.equals(ruleSource)) {
                rule = row;
                break;
            }
            if (rule == null && (ruleSource == null || ruleSource.trim().isEmpty())) {
                rule = row;
            }
        }
        if (rule == null) {
            return new GoodsSameRule(null, false, false, false, null);
        }
        List<EsFilterField> filters = null;
        String fields = rule.getString("fields");
        if (fields != null && !fields.trim().isEmpty()) {
            filters = new ArrayList<>();
            DynamicObjectCollection docs = QueryServiceHelper.query("pbd_esgoods", fields,
                    new QFilter[]{new QFilter("goodsid", "=", goodsId)});
            if (!docs.isEmpty()) {
                for (String field : fields.split(",")) {
                    Object value = docs.get(0).get(field.trim());
                    Object[] values = value instanceof Collection ? ((Collection<?>) value).toArray() : new Object[]{value};
                    filters.add(new EsFilterField(field.trim(), "in", values));
                }
            }
        }
        return new GoodsSameRule(filters, rule.getBoolean("samekind"), rule.getBoolean("similar"),
                rule.getBoolean("autocompare"), rule.getString("sort"));
    }
}
