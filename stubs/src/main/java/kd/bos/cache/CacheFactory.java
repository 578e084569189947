// Stand-in for the business platform's cache factory (kd.bos.cache): one in-memory cache per region and type, with item limit and timeout.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final Map<String, LocalMemoryCache> caches = new HashMap<>();

    private CacheFactory() {
    }

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public synchronized LocalMemoryCache $getOrCreateLocalMemoryCache(String region, String type, CacheConfigInfo cfg) {
        String name = region + "/" + type;
        LocalMemoryCache cache = caches.get(name);
        if (cache == null) {
            cache = new MemoryCache(cfg.getMaxItemSize(), cfg.getTimeout());
            caches.put(name, cache);
        }
        return cache;
    }

    /** Least recently used entries go first when full; an entry expires timeout seconds after it was put. */
    private static class MemoryCache implements LocalMemoryCache {

        private final int maxItemSize;
        private final long timeoutMillis;
        private final LinkedHashMap<String, Object[]> items = new LinkedHashMap<>(16, 0.75f, true);

        MemoryCache(int maxItemSize, int timeoutSeconds) {
            this.maxItemSize = maxItemSize;
            this.timeoutMillis = timeoutSeconds * 1000L;
        }

        @Override
        public synchronized Object get(String key) {
            Object[] item = items.get(key);
            if (item == null) {
                return null;
            }
            if (timeoutMillis > 0 && System.currentTimeMillis() > (Long) item[1]) {
                items.remove(key);
                return null;
            }
            return item[0];
        }

        @Override
        public synchronized void put(String key, Object value) {
            items.put(key, new Object[]{value, System.currentTimeMillis() + timeoutMillis});
            if (maxItemSize > 0 && items.size() > maxItemSize) {
                Iterator<String> eldest = items.keySet().iterator();
                eldest.next();
                eldest.remove();
            }
        }

        @Override
        public synchronized void remove(String... keys) {
            for (String key : keys) {
                items.remove(key);
            }
        }
    }
}
