/*
 * Deferred surface that collects camera frames in a BoundedImageReader and passes frames tagged 0
 * under its tag to a CaptureProcessor; it closes all other frames. The constructor gives the
 * processor the frame size at once, and later its output surface when the downstream surface's
 * future completes. lock guards that hand-off and provideSurface. Reader callbacks go to
 * frameListener on an executor over the given handler. processImage ignores frames once closed is
 * set.
 */
package unnamed;

import android.os.Handler;
import android.util.Size;
import android.view.Surface;

public final class ProcessingSurface extends DeferredSurface {
    public final Handler handler;
    public final CaptureStage imageReleaser;
    public String tag;
    public final CaptureProcessor processor;
    public final DeferredSurface sourceSurface;
    public final Surface surface;
    public final BoundedImageReader surfaceTexture;
    public final ImageAvailableCallback surfaceOutput;
    public final Object lock = new Object();
    public final FrameAvailableListener frameListener = new FrameAvailableListener(this, 1);
    public boolean closed = false;

    public ProcessingSurface(int width, int height, int format, Handler handler, CaptureStage imageReleaser, CaptureProcessor processor, DeferredSurface output, String physicalCameraId) {
        Size size = new Size(width, height);
        this.handler = handler;
        HandlerExecutor executor = new HandlerExecutor(handler);
        // Reader of the requested size and format; its surface is the one provideSurface hands
        // out.
        this.surfaceTexture = new BoundedImageReader(width, height, format, 2);
        this.surfaceTexture.setOnImageAvailableListener(this.frameListener, executor);
        this.surface = this.surfaceTexture.getSurface();
        this.surfaceOutput = this.surfaceTexture.imageCallback;
        this.processor = processor;
        processor.setSize(size);
        this.imageReleaser = imageReleaser;
        this.sourceSurface = output;
        this.tag = physicalCameraId;
        // When the downstream surface becomes available it is set as the processor's output under
        // lock; a failure is only logged.
        FutureUtils.addCallback(this.sourceSurface.getSurfaceFuture(), new FutureCallback() {
            @Override
            public final void onFailure(Throwable th) {
                DebugLog.error("ProcessingSurfaceTextur");
            }

            @Override
            public final void onSuccess(Object result) {
                Surface surface = (Surface) result;
                synchronized (ProcessingSurface.this.lock) {
                    ProcessingSurface.this.processor.setOutputSurface(surface, 1);
                }
            }
        }, CommonUtils.getBackgroundExecutor());
        getTerminationFuture().addListener(new FadeRunnable(this, 2), CommonUtils.getBackgroundExecutor());
    }

    /**
     * Acquires one image, checks its tag, and either processes or closes it. Each path that
     * obtains an image closes it before returning.
     */
    public final void processImage(ImageReaderProxy imageReader) {
        if (this.closed) {
            return;
        }
        ImageProxy image = null;
        try {
            // acquireImage can throw IllegalStateException; that is logged and treated like no
            // image being available.
            image = imageReader.acquireImage();
        } catch (IllegalStateException e) {
            DebugLog.error("ProcessingSurfaceTextur");
        }
        if (image == null) {
            return;
        }
        ImageInfo imageInfo = image.getImageInfo();
        if (imageInfo != null) {
            Integer num = (Integer) imageInfo.getTagBundle().getTag(this.tag);
            if (num != null) {
                // Called for every frame that carries this tag, before the tag value is checked.
                this.imageReleaser.release();
                // Only a tag value of 0 is processed; any other value is logged and the image
                // closed. Frames without this tag, or without image info, are closed too.
                if (num.intValue() == 0) {
                    TaggedImageProxy taggedImage = new TaggedImageProxy(image, this.tag);
                    this.processor.process(taggedImage);
                    ((ImageProxy) taggedImage.image).close();
                    return;
                } else {
                    DebugLog.warn("ProcessingSurfaceTextur");
                    image.close();
                    return;
                }
            }
            image.close();
            return;
        }
        image.close();
    }

    @Override
    public final SessionResult<Surface> provideSurface() {
        SessionResult<Surface> surface;
        synchronized (this.lock) {
            surface = FutureUtils.immediateFuture(this.surface);
        }
        return surface;
    }
}
