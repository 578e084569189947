// Stand-in for the common library's mall order parameters (kd.scm.common): read from the settings rows in the store.
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class MalOrderUtil {

    static final String MALL_PARAM = "stub_mallparam";
    static final String PLATFORM_PARAM = "stub_platformparam";

    public static String getDefaultCurrency() {
        return mallParam().getString("defaultcurrency");
    }

    public static String getBizFlowParam() {
        return mallParam().getString("bizflow");
    }

    /** 平台的本位币（bd_currency id）。 */
    public static Long getEcCurrencyId(String platform) {
        DynamicObjectCollection rows = QueryServiceHelper.query(PLATFORM_PARAM, "currency",
                new QFilter[]{new QFilter("platform", "=", platform)});
        DynamicObject param = rows.isEmpty() ? BusinessDataServiceHelper.newDynamicObject(PLATFORM_PARAM) : rows.get(0);
        return param.getLong("currency");
    }

    /** The mall settings row, or an object with the schema defaults when none is stored. */
    static DynamicObject mallParam() {
        DynamicObjectCollection rows = QueryServiceHelper.query(MALL_PARAM, "defaultcurrency,bizflow,selfinvunlimited",
                new QFilter[0]);
        return rows.isEmpty() ? BusinessDataServiceHelper.newDynamicObject(MALL_PARAM) : rows.get(0);
    }
}
