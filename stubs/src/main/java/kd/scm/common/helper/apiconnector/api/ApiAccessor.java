// Stand-in for the common library's API connector (kd.scm.common): calls the stand-in platform servers and flows.
package kd.scm.common.helper.apiconnector.api;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.isc.iscb.service.IscFlowService;

public class ApiAccessor {

    private static final Log log = LogFactory.getLog(ApiAccessor.class);

    /** Invokes an API numbered "platform:apiKey" and returns the raw reply (success, resultMessage, result). */
    public static Object invoke(String apiNumber, Map<String, Object> params) {
        int split = apiNumber == null ? -1 : apiNumber.indexOf(':');
        if (split > 0 && apiNumber.endsWith("submitOrder")) {
            return EcPlatformServer.submitOrder(apiNumber.substring(0, split), params);
        }
        return EcPlatformServer.error("404", "接口" + apiNumber + "不存在。");
    }

    /** Starts the service flow in the background; an unknown or blank flow number fails at once. */
    public static void invokeServiceFlow(String serviceFlowNumber, List<?> params) {
        IscFlowService flowService = new IscFlowService();
        flowService.checkFlow(serviceFlowNumber);
        Thread thread = new Thread(() -> {
            try {
                flowService.execute(serviceFlowNumber, params);
            } catch (RuntimeException e) {
                log.error("服务流程" + serviceFlowNumber + "执行失败：" + e.getMessage());
            }
        }, "serviceflow-" + serviceFlowNumber);
        thread.start();
    }
}
