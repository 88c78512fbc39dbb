/*
 * SurfaceView subclass that only passes the XML inflation arguments to its superclass and adds no
 * behavior.
 */
package com.melrovik.privatebox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class MelrovikPlayerView extends SurfaceView {
	
	public MelrovikPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
