/*
 * Paints a pill-shaped switch over the standard toggle, with a coloured body, white side titles
 * and a white round knob. Checked shows a green body with the knob on the left; unchecked shows
 * red with the knob on the right. Every size is taken from the view's height, so the end caps stay
 * round whatever the width.
 */
package com.melrovik.privatebox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatToggleButton;

public class SimpleToggleButton extends AppCompatToggleButton {
    public String leftTitle = "";
    public String rightTitle = "";

    public SimpleToggleButton(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        Paint paint = new Paint();
        // Local coordinates, so bottom is the height and right is the width.
        Rect localRect = new Rect(0, 0, getRight() - getLeft(), getBottom() - getTop());

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(isChecked() ? 0xFF06A106 : 0xFFEE2211);
        // The body runs between the centres of the two end caps, inset by half the height on each
        // side.
        canvas.drawRect(localRect.left + localRect.bottom / 2.0F, 0.0F, localRect.right - localRect.bottom / 2.0F, localRect.bottom, paint);
        paint.setAntiAlias(true);
        // Each half circle spans 180 degrees, the right one starting at 270 and the left one at
        // 90; with a fill style and useCenter false, the closing chord is a diameter, so each arc
        // fills a half disc.
        canvas.drawArc(new RectF(localRect.right - localRect.bottom, 0.0F, localRect.right, localRect.bottom), 270.0F, 180.0F, false, paint);
        canvas.drawArc(new RectF(0.0F, 0.0F, localRect.bottom * 1.0F, localRect.bottom), 90.0F, 180.0F, false, paint);
        paint.setColor(Color.WHITE);

        // Text is 40% of the height; e.g. a 50 px tall view uses 20 px text.
        float per = localRect.bottom * 0.4F;
        paint.setTextSize(per);
        float len = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
        if (leftTitle.length() > 0) {
            // The baseline sits at half the height plus half the font's line height, less 3 px.
            canvas.drawText(leftTitle, localRect.bottom * 0.1F, localRect.bottom / 2.0F + len * 0.5F - 3.0F, paint);
        }
        if (rightTitle.length() > 0) {
            // The right title's width is estimated as text size times character count, leaving a
            // gap of 10% of the height from the right edge.
            canvas.drawText(rightTitle, localRect.right - per * rightTitle.length() - localRect.bottom * 0.1F,
                    localRect.bottom / 2.0F + len * 0.5F - 3.0F, paint);
        }

        paint.setColor(Color.WHITE);
        if (isChecked()) {
            // The knob radius is half the height minus 3 px, leaving a 3 px coloured ring around
            // it.
            canvas.drawCircle(localRect.bottom / 2.0F, localRect.bottom / 2.0F, localRect.bottom / 2.0F - 3.0F, paint);
        } else {
            canvas.drawCircle(localRect.right - localRect.bottom / 2.0F, localRect.bottom / 2.0F, localRect.bottom / 2.0F - 3.0F, paint);
        }
        paint.setShader(null);
    }

    public String getLeftTitle() {
        return leftTitle;
    }

    public String getRightTitle() {
        return rightTitle;
    }

    public void setLeftTitle(String title) {
        leftTitle = title;
    }

    public void setRightTitle(String title) {
        rightTitle = title;
    }
}
