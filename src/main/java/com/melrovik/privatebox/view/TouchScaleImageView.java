/*
 * Image view that puts a shared long-click handler and a click listener on itself, and holds an
 * optional PdfReadListener set through setPdfReadListener.
 */
package com.melrovik.privatebox.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;

import unnamed.LongClickHandler;
import unnamed.ViewClickListener2;

public class TouchScaleImageView extends MatrixImageView {
    public static final int DEFAULT_FLAG = 0;
    public PdfReadListener pdfReadListener;

    public interface PdfReadListener {
        void onPdfRead();
    }

    public TouchScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new PointF();
        new PointF();

        setOnLongClickListener(LongClickHandler.INSTANCE);
        // ViewClickListener2 gets this view and 11 here, while PathNavigatorView's root button
        // gets 10.
        setOnClickListener(new ViewClickListener2(this, 11));
    }

    public void setPdfReadListener(PdfReadListener listener) {
        pdfReadListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }
}
