/*
 * Combines static argument and index checks with two instance methods that reach private View
 * members through reflection. The checks build their messages with ProgressionUtils.format and
 * throw IllegalArgumentException or IndexOutOfBoundsException. The reflective methods look up
 * View.setFrame and View.mViewFlags on first use and cache the result in static fields along with
 * a checked flag. If a lookup failed, later calls do nothing.
 */
package unnamed;

import android.view.View;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.melrovik.privatebox.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public class ViewHelper implements LayoutBehavior {

    /**
     * The order of entries fixes each attribute's index within the array.
     */
    public static final int[] ATTRS_LAYOUT = {
            android.R.attr.layout_gravity,
            R.attr.layout_anchor,
            R.attr.layout_anchorGravity,
            R.attr.layout_behavior,
            R.attr.layout_dodgeInsetEdges,
            R.attr.layout_insetEdge,
            R.attr.layout_keyline
    };

    public static final int[] ATTRS_KEYLINES_STATUS_BAR = {R.attr.keylines, R.attr.statusBarBackground};

    /**
     * Builds the message for an index that failed a bound check. A negative index is reported
     * first; otherwise the index is reported as exceeding size. A negative size throws instead.
     * For example, (5, 3, "index") gives "index (5) must not be greater than size (3)".
     */
    public static String sizeMessage(int index, int size, @NullableDecl String desc) {
        if (index < 0) {
            return ProgressionUtils.format("%s (%s) must not be negative", desc, index);
        }
        if (size < 0) {
            throw new IllegalArgumentException(StringHelper.concat("negative size: ", size));
        }
        return ProgressionUtils.format("%s (%s) must not be greater than size (%s)", desc, index, size);
    }

    @CanIgnoreReturnValue
    public static int checkIndex(int index, int size) {
        if (index >= 0 && index < size) {
            return index;
        }
        String message;
        // A negative size is only detected after a non-negative index has already failed.
        if (index >= 0) {
            if (size < 0) {
                throw new IllegalArgumentException(StringHelper.concat("negative size: ", size));
            }
            message = ProgressionUtils.format("%s (%s) must be less than size (%s)", "index", index, size);
        } else {
            message = ProgressionUtils.format("%s (%s) must not be negative", "index", index);
        }
        throw new IndexOutOfBoundsException(message);
    }

    public static void checkRangeBounds(int start, int end, int size) {
        // Accepts 0 <= start <= end <= size, so an empty range with start == end passes. The
        // message blames the start first, then the end, and only then their order. For example,
        // (4, 2, 10) reports end index (2) less than start index (4).
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException(start < 0 || start > size ? sizeMessage(start, size, "start index") : (end < 0 || end > size) ? sizeMessage(end, size, "end index") : ProgressionUtils.format("end index (%s) must not be less than start index (%s)", Integer.valueOf(end), Integer.valueOf(start)));
        }
    }

    /**
     * The flag records that the lookup was tried, so a failed lookup is not retried and the Method
     * stays null.
     */
    public static boolean setFrameChecked;

    public static Method setFrameMethod;

    public void setFrameReflect(View view, int i, int i2, int i3, int i4) {
        if (!setFrameChecked) {
            try {
                Method declaredMethod = View.class.getDeclaredMethod("setFrame", new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE});
                setFrameMethod = declaredMethod;
                declaredMethod.setAccessible(true);
            } catch (NoSuchMethodException ignored) {

            }
            setFrameChecked = true;
        }
        Method method = setFrameMethod;
        if (method == null) {
            return;
        }
        // Access errors are dropped silently. An exception thrown inside setFrame is rethrown as
        // the cause of a RuntimeException.
        try {
            method.invoke(view, Integer.valueOf(i), Integer.valueOf(i2), Integer.valueOf(i3), Integer.valueOf(i4));
        } catch (IllegalAccessException ignored) {

        } catch (InvocationTargetException e2) {
            throw new RuntimeException(e2.getCause());
        }
    }

    public static boolean viewFlagsChecked;

    public static Field viewFlagsField;

    /**
     * Throws with no message. checkArgumentWithMessage adds String.valueOf(errorMessage), so a
     * null message becomes "null".
     */
    public static void checkArgument(boolean z) {
        if (!z) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgumentWithMessage(boolean expression, @NullableDecl Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    @CanIgnoreReturnValue
    public static int checkPositionIndex(int index, int size) {
        // Unlike checkIndex, this accepts index == size, so positions 0..size are valid.
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(sizeMessage(index, size, "index"));
        }
        return index;
    }

    public void setVisibilityFlags(View view, int visibility) {
        if (!viewFlagsChecked) {
            try {
                Field declaredField = View.class.getDeclaredField("mViewFlags");
                viewFlagsField = declaredField;
                declaredField.setAccessible(true);
            } catch (NoSuchFieldException e) {

            }
            // Set even when the field lookup failed, so the lookup runs at most once and later
            // calls return early.
            viewFlagsChecked = true;
        }
        Field field = viewFlagsField;
        if (field == null) {
            return;
        }
        try {
            int i = field.getInt(view);
            // -13 is ~12, which clears the bits View uses for INVISIBLE (4) and GONE (8) before
            // visibility is ORed in. For example, flags 0x1C with visibility 4 become 0x14.
            viewFlagsField.setInt(view, (i & (-13)) | visibility);
        } catch (IllegalAccessException unused) {

        }
    }
}
