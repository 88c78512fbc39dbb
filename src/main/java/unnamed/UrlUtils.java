/*
 * Resolves a relative URL string against a base. splitUriOffsets marks where the scheme, path,
 * query and fragment begin. resolveUrlString picks a case from those offsets and joins the right
 * base prefix to the reference. normalizePath then removes dot segments in place.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

public final class UrlUtils {
    // Offsets of the scheme separator, path start, query start and fragment start.
    public static int[] splitUriOffsets(String uri) {
        int[] iArr = new int[4];
        if (TextUtils.isEmpty(uri)) {
            iArr[0] = -1;
            return iArr;
        }

        int size = uri.length();
        int currIdx = uri.indexOf(35);
        if (currIdx != -1) size = currIdx;
        int queryIdx = uri.indexOf(63);
        if (queryIdx == -1 || queryIdx > size) queryIdx = size;
        int n = uri.indexOf(47);
        if (n == -1 || n > queryIdx) n = queryIdx;
        int schemeIndex = uri.indexOf(58);
        // A colon after the first slash or query mark is part of the path, so there is no scheme.
        // With -1, a leading "//host" is still read as an authority.
        if (schemeIndex > n) schemeIndex = -1;
        boolean bl = schemeIndex + 2 < queryIdx &&
                uri.charAt(schemeIndex + 1) == '/' && uri.charAt(schemeIndex + 2) == '/';
        int afterAuthIndex = schemeIndex + 1;
        if (bl) {
            int afterAuth = uri.indexOf(47, schemeIndex + 3);
            if (afterAuth != -1 && afterAuth <= queryIdx) afterAuthIndex = afterAuth;
            else afterAuthIndex = queryIdx;
        }
        iArr[0] = schemeIndex;
        iArr[1] = afterAuthIndex;
        iArr[2] = queryIdx;
        iArr[3] = size;
        return iArr;
    }

    // Removes "." and ".." segments from the path between start and end.
    public static String normalizePath(StringBuilder path, int start, int end) {
        // For "/a/b/../c", "a" and "b" are kept, and ".." deletes itself and "b/", leaving "/a/c".
        if (start >= end) return path.toString();
        if (path.charAt(start) == '/') ++start;
        int idx2 = start;
        int idx3 = start;
        while (idx3 <= end) {
            int idx4;
            if (idx3 == end) {
                idx4 = idx3;
            } else if (path.charAt(idx3) == '/') {
                idx4 = idx3 + 1;
            } else {
                ++idx3;
                continue;
            }
            int idx5 = idx3 + 1;
            if (idx3 == idx2 + 1 && path.charAt(idx2) == '.') {
                path.delete(idx2, idx4);
                end -= idx4 - idx2;
                idx3 = idx2;
            } else if (idx3 == idx2 + 2 && path.charAt(idx2) == '.' && path.charAt(idx2 + 1) == '.') {
                // Backs up to the start of the previous segment, but never before start, so ".."
                // at the root deletes only itself.
                idx3 = path.lastIndexOf("/", idx2 - 2) + 1;
                int removeFrom = idx3 > start ? idx3 : start;
                path.delete(removeFrom, idx4);
                end -= idx4 - removeFrom;
            } else {
                idx3 = idx5;
            }
            idx2 = idx3;
            idx3 = idx2;
        }
        return path.toString();
    }

    public static String resolveUrlString(String base, String relative) {
        StringBuilder stringBuilder = new StringBuilder();
        String baseUrl = base != null ? base : "";
        String relativeUrl = relative != null ? relative : "";
        int[] relativeComps = UrlUtils.splitUriOffsets(relativeUrl);
        // A reference with a scheme is already absolute; only its own path is normalized.
        if (relativeComps[0] != -1) {
            stringBuilder.append(relativeUrl);
            UrlUtils.normalizePath(stringBuilder, relativeComps[1], relativeComps[2]);
            return stringBuilder.toString();
        }
        int[] baseComps = UrlUtils.splitUriOffsets(baseUrl);
        // An empty or fragment-only reference takes the base up to its fragment.
        if (relativeComps[3] == 0) {
            return stringBuilder.append(baseUrl, 0, baseComps[3]).append(relativeUrl).toString();
        }
        // A reference starting with '?' takes the base up to its query.
        if (relativeComps[2] == 0) {
            return stringBuilder.append(baseUrl, 0, baseComps[2]).append(relativeUrl).toString();
        }
        // A reference starting with "//" keeps only the base scheme and its colon.
        if (relativeComps[1] != 0) {
            int prefixEnd = baseComps[0] + 1;
            stringBuilder.append(baseUrl, 0, prefixEnd).append(relativeUrl);
            return UrlUtils.normalizePath(stringBuilder, prefixEnd + relativeComps[1], prefixEnd + relativeComps[2]);
        }
        if (relativeUrl.charAt(relativeComps[1]) == '/') {
            stringBuilder.append(baseUrl, 0, baseComps[1]).append(relativeUrl);
            return UrlUtils.normalizePath(stringBuilder, baseComps[1], baseComps[1] + relativeComps[2]);
        }
        if (baseComps[0] + 2 < baseComps[1] && baseComps[1] == baseComps[2]) {
            stringBuilder.append(baseUrl, 0, baseComps[1]).append('/').append(relativeUrl);
            return UrlUtils.normalizePath(stringBuilder, baseComps[1], baseComps[1] + relativeComps[2] + 1);
        }
        int slashIdx = baseUrl.lastIndexOf(47, baseComps[2] - 1);
        int prefixEnd = slashIdx == -1 ? baseComps[1] : slashIdx + 1;
        stringBuilder.append(baseUrl, 0, prefixEnd).append(relativeUrl);
        return UrlUtils.normalizePath(stringBuilder, baseComps[1], prefixEnd + relativeComps[2]);
    }

    public static Uri resolveUri(String string, String string2) {
        return Uri.parse(UrlUtils.resolveUrlString(string, string2));
    }
}
