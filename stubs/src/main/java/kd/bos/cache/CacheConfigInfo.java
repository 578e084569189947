// Stand-in for the business platform's cache settings (kd.bos.cache): item limit and timeout in seconds.
package kd.bos.cache;

public class CacheConfigInfo {

    private int maxItemSize;
    private int timeout;

    public int getMaxItemSize() {
        return maxItemSize;
    }

    public void setMaxItemSize(int maxItemSize) {
        this.maxItemSize = maxItemSize;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
