// Stand-in for the common library's search index storage (kd.scm.common): filters, sorts and pages the goods documents in the store.
package kd.scm.common.es.storage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Documents are rows of pbd_esgoods; the index config (a pbd_esconfig row) lists the document fields in its
 * comma-separated "fields". Pages count from 0.
 */
public class EsStorageUtil {

    private static final String DOCUMENTS = "pbd_esgoods";

    public static EsSearchResult search(long esConfigId, EsSearchParam param) {
        DynamicObjectCollection configs = QueryServiceHelper.query("pbd_esconfig", "fields",
                new QFilter[]{new QFilter("id", "=", esConfigId)});
        if (configs.isEmpty()) {
            throw new KDBizException("商品索引配置" + esConfigId + "不存在。");
        }
        Set<String> fields = new LinkedHashSet<>();
        for (String field : configs.get(0).getString("fields").split(",")) {
            if (!field.trim().isEmpty()) {
                fields.add(field.trim());
            }
        }
        List<EsFilterField> filters = param.getEsFilterFields() == null ? new ArrayList<>() : param.getEsFilterFields();
        for (EsFilterField filter : filters) {
            filter.collectFields(fields);
        }
        List<EsSortField> sorts = new ArrayList<>();
        if (param.esSortFields != null) {
            for (EsSortField sort : param.esSortFields) {
                if (sort != null) {
                    sorts.add(sort);
                    fields.add(sort.field);
                }
            }
        }

        List<Map<String, Object>> matched = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(DOCUMENTS, String.join(",", fields), new QFilter[0])) {
            Map<String, Object> doc = new LinkedHashMap<>();
            for (String field : fields) {
                doc.put(field, row.get(field));
            }
            if (filters.stream().allMatch(filter -> filter.matches(doc))) {
                matched.add(doc);
            }
        }
        for (int i = sorts.size() - 1; i >= 0; i--) {
            EsSortField sort = sorts.get(i);
            Comparator<Map<String, Object>> comparator = (a, b) -> compare(a.get(sort.field), b.get(sort.field));
            matched.sort(sort.asc ? comparator : comparator.reversed());
        }
        int from = param.pageSize > 0 ? Math.max(param.pageNum, 0) * param.pageSize : 0;
        int to = param.pageSize > 0 ? Math.min(from + param.pageSize, matched.size()) : matched.size();
        List<Map<String, Object>> page = from < to ? new ArrayList<>(matched.subList(from, to)) : new ArrayList<>();
        return new EsSearchResult(page, matched.size());
    }

    /** Numbers by value, other values as text; empty values sort first. */
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        BigDecimal x = EsFilterField.toNumber(a);
        BigDecimal y = EsFilterField.toNumber(b);
        return x != null && y != null ? x.compareTo(y) : String.valueOf(a).compareTo(String.valueOf(b));
    }
}
