/*
 * Caches the width of a text string measured with an anti-aliased TextPaint styled from a
 * TextAppearance. A dirty flag controls reuse: measureText measures only when it is set, and then
 * clears it. Font loads, mode changes and updateFont set it again. A listener, held weakly, is
 * told to invalidate, and its drawable state is copied into the paint.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

public final class TextWidthCache {
    public TextAppearance font;
    /**
     * Starts true so the first measureText call always measures.
     */
    public boolean dirty = true;
    public float measuredWidth;
    public final TextPaint paint = new TextPaint(1);
    public final FontCallback fontCallback = new FontCallback() {
        @Override // unnamed.FontCallback
        public final void setMode(int i) {
            TextWidthCache textWidthCache = TextWidthCache.this;
            textWidthCache.dirty = true;
            Listener listener = textWidthCache.listenerRef.get();
            if (listener != null) {
                listener.onInvalidate();
            }
        }

        @Override // unnamed.FontCallback
        public final void setFont(Typeface typeface, boolean synchronous) {
            if (synchronous) {
                return;
            }
            TextWidthCache textWidthCache = TextWidthCache.this;
            textWidthCache.dirty = true;
            Listener listener = textWidthCache.listenerRef.get();
            if (listener != null) {
                listener.onInvalidate();
            }
        }
    };
    /**
     * The weak reference lets the listener be collected; every use checks get() for null.
     */
    public WeakReference<Listener> listenerRef = new WeakReference<>(null);

    public interface Listener {
        int[] getState();

        boolean onStateChange(int[] state);

        void onInvalidate();
    }

    public TextWidthCache(Listener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public final void updateFont(TextAppearance appearance, Context context) {
        // Passing the same appearance again does nothing, not even a notification.
        if (this.font != appearance) {
            this.font = appearance;
            if (appearance != null) {
                // Measure state is applied first; the listener's drawable state then goes into the
                // paint before updateDrawState, so draw styling sees the current state.
                appearance.updateMeasureState(context, this.paint, this.fontCallback);
                Listener listener = this.listenerRef.get();
                if (listener != null) {
                    this.paint.drawableState = listener.getState();
                }
                appearance.updateDrawState(context, this.paint, this.fontCallback);
                this.dirty = true;
            }
            // A null appearance clears font without setting dirty, but the listener is still
            // invalidated and given its own state again.
            Listener currentListener = this.listenerRef.get();
            if (currentListener != null) {
                currentListener.onInvalidate();
                currentListener.onStateChange(currentListener.getState());
            }
        }
    }

    public final float measureText(String str) {
        // While not dirty, the cached width is returned whatever string is passed, so a text
        // change alone does not trigger a new measurement.
        if (!this.dirty) {
            return this.measuredWidth;
        }
        if (str == null) {
            // A null string counts as width 0 and still clears the dirty flag.
            this.measuredWidth = 0.0f;
        } else {
            this.measuredWidth = this.paint.measureText(str, 0, str.length());
        }
        this.dirty = false;
        return this.measuredWidth;
    }
}
