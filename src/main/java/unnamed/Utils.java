/*
 * Static helpers: a null check that reports an index, first and last element of an Iterable, a
 * lazily created Handler on the main looper, and a compare-and-set counter over a
 * MutableStateHolder. It also holds two named sentinels and an attribute array.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.melrovik.privatebox.R;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class Utils {
    /**
     * The position of each attribute in this array is the index used to read it from a TypedArray
     * obtained with it.
     */
    public static final int[] styleableAttrs =
            new int[]{
                    android.R.attr.orientation,
                    android.R.attr.clipToPadding,
                    android.R.attr.descendantFocusability,
                    R.attr.fastScrollEnabled,
                    R.attr.fastScrollHorizontalThumbDrawable,
                    R.attr.fastScrollHorizontalTrackDrawable,
                    R.attr.fastScrollVerticalThumbDrawable,
                    R.attr.fastScrollVerticalTrackDrawable,
                    R.attr.layoutManager,
                    R.attr.reverseLayout,
                    R.attr.spanCount,
                    R.attr.stackFromEnd
            };

    /**
     * volatile, so a Handler assigned inside the lock is fully visible to threads that read it
     * outside the lock.
     */
    public static volatile Handler mainHandler;

    @CanIgnoreReturnValue
    public static Object checkNotNullAt(Object item, int index) {
        if (item == null) {
            // The message names the failing index through KeyLabels.format.
            throw new NullPointerException(KeyLabels.format("at index ", index));
        }
        return item;
    }

    public static Object last(Iterable iterable) {
        if (iterable instanceof List) {
            List list = (List) iterable;
            // A List gives the last element directly from its size; an empty list throws
            // NoSuchElementException.
            if (list.isEmpty()) {
                throw new NoSuchElementException();
            }

            return list.get(list.size() - 1);
        }

        // Other iterables are walked to the end. If the iterable is empty, the first next() throws
        // NoSuchElementException, as the Iterator contract requires.
        Iterator iterator = iterable.iterator();

        Object item;
        do {
            item = iterator.next();
        } while (iterator.hasNext());

        return item;
    }

    public static final MutableStateHolder createState(Object value) {
        // A null value is stored as Sentinels.NULL_VALUE, so the state built here never holds a
        // raw null.
        return new LockState(value == null ? Sentinels.NULL_VALUE : value);
    }

    public static final Sentinel pendingState = new Sentinel("PENDING");
    public static final Sentinel noneState = new Sentinel("NONE");

    @NullableDecl
    public static Object firstOrDefault(Iterable iterable, @NullableDecl Object defaultValue) {
        Iterator iterator = iterable.iterator();
        // Consumes at most one element; an empty iterable returns defaultValue, which may be null.
        return iterator.hasNext() ? iterator.next() : defaultValue;
    }

    public static Handler getMainHandler() {
        if (mainHandler != null) {
            return mainHandler;
        }

        synchronized (Utils.class) {
            // The null check is repeated inside the lock so that threads racing past the first
            // check still create only one Handler.
            if (mainHandler == null) {
                Looper mainLooper = Looper.getMainLooper();
                mainHandler = HandlerFactory.create(mainLooper);
            }
        }

        return mainHandler;
    }

    public static final void increment(MutableStateHolder state, int i) {
        // Retries until the compare-and-set succeeds: a value of 5 with i equal to 2 is swapped to
        // 7 unless another thread changed it first. The value must be a Number, and the sum uses
        // int arithmetic, so Integer.MAX_VALUE plus 1 wraps to Integer.MIN_VALUE.
        while (true) {
            LockState lockState = (LockState) state;
            int currentValue = ((Number) lockState.getValue()).intValue();
            if (lockState.compareAndSet(currentValue, currentValue + i)) {
                return;
            }
        }
    }
}
