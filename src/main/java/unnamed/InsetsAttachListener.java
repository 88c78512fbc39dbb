/*
 * A one-shot listener: once its view is attached to a window, it asks the view to apply window
 * insets again.
 */
package unnamed;

import android.view.View;

import java.util.WeakHashMap;

public final class InsetsAttachListener implements View.OnAttachStateChangeListener {
    @Override
    public final void onViewAttachedToWindow(View view) {
        // The listener removes itself first, so later attachments of the same view do not request
        // insets again.
        view.removeOnAttachStateChangeListener(this);
        WeakHashMap<View, ViewPropertyAnimation> weakHashMap = ViewSupport.animatorMap;
        view.requestApplyInsets();
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
