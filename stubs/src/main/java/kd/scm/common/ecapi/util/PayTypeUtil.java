// Stand-in for the common library's pay type helper (kd.scm.common): the number of a pbd_paytype row.
package kd.scm.common.ecapi.util;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PayTypeUtil {

    /** Pay type number (1 online, 3 monthly, 4 pay after receipt), "" when the pay type is unknown. */
    public static String getNumberByPayTypeId(Long payTypeId, String platform) {
        if (payTypeId == null) {
            return "";
        }
        DynamicObjectCollection rows = QueryServiceHelper.query("pbd_paytype", "number",
                new QFilter[]{new QFilter("id", "=", payTypeId)});
        return rows.isEmpty() ? "" : rows.get(0).getString("number");
    }
}
