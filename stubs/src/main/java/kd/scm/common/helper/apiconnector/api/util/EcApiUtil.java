// Stand-in for the common library's platform API helpers (kd.scm.common): reply parsing and category standards.
package kd.scm.common.helper.apiconnector.api.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;

public class EcApiUtil {

    /** The business result of a reply; a failed reply is raised as KDBizException with its message. */
    public static Object parseResful(Object rawResponse) {
        Map<?, ?> reply = (Map<?, ?>) rawResponse;
        if (!Boolean.TRUE.equals(reply.get("success"))) {
            throw new KDBizException(String.valueOf(reply.get("resultMessage")));
        }
        return reply.get("result");
    }

    /** The goods-class standard id of the (first) platform, self when none is given; "0" when not set. */
    public static String getStandard(String source) {
        String platform = EcPlatformEnum.ECPLATFORM_SELF.getVal();
        if (source != null) {
            for (String one : source.split(",")) {
                if (!one.trim().isEmpty()) {
                    platform = one.trim();
                    break;
                }
            }
        }
        DynamicObjectCollection rows = QueryServiceHelper.query("stub_platformparam", "standard",
                new QFilter[]{new QFilter("platform", "=", platform)});
        return rows.isEmpty() ? "0" : String.valueOf(rows.get(0).getLong("standard"));
    }
}
