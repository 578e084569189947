// Stand-in for the business platform's base-data org control (kd.bos.servicehelper.basedata): a row's useorg is the org using it, none means every org.
package kd.bos.servicehelper.basedata;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    /** The rows of the base-data entity that the org may use. */
    public static QFilter getBaseDataFilter(String entityNumber, long orgId) {
        Set<Long> ids = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query(entityNumber, "id,useorg", null)) {
            long useOrg = row.getLong("useorg");
            if (useOrg == 0L || useOrg == orgId) {
                ids.add(row.getLong("id"));
            }
        }
        return new QFilter("id", "in", ids);
    }

    /** The orgs (bos_org rows with their id) that use some row of the base-data entity. */
    public static DynamicObjectCollection getAllUseOrg(String entityNumber) {
        Set<Long> orgIds = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query(entityNumber, "useorg", null)) {
            long useOrg = row.getLong("useorg");
            if (useOrg == 0L) {
                return QueryServiceHelper.query("bos_org", "id", null);
            }
            orgIds.add(useOrg);
        }
        return QueryServiceHelper.query("bos_org", "id", new QFilter("id", "in", orgIds).toArray());
    }
}
