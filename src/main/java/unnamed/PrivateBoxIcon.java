/*
 * Drawable that strokes a line-art icon. setBounds insets the given rectangle on every side by a
 * dimension resource, and draw builds one of two paths inside that inset rectangle depending on
 * the stored text. Each path places its strokes at fixed fractions of the rectangle's width and
 * height, so the icon scales with the bounds. Alpha and color filters are ignored.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.melrovik.privatebox.R;

public class PrivateBoxIcon extends Drawable {

    public final Context context;
    public final String text;
    /**
     * Null until setBounds runs, so draw needs setBounds to have been called first.
     */
    public RectF bounds;

    public PrivateBoxIcon(Context context, String str) {
        this.context = context;
        this.text = str;
    }

    /**
     * All points are fractions of the rectangle. With a 60x60 rect at (0, 0), the two top curves
     * start at (30, 1) and end at (0, 20) and (60, 20) through controls (15, 10) and (45, 10). The
     * bar runs at y = 15 from x = 15 to 45, and the first circle is centred at (30, 30) with
     * radius 10.
     */
    public static Path createDefaultPath(RectF rectF) {
        Path path = new Path();
        float left = rectF.left;
        path.moveTo((rectF.width() / 2.0f) + left, rectF.top + 1.0f);
        float left1 = rectF.left;
        float width = (rectF.width() / 4.0f) + left1;
        float top = rectF.top;
        path.quadTo(width, (rectF.height() / 6.0f) + top, rectF.left, rectF.top + (rectF.height() / 3.0f));
        float left2 = rectF.left;
        path.moveTo((rectF.width() / 2.0f) + left2, rectF.top + 1.0f);
        float left3 = rectF.left;
        float width2 = ((rectF.width() * 3.0f) / 4.0f) + left3;
        float top1 = rectF.top;
        path.quadTo(width2, (rectF.height() / 6.0f) + top1, rectF.right, rectF.top + (rectF.height() / 3.0f));
        float left4 = rectF.left;
        path.moveTo((rectF.width() / 4.0f) + left4, rectF.top + (rectF.height() / 4.0f));
        float left5 = rectF.left;
        path.lineTo(((rectF.width() * 3.0f) / 4.0f) + left5, rectF.top + (rectF.height() / 4.0f));
        float left6 = rectF.left;
        float width3 = (rectF.width() / 2.0f) + left6;
        float top2 = rectF.top;
        path.addCircle(width3, (rectF.height() / 2.0f) + top2, rectF.height() / 6.0f, Path.Direction.CCW);
        float left7 = rectF.left;
        float top3 = rectF.top;
        // In the 60x60 example, a curve runs from (0, 30) to (60, 30) through control (30, 41),
        // legs drop to (7.5, 60) and (52.5, 60), a second circle sits at (30, 50), and a base line
        // runs at y = 59.
        path.moveTo(left7, ((rectF.height() / 2.0f) + top3));
        float left8 = rectF.left;
        float width4 = (rectF.width() / 2.0f) + left8;
        float top4 = rectF.top;
        path.quadTo(width4, (((rectF.height() * 2.0f) / 3.0f) + top4) + 1.0f, rectF.right, (rectF.height() / 2.0f) + top4);
        float left9 = rectF.left;
        float top5 = rectF.top;
        path.moveTo(left9, ((rectF.height() / 2.0f) + top5));
        float left10 = rectF.left;
        path.lineTo((rectF.width() / 8.0f) + left10, rectF.bottom);
        float right = rectF.right;
        float top6 = rectF.top;
        path.moveTo(right, ((rectF.height() / 2.0f) + top6));
        path.lineTo(rectF.right - (rectF.width() / 8.0f), rectF.bottom);
        float left11 = rectF.left;
        path.addCircle((rectF.width() / 2.0f) + left11, rectF.bottom - (rectF.height() / 6.0f), rectF.height() / 6.0f, Path.Direction.CCW);
        float left12 = rectF.left;
        float bottom = rectF.bottom;
        path.moveTo(left12, bottom - 1.0f);
        path.lineTo(rectF.right, bottom - 1.0f);
        return path;
    }

    /**
     * With a 60x60 rect at (0, 0), this path draws a top line at y = 1 from x 0 to 30 and a line
     * at y = 20 from x 1 to 31. It adds verticals at x = 1 and x = 30 from y 20 down, plus one at
     * x = 15 over the full height. The last run goes (52.5, 10) to (30, 50) to (59, 50), and close
     * joins it back into a triangle.
     */
    public static Path createPrivatePath(RectF rectF) {
        Path path = new Path();
        path.moveTo(rectF.left, rectF.top + 1.0f);
        float left = rectF.left;
        path.lineTo((rectF.width() / 2.0f) + left, rectF.top + 1.0f);
        float left1 = rectF.left;
        float top = rectF.top;
        path.moveTo(left1 + 1.0f, (rectF.height() / 3.0f) + top);
        float left2 = rectF.left;
        path.lineTo((rectF.width() / 2.0f) + left2 + 1.0f, rectF.top + (rectF.height() / 3.0f));
        float left3 = rectF.left;
        float top1 = rectF.top;
        path.moveTo(left3 + 1.0f, (rectF.height() / 3.0f) + top1);
        path.lineTo(rectF.left + 1.0f, rectF.bottom);
        float left4 = rectF.left;
        float top2 = rectF.top;
        path.moveTo((rectF.width() / 4.0f) + left4, top2);
        float left5 = rectF.left;
        path.lineTo((rectF.width() / 4.0f) + left5, rectF.bottom);
        float left6 = rectF.left;
        float width = (rectF.width() / 2.0f) + left6;
        float top3 = rectF.top;
        path.moveTo(width, (rectF.height() / 3.0f) + top3);
        float left7 = rectF.left;
        path.lineTo((rectF.width() / 2.0f) + left7, rectF.bottom);
        float left8 = rectF.left;
        float width2 = ((rectF.width() * 7.0f) / 8.0f) + left8;
        float top4 = rectF.top;
        path.moveTo(width2, (rectF.height() / 6.0f) + top4);
        float left9 = rectF.left;
        float width3 = (rectF.width() / 2.0f) + left9;
        float bottom = rectF.bottom;
        path.lineTo(width3, bottom - (rectF.height() / 6.0f));
        float left10 = rectF.left;
        path.lineTo((rectF.width() + left10) - 1.0f, rectF.bottom - (rectF.height() / 6.0f));
        path.close();
        return path;
    }

    @Override
    public void draw(Canvas canvas) {
        Path path;
        // Only text equal to this one-character constant selects the second path; any other text,
        // null included, gets the first.
        if ("\u79c1".equals(this.text)) {
            path = createPrivatePath(this.bounds);
        } else {
            path = createDefaultPath(this.bounds);
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(-301483041);
        // The stroke width is fixed and does not scale with the bounds.
        paint.setStrokeWidth(2.5f);
        canvas.drawPath(path, paint);
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * Ignored, like setColorFilter; the color is set inside draw.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        int dimensionPixelSize = this.context.getResources().getDimensionPixelSize(R.dimen.text_privatebox_size);
        // Example: bounds (0, 0, 100, 100) with a 10-pixel dimension give an inset rectangle of
        // (10, 10, 90, 90).
        this.bounds = new RectF(left + dimensionPixelSize, top + dimensionPixelSize, right - dimensionPixelSize, bottom - dimensionPixelSize);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
