// Stand-in for the common library's mall order helper (kd.scm.common): the platform's base data id.
package kd.scm.common.util.mal;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MalNewOrderUtils {

    /** Id of the pbd_ecplatform row whose number is the platform code, 0 when none. */
    public static Long getPlatformId(String platform) {
        DynamicObjectCollection rows = QueryServiceHelper.query("pbd_ecplatform", "id",
                new QFilter[]{new QFilter("number", "=", platform)});
        return rows.isEmpty() ? 0L : rows.get(0).getLong("id");
    }
}
