/*
 * Passes a loaded typeface on to a font callback's listener when run.
 */
package unnamed;

import android.graphics.Typeface;

public final class TypefaceCallbackRunnable implements Runnable {
    public final MiscUtils holder;
    public final Typeface typeface;

    public TypefaceCallbackRunnable(MiscUtils textPaintCallback, Typeface typeface) {
        this.holder = textPaintCallback;
        this.typeface = typeface;
    }

    @Override
    public final void run() {
        MiscUtils textPaintCallback = this.holder;
        Typeface typeface1 = this.typeface;
        // The holder must be a FontLoader.FontCallback or the cast throws, and a null target skips
        // the notification.
        TextStyle.FontListener listener = ((FontLoader.FontCallback) textPaintCallback).target;
        if (listener != null) {
            listener.onFontLoaded(typeface1);
        }
    }
}
