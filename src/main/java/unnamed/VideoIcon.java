/*
 * Draws a filled, right-pointing triangle on the page rectangle from TextIconDrawable, centred
 * across and at 35% of the height.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/** File icon of a video type: a play triangle over the extension. */
public class VideoIcon extends TextIconDrawable {
    public VideoIcon(Context context, String ext) {
        super(context, ext);
    }

    @Override
    protected void drawGlyph(Canvas canvas, RectF page) {
        float cx = page.centerX();
        float cy = page.top + page.height() * 0.35f;
        // On a 100-wide page s is 22, so the triangle spans from cx-17.6 to cx+22 across and 44
        // down.
        float s = page.width() * 0.22f;
        Path path = new Path();
        path.moveTo(cx - s * 0.8f, cy - s);
        path.lineTo(cx + s, cy);
        path.lineTo(cx - s * 0.8f, cy + s);
        path.close();
        // A fill copy of linePaint, so the shared paint keeps its own style.
        Paint fill = new Paint(linePaint);
        fill.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, fill);
    }
}
