/*
 * Draws a music note in the page area given by TextIconDrawable. A filled head sits left of centre
 * at half the page height, the stem rises to 15% below the top, and a short flag slants down to
 * the right.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** File icon of an audio type: a note over the extension. */
public class AudioIcon extends TextIconDrawable {
    public AudioIcon(Context context, String ext) {
        super(context, ext);
    }

    @Override
    protected void drawGlyph(Canvas canvas, RectF page) {
        float cx = page.centerX();
        float top = page.top + page.height() * 0.15f;
        float r = page.width() * 0.12f;
        float stemBottom = top + page.height() * 0.35f;
        // A fill copy of linePaint, so the shared stroke paint used for the stem and flag is left
        // unchanged.
        Paint fill = new Paint(linePaint);
        fill.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx - r, stemBottom, r, fill);
        canvas.drawLine(cx, stemBottom, cx, top, linePaint);
        canvas.drawLine(cx, top, cx + page.width() * 0.2f, top + page.height() * 0.08f, linePaint);
    }
}
