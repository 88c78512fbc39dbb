package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.melrovik.privatebox.R;

import java.util.Objects;

public class MiscUtils {
    public static final bm[] EMPTY_ARRAY = new bm[0];
    public static final e01 NO_VALUE = new e01("NO_VALUE");

    /**
     * Throws NullPointerException before any field is set if the behavior is null.
     */
    public MiscUtils(SwipeDismissBehavior swipeDismissBehavior) {
        Objects.requireNonNull(swipeDismissBehavior);
        swipeDismissBehavior.e = SwipeDismissBehavior.t(0.1F);
        swipeDismissBehavior.f = SwipeDismissBehavior.t(0.6F);
        swipeDismissBehavior.c = 0;
    }

    public static nf wrap(id item) {
        int value = item.g;
        return new nf(item);
    }

    /**
     * Bit 1 of defaults replaces context with ls.g. Bit 2 replaces coroutineStart with rm.DEFAULT.
     * Both ignore the passed values. LAZY gets oa0, and every other start gets kx0.
     */
    public static n90 launch(om coroutineScope, hm context, rm coroutineStart, j20 block, int defaults) {
        if ((defaults & 1) != 0) {
            context = ls.g;
        }
        if ((defaults & 2) != 0) {
            coroutineStart = rm.DEFAULT;
        }
        final hm newContext = jm.a(coroutineScope, context);
        Objects.requireNonNull(coroutineStart);
        k coroutine;
        if (coroutineStart == rm.LAZY) {
            coroutine = new oa0(newContext, block);
        } else {
            coroutine = new kx0(newContext, true);
        }
        coroutine.j0(coroutineStart, coroutine, block);
        return coroutine;
    }

    /**
     * An absent or unreadable property returns defaultValue without a range check. A present value
     * must be a full decimal long within [minValue, maxValue], or IllegalStateException is thrown.
     */
    public static final long getSystemPropertyLong(String name, long defaultValue, long minValue, long maxValue) {
        String value = getSystemProperty(name);
        if (value != null) {
            int length = value.length();
            Long parsed;
            parse: {
                invalid: {
                    if (length != 0) {
                        char first = value.charAt(0);
                        // Positive input is bounded by -Long.MAX_VALUE, so negating the result at
                        // the end cannot overflow.
                        long limit = -9223372036854775807L;
                        int index;
                        boolean negative;
                        // Only '+' or '-' may come first. A lone sign, empty text and any other
                        // leading character are rejected.
                        if (first < '0') {
                            if (length == 1) {
                                break invalid;
                            }
                            if (first == '-') {
                                limit = Long.MIN_VALUE;
                                negative = true;
                            } else {
                                if (first != '+') {
                                    break invalid;
                                }
                                negative = false;
                            }
                            index = 1;
                        } else {
                            negative = false;
                            index = 0;
                        }
                        // Digits are accumulated as a negative number so that Long.MIN_VALUE fits
                        long result = 0L;
                        // This starts as a coarse bound. The first time result falls below it,
                        // limit / 10 replaces it and is checked again, so a second drop means
                        // overflow.
                        long limitBeforeMultiply = -256204778801521550L;
                        while (true) {
                            if (index >= length) {
                                if (negative) {
                                    parsed = result;
                                    break parse;
                                }
                                parsed = -result;
                                break parse;
                            }
                            // Character.digit also accepts non-ASCII decimal digits.
                            int digit = Character.digit((int) value.charAt(index), 10);
                            if (digit < 0) {
                                break;
                            }
                            if (result < limitBeforeMultiply) {
                                if (limitBeforeMultiply != -256204778801521550L) {
                                    break;
                                }
                                limitBeforeMultiply = limit / 10;
                                if (result < limitBeforeMultiply) {
                                    break;
                                }
                            }
                            long multiplied = result * 10;
                            long digitValue = digit;
                            // Subtracting the digit would pass limit. For example,
                            // "9223372036854775808" fails here, while "-9223372036854775808"
                            // parses.
                            if (multiplied < limit + digitValue) {
                                break;
                            }
                            // "12" runs as 0, -1, -12 and is negated to 12.
                            result = multiplied - digitValue;
                            index++;
                        }
                    }
                }
                parsed = null;
            }
            if (parsed == null) {
                throw new IllegalStateException("System property '" + name + "' has unrecognized value '" + value + "'");
            }
            defaultValue = parsed;
            if (!(minValue <= defaultValue && defaultValue <= maxValue)) {
                throw new IllegalStateException("System property '" + name + "' should be in range " + minValue + ".."
                        + maxValue + ", but is '" + defaultValue + "'");
            }
        }
        return defaultValue;
    }

    public MiscUtils() {}

    public static final ph0 createSharedFlow(int replay, int extraBufferCapacity, ab onBufferOverflow) {
        if (replay < 0) {
            String message = mp0.n("replay cannot be negative, but was ", replay);
            throw new IllegalArgumentException(message.toString());
        }
        if (extraBufferCapacity < 0) {
            String message = mp0.n("extraBufferCapacity cannot be negative, but was ", extraBufferCapacity);
            throw new IllegalArgumentException(message.toString());
        }
        // A strategy other than SUSPEND needs some buffer to act on.
        if (replay <= 0 && extraBufferCapacity <= 0 && onBufferOverflow != ab.SUSPEND) {
            String message = mp0.n("replay or extraBufferCapacity must be positive with non-default onBufferOverflow strategy ",
                    onBufferOverflow);
            throw new IllegalArgumentException(message.toString());
        }
        int bufferCapacity = extraBufferCapacity + replay;
        // The sum overflows only when both counts are huge. For example, Integer.MAX_VALUE + 1
        // wraps negative and is capped to Integer.MAX_VALUE.
        int capacity = bufferCapacity < 0 ? Integer.MAX_VALUE : bufferCapacity;
        return new jv0<>(replay, capacity, onBufferOverflow);
    }

    /**
     * Returns 0 when granted, -1 when the permission check fails or the uid has no package, and -2
     * when w5.a returns nonzero. A null result from w5.b skips the w5.a check.
     */
    public static int checkSelfPermission(Context context, String permission) {
        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        int checkPermission = context.checkPermission(permission, myPid, myUid);
        int result = 0;
        if (checkPermission != -1) {
            String op = w5.b(permission);
            if (op == null) {
                return result;
            }
            if (packageName == null) {
                String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
                if (packagesForUid == null || packagesForUid.length <= 0) {
                    return -1;
                }
                packageName = packagesForUid[0];
            }
            if (w5.a(context, op, packageName) != 0) {
                result = -2;
            }
            return result;
        }
        return -1;
    }

    public static final rx fuse(iv0 flow, hm context, int capacity, ab onBufferOverflow) {
        // The flow is returned unchanged only for capacity 0 or -3 together with SUSPEND. Anything
        // else is wrapped in ai.
        if (capacity != 0 && capacity != -3 || onBufferOverflow != ab.SUSPEND) {
            return new ai<>(flow, context, capacity, onBufferOverflow);
        }
        return flow;
    }

    public static final String getClassSimpleName(Object o) {
        return o.getClass().getSimpleName();
    }

    public static final String getHexAddress(Object o) {
        return Integer.toHexString(System.identityHashCode(o));
    }

    /**
     * The value is stored as a string, and the default is "6". A non-numeric stored value throws
     * NumberFormatException.
     */
    public static int getVolumeItems(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getResources().getString(R.string.volume_items), "6"));
    }

    public static void setLifecycleOwnerTag(View view, ua0 lifecycleOwner) {
        view.setTag(R.id.view_tree_lifecycle_owner, lifecycleOwner);
    }

    /**
     * Levels 0 to 5 scale the music stream's maximum. Multiplying before dividing keeps precision:
     * with a maximum of 15, level 3 gives 9. Levels of 6 or more change nothing.
     */
    public static void setVolume(Context context, int level) {
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        int streamMaxVolume = audioManager.getStreamMaxVolume(3);
        if (level < 6) {
            audioManager.setStreamVolume(3, level * streamMaxVolume / 5, 8);
        }
    }

    public static final int getSystemPropertyInt(String name, int defaultValue, int minValue, int maxValue) {
        // Int bounds are enforced before the cast, so it cannot truncate.
        return (int) getSystemPropertyLong(name, defaultValue, minValue, maxValue);
    }

    public static final String getSystemProperty(String name) {
        int ignored = c11.a;
        String value = null;
        try {
            value = System.getProperty(name);
        } catch (SecurityException e) {}
        return value;
    }

    /**
     * Bit 4 of defaults forces the minimum to 1. Bit 8 forces the maximum to Integer.MAX_VALUE.
     */
    public static int getSystemPropertyIntWithDefaults(String name, int defaultValue, int minValue, int maxValue, int defaults) {
        return getSystemPropertyInt(name, defaultValue, (defaults & 4) != 0 ? 1 : minValue,
                (defaults & 8) != 0 ? Integer.MAX_VALUE : maxValue);
    }

    public static long getPositiveSystemPropertyLong(String name, long defaultValue) {
        return getSystemPropertyLong(name, defaultValue, 1L, Long.MAX_VALUE);
    }

    public static final String toDebugString(bm continuation) {
        String s;
        if (continuation instanceof pq) {
            s = continuation.toString();
        } else {
            Object result;
            // A Throwable from toString is caught and passed to np0.j. The class-name form is used
            // when lr0.a returns non-null.
            try {
                result = continuation + "@" + getHexAddress(continuation);
            } catch (Throwable e) {
                result = np0.j(e);
            }
            s = (String) (lr0.a(result) != null
                    ? continuation.getClass().getName() + "@" + getHexAddress(continuation) : result);
        }
        return s;
    }

    public static final Object withContext(hm context, j20 block, bm continuation) {
        hm oldContext = continuation.d();
        hm newContext = oldContext.plus(context);
        // m6.j runs on the combined context before any path is chosen.
        m6.j(newContext);
        Object result;
        // Identity comparison: only the exact same context object takes the gt0 path.
        if (newContext == oldContext) {
            gt0 coroutine = new gt0<>(newContext, continuation);
            result = m6.o(coroutine, coroutine, block);
        } else {
            dm.a key = dm.a.g;
            if (mp0.a(newContext.get(key), oldContext.get(key))) {
                u71 coroutine = new u71<>(newContext, continuation);
                Object oldState = b41.c(newContext, null);
                try {
                    result = m6.o(coroutine, coroutine, block);
                } finally {
                    // The finally block restores the state from b41.c even when block throws.
                    b41.a(newContext, oldState);
                }
            } else {
                rq coroutine = new rq<>(newContext, continuation);
                np0.r(block, coroutine, coroutine);
                result = coroutine.k0();
            }
        }
        return result;
    }
}
