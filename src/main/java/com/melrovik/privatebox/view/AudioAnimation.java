/*
 * An Animation with no overrides, which AudioView runs as a repeating frame tick.
 */
package com.melrovik.privatebox.view;

import android.view.animation.Animation;

public final class AudioAnimation extends Animation {
}
