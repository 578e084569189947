// Stand-in for the common library's traced store save (kd.scm.common): saves objects and returns them as saved.
package kd.scm.common.store;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.CommonUtil;

public class SRMStoreDataTraceHelper {

    public static Object saveStoreData(DynamicObject[] dyns) {
        if (dyns.length == 0) {
            return dyns;
        }
        String entity = dyns[0].getDynamicObjectType().getName();
        OperationResult result = SaveServiceHelper.saveOperate("save", entity, dyns, OperateOption.create());
        CommonUtil.check(result);
        return BusinessDataServiceHelper.load(result.getSuccessPkIds().toArray(), dyns[0].getDynamicObjectType());
    }
}
