/*
 * A SurfaceView loading animation driven by a ValueAnimator. The constructor parses a path string
 * from CTools.drawStr() into PathSegment commands scaled to the screen width. The animator then
 * counts from 0 to the segment count plus 10 over 3 seconds, passing each value to a
 * FrameUpdateListener. start and stop attach and detach that listener, and the surface callbacks
 * start the animator when the surface appears and stop it when it goes. buildPath builds a
 * separate closed outline that moves down the screen as frameNum grows.
 */
package com.melrovik.privatebox.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.tools.CTools;


import unnamed.FrameUpdateListener;
import unnamed.PathDataParser;
import unnamed.PathSegment;
import unnamed.ProgressListener;
import unnamed.UiHelper;

public final class LoadDrawable2 extends SurfaceView implements
        Animatable, SurfaceHolder.Callback {

    public Context context;
    public int frame = 0;
    public boolean dirty = false;
    public ValueAnimator animator;
    public final Paint paint = new Paint();
    public Rect drawingRect;
    public PathDataParser pathData;
    public static final int DEFAULT_FLAG = 0;
    public SurfaceHolder holder;
    public Canvas lockedCanvas;
    public ProgressListener listener;
    public boolean surfaceReady = false;
    public String copyright = null;
    public final Paint shadowPaint = new Paint();

    public LoadDrawable2(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
        PathSegment segment = null;
        this.context = context;
        copyright = context.getResources().getString(R.string.copyright);
        holder = getHolder();
        holder.addCallback(this);
        pathData = new PathDataParser(CTools.drawStr());
        // Path coordinates live in a space 96 units wide; a 1080 px screen gives a ratio of 11.25.
        float ratio = UiHelper.getScreenSize(context).x / 96f;
        // split the path string into commands (letters) and their numeric parameters
        int length = pathData.source.length();
        char[] chars = new char[length];
        String source = pathData.source;
        source.getChars(0, source.length(), chars, 0);
        StringBuilder builder = new StringBuilder();
        // Each letter closes the previous segment, scaling its collected numbers with scaleValues,
        // and then opens a new one. Digits, '.', ' ', ',' and '-' are collected and any other
        // character is skipped. For example, "M1,2L3 4" yields M with the scaled "1,2", then L
        // with "3 4".
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
                if (segment != null) {
                    pathData.scaleValues(ratio, builder);
                    segment.params = builder.toString();
                    pathData.segments.add(segment);
                    builder.delete(0, builder.length());
                }
                segment = new PathSegment();
                segment.command = c;
            } else if ('0' <= c && '9' >= c || '.' == c || ' ' == c || ',' == c || '-' == c) {
                builder.append(c);
            }
        }
        // The last segment has no following letter, so it is added here; if no numbers followed
        // it, such as a trailing "Z", its params stay null.
        if (segment != null && segment.params == null) {
            if (builder.length() > 0) {
                pathData.scaleValues(ratio, builder);
                segment.params = builder.toString();
            }
            pathData.segments.add(segment);
        }
        paint.setColor(context.getResources().getColor(R.color.sb_blue));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Half a path unit wide, e.g. 5.625 px at ratio 11.25.
        paint.setStrokeWidth(0.5f * ratio);
        paint.setShadowLayer(1f, 0f, 2f, Color.DKGRAY);
        paint.setAntiAlias(true);
        drawingRect = new Rect();
        if (animator == null) {
            // The range runs 10 past the segment count, e.g. 40 segments animate 0 to 50 over 3000
            // ms.
            animator = ValueAnimator.ofInt(DEFAULT_FLAG, pathData.segments.size() + 10);
            animator.setDuration(3000);
        }
        // start removes all listeners before adding a fresh one, so repeated starts never stack
        // listeners.
        animator.addUpdateListener(new FrameUpdateListener(this));
    }

    /**
     * Example with width 960 (ratio 10), height 2000 and frameNum 5: the start point is x = 480 -
     * 480 + 290 = 290 and y = 2000*5/20 - 600 + 200 = 100. Each frame step moves the outline down
     * by height/20, here 100 px. It uses the screen size, not the view's rect.
     */
    public final Path buildPath(int frameNum) {
        Point screen = UiHelper.getScreenSize(context);
        int viewHeight = screen.y;
        int viewWidth = screen.x;
        float ratio = viewWidth / 96f;
        Path scanPath = new Path();

        scanPath.moveTo(viewWidth / 2f - 48 * ratio + 29 * ratio, viewHeight
                * frameNum / 20f - 60 * ratio + 20 * ratio);
        scanPath.rCubicTo(-3 * ratio, 10 * ratio, -4 * ratio, 30 * ratio,
                -2 * ratio, 70 * ratio);
        scanPath.rCubicTo(6 * ratio, 5 * ratio, 18 * ratio, 10 * ratio,
                28 * ratio, 8 * ratio);
        scanPath.rLineTo(6 * ratio, -1 * ratio);
        scanPath.rCubicTo(4 * ratio, -5 * ratio, 10 * ratio, -5 * ratio,
                12 * ratio, -6 * ratio);
        scanPath.rCubicTo(2 * ratio, -31 * ratio, 0, -51 * ratio,
                -2 * ratio, -71 * ratio);
        scanPath.rCubicTo(-3 * ratio, -4 * ratio, -32 * ratio, -10 * ratio,
                -42 * ratio, 0);
        scanPath.close();

        return scanPath;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public final void start() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.addUpdateListener(new FrameUpdateListener(this));
            animator.start();
        }
    }

    @Override
    public final void stop() {
        // end finishes the animator before its listeners are removed; that is why start adds a new
        // one.
        if (animator != null) {
            animator.end();
            animator.removeAllUpdateListeners();
        }
    }

    @Override
    public final boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format,
                               int width, int height) {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // Captures the rect first so the frame listener has geometry once start runs.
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
