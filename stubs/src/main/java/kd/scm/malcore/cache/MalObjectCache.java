// Stand-in for the mall-core library's object cache (kd.scm.malcore): one in-memory cache per value type.
package kd.scm.malcore.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MalObjectCache<T> {

    private static final Map<Class<?>, MalObjectCache<?>> CACHES = new ConcurrentHashMap<>();

    private final Map<String, T> values = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> MalObjectCache<T> get(Class<T> type) {
        return (MalObjectCache<T>) CACHES.computeIfAbsent(type, k -> new MalObjectCache<T>());
    }

    public T get(String key) {
        return values.get(key);
    }

    public void put(String key, T value) {
        values.put(key, value);
    }
}
