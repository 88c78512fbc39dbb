package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by many jobs: permission checks, formatting, the "line count" remark test
 * and string → byte conversions.
 */
public final class PermissionUtils {
    /** Number format of the PDF writer (dot as decimal separator in every locale). */
    public static final DecimalFormat decimalFormat = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));

    /** Times at or above this value (ms) are wall-clock times, not durations (about 3 years). */
    private static final long WALL_CLOCK_MIN = 100_000_000_000L;

    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String format(String format, Object... args) {
        return String.format(format, args);
    }

    public static String formatString(String format, Object... args) {
        return String.format(format, args);
    }

    /**
     * A play time as "mm:ss" ("H:mm:ss" from one hour on). The file lists pass a file's
     * lastModified() here; such wall-clock times are shown as a date "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long ms) {
        if (ms >= WALL_CLOCK_MIN) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(ms));
        }
        return formatDuration(ms);
    }

    /** A duration as "mm:ss", or "H:mm:ss" from one hour on. */
    public static String formatDuration(long ms) {
        long seconds = Math.max(ms, 0L) / 1000L;
        long hours = seconds / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        long secs = seconds % 60L;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /** A byte count as B, KB, MB or GB. */
    public static String formatSize(long size) {
        if (size < 1024L) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024.0 && unit < units.length - 1) {
            value /= 1024.0;
            unit++;
        }
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value) + units[unit];
    }

    /**
     * The file remark holds a line count (digits only): the text is read in blocks of 100 lines
     * rather than by the sections stored in the database.
     */
    public static boolean isNumeric(String remark) {
        if (remark == null || remark.isEmpty()) {
            return false;
        }
        for (int i = 0; i < remark.length(); i++) {
            if (!Character.isDigit(remark.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNumber(String remark) {
        return isNumeric(remark);
    }

    public static boolean isNumericRemark(String remark) {
        return isNumeric(remark);
    }

    public static boolean isRestricted(String remark) {
        return isNumeric(remark);
    }

    public static boolean isEncrypted(String remark) {
        return isNumeric(remark);
    }

    public static boolean isEmpty(String remark) {
        return isNumeric(remark);
    }

    public static int countChar(String s, char c) {
        int count = 0;
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == c) {
                    count++;
                }
            }
        }
        return count;
    }

    /** ASCII bytes of the text (PDF object syntax). */
    public static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /** The bytes of a key, IV or stored code text (UTF-8); the same codec as the login's. */
    public static byte[] preparePrivateKey(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }
}
