/*
 * An image view whose image the user can drag and pinch-zoom, done by editing the image matrix
 * directly. Each constructor attaches a TouchListener that runs a small gesture state machine. A
 * first finger down arms a drag and switches the view to matrix scaling. A second finger far
 * enough away switches to zoom, and move events then translate or scale the matrix. Moves that
 * come within touchDelay milliseconds of the last applied update are consumed without a change.
 * Lifting any finger resets the state.
 */
package com.melrovik.privatebox.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ImageView that supports gestures such as pinch zoom and drag.
 */
public class MatrixImageView extends AppCompatImageView {

    /**
     * Holds the gesture state across the events of one touch sequence; one instance serves the
     * whole life of the view.
     */
    private class TouchListener implements OnTouchListener {

        private PointF lastPoint = new PointF();
        /**
         * Pivot captured when the second finger goes down and kept fixed, so every zoom step of
         * that gesture scales about the same point.
         */
        private PointF midPoint;
        /**
         * Finger distance at the last applied zoom step, so each step's scale is the ratio
         * new/old: 100 px growing to 150 px scales by 1.5.
         */
        private float spacing;
        private final int NONE = 0;
        private final int DRAG = 2;
        private final int ZOOM = 3;
        /**
         * Takes NONE, the literal 1 after a first finger down, DRAG or ZOOM.
         */
        private int currentState = NONE;

        /**
         * Calculate the mid point of the first two fingers.
         */
        private PointF midPoint(MotionEvent event) {
            // Needs at least two pointers, since it reads indices 0 and 1.
            float x = (event.getX(1) + event.getX(0)) / 2;
            float y = (event.getY(1) + event.getY(0)) / 2;
            return new PointF(x, y);
        }

        /**
         * Calculate the space between the first two fingers.
         */
        private float spacing(MotionEvent event) {
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            // Euclidean distance: offsets of 30 and 40 give 50.
            return (float) Math.sqrt(x * x + y * y);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking drops the pointer-index bits, so the POINTER_DOWN and POINTER_UP cases match
            // whichever finger acted.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // One finger press
                    currentState = 1;
                    // setImageMatrix only affects drawing under the MATRIX scale type.
                    if (getScaleType() != ScaleType.MATRIX) {
                        setScaleType(ScaleType.MATRIX);
                    }

                    // Stamps the time so moves within touchDelay of the press are ignored.
                    lastTouchTime = System.currentTimeMillis();
                    lastPoint.set(event.getX(), event.getY());
                    break;
                // Last finger release
                case MotionEvent.ACTION_UP:
                    // Applies any offset left over since the last applied move, because throttled
                    // moves skip updates.
                    if (currentState == DRAG) {
                        float dx = event.getX() - lastPoint.x;
                        float dy = event.getY() - lastPoint.y;
                        Matrix newMatrix = new Matrix();
                        newMatrix.set(getImageMatrix());
                        newMatrix.postTranslate(dx, dy);
                        setImageMatrix(newMatrix);
                    } else if (currentState == ZOOM) {
                        float newSpacing = spacing(event);
                        if (newSpacing > 10f) {
                            float scale = newSpacing / spacing;
                            Matrix newMatrix = getImageMatrix();
                            newMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            setImageMatrix(newMatrix);
                        }
                    }
                    currentState = NONE;
                    break;
                // Second finger release
                case MotionEvent.ACTION_POINTER_UP:
                    // Ends the zoom; the remaining finger won't drag until a new first-finger
                    // press.
                    currentState = NONE;
                    break;
                // Two fingers press
                case MotionEvent.ACTION_POINTER_DOWN:
                    spacing = spacing(event);
                    // A 10 px floor keeps the spacing divisor from being near zero, which would
                    // give huge scale ratios.
                    if (spacing > 10f) {
                        currentState = ZOOM;
                        midPoint = midPoint(event);
                    }
                    break;
                // Finger move
                case MotionEvent.ACTION_MOVE:
                    // The first move after a press turns the armed state into a drag.
                    if (currentState == 1) {
                        currentState = DRAG;
                    }
                    // drag
                    if (currentState == DRAG) {
                        if ((System.currentTimeMillis() - lastTouchTime) > touchDelay) {
                            float dx = event.getX() - lastPoint.x;
                            float dy = event.getY() - lastPoint.y;

                            Matrix newMatrix = new Matrix();
                            newMatrix.set(getImageMatrix());
                            newMatrix.postTranslate(dx, dy);
                            setImageMatrix(newMatrix);
                            // Resetting the reference makes the next translation incremental.
                            lastPoint.set(event.getX(), event.getY());
                        } else {
                            return true;
                        }
                    } else if (currentState == ZOOM) { //pinch in and out
                        if ((System.currentTimeMillis() - lastTouchTime) > touchDelay) {
                            float newSpacing = spacing(event);
                            if (newSpacing > 10f) {
                                float scale = newSpacing / spacing;
                                Matrix newMatrix = new Matrix();
                                newMatrix.set(getImageMatrix());
                                newMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                setImageMatrix(newMatrix);
                                // Steps compound: 100→120→150 scales by 1.2, then by 1.25, a total
                                // of 1.5.
                                spacing = newSpacing;
                            } else {
                                return true;
                            }
                        } else {
                            return true;
                        }
                    } else {
                        return true;
                    }
                    // The time is restamped only after an applied step, so throttling counts from
                    // the last matrix change.
                    lastTouchTime = System.currentTimeMillis();
                    break;
            }

            return true;
        }
    }

    /**
     * Throttle interval in milliseconds, shared by drag and zoom.
     */
    private int touchDelay = 200;
    private long lastTouchTime = 0;

    public MatrixImageView(Context context) {
        super(context);
        setupTouchListener();
    }

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchListener();
    }

    public MatrixImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupTouchListener();
    }

    private void setupTouchListener() {
        setOnTouchListener(new TouchListener());
    }
}
