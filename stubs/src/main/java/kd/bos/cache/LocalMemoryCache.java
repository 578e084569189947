// Stand-in for the business platform's local in-memory cache (kd.bos.cache).
package kd.bos.cache;

public interface LocalMemoryCache {

    Object get(String key);

    void put(String key, Object value);

    void remove(String... keys);
}
