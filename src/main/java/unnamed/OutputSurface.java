/*
 * Wraps a Surface in an implementation chosen by the SDK level at construction time, or in a given
 * implementation. Equality and hashing go only through that implementation, so two wrappers match
 * when their implementations do.
 */
package unnamed;

import android.os.Build;
import android.view.Surface;

public final class OutputSurface {
    public final SurfaceImpl impl;

    public interface SurfaceImpl {
        Surface getSurface();

        void release();

        Object getSurfaceHandle();
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof OutputSurface)) {
            return false;
        }
        return this.impl.equals(((OutputSurface) obj).impl);
    }

    @Override
    public final int hashCode() {
        return this.impl.hashCode();
    }

    /**
     * Construct a new instance from a {@link Surface}.
     *
     * @param surface The encapsulated Surface.
     */
    public OutputSurface(Surface surface) {
        // Checks run from the newest level down, so an SDK 27 device takes the API 26
        // implementation and anything below 24 takes the base one.
        if (Build.VERSION.SDK_INT >= 28) {
            this.impl = new Api28SurfaceImpl(surface);
        } else if (Build.VERSION.SDK_INT >= 26) {
            this.impl = new Api26SurfaceImpl(surface);
        } else if (Build.VERSION.SDK_INT >= 24) {
            this.impl = new Api24SurfaceImpl(surface);
        } else {
            this.impl = new BaseSurfaceImpl(surface);
        }
    }

    /**
     * Uses the supplied implementation as is, without looking at the SDK level.
     */
    public OutputSurface(SurfaceImpl impl) {
        this.impl = impl;
    }
}
