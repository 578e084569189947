// Stand-in for the business platform's permission service (kd.bos.servicehelper.permission): view grants are rows of stub_viewgrant in the store.
package kd.bos.servicehelper.permission;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /** A grant row (user, bizapp, entity) lets the user view the entity's forms of that business app. */
    public static boolean hasViewPermission(long userId, String appId, String entityNumber) {
        QFilter filter = new QFilter("user", "=", userId).and(new QFilter("entity", "=", entityNumber));
        for (DynamicObject grant : QueryServiceHelper.query("stub_viewgrant", "bizapp", filter.toArray())) {
            if (StringUtils.equals(grant.getString("bizapp"), appId)) {
                return true;
            }
        }
        return false;
    }
}
