/*
 * A seek bar with its progress drawable removed that draws its own filled rounded bar, from the
 * left padding to the current fraction of the inner width. It writes the tip text centred at the
 * bar's end. At zero progress no bar is drawn, and the tip sits near the start instead. The tip
 * text comes from setTip.
 */
package com.melrovik.privatebox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.melrovik.privatebox.R;

import androidx.appcompat.widget.AppCompatSeekBar;

public class TipSeekBar extends AppCompatSeekBar {
    public TipSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.seekBarStyle);
        paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.setting_thumb_txt_size));
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextAlign(Paint.Align.CENTER);

        lineWidth = getResources().getDimensionPixelSize(R.dimen.setting_line_size);
        trackColor = getResources().getColor(R.color.button_background_color);
        // With no progress drawable, the rounded bar in onDraw is the only fill the track gets.
        setProgressDrawable(null);
    }

    public final Paint paint;
    public final int trackColor, lineWidth;
    /**
     * Default tip text, shown until setTip replaces it.
     */
    public String tip = "不限";

    @Override
    public final synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fraction of max; e.g. progress 30 of 120 gives 0.25, so the bar ends at the left padding
        // plus a quarter of the inner width.
        float progress = getProgress() * 1.0f / getMax();
        float len = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;

        paint.setColor(getResources().getColor(R.color.j_blue));
        if (progress > 0) {
            paint.setColor(trackColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(lineWidth);
            canvas.drawRoundRect(new RectF(1.0F * getPaddingLeft(), 1.0F * getPaddingTop(), progress * (getWidth() - getPaddingLeft() - getPaddingRight()) + getPaddingLeft(), 1.0F * getHeight() - getPaddingBottom()), 20.0F, 20.0F, paint);
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(0);
            // Align.CENTER centres the text on the bar's end, and the baseline (height + line
            // height) / 2 centres it vertically.
            canvas.drawText(tip, progress * (getWidth() - getPaddingLeft() - getPaddingRight()) + getPaddingLeft(), (getHeight() + len) / 2.0F, paint);
        } else {
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(0);
            // With no bar, x is 2.5 times the left padding, so the centred text clears the start
            // of the track.
            canvas.drawText(this.tip, 2.5F * getPaddingLeft(), (getHeight() + len) / 2.0F, paint);
        }
    }

    public void setMinTip(int time) {
    }

    public void setMaxTip(String time) {
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
