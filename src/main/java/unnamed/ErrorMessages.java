/*
 * Builds error text for logs. formatMessage appends a reason taken from a throwable, indented two
 * spaces under the message. The class also holds three arrays of platform attribute ids.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.net.UnknownHostException;

import org.checkerframework.dataflow.qual.Pure;

/**
 * 错误信息格式化.
 *
 */
public final class ErrorMessages {
    /**
     * 格式化错误信息.
     *
     * @param msg 描述
     * @param t 错误记录
     */
    @Pure
    public static String formatMessage(final String msg, final Throwable t) {
        // Stays null when t is null, so the message is then returned unchanged.
        String reason = null;
        if (null != t) {
            boolean find = false;
            Throwable tmp = t;
            // Walks the cause chain; an UnknownHostException anywhere in it gives a short fixed
            // reason. Log.getStackTraceString returns an empty string for such chains, so without
            // this check no reason would be shown.
            while (null != tmp) {
                if (tmp instanceof UnknownHostException) {
                    find = true;
                    break;
                }
                tmp = tmp.getCause();
            }
            if (find) {
                reason = "UnknownHostException (no network)";
            } else {
                // Trailing whitespace is trimmed and tabs become four spaces.
                reason = Log.getStackTraceString(t).trim()
                        .replace("\t", "    ");
            }
        }
        String ret = msg;
        if (!TextUtils.isEmpty(reason)) {
            // Example: msg "Load failed" with a network cause gives "Load failed", a newline, "
            // UnknownHostException (no network)" and a final newline. Each line of a stack trace
            // gets the same two-space indent.
            final StringBuilder buff =
                    new StringBuilder().append(msg).append("\n  ")
                        .append(reason.replace("\n", "\n  ")).append('\n');
            ret = buff.toString();
        }
        return ret;
    }

    /** 动画属性.*/
    public static final int[] ANIMATION_ATTRS = {
        android.R.attr.dither,
        android.R.attr.visible,
        android.R.attr.variablePadding,
        android.R.attr.constantSize,
        android.R.attr.enterFadeDuration,
        android.R.attr.exitFadeDuration
    };

    /** 动画项属性.*/
    public static final int[] DOT_ATTRS = {
        android.R.attr.id,
        android.R.attr.drawable
    };

    /** 转换属性.*/
    public static final int[] TRANS_ATTRS = {
        android.R.attr.drawable,
        android.R.attr.toId,
        android.R.attr.fromId,
        android.R.attr.reversible
    };
}
