/*
 * Animated audio indicator on a SurfaceView. startLoop runs an endlessly repeating AudioAnimation
 * whose interpolator redraws four orange bars of random height and a rotating title at most every
 * 300 ms. The animation transforms nothing: getInterpolation returns 0 and serves only as a tick.
 * setStrName loads the semicolon-separated titles and redraws once. The surface callbacks toggle
 * the ready flag that gates every draw, and surfaceCreated captures the rect used for layout.
 */
package com.melrovik.privatebox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

import java.util.ArrayList;

import android.view.SurfaceView;

public final class AudioView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Created lazily by startLoop and reused on later calls.
     */
    public AudioAnimation animation = null;
    public Canvas lockedCanvas;
    public SurfaceHolder holder;
    public boolean surfaceReady = false;
    public Rect drawingRect = new Rect();
    public Paint paint = new Paint();
    public int titleIndex = 0;
    public ArrayList<String> titles = new ArrayList<>();
    /**
     * Null until the first rotation; TextUtils.isEmpty treats null as empty, so nothing is drawn
     * before then.
     */
    public String currentTitle;
    public long lastTitleTime = System.currentTimeMillis();

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        holder.addCallback(this);
    }

    /**
     * Paints the whole rect black first, so each frame fully replaces the previous one.
     */
    public final void drawBars(Canvas canvas) {
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(0f);
        canvas.drawRect(drawingRect, paint);

        float h = drawingRect.bottom / 2f;
        float center = drawingRect.right / 2f;

        float x = drawingRect.right / 4f;
        float w = drawingRect.right / 20f;

        if (drawingRect.right > drawingRect.bottom) {
            paint.setTextSize(drawingRect.bottom / 10f);
        } else {
            paint.setTextSize(drawingRect.right / 10f);
        }
        paint.setStrokeWidth(1f);
        paint.setColor(Color.argb(255, 243, 156, 17));
        // Bar tops rise up to 260 px above the middle whatever the view size. With width 400:
        // x=100 and w=20, so the bars span 100-120, 160-180, 220-240 and 280-300.
        RectF rf1 = new RectF(x, h - (float) Math.random() * 260, x + w, h);
        RectF rf2 = new RectF(x + w * 3, h - (float) Math.random() * 260, x + w * 4, h);
        RectF rf3 = new RectF(x + w * 6, h - (float) Math.random() * 260, x + w * 7, h);
        RectF rf4 = new RectF(x + w * 9, h - (float) Math.random() * 260, x + w * 10, h);
        float r = rf1.width() / 2f;
        canvas.drawRoundRect(rf1, r, r, paint);
        canvas.drawRoundRect(rf2, r, r, paint);
        canvas.drawRoundRect(rf3, r, r, paint);
        canvas.drawRoundRect(rf4, r, r, paint);

        // This size, width/24 in integer division (e.g. 500 gives 20), is the one in effect when
        // the title is drawn.
        paint.setTextSize(drawingRect.right / 24);
        paint.setTypeface(Typeface.SERIF);
        // Same orange as the bars at alpha 190, so the title is slightly translucent.
        paint.setColor(Color.argb(190, 243, 156, 17));
        final long now = System.currentTimeMillis();
        // rotate through the titles every 4 seconds
        if (!titles.isEmpty() && now - lastTitleTime > 4000) {
            if (titleIndex >= titles.size()) {
                titleIndex = 0;
            }
            currentTitle = titles.get(titleIndex);
            lastTitleTime = now;
            titleIndex++;
        }
        if (!TextUtils.isEmpty(currentTitle)) {
            float textWidth = paint.measureText(currentTitle);
            canvas.drawText(currentTitle, center - textWidth / 2f,
                    drawingRect.bottom * 3 / 4, paint);
        }
    }

    /**
     * Building the interpolator only once keeps a single lastFrameTime across restarts. A duration
     * of 0 or less falls back to 30000 ms. Because repeats are infinite, duration only sets the
     * cycle length; the 300 ms gate sets the redraw rate.
     */
    public final void startLoop(long duration) {
        if (animation == null) {
            animation = new AudioAnimation();
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            // the interpolator is only used as a frame tick to redraw the bars
            animation.setInterpolator(new Interpolator() {
                // Starting at 0 makes the first call draw immediately.
                public long lastFrameTime = 0L;

                @Override
                public final float getInterpolation(float input) {
                    long now = System.currentTimeMillis();
                    if (now - lastFrameTime > 300) {
                        if (surfaceReady) {
                            lockedCanvas = holder.lockCanvas();
                            drawBars(lockedCanvas);
                            holder.unlockCanvasAndPost(lockedCanvas);
                        }
                        lastFrameTime = now;
                    }
                    return 0f;
                }
            });
        }
        // Reset so a restarted animation begins from its start rather than its previous state.
        animation.reset();
        if (duration > 0L) {
            animation.setDuration(duration);
        } else {
            animation.setDuration(30000L);
        }
        startAnimation(animation);
    }

    /**
     * Same splitting rules as AudioIconView.setTitle: null or empty input is ignored, empty pieces
     * are dropped, and the index wraps later.
     */
    public void setStrName(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        TextUtils.SimpleStringSplitter splitter = new TextUtils.
                SimpleStringSplitter(';');
        splitter.setString(str);
        titles.clear();
        while (splitter.hasNext()) {
            String title = splitter.next();
            if (!TextUtils.isEmpty(title)) {
                titles.add(title);
            }
        }
        if (surfaceReady) {
            lockedCanvas = holder.lockCanvas();
            drawBars(lockedCanvas);
            holder.unlockCanvasAndPost(lockedCanvas);
        }
    }

    /**
     * Size changes are not handled; drawingRect keeps the value captured in surfaceCreated.
     */
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format,
                               int width, int height) {

    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        getDrawingRect(drawingRect);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
