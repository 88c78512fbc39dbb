/*
 * Draws an audio indicator on a SurfaceView: four orange rounded bars of random height over a
 * background colour, with a title picked from a semicolon-separated list. surfaceCreated records
 * the drawing rectangle and marks the surface ready. setTitle and surfaceChanged redraw once only
 * while it is ready, and stop always tries one last draw. Nothing here redraws on a timer, so new
 * bar heights or the next title appear only on one of those calls.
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

import java.util.ArrayList;

import android.view.SurfaceView;

public final class AudioIconView extends SurfaceView implements SurfaceHolder.Callback {

    public AudioAnimation animation = null;
    public boolean surfaceReady = false;
    public String currentTitle = "";
    public final Rect drawingRect = new Rect();
    public int titleIndex = 0;
    public final ArrayList<String> titles = new ArrayList<>();
    /**
     * Starts at construction time, so the first title is shown only once a draw happens more than
     * 4 seconds later.
     */
    public long lastTitleTime = System.currentTimeMillis();
    public boolean running = false;
    public final Paint paint = new Paint();
    public Canvas lockedCanvas;
    /**
     * Defaults to black until setGroundColor changes it; the next draw uses it.
     */
    public int groundColor = Color.BLACK;
    public final SurfaceHolder holder;

    public AudioIconView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
        holder = getHolder();
        holder.addCallback(this);
        // Puts the surface above the window, so its pixels cover any views behind it.
        setZOrderOnTop(true);
    }

    /**
     * Example with a 200x100 rect: h=50, x=50, w=10, giving bars at x 50-60, 80-90, 110-120 and
     * 140-150 with corner radius 5. Each bar's top is 50 minus up to 100, so a tall bar can reach
     * above the top edge.
     */
    public final void drawBars(Canvas canvas) {
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(0f);
        canvas.drawRect(drawingRect, paint);

        paint.setColor(groundColor);
        paint.setStrokeWidth(0f);
        canvas.drawRect(drawingRect, paint);
        float h = drawingRect.bottom / 2f;
        float center = drawingRect.right / 2f;
        float x = drawingRect.right / 4f;
        float w = drawingRect.right / 20f;
        paint.setStrokeWidth(1f);
        paint.setColor(Color.argb(255, 243, 156, 17));
        RectF rf1 = new RectF(x, h - drawingRect.bottom * (float) Math.random(), x + w, h);
        RectF rf2 = new RectF(x + w * 3, h - drawingRect.bottom * (float) Math.random(), x + w * 4, h);
        RectF rf3 = new RectF(x + w * 6, h - drawingRect.bottom * (float) Math.random(), x + w * 7, h);
        RectF rf4 = new RectF(x + w * 9, h - drawingRect.bottom * (float) Math.random(), x + w * 10, h);
        float r = rf1.width() / 2f;
        canvas.drawRoundRect(rf1, r, r, paint);
        canvas.drawRoundRect(rf2, r, r, paint);
        canvas.drawRoundRect(rf3, r, r, paint);
        canvas.drawRoundRect(rf4, r, r, paint);

        // Text size follows the smaller side, e.g. a 200x100 rect gives 100/3.2 = 31.25 px.
        if (drawingRect.right > drawingRect.bottom) {
            paint.setTextSize(drawingRect.bottom / 3.2f);
        } else {
            paint.setTextSize(drawingRect.right / 3.2f);
        }
        paint.setTypeface(Typeface.SERIF);
        final long now = System.currentTimeMillis();
        // rotate through the titles every 4 seconds
        if (!titles.isEmpty() && now - lastTitleTime > 4000) {
            // Wraps before reading, so a list shortened by setTitle cannot push the index out of
            // range.
            if (titleIndex >= titles.size()) {
                titleIndex = 0;
            }
            currentTitle = titles.get(titleIndex);
            lastTitleTime = now;
            titleIndex++;
        }
        // The title is centred horizontally with its baseline at three quarters of the height.
        if (!TextUtils.isEmpty(currentTitle)) {
            float textWidth = paint.measureText(currentTitle);
            canvas.drawText(currentTitle, center - textWidth / 2f,
                    drawingRect.bottom * 3f / 4f, paint);
        }
    }

    public void setGroundColor(int color) {
        groundColor = color;
    }

    /**
     * Null or empty input keeps the old list; empty pieces are dropped, so "a;;b" yields [a, b].
     * titleIndex is not reset and wraps on the next rotation.
     */
    public void setTitle(String titles) {
        if (TextUtils.isEmpty(titles)) {
            return;
        }
        TextUtils.SimpleStringSplitter splitter = new TextUtils.
                SimpleStringSplitter(';');
        splitter.setString(titles);
        this.titles.clear();
        while (splitter.hasNext()) {
            String title = splitter.next();
            if (!TextUtils.isEmpty(title)) {
                this.titles.add(title);
            }
        }
        if (surfaceReady) {
            lockedCanvas = holder.lockCanvas();
            if (lockedCanvas != null) {
                drawBars(lockedCanvas);
                holder.unlockCanvasAndPost(lockedCanvas);
            }
        }
    }

    /**
     * Clears both flags and cancels any animation, then draws one final frame. lockCanvas can
     * return null when there is no surface, hence the check.
     */
    public final void stop() {
        surfaceReady = false;
        running = false;
        if (animation != null) {
            animation.cancel();
        }
        lockedCanvas = holder.lockCanvas();
        if (lockedCanvas != null) {
            drawBars(lockedCanvas);
            holder.unlockCanvasAndPost(lockedCanvas);
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format,
                               int width, int height) {
        if (surfaceReady) {
            lockedCanvas = holder.lockCanvas();
            if (lockedCanvas != null) {
                drawBars(lockedCanvas);
                holder.unlockCanvasAndPost(lockedCanvas);
            }
        }
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // The drawing rect is captured only here, so a later size change keeps the old geometry.
        surfaceReady = true;
        getDrawingRect(drawingRect);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
