/*
 * Draws the text-file glyph: four strokes across the page's upper part, inset a fifth of the width
 * on each side, with the last one ending at the middle.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

/** File icon of a text file: text lines over the extension. */
public class TextFileIcon extends TextIconDrawable {
    public TextFileIcon(Context context, String ext) {
        super(context, ext);
    }

    @Override
    protected void drawGlyph(Canvas canvas, RectF page) {
        float left = page.left + page.width() * 0.2f;
        float right = page.right - page.width() * 0.2f;
        for (int i = 0; i < 4; i++) {
            // For i = 0..3 the rows fall at 15%, 25%, 35% and 45% of the page height, so they stay
            // above the extension label.
            float y = page.top + page.height() * (0.15f + i * 0.1f);
            canvas.drawLine(left, y, i == 3 ? (left + right) / 2f : right, y, linePaint);
        }
    }
}
