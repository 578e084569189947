// Stand-in for the business platform's delete service (kd.bos): removes matching rows from the in-memory store, unchecked.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class DeleteServiceHelper {

    /** Removes every object matching the filters; returns how many. */
    public static int delete(String entityNumber, QFilter[] filters) {
        int count = 0;
        for (DynamicObject obj : Store.load(entityNumber, filters, null)) {
            if (Store.delete(entityNumber, obj.getPkValue())) {
                count++;
            }
        }
        return count;
    }
}
