/*
 * Holds one SizedCache, created with the argument 5 when the holder is constructed.
 */
package unnamed;

public final class CacheHolder {
    public final SizedCache cache;

    public CacheHolder() {
        this.cache = new SizedCache(5);
    }
}
