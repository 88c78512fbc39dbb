/*
 * Fills its bounds with a single Paint whose color is set once in the constructor; setAlpha and
 * setColorFilter change that same Paint, so their effect shows on the next draw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Plain light backdrop painted behind the section and chapter popup lists. It keeps no state.
 */
public final class DrawableBackground extends Drawable {
    private final Paint paint = new Paint();

    public DrawableBackground() {
        paint.setColor(0xFFF5F0E1);
    }

    @Override
    public void draw(Canvas canvas) {
        // The rectangle is the bounds the host view assigned, so the fill covers exactly that
        // area.
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
