/*
 * A SurfaceView showing the label "加载中" followed by one dot per progress step, over three
 * horizontal grey bands. A ValueAnimator counting 0 to 4 each second, repeated 1000 times, reports
 * to a LoadingAnimationListener. start and stop run and cancel it, and the surface callbacks tie
 * it to the surface's lifetime. drawLoading reads progress and the rect captured in
 * surfaceCreated; in this file it is called only from surfaceChanged while the surface is ready.
 */
package com.melrovik.privatebox.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melrovik.privatebox.R;

import unnamed.LoadingAnimationListener;

public final class LoadingView extends SurfaceView implements
        Animatable, SurfaceHolder.Callback {

    static public final int INITIAL_PROGRESS = 0;
    public final Paint paint = new Paint();
    public final Context context;
    public final Rect drawingRect = new Rect();
    public Canvas lockedCanvas;
    /**
     * Dot count for drawLoading; the loop runs while i < progress, so 2.5 draws 3 dots.
     */
    public float progress = INITIAL_PROGRESS;
    public final SurfaceHolder holder;
    public boolean surfaceReady = false;
    public ValueAnimator animator;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        if (animator == null) {
            animator = ValueAnimator.ofInt(0, 4);
            animator.setDuration(1000);
            // 1000 repeats after the first run means about 1001 seconds in total before the
            // animator ends on its own.
            animator.setRepeatCount(1000);
        }
        animator.addUpdateListener(new LoadingAnimationListener(this));
    }

    public final void drawLoading(Canvas canvas) {
        // right and bottom are the centre point; the label ends at the centre and the dots start
        // after it.
        int right = drawingRect.right / 2;
        int bottom = drawingRect.bottom / 2;
        // Three equal bands, e.g. height 300: dark 0-100, grey 100-200, dark 200-300.
        int third = drawingRect.height() / 3;
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(new Rect(0, 0, drawingRect.right, third), paint);
        canvas.drawRect(new Rect(0, third * 2, drawingRect.right,
                drawingRect.bottom), paint);
        paint.setColor(Color.GRAY);
        canvas.drawRect(new Rect(0, third, drawingRect.right,
                drawingRect.bottom - third), paint);
        paint.setTextSize(context.getResources().
                getDimensionPixelSize(R.dimen.loading_txt_size));
        String text = "加载中";
        float len = paint.measureText(text);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float fontHeight = metrics.descent - metrics.ascent;
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0f);
        // The baseline sits half a font height above the vertical centre, and the dots share that
        // line.
        canvas.drawText(text, right - len, bottom - fontHeight / 2, paint);
        // one dot per progress step after the text
        for (int i = 0; i < progress; i++) {
            // Dots are spaced len/3 apart with radius fontHeight/12, e.g. len 90 puts four dots at
            // centre +30, +60, +90 and +120.
            canvas.drawCircle(right + len / 3 * (i + 1), bottom - fontHeight / 2,
                    fontHeight / 12, paint);
        }
    }

    @Override
    public final void start() {
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    public final void stop() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public final boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format,
                               int width, int height) {
        // The rect was captured in surfaceCreated, so a resize redraws using the old size.
        if (surfaceReady) {
            lockedCanvas = holder.lockCanvas();
            drawLoading(lockedCanvas);
            holder.unlockCanvasAndPost(lockedCanvas);
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        getDrawingRect(drawingRect);
        start();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stop();
    }
}
