package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Rendered PDF pages: key prefix + page number → path of the page image. The render workers
 * write it, the page adapter reads it.
 */
public final class PdfCache {
    private PdfCache() {
    }

    public static final Map<String, String> index = new ConcurrentHashMap<>();
}
