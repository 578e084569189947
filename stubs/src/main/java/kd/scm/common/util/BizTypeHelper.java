// Stand-in for the common library's business type helper (kd.scm.common): defaults held on the base data rows.
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizTypeHelper {

    /** Default line type (bd_linetype id) of a business type, 0 when none. */
    public static Long getDefaultLineType(Long businessTypeId) {
        return firstLong("bd_biztype", "defaultlinetype", businessTypeId);
    }

    /** Default business type (bd_biztype id) of a bill type, 0 when none. */
    public static Long getDefaultBizType(String entityNumber, long billTypeId) {
        return firstLong("bos_billtype", "defaultbiztype", billTypeId);
    }

    private static Long firstLong(String entity, String field, Object id) {
        DynamicObjectCollection rows = QueryServiceHelper.query(entity, field,
                new QFilter[]{new QFilter("id", "=", id)});
        return rows.isEmpty() ? 0L : rows.get(0).getLong(field);
    }
}
