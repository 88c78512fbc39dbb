package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logger2's registry: the context holders by key (a plain map; nothing is sent anywhere).
 */
public final class UmengRegistry {
    public final Map<String, UmengInfo> services = new ConcurrentHashMap<>();
}
