// Stand-in for the mall-core library's cache key helper (kd.scm.malcore): keys scoped to the request trace.
package kd.scm.malcore.cache;

import kd.bos.context.RequestContext;

public class CacheKeyHelper {

    public static String keyForTrace(String id) {
        return RequestContext.get().getTraceId() + "_" + id;
    }
}
