/*
 * A BottomNavigationView with no added behaviour, keeping the constructor that layout inflation
 * calls.
 */
package com.melrovik.privatebox.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavView extends BottomNavigationView {

    public BottomNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
