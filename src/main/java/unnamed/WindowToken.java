/*
 * Wraps the WindowId of a view, read once at construction. Equality and hash both use it, so
 * tokens from views in the same window are equal.
 */
package unnamed;

import android.view.View;
import android.view.WindowId;

/** 窗口令牌.*/
public final class WindowToken
        implements WindowIdentity {
    /** 令牌.*/
    public final WindowId windowId;

    /**
     * 新建对象.
     *
     * @param view 视图
     */
    public WindowToken(final View view) {
        windowId = view.getWindowId();
    }

    @Override
    public boolean equals(final Object obj) {
        return (obj instanceof WindowToken)
                && (((WindowToken) obj).windowId.equals(windowId));
    }

    @Override
    public int hashCode() {
        return windowId.hashCode();
    }
}
