// Stand-in for the business platform's save service (kd.bos): writes objects to the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.stub.Store;

public class SaveServiceHelper {

    public static OperationResult saveOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        return OperationServiceHelper.executeOperate(operationKey, entityNumber, dataEntities, option);
    }

    /** Plain save, no operation checks; returns the saved objects (ids filled). */
    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            Store.save(obj);
        }
        return dataEntities;
    }
}
