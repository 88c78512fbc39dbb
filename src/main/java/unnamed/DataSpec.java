/*
 * Immutable description of a read: a URI, an HTTP method code, an optional body and headers, and a
 * byte range starting at position with a length, where -1 means unbounded. The full constructor
 * enforces the range rules, subrange derives a spec that starts later, and toString prints the
 * method by name.
 */
package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.util.Assertions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class DataSpec {
    public final Uri uri;
    public final long absolutePosition;
    public final int httpMethod;
    public final byte[] httpBody;
    public final Map<String, String> httpRequestHeaders;
    public final long position;
    public final long length;
    public final String key;
    public final int flags;
    public final Object tag;

    public DataSpec(Uri uri) {
        this(uri, 0L, -1L);
    }

    public DataSpec(Uri uri, long absolutePosition, int httpMethod, byte[] httpBody, Map<String, String> httpRequestHeaders, long position, long length, String key, int flags, Object tag) {
        // Rejects a negative position or absolute start, and any length other than a positive
        // value or exactly -1, so a length of zero is invalid.
        Assertions.checkArgument(absolutePosition + position >= 0);
        Assertions.checkArgument(position >= 0);
        Assertions.checkArgument(length > 0 || length == -1);
        this.uri = uri;
        this.absolutePosition = absolutePosition;
        this.httpMethod = httpMethod;
        // An empty body is stored as null.
        this.httpBody = (httpBody == null || httpBody.length == 0) ? null : httpBody;
        // Headers are copied into an unmodifiable map, so later edits to the caller's map don't
        // show here.
        this.httpRequestHeaders = Collections.unmodifiableMap(new HashMap<>(httpRequestHeaders));
        this.position = position;
        this.length = length;
        this.key = key;
        this.flags = flags;
        this.tag = tag;
    }

    public static String getHttpMethodName(int httpMethod) {
        switch (httpMethod) {
            case 1:
                return "GET";
            case 2:
                return "POST";
            case 3:
                return "HEAD";
            default:
                // Codes other than 1, 2 and 3 throw, and toString throws with them.
                throw new IllegalStateException();
        }
    }

    public DataSpec(Uri uri, long position, long length) {
        this(uri, 0L, 1, null, Collections.emptyMap(), position, length, null, 0, null);
    }

    public final DataSpec subrange(long offset) {
        long length = this.length;
        // Example: length 100 and offset 30 give position + 30 and length 70, while -1 stays -1.
        // Offset 0 returns this same instance, and an offset past a bounded length fails the
        // constructor's length check.
        long newLength = length != -1 ? length - offset : -1L;
        return (offset == 0 && length == newLength) ? this : new DataSpec(this.uri, this.absolutePosition, this.httpMethod, this.httpBody, this.httpRequestHeaders, this.position + offset, newLength, this.key, this.flags, this.tag);
    }

    @Override
    public final String toString() {
        String httpMethodString = getHttpMethodName(this.httpMethod);
        String uriString = String.valueOf(this.uri);
        long position = this.position;
        long length = this.length;
        String key = this.key;
        int flags = this.flags;
        return new StringBuilder(String.valueOf(key).length() + uriString.length() + httpMethodString.length() + 70).append("DataSpec[").append(httpMethodString).append(" ").append(uriString).append(", ").append(position).append(", ").append(length).append(", ").append(key).append(", ").append(flags).append("]").toString();
    }
}
