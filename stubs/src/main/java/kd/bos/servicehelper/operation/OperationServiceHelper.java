// Stand-in for the business platform's operation service (kd.bos): save, submit, audit, unsubmit and delete on the in-memory store.
package kd.bos.servicehelper.operation;

import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.stub.Store;

public class OperationServiceHelper {

    private static final String STATUS = "billstatus";

    /** Runs the operation on the stored objects with these pks. */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pkIds,
            OperateOption option) {
        OperationResult result = new OperationResult();
        for (Object pk : pkIds) {
            DynamicObject obj = Store.loadById(entityNumber, pk);
            if (obj == null) {
                result.getAllErrorInfo().add(new ErrorInfo(pk, "Data " + pk + " of " + entityNumber + " does not exist."));
            } else {
                run(operationKey, obj, false, result);
            }
        }
        return result;
    }

    /** Runs the operation on these objects (save writes them; the others save them first). */
    public static OperationResult executeOperate(String operationKey, String entityNumber,
            DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject obj : dataEntities) {
            run(operationKey, obj, true, result);
        }
        return result;
    }

    /**
     * This stub knows only save, submit, unsubmit, audit and delete, each a fixed billstatus
     * check, and ignores the OperateOption; the platform instead runs the operation configured on
     * the entity, with its validators and plug-ins.
     */
    private static void run(String operationKey, DynamicObject obj, boolean saveFirst, OperationResult result) {
        String status = obj.getString(STATUS);
        if (status == null || status.isEmpty()) {
            status = "A";
        }
        String refusal = null;
        switch (operationKey) {
            case "save":
                Store.save(obj);
                break;
            case "submit":
                refusal = transition(obj, status, "A", "B", saveFirst);
                break;
            case "unsubmit":
                refusal = transition(obj, status, "B", "A", saveFirst);
                break;
            case "audit":
                refusal = transition(obj, status, "B", "C", saveFirst);
                if (refusal == null) {
                    obj.set("auditdate", new Date());
                    Store.save(obj);
                }
                break;
            case "delete":
                if ("C".equals(status)) {
                    refusal = "An audited bill cannot be deleted.";
                } else if (!Store.delete(obj.getDynamicObjectType().getName(), obj.getPkValue())) {
                    refusal = "The data does not exist.";
                }
                break;
            default:
                refusal = "Unknown operation: " + operationKey;
        }
        if (refusal == null) {
            result.getSuccessPkIds().add(obj.getPkValue());
        } else {
            result.getAllErrorInfo().add(new ErrorInfo(obj.getPkValue(), refusal));
        }
    }

    private static String transition(DynamicObject obj, String status, String from, String to, boolean saveFirst) {
        if (!from.equals(status)) {
            return "Bill status is " + status + ", expected " + from + ".";
        }
        if (saveFirst) {
            Store.save(obj);
        }
        obj.set(STATUS, to);
        Store.save(obj);
        return null;
    }

    private static final class ErrorInfo implements IOperateInfo {
        private final Object pkValue;
        private final String message;

        private ErrorInfo(Object pkValue, String message) {
            this.pkValue = pkValue;
            this.message = message;
        }

        @Override
        public Object getPkValue() {
            return pkValue;
        }

        @Override
        public String getMessage() {
            return message;
        }
    }
}
