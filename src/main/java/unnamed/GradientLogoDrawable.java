/*
 * Paints a decorative splash graphic into the bounds it is given. It draws a vertical blue
 * gradient, the launcher bitmap in the center, thin arcs and lines framing the icon, and a small
 * circle at the top. It then adds two eye-shaped paths from PrivateBoxIcon near the bottom, two
 * captions, and two wide translucent arcs. All of the work happens in draw. Every coordinate there
 * comes from the bounds' right and bottom edges and the icon size. One Paint is reconfigured step
 * by step, so the order of color, style and stroke changes decides how each shape looks.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.melrovik.privatebox.R;

public final class GradientLogoDrawable extends Drawable {
    public final Context context;

    public GradientLogoDrawable(Context context) {
        this.context = context;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        Rect rect = getBounds();
        // Width and height are taken from right and bottom, so every position below is computed as
        // if the bounds started at the origin.
        int sw = rect.right;
        int sh = rect.bottom;
        final int midX = sw / 2;
        final int midY = sh / 2;
        // The gradient runs from top to bottom, from a partly transparent to an opaque version of
        // the same blue.
        paint.setShader(new LinearGradient(0, 0, 0, sh
                , new int[]{0x50079BDF, 0xFF079BDF}
                , null
                , Shader.TileMode.MIRROR));
        canvas.drawRect(rect, paint);
        // The shader is cleared so that the later shapes use the solid colors set on the paint
        // rather than the gradient.
        paint.setShader(null);
        paint.setTextSize(24);
        paint.setColor(0x22ffffff);
        // The bitmap is decoded on each draw call, and its width and height drive the frame, line
        // and circle positions below.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.png_launcher);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xeeffffff);
        // The top-left corner is the center minus half the icon size. For example, a 200x100 icon
        // with its center at (540, 960) is drawn from (440, 910).
        canvas.drawBitmap(icon,
                midX - icon.getWidth() / 2f,
                midY - icon.getHeight() / 2f,
                paint);//在中心绘制图标
        //掩体边框的圆弧效果
        paint.setColor(0x33ffffff);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        final float padding = 3;
        // Angles are in degrees measured clockwise from three o'clock. This arc covers 4 to 178
        // degrees and the next covers 200 to 340, which leaves gaps at the left and right where
        // the horizontal lines meet the frame.
        canvas.drawArc(new RectF(midX - icon.getWidth() / 2f - padding
                , midY - icon.getHeight() / 2f - padding
                , midX + icon.getWidth() / 2f + padding
                , midY + icon.getHeight() / 2f + padding)
                , 4
                , 174
                , false
                , paint);
        canvas.drawArc(new RectF(midX - icon.getWidth() / 2f - padding
                , midY - icon.getHeight() / 2f - padding
                , midX + icon.getWidth() / 2f + padding
                , midY + icon.getHeight() / 2f + padding)
                , 200
                , 140
                , false
                , paint);

        //小径弧线效果
        final float mohu = 10;
        // A circle 10 px wide sits centered at the top, starting at y=1. The two horizontal lines
        // at y=5 end exactly at its left and right edges, and the vertical line runs from its
        // bottom (y=11) to 2 px above the icon.
        canvas.drawArc(new RectF(midX - 5, 0 + mohu * 0.1f, midX + 5, mohu + mohu * 0.1f), 0, 360, false, paint);

        //小径处的横竖直线
        canvas.drawLine(0, mohu / 2, midX - mohu / 2, mohu / 2, paint);
        canvas.drawLine(midX + mohu / 2, mohu / 2, sw, mohu / 2, paint);
        canvas.drawLine(midX, mohu + mohu * 0.1f, midX, midY - icon.getHeight() / 2f - 2, paint);

        //图标处向左向右的横线
        canvas.drawLine(0, midY + 2, midX - icon.getWidth() / 2f - 2, midY + 2, paint);
        canvas.drawLine(midX + icon.getWidth() / 2f + 2, midY + 2, sw, midY + 2, paint);

        // A stroke width of 0 makes Android draw single-pixel hairlines.
        paint.setStrokeWidth(0);

        float iconTxtSize = context.getResources().getDimension(R.dimen.load_click_txt_size);
        paint.setColor(0x88CCCCCC);
        paint.setTextSize(iconTxtSize);
        // The line height, from ascent to descent, sets the size of the two square-ish eye boxes
        // placed just left and right of center at the bottom edge.
        float fh = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
        final RectF leftEyeRect = new RectF(midX - fh - 4, sh - fh + 3, midX - 4, sh - 3);
        Path leftEye = PrivateBoxIcon.createPrivatePath(leftEyeRect);

        Paint eyePaint = new Paint();
        eyePaint.setAntiAlias(true);
        eyePaint.setColor(0x80FFFFFF);
        eyePaint.setStyle(Paint.Style.STROKE);
        eyePaint.setStrokeWidth(2);
        canvas.drawPath(leftEye, eyePaint);

        final RectF rightEyeRect = new RectF(midX + 8, sh - fh + 2, midX + fh + 8, sh - 3);
        Path rightEye = PrivateBoxIcon.createDefaultPath(rightEyeRect);
        canvas.drawPath(rightEye, eyePaint);

        //显示文字
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(0xffEEEEEE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        String txt = "点滴记忆";
        float txtWidth = paint.measureText(txt);
        // The first caption is placed so that it ends at a quarter of the width. The second starts
        // at three quarters of the width and three quarters of the height.
        canvas.drawText(txt, midX / (float) 2 - txtWidth, midY / (float) 2 + fh, paint);
        txt = "精致私藏";
        canvas.drawText(txt, midX * (float) 3 / 2, midY * (float) 3 / 2, paint);

        //下层
        paint.setColor(0x22FFFFFF);
        // A 360-degree sweep draws full ovals with a stroke a quarter of the height wide. The
        // first box extends to twice the height, so only its upper part shows; the second starts
        // at minus the height, so only its lower part shows.
        paint.setStrokeWidth(rect.height() / (float) 4);
        final int descOffset = rect.height() / 8;
        canvas.drawArc(new RectF(rect.left + descOffset, descOffset, midX - descOffset, sh * 2), 180, 360, false, paint);
        canvas.drawArc(new RectF(midX + descOffset, -sh, rect.right - descOffset, sh - descOffset), 180, 360, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // The gradient and most colors carry alpha, so the result is reported as translucent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
    }
}
