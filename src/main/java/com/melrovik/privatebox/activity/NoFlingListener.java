/*
 * Consumes every fling by returning true, so RecyclerView never starts fling scrolling.
 */
package com.melrovik.privatebox.activity;

import androidx.recyclerview.widget.RecyclerView;

public final class NoFlingListener extends RecyclerView.OnFlingListener {

    @Override
    public final boolean onFling(int velocityX, int velocityY) {
        return true;
    }
}
