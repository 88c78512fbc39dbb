/*
 * Collects unrelated static helpers that share no mutable state: coroutine and flow plumbing
 * (launch with default-mask bits, withContext, shared-flow creation, fusing), system-property
 * readers that parse, range-check and fall back to a default, a runtime permission check combining
 * the permission with its app op, and volume helpers backed by a preference and AudioManager. The
 * narrower property readers each delegate to getSystemPropertyLong, which reads through
 * getSystemProperty. A constructor taking a SwipeDismissBehavior configures its alpha distances
 * and direction.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.app.AppOpsManagerCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.melrovik.privatebox.R;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.DispatchedCoroutine;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.UndispatchedCoroutine;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowImpl;
import kotlinx.coroutines.flow.internal.ChannelFlowOperatorImpl;
import kotlinx.coroutines.internal.DispatchedContinuation;
import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.internal.Symbol;
import kotlinx.coroutines.internal.ThreadContextKt;
import kotlinx.coroutines.intrinsics.CancellableKt;
import kotlinx.coroutines.intrinsics.UndispatchedKt;

import java.util.Objects;

public class MiscUtils {
    public static final Continuation[] EMPTY_ARRAY = new Continuation[0];
    /**
     * Sentinel symbol distinct from every real value, null included.
     */
    public static final Symbol NO_VALUE = new Symbol("NO_VALUE");

    public MiscUtils(SwipeDismissBehavior swipeDismissBehavior) {
        Objects.requireNonNull(swipeDismissBehavior);
        swipeDismissBehavior.setStartAlphaSwipeDistance(0.1F);
        swipeDismissBehavior.setEndAlphaSwipeDistance(0.6F);
        // The alpha fade runs from 10% to 60% of the view width in swipe distance; direction 0 is
        // SwipeDismissBehavior's start-to-end constant.
        swipeDismissBehavior.setSwipeDirection(0);
    }

    /**
     * Bit 1 of defaults replaces context with the empty context. Bit 2 replaces coroutineStart with
     * DEFAULT. Both ignore the passed values. LAZY gets a lazy coroutine, every other start an eager one.
     */
    public static Job launch(CoroutineScope coroutineScope, CoroutineContext context, CoroutineStart coroutineStart, Function2 block, int defaults) {
        if ((defaults & 1) != 0) {
            context = EmptyCoroutineContext.INSTANCE;
        }
        if ((defaults & 2) != 0) {
            coroutineStart = CoroutineStart.DEFAULT;
        }
        return BuildersKt.launch(coroutineScope, context, coroutineStart, block);
    }

    /**
     * A missing or unreadable property returns defaultValue without the range check; a present one
     * must parse as a signed decimal long within minValue..maxValue, otherwise
     * IllegalStateException is thrown.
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
                        // The positive case allows down to -Long.MAX_VALUE; a minus sign widens
                        // this to Long.MIN_VALUE, whose magnitude has no positive long.
                        long limit = -9223372036854775807L;
                        int index;
                        boolean negative;
                        // A first character below '0' must be a sign followed by digits: a lone
                        // "+" or "-", or any other leading symbol, is invalid.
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
                        // A coarse first bound: the first time the accumulator drops below it, the
                        // exact bound limit / 10 replaces it, and falling below that ends the
                        // parse as invalid because the next multiply would overflow.
                        long limitBeforeMultiply = -256204778801521550L;
                        while (true) {
                            if (index >= length) {
                                // The accumulator already holds the negative value; for a positive
                                // input it is negated, so "12" gives -12, then 12.
                                if (negative) {
                                    parsed = result;
                                    break parse;
                                }
                                parsed = -result;
                                break parse;
                            }
                            // Character.digit also accepts non-ASCII decimal digits; any non-digit
                            // character makes the whole value invalid.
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
                            // Rejects the digit if subtracting it would pass limit. For unsigned
                            // "9223372036854775808" the last step has multiplied =
                            // -9223372036854775800 and limit + 8 = -9223372036854775799, so it
                            // fails, while "-9223372036854775808" meets equal values and yields
                            // Long.MIN_VALUE.
                            if (multiplied < limit + digitValue) {
                                break;
                            }
                            result = multiplied - digitValue;
                            index++;
                        }
                    }
                }
                parsed = null;
            }
            // Unparseable text is an error rather than a fallback to the default.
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

    public static final MutableSharedFlow createSharedFlow(int replay, int extraBufferCapacity, BufferOverflow onBufferOverflow) {
        if (replay < 0) {
            String message = "replay cannot be negative, but was " + replay;
            throw new IllegalArgumentException(message.toString());
        }
        if (extraBufferCapacity < 0) {
            String message = "extraBufferCapacity cannot be negative, but was " + extraBufferCapacity;
            throw new IllegalArgumentException(message.toString());
        }
        // A zero-sized buffer is accepted only with SUSPEND; DROP_OLDEST or DROP_LATEST then
        // throws.
        if (replay <= 0 && extraBufferCapacity <= 0 && onBufferOverflow != BufferOverflow.SUSPEND) {
            String message = "replay or extraBufferCapacity must be positive with non-default onBufferOverflow strategy "
                    + onBufferOverflow;
            throw new IllegalArgumentException(message.toString());
        }
        int bufferCapacity = extraBufferCapacity + replay;
        // The sum can overflow int: replay 1 with extraBufferCapacity Integer.MAX_VALUE wraps
        // negative and is clamped to Integer.MAX_VALUE.
        int capacity = bufferCapacity < 0 ? Integer.MAX_VALUE : bufferCapacity;
        return new SharedFlowImpl<>(replay, capacity, onBufferOverflow);
    }

    /**
     * Returns 0 when granted, -1 when the permission check fails or the uid has no package, and -2
     * when the app-op note returns nonzero. A permission without an app op skips that check.
     */
    public static int checkSelfPermission(Context context, String permission) {
        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        int checkPermission = context.checkPermission(permission, myPid, myUid);
        int result = 0;
        // -1 is PackageManager.PERMISSION_DENIED, so any other result moves on to the app-op
        // check.
        if (checkPermission != -1) {
            String op = AppOpsManagerCompat.permissionToOp(permission);
            if (op == null) {
                return result;
            }
            // Without a package name from the context, the first package registered for this uid
            // is used for the app-op note.
            if (packageName == null) {
                String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
                if (packagesForUid == null || packagesForUid.length <= 0) {
                    return -1;
                }
                packageName = packagesForUid[0];
            }
            if (AppOpsManagerCompat.noteProxyOpNoThrow(context, op, packageName) != 0) {
                result = -2;
            }
            return result;
        }
        return -1;
    }

    public static final Flow fuse(Flow flow, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        // The flow is returned unchanged only for capacity 0 or -3 together with SUSPEND. Anything
        // else is wrapped in a channel flow operator.
        if (capacity != 0 && capacity != -3 || onBufferOverflow != BufferOverflow.SUSPEND) {
            return new ChannelFlowOperatorImpl<>(flow, context, capacity, onBufferOverflow);
        }
        return flow;
    }

    public static final String getClassSimpleName(Object o) {
        return o.getClass().getSimpleName();
    }

    public static final String getHexAddress(Object o) {
        // Uses the identity hash, so an overridden hashCode does not change the printed address.
        return Integer.toHexString(System.identityHashCode(o));
    }

    public static int getVolumeLevel(Context context) {
        // The preference is stored as a string under a key read from resources, defaulting to "6";
        // a non-numeric stored value makes parseInt throw NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getResources().getString(R.string.volume_items), "6"));
    }

    public static void setLifecycleOwnerTag(View view, LifecycleOwner lifecycleOwner) {
        view.setTag(R.id.view_tree_lifecycle_owner, lifecycleOwner);
    }

    public static void setVolumeLevel(Context context, int level) {
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        // Stream 3 is AudioManager.STREAM_MUSIC.
        int streamMaxVolume = audioManager.getStreamMaxVolume(3);
        // Levels below 6 map linearly onto the stream's range in fifths: with a maximum of 15,
        // level 3 sets 9 and level 5 sets 15; level 6, the preference default, leaves the volume
        // untouched.
        if (level < 6) {
            audioManager.setStreamVolume(3, level * streamMaxVolume / 5, 8);
        }
    }

    public static final int getSystemPropertyInt(String name, int defaultValue, int minValue, int maxValue) {
        // The cast loses nothing: the long result is either the int default or lies between the
        // int bounds.
        return (int) getSystemPropertyLong(name, defaultValue, minValue, maxValue);
    }

    public static final String getSystemProperty(String name) {
        String value = null;
        try {
            // A SecurityException leaves null, so the caller falls back to its default.
            value = System.getProperty(name);
        } catch (SecurityException e) {}
        return value;
    }

    public static int getSystemPropertyIntWithDefaults(String name, int defaultValue, int minValue, int maxValue, int defaults) {
        // Bit 4 of defaults forces minValue to 1 and bit 8 forces maxValue to Integer.MAX_VALUE;
        // defaults 12 accepts any positive int.
        return getSystemPropertyInt(name, defaultValue, (defaults & 4) != 0 ? 1 : minValue,
                (defaults & 8) != 0 ? Integer.MAX_VALUE : maxValue);
    }

    public static long getPositiveSystemPropertyLong(String name, long defaultValue) {
        // Zero and negative values throw; only a missing property may return a non-positive
        // default.
        return getSystemPropertyLong(name, defaultValue, 1L, Long.MAX_VALUE);
    }

    public static final String toDebugString(Continuation continuation) {
        String s;
        // DispatchedContinuation's own toString is used as is, without the address suffix.
        if (continuation instanceof DispatchedContinuation) {
            s = continuation.toString();
        } else {
            Object result;
            // A Throwable from toString is caught and wrapped as a failure. The class-name form is
            // used when the result is a failure.
            try {
                result = continuation + "@" + getHexAddress(continuation);
            } catch (Throwable e) {
                result = ResultKt.createFailure(e);
            }
            s = (String) (result instanceof Result.Failure
                    ? continuation.getClass().getName() + "@" + getHexAddress(continuation) : result);
        }
        return s;
    }

    public static final Object withContext(CoroutineContext context, Function2 block, Continuation continuation) {
        CoroutineContext oldContext = continuation.getContext();
        CoroutineContext newContext = oldContext.plus(context);
        // The combined context must be active before any path is chosen.
        JobKt.ensureActive(newContext);
        Object result;
        // Identity comparison: only the exact same context object takes the scope path.
        if (newContext == oldContext) {
            ScopeCoroutine coroutine = new ScopeCoroutine<>(newContext, continuation);
            // Same context: block runs in place in a scope coroutine, with no dispatch or
            // thread-context change.
            result = UndispatchedKt.startUndispatchedOrReturn(coroutine, coroutine, block);
        } else {
            ContinuationInterceptor.Key key = ContinuationInterceptor.Key;
            // Same dispatcher but a different context: block runs undispatched, with
            // thread-context elements switched to newContext only for its duration.
            if (Intrinsics.areEqual(newContext.get(key), oldContext.get(key))) {
                UndispatchedCoroutine coroutine = new UndispatchedCoroutine<>(newContext, continuation);
                Object oldState = ThreadContextKt.updateThreadContext(newContext, null);
                try {
                    result = UndispatchedKt.startUndispatchedOrReturn(coroutine, coroutine, block);
                } finally {
                    // The finally block restores the thread context even when block throws.
                    ThreadContextKt.restoreThreadContext(newContext, oldState);
                }
            } else {
                DispatchedCoroutine coroutine = new DispatchedCoroutine<>(newContext, continuation);
                CancellableKt.startCoroutineCancellable(block, coroutine, coroutine, null);
                // The result is either the completed value or the suspension marker when block has
                // not finished yet.
                result = coroutine.getResult$kotlinx_coroutines_core();
            }
        }
        return result;
    }
}
