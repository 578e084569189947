// Stand-in for the business platform's operation result (kd.bos): the pks that succeeded and the error infos.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errorInfos = new ArrayList<>();

    /** The pks the operation succeeded for (the live list). */
    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /** The error infos of refused objects (the live list). */
    public List<IOperateInfo> getAllErrorInfo() {
        return errorInfos;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errorInfos;
    }
}
