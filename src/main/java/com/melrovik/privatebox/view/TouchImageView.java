/*
 * Image view that turns touch gestures into navigation calls on the registered ImagePlayListener.
 * Every touch goes to a GestureDetector, and a horizontal fling past a threshold calls next or
 * previous. A confirmed single tap calls onSingleTap. The fling threshold is 30 times density, so
 * setDensity sets how many pixels a swipe needs. Long presses and double taps call nothing on the
 * listener.
 */
package com.melrovik.privatebox.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import unnamed.LayoutChangeListener;

public class TouchImageView extends MatrixImageView {
    public static final int DEFAULT_SCALE = 0;
    public GestureDetector gestureDetector;
    public ImagePlayListener imagePlayListener;
    /**
     * Multiplier for the 30-unit fling distance; it defaults to 1, meaning 30 raw pixels.
     */
    public float density = 1.0f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, new GestureListener());
        setOnTouchListener(new TouchListener());
        addOnLayoutChangeListener(new LayoutChangeListener(this));
    }

    public interface ImagePlayListener {
        void onSingleTap();
        void previous();
        void next();
    }

    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onDown(MotionEvent event) {
            // Returning true here lets the detector go on to report flings and taps for the rest
            // of the gesture.
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A left swipe (negative dx) past the threshold goes to next and a right swipe to
            // previous; e.g. density 3 needs more than 90 px. Velocity is not checked.
            float cha = e2.getX() - e1.getX();
            if (cha < -30 * density && imagePlayListener != null) {
                imagePlayListener.next();
            }
            if (cha > 30 * density && imagePlayListener != null) {
                imagePlayListener.previous();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public final void onLongPress(MotionEvent e) {
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            if (imagePlayListener != null)
                imagePlayListener.onSingleTap();
            return true;
        }
        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            return false;
        }
        @Override
        public final boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    }

    public final class TouchListener implements View.OnTouchListener {
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // Since onDown returns true, this returns true for each ACTION_DOWN, so the view keeps
            // receiving the gesture's later events.
            return gestureDetector.onTouchEvent(event);
        }
    }

    public void setDensity(final float density) {
        this.density = density;
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
    }

    public void setImagePlayListener(ImagePlayListener listener) {
        imagePlayListener = listener;
    }
}
