// Stand-in for the common library's mall parameter settings per platform (kd.scm.common): read from the store.
package kd.scm.common.ecapi.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class EmalParamsUtil {

    private static final String PLATFORM_PARAM = "stub_platformparam";

    /** The mall invoice type number of the platform's default invoice type, "" when none. */
    public static String getEmalInvoiceNumber(String platform) {
        DynamicObjectCollection rows = QueryServiceHelper.query("pbd_invoicetype", "emalinvoicenumber",
                new QFilter[]{new QFilter("id", "=", getInvoiceTypeId(platform))});
        return rows.isEmpty() ? "" : rows.get(0).getString("emalinvoicenumber");
    }

    /** The platform's default invoice type (pbd_invoicetype id), 0 when none. */
    public static long getInvoiceTypeId(String platform) {
        return platformParam(platform).getLong("invoicetype");
    }

    public static String getBdInvoiceTypeId(String platform) {
        return String.valueOf(getInvoiceTypeId(platform));
    }

    /** The platform's default pay type (pbd_paytype id), 0 when none. */
    public static Long getPayTypeId(String platform) {
        return platformParam(platform).getLong("paytype");
    }

    private static DynamicObject platformParam(String platform) {
        DynamicObjectCollection rows = QueryServiceHelper.query(PLATFORM_PARAM, "invoicetype,paytype",
                new QFilter[]{new QFilter("platform", "=", platform)});
        return rows.isEmpty() ? BusinessDataServiceHelper.newDynamicObject(PLATFORM_PARAM) : rows.get(0);
    }
}
