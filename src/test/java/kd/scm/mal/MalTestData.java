/*
 * Static helper that tests call before each case; resetting the trace id after the load means
 * nothing keyed by trace id carries over.
 */
package kd.scm.mal;

import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.stub.DataLoader;

/**
 * 测试数据加载：清空内存数据并装入测试数据文件，每次加载使用新的请求跟踪号
 */
public final class MalTestData {

    private MalTestData() {
    }

    public static void load(String resource) {
        DataLoader.load(resource);
        RequestContext.get().setTraceId(UUID.randomUUID().toString());
    }
}
