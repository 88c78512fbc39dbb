/*
 * An image view used as a reading surface that turns gestures into page and menu calls on a
 * ReadFileListener. The owner supplies viewWidth, viewHeight and density. Touches reach a
 * GestureDetector through GestureTouchListener, and GestureListener maps flings, long presses and
 * tap positions to listener callbacks. When no listener is set, gestures are still consumed but
 * nothing is called.
 */
package com.melrovik.privatebox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class TxtReaderView extends AppCompatImageView {

    public float viewHeight = 0;
    public float viewWidth = 0;
    public GestureDetector gestureDetector;
    public ReadFileListener readFileListener;
    /**
     * Scales the fling distance threshold so it stays about the same physical length across
     * screens.
     */
    public float density = 1;

    public TxtReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The listener reads the outer view's size, density and listener fields directly, so
        // setter values apply to the next gesture.
        gestureDetector = new GestureDetector(context, new GestureListener(this));
        setOnTouchListener(new GestureTouchListener());
    }

    public ReadFileListener getReadFileListener() {
        return readFileListener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setReadFileListener(ReadFileListener listener) {
        this.readFileListener = listener;
    }

    public void setViewHeight(float height) {
        this.viewHeight = height;
    }

    public void setViewWidth(float width) {
        this.viewWidth = width;
    }

    public final class GestureTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public GestureListener(View view) {
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector go on to report flings and confirmed
            // taps.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only horizontal travel counts, and velocity is not checked. At density 2 the
            // threshold is 60 px. Travel of -80 calls onPageForward(1), +80 calls
            // onPageBackward(-1), and 40 either way does nothing.
            float x = e2.getX() - e1.getX();

            if (x < -30 * density) {
                if (null != readFileListener) {
                    readFileListener.onPageForward(1);
                }
            }

            if (x > 30 * density) {
                if (null != readFileListener) {
                    readFileListener.onPageBackward(-1);
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press anywhere acts like a centre tap, with no menu check.
            if (null != readFileListener) {
                readFileListener.onCenterTap();
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (null != readFileListener) {
                // With viewHeight 1000, taps above 400 or below 600 use a half-width split: the
                // right half goes forward and the left half goes backward, both with 0. If
                // viewHeight is still zero, every tap below the top edge falls into this case.
                if (e.getY() < viewHeight * 2 / 5 || e.getY() > viewHeight * 3 / 5) {
                    if (e.getX() > viewWidth * 1 / 2) {
                        readFileListener.onPageForward(0);
                    } else {
                        readFileListener.onPageBackward(0);
                    }
                    return true;
                } else if (e.getX() > viewWidth * 3 / 5) {
                    readFileListener.onPageForward(0);
                } else if (e.getX() < viewWidth * 2 / 5) {
                    readFileListener.onPageBackward(0);
                } else {
                    if (readFileListener.isMenuVisible()) {
                        readFileListener.hideMenu();
                    } else {
                        readFileListener.onCenterTap();
                    }
                }
            }
            return true;
        }
    }

    /**
     * The page argument is 1 or -1 from flings and 0 from taps.
     */
    public interface ReadFileListener {
        void onCenterTap();

        void onPageForward(int page);

        void onPageBackward(int page);

        boolean isMenuVisible();

        void hideMenu();
    }
}
