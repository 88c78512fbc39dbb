/*
 * A VideoView that sizes itself from screen dimensions supplied by its owner and reacts to taps.
 * When scaling is allowed, a single tap toggles between full-screen and half-screen sizing. A
 * double tap calls the StopListener. screenWidth and screenHeight default to zero and feed every
 * adjusted measure spec, so they must be set before layout. The view is its own touch listener:
 * each event goes to VideoView's own handling first, then to a GestureDetector created on first
 * touch.
 */
package com.melrovik.privatebox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

/**
 * 支持全屏手势控制
 */
public class FreeVideoView extends VideoView implements View.OnTouchListener {
    public StopListener stopListener;
    public GestureDetector gestureDetector;     // 双击
    /**
     * Read by onMeasure on each layout pass and flipped by single taps.
     */
    public boolean fullScreen = true;           // true 视频全屏 false 视频原始大小
    public int screenWidth = 0;                 // 屏宽
    public int screenHeight = 0;                // 屏高
    public boolean scaleable = true;            // true 支持视频缩放

    public FreeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (fullScreen) { // 全屏显示
            // A parent offer wider than tall counts as landscape, so screen width and height are
            // swapped. With screenWidth 1080 and screenHeight 1920, landscape gives 1920 by 1080
            // and portrait gives 1080 by 1920. The parent's modes are kept.
            if (widthSpecSize > heightSpecSize) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        screenHeight, widthSpecMode);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        screenWidth, heightSpecMode);
            } else {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        screenWidth, widthSpecMode);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        screenHeight, heightSpecMode);
            }
        } else { // 原始尺寸显示
            // The original-size branch shrinks only when the offer exceeds half of screenHeight.
            // In landscape, a width over 960 (screenHeight 1920) becomes 960 by 540, swapped as in
            // full screen. Smaller offers pass through unchanged.
            if (widthSpecSize > heightSpecSize) {
                if (widthSpecSize > (screenHeight / 2)) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                            screenHeight / 2, widthSpecMode);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                            screenWidth / 2, heightSpecMode);
                }
            } else {
                // In portrait the height is tested. An offered height of 1800 exceeds 960, so the
                // spec becomes 540 by 960. An offered height of 900 is left as offered.
                if (heightSpecSize > (screenHeight / 2)) {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                            screenWidth / 2, widthSpecMode);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                            screenHeight / 2, heightSpecMode);
                }
            }
        }
        // VideoView measures against the adjusted specs rather than the parent's.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Passing the event to VideoView's onTouchEvent first keeps its default touch handling
        // alongside the gestures below.
        super.onTouchEvent(event);
        if (gestureDetector == null) {
            // Returning true from onDown makes the detector keep tracking the gesture, so taps and
            // double taps can be recognised.
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }
            });
        }
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            // 单击切换全屏/原始大小
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (scaleable) {
                    // Re-setting the same layout params requests a new layout. The measure pass
                    // runs later, after fullScreen has flipped on the next line, so onMeasure sees
                    // the new value.
                    FreeVideoView.this.setLayoutParams(FreeVideoView.this.getLayoutParams());
                    fullScreen = !fullScreen;
                }
                return true;
            }

            // 连续快速双击
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (null != stopListener) {
                    stopListener.onStop();
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                if (null != stopListener) {
                    stopListener.onStop();
                }
                return false;
            }
        });
        // The detector's result decides whether this touch is consumed.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * With scaling off, single taps are still consumed but the size stays as it is.
     */
    public void setScaleable(boolean scaleable) {
        this.scaleable = scaleable;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setStopListener(StopListener stopListener) {
        this.stopListener = stopListener;
    }

    public interface StopListener {
        void onStop();
    }
}
