/*
 * Turns touches outside a dialog's content into events that the dialog handles as outside touches.
 * The content bounds are the content view's box shifted by the left and top of the rectangle
 * passed to the constructor, and the dialog receives a modified copy of each outside event.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class DialogOutsideTouchListener implements View.OnTouchListener {

    public final int touchSlop;

    public final Dialog dialog;

    public final int left;

    public final int top;

    public DialogOutsideTouchListener(Dialog dialog, Rect outsideRect) {
        this.dialog = dialog;
        this.left = outsideRect.left;
        this.top = outsideRect.top;
        ViewConfiguration vc = ViewConfiguration.get(dialog.getContext());
        touchSlop = vc.getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View contentView = v.findViewById(android.R.id.content);
        int l = left + contentView.getLeft();
        int r = l + contentView.getWidth();

        int t = top + contentView.getTop();
        int b = t + contentView.getHeight();

        // Touches inside the content are not consumed and reach the views as usual.
        if (new RectF(l, t, r, b).contains(event.getX(), event.getY())) {
            return false;
        }

        MotionEvent newEvent = MotionEvent.obtain(event);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            newEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }

        // Before API 28 the copy becomes a DOWN placed just past the window touch slop, so a
        // bounds check that allows the slop still treats it as outside; with a slop of 8 the point
        // is (-9, -9).
        if (Build.VERSION.SDK_INT < 28) {
            newEvent.setAction(MotionEvent.ACTION_DOWN);
            newEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
        }

        v.performClick();

        boolean handled = dialog.onTouchEvent(newEvent);
        // The copy from obtain is recycled once the dialog has seen it, and the caller's event is
        // left unchanged.
        newEvent.recycle();
        return handled;
    }
}
