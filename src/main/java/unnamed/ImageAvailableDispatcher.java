/*
 * Handles the platform ImageReader callback by queueing a ListenerTask with the given executor
 * each time an image becomes available. The task is built from the stored SafeImageReader, the
 * proxy listener and the argument 5.
 */
package unnamed;

import android.media.ImageReader;

import java.util.Objects;
import java.util.concurrent.Executor;

public final class ImageAvailableDispatcher implements ImageReader.OnImageAvailableListener {
    public final SafeImageReader reader;
    public final Executor executor;
    public final ImageReaderProxy.OnImageAvailableListener listener;

    public ImageAvailableDispatcher(SafeImageReader reader, Executor executor, ImageReaderProxy.OnImageAvailableListener listener) {
        this.reader = reader;
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onImageAvailable(ImageReader imageReaderProxy) {
        SafeImageReader imageReader = this.reader;
        Executor executor = this.executor;
        ImageReaderProxy.OnImageAvailableListener listener = this.listener;
        // Fails with NullPointerException before anything is queued if no reader was supplied.
        Objects.requireNonNull(imageReader);
        executor.execute(new ListenerTask(imageReader, listener, 5));
    }
}
