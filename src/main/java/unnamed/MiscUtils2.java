/*
 * Small static helpers: string concatenation, batch map insertion, thin wrappers over a Registry's
 * config store, and int-to-name lookups.
 */
package unnamed;

import java.util.HashMap;
import java.util.Set;

public final class MiscUtils2 {
    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Inserts the four pairs in the order k1, k5, k9, k3. If two keys are equal, the later put
     * wins.
     */
    public static void putMappings(int v1, HashMap map, String k1, int v5, String k5, int v9, String k9, int v3, String k3) {
        map.put(k1, v1);
        map.put(k5, v5);
        map.put(k9, v9);
        map.put(k3, v3);
    }

    public static void addListener(Registry registry, ConfigStore.ConfigListener listener) {
        registry.getConfig().registerListener(listener);
    }

    public static Set getKeys(Registry registry) {
        return registry.getConfig().getKeys();
    }

    public static Object getValue(Registry registry, ConfigStore.ConfigKey key) {
        return registry.getConfig().get(key);
    }

    /**
     * Codes other than 1 and 2 give the four-letter string "null", not a null reference.
     */
    public static String typeName(int value) {
        if (value == 1)
            return "EXPONENTIAL";
        if (value == 2)
            return "LINEAR";
        return "null";
    }

    /**
     * Only 1 has a name; every other value returns the string "null".
     */
    public static String errorName(int value) {
        if (value == 1)
            return "ERROR";
        return "null";
    }
}
