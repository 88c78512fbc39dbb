/*
 * A text view that only carries a boolean read flag set through setReadState, and otherwise
 * behaves like a plain AppCompatTextView.
 */
package com.melrovik.privatebox.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public final class ReadStateView extends AppCompatTextView {
    public boolean readState = false;

    public ReadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReadState(boolean readState) {
        this.readState = readState;
    }
}
