// Stand-in for the business platform's service dispatcher (kd.bos.servicehelper): invokes kd.<cloud>.<app>.service.<service> by reflection.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        String className = "kd." + cloudId + "." + appId + ".service." + serviceName;
        Object[] args = params == null ? new Object[0] : params;
        Object service;
        try {
            service = Class.forName(className).newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new KDBizException("Unknown service " + className + ": " + e);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    throw new KDBizException(String.valueOf(cause));
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new KDBizException("Cannot invoke " + className + "." + methodName + ": " + e);
                }
            }
        }
        throw new KDBizException("Unknown method " + className + "." + methodName + " with " + args.length
                + " argument(s)");
    }
}
