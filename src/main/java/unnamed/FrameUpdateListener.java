/*
 * Each animator tick stores the animated integer as the view's frame and, only while the surface
 * is ready, redraws the whole picture on a locked canvas and posts it. The frame number is also
 * the number of logo segments drawn, so the logo grows by one segment per frame and stays complete
 * once frames pass the segment count. The listener hears every frame, whether or not it was drawn.
 * buildLogo feeds each segment's parsed numbers into an android Path.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

import com.melrovik.privatebox.view.LoadDrawable2;

import java.util.List;

/**
 * Draws one frame of the splash (LoadDrawable2): the logo path up to the current segment, the
 * scanning outline of buildPath(frame) and the copyright line, then reports the frame to the
 * splash listener.
 */
public final class FrameUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final LoadDrawable2 view;

    public FrameUpdateListener(LoadDrawable2 view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        LoadDrawable2 v = view;
        v.frame = (Integer) animation.getAnimatedValue();
        if (v.surfaceReady) {
            // lockCanvas can return null when the surface is not available; then nothing is drawn,
            // but the frame is still reported below.
            v.lockedCanvas = v.holder.lockCanvas();
            if (v.lockedCanvas != null) {
                Canvas canvas = v.lockedCanvas;
                // CLEAR wipes the previous frame's pixels; without it each frame would be painted
                // over the last one.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                List<PathSegment> segments = v.pathData.segments;
                // The count is clamped to the list size, e.g. frame 12 with 9 segments draws all 9
                // and never reads past the end.
                canvas.drawPath(buildLogo(segments, Math.min(v.frame, segments.size())), v.paint);
                canvas.drawPath(v.buildPath(v.frame), v.shadowPaint);
                if (v.copyright != null) {
                    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setColor(Color.GRAY);
                    // The text size follows the logo stroke, e.g. a stroke of 2 px gives 12 px
                    // text, with its baseline one text height above the bottom of drawingRect.
                    textPaint.setTextSize(v.paint.getStrokeWidth() * 6);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(v.copyright, v.drawingRect.centerX(), v.drawingRect.bottom - textPaint.getTextSize(), textPaint);
                }
                // Every successful lockCanvas has to be paired with this unlock, which also shows
                // the frame.
                v.holder.unlockCanvasAndPost(canvas);
            }
        }
        if (v.listener != null) {
            v.listener.reportProgress(v.copyright, v.frame);
        }
    }

    /** The first count segments as a Path (absolute M, L, C, Q and Z commands; lower case relative). */
    public static Path buildLogo(List<PathSegment> segments, int count) {
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            PathSegment segment = segments.get(i);
            float[] p = numbers(segment.params);
            // A command with too few numbers is skipped. L and l consume pairs, so "L 1 2 3 4 5"
            // draws two lines and drops the 5. Lower-case commands move relative to the current
            // point. Letters not listed here are ignored.
            switch (segment.command) {
                case 'M': if (p.length >= 2) path.moveTo(p[0], p[1]); break;
                case 'm': if (p.length >= 2) path.rMoveTo(p[0], p[1]); break;
                case 'L': for (int k = 0; k + 1 < p.length; k += 2) path.lineTo(p[k], p[k + 1]); break;
                case 'l': for (int k = 0; k + 1 < p.length; k += 2) path.rLineTo(p[k], p[k + 1]); break;
                case 'C': if (p.length >= 6) path.cubicTo(p[0], p[1], p[2], p[3], p[4], p[5]); break;
                case 'c': if (p.length >= 6) path.rCubicTo(p[0], p[1], p[2], p[3], p[4], p[5]); break;
                case 'Q': if (p.length >= 4) path.quadTo(p[0], p[1], p[2], p[3]); break;
                case 'q': if (p.length >= 4) path.rQuadTo(p[0], p[1], p[2], p[3]); break;
                case 'Z':
                case 'z': path.close(); break;
                default: break;
            }
        }
        return path;
    }

    private static float[] numbers(String params) {
        // Null or blank parameters give no numbers, so only Z or z still has an effect.
        if (params == null || params.trim().isEmpty()) {
            return new float[0];
        }
        // Runs of spaces or commas separate the numbers, e.g. "10, 20 30" gives 10, 20, 30. A
        // token that is not a number makes parseFloat throw NumberFormatException.
        String[] parts = params.trim().split("[\\s,]+");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Float.parseFloat(parts[i]);
        }
        return values;
    }
}
