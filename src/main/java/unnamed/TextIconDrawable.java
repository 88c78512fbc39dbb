package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A file-type icon: a page outline with the extension written across it. The subclasses add a
 * glyph for their kind (audio, video, text) in the upper half.
 */
public class TextIconDrawable extends Drawable {
    public final Context context;
    public final String text;
    protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF page = new RectF();

    public TextIconDrawable(Context context, String ext) {
        this.context = context;
        this.text = ext == null ? "" : ext.toUpperCase();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0xFF607D8B);
        textPaint.setColor(0xFF37474F);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty()) {
            return;
        }
        float w = b.width();
        float h = b.height();
        linePaint.setStrokeWidth(Math.max(1f, w / 24f));
        page.set(b.left + w * 0.15f, b.top + h * 0.05f, b.right - w * 0.15f, b.bottom - h * 0.05f);
        canvas.drawRoundRect(page, w * 0.06f, w * 0.06f, linePaint);
        drawGlyph(canvas, page);
        String label = text.length() > 4 ? text.substring(0, 4) : text;
        textPaint.setTextSize(page.width() / Math.max(2.2f, label.length() * 0.75f));
        canvas.drawText(label, page.centerX(), page.bottom - page.height() * 0.15f, textPaint);
    }

    /** The kind glyph in the upper part of the page; none for a plain extension icon. */
    protected void drawGlyph(Canvas canvas, RectF page) {
    }

    @Override
    public void setAlpha(int alpha) {
        linePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        linePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    /** 48dp square, so a wrap_content image view gives the icon room. */
    @Override
    public int getIntrinsicWidth() {
        return Math.round(48 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getIntrinsicHeight() {
        return getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
