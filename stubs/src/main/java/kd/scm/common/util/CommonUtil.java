// Stand-in for the common library's general helpers (kd.scm.common): new objects, operation checks, unit conversion.
package kd.scm.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class CommonUtil {

    private static final String UNIT_CONV = "stub_unitconv";

    /** A new object of the entity with its schema defaults. */
    public static DynamicObject createDefaultDyn(String entityNumber) {
        return BusinessDataServiceHelper.newDynamicObject(entityNumber);
    }

    /** Throws KDBizException with the error messages when the operation reported errors. */
    public static void check(OperationResult result) {
        List<String> messages = new ArrayList<>();
        List<IOperateInfo> infos = result.getAllErrorOrValidateInfo();
        if (infos != null) {
            for (IOperateInfo info : infos) {
                messages.add(info.getMessage());
            }
        }
        if (messages.isEmpty() && result.getAllErrorInfo() != null && !result.getAllErrorInfo().isEmpty()) {
            messages.add(String.valueOf(result.getAllErrorInfo()));
        }
        if (!messages.isEmpty()) {
            throw new KDBizException(String.join(";" + System.lineSeparator(), messages));
        }
    }

    /**
     * Converts qty from unit to baseUnit with the material's conversion rows (1 srcunit = rate desunit),
     * read in either direction.
     */
    public static BigDecimal getDesQtyConv(DynamicObject material, DynamicObject unit, BigDecimal qty,
            DynamicObject baseUnit) {
        long unitId = unit == null ? 0L : unit.getLong("id");
        long baseUnitId = baseUnit == null ? 0L : baseUnit.getLong("id");
        if (qty == null || unitId == baseUnitId) {
            return qty;
        }
        long materialId = material == null ? 0L : material.getLong("id");
        BigDecimal rate = rate(materialId, unitId, baseUnitId);
        if (rate != null) {
            return qty.multiply(rate);
        }
        rate = rate(materialId, baseUnitId, unitId);
        if (rate != null && rate.signum() != 0) {
            return qty.divide(rate, 10, RoundingMode.HALF_UP).stripTrailingZeros();
        }
        throw new KDBizException(String.format("物料%s没有计量单位%s到%s的换算率。",
                material == null ? "" : material.getString("number"), unitId, baseUnitId));
    }

    private static BigDecimal rate(long materialId, long srcUnitId, long desUnitId) {
        QFilter filter = new QFilter("material", "=", materialId).and("srcunit", "=", srcUnitId)
                .and("desunit", "=", desUnitId);
        DynamicObjectCollection rows = QueryServiceHelper.query(UNIT_CONV, "rate", new QFilter[]{filter});
        return rows.isEmpty() ? null : rows.get(0).getBigDecimal("rate");
    }
}
