/*
 * Previews text size on a seek bar: above the thumb position it draws one fixed character whose
 * size grows with progress, over a line-selector drawable used as the track.
 */
package com.melrovik.privatebox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.melrovik.privatebox.R;

import androidx.appcompat.widget.AppCompatSeekBar;

public class TipSeekBarForCharSize extends AppCompatSeekBar {
    public TipSeekBarForCharSize(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.seekBarStyle);
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.g_blue));
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextAlign(Paint.Align.CENTER);

        Drawable dra = getResources().getDrawable(R.drawable.ic_button_line_selector);
        setProgressDrawable(dra);
        getProgressDrawable().setBounds(dra.getBounds());
    }

    @Override
    public final synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float progress = getProgress() * 1.0f / getMax();
        // Size is the dimension times (progress + 6), so progress 0 already draws at six times the
        // dimension; e.g. a 3 px dimension and progress 4 give 30 px.
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.setting_thumb_text_size) * (getProgress() + 6));
        // x follows the thumb's fraction of the inner width; the baseline sits at four fifths of
        // the height.
        canvas.drawText("中", progress * (getWidth() - getPaddingLeft() - getPaddingRight()) + getPaddingLeft(), getHeight() * 4 / 5f, paint);
    }

    public final Paint paint;
}
