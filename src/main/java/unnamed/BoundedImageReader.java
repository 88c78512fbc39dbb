/*
 * Wraps a platform ImageReader behind ImageReaderProxy and hands out only images whose timestamp
 * appears in two maps: pendingImages holds ImageInfo entries put there by imageCallback,
 * matchedImages holds ImageProxy entries, and dispatchMatchedImages pairs equal timestamps into
 * CapturedImage objects. Paired images go through offerImage into queuedImages, which is bounded
 * by the delegate's maxImages, and the registered listener is told of each one. Consumers take
 * images with acquireNextImage or acquireLatestImage, and acquiredCount marks how many queue
 * entries from the front have been handed out. After construction, every field changes only while
 * lock is held.
 */
package unnamed;

import android.media.ImageReader;
import android.util.LongSparseArray;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Executor;

public final class BoundedImageReader implements ImageReaderProxy,
        SurfaceProcessorHost.FrameListener {
    /**
     * Guards all mutable fields. Because synchronized is reentrant, dispatchMatchedImages can call
     * offerImage and pruneStaleImages while already holding it.
     */
    public final Object          lock              = new Object();
    public final  ImageReaderProxy   delegate;
    public         ImageAvailableCallback imageCallback;
    public       MetadataImageListener        forwardingCallback;
    public Executor                                    listenerExecutor;

    public ImageReaderProxy.OnImageAvailableListener imageListener;

    /**
     * Images returned by either acquire method; acquireLatestImage checks it so that it never
     * closes one already handed out.
     */
    public final ArrayList                 acquiredImages;
    public final ArrayList                 queuedImages;
    public boolean                               closed;

    /**
     * Keyed by timestamp. LongSparseArray keeps its keys in ascending order, and pruneStaleImages
     * relies on that when it reads keyAt(0) as the oldest entry.
     */
    public final LongSparseArray<ImageInfo> pendingImages;
    public final LongSparseArray<ImageProxy>          matchedImages;

    /**
     * Number of queuedImages entries, counted from index 0, that have been handed out;
     * acquireNextImage returns the entry at this index next.
     */
    public int acquiredCount;

    public BoundedImageReader(
            int width, int height, int format, int maxImages) {
        ImageReaderProxy delegate = new SafeImageReader(
                ImageReader.newInstance(width, height, format, maxImages));
        this.imageCallback = new ImageAvailableCallback() {

            @Override
            public void onImageAvailable(TimestampedImage image) {
                // Once closed is set, arriving images are dropped, so nothing is stored after
                // close.
                synchronized (lock) {
                    if (closed) {
                        return;
                    }
                    pendingImages.put(image.getTimestamp(), new ImageWrapper(image));
                    dispatchMatchedImages();
                }
            }
        };

        this.forwardingCallback = new MetadataImageListener(this);
        this.closed = false;
        this.pendingImages = new LongSparseArray<>();
        this.matchedImages = new LongSparseArray<>();
        this.acquiredImages = new ArrayList<>();
        this.delegate = delegate;
        this.acquiredCount = 0;
        // Must run after delegate is assigned, because getMaxImages reads it; the capacity equals
        // the bound that offerImage enforces.
        queuedImages = new ArrayList<>(getMaxImages());
    }

    @Override
    public void setOnImageAvailableListener(
            ImageReaderProxy.OnImageAvailableListener listener,
            Executor executor) {
        synchronized (lock) {
            this.imageListener = Objects.requireNonNull(listener);
            this.listenerExecutor = Objects.requireNonNull(executor);
            // Only forwardingCallback is registered with the delegate; the caller's listener is
            // kept here and invoked from offerImage.
            this.delegate.setOnImageAvailableListener(this.forwardingCallback, executor);

        }
    }

    public void offerImage(CapturedImage image) {
        ImageReaderProxy.OnImageAvailableListener listener;
        Executor executor;
        synchronized (this.lock) {
            listener = null;
            // A full queue rejects the image: it is closed at once and no listener is notified.
            if (this.queuedImages.size() < this.getMaxImages()) {
                image.attachTo(this);
                this.queuedImages.add(image);
                listener = this.imageListener;
                executor = this.listenerExecutor;
            } else {
                DebugLog.log("TAG");
                image.close();
                executor = null;
            }
        }
        // The listener runs after this method's own synchronized block, but when offerImage is
        // called from dispatchMatchedImages the lock is still held by that caller.
        if (listener != null) {
            if (executor != null) {
                executor.execute(new ListenerTask(
                        this,
                        listener,
                        8));
            } else {
                listener.onImageAvailable(this);
            }

        }
    }

    public void dispatchMatchedImages() {
        synchronized (this.lock) {
            // Walks backwards so that removeAt(i) does not shift entries still to be visited.
            for (int i = this.pendingImages.size() - 1; i >= 0; i--) {
                ImageInfo
                        metadata = this.pendingImages.valueAt(i);
                long key = metadata.getTimestamp();
                ImageProxy image = this.matchedImages.get(key);
                if (image != null) {
                    this.matchedImages.remove(key);
                    this.pendingImages.removeAt(i);
                    offerImage(new CapturedImage(image,
                            null, metadata));
                }

            }

            // Pruning runs after pairing, so equal timestamps are already gone when
            // pruneStaleImages checks that the oldest keys differ.
            pruneStaleImages();

        }
    }

    @Override
    public Surface getSurface() {
        synchronized (this.lock) {
            return this.delegate.getSurface();
        }
    }

    @Override
    public ImageProxy acquireLatestImage() {

        synchronized (this.lock) {
            // Returns null when nothing is queued, and throws when every queued image has already
            // been acquired.
            if (this.queuedImages.isEmpty()) {
                return null;
            }
            if (this.acquiredCount >= this.queuedImages.size()) {
                throw new IllegalStateException("Maximum image number reached.");
            }

            ArrayList
                    images = new ArrayList();
            // Closes every queued image except the last one, skipping any already acquired, then
            // hands out the last. For example, queue [A,B,C] with A acquired closes B, returns C
            // and sets acquiredCount to 3.
            for (int i = 0; i < this.queuedImages.size() - 1; i++) {
                if (!this.acquiredImages.contains(this.queuedImages.get(i))) {
                    images.add((ImageProxy) this.queuedImages.get(i));
                }
            }
            for (ImageProxy image : (ArrayList<ImageProxy>) images) {
                image.close();
            }

            int lastIndex = this.queuedImages.size() - 1;
            this.acquiredCount = lastIndex + 1;
            ImageProxy
                    image = (ImageProxy) this.queuedImages.get(lastIndex);
            this.acquiredImages.add(image);
            return image;
        }

    }

    @Override
    public int getHeight() {
        synchronized (this.lock) {
            return this.delegate.getHeight();
        }
    }

    @Override
    public void close() {
        synchronized (this.lock) {
            if (this.closed) {
                return;
            }
            // Iterates over a copy, so the loop is unaffected if closing an image changes
            // queuedImages.
            for (Object image: new ArrayList<>(this.queuedImages)) {
                ((ImageProxy) image).close();
            }
            this.queuedImages.clear();
            this.delegate.close();
            this.closed = true;
        }
    }

    @Override
    public int getWidth() {
        synchronized (this.lock) {
            return this.delegate.getWidth();
        }
    }

    @Override
    public void releaseImage(ImageProxy image) {
        synchronized (this.lock) {
            removeImage(image);

        }
    }

    @Override
    public int getMaxImages() {
        synchronized (this.lock) {
            return this.delegate.getMaxImages();
        }
    }


    @Override
    public ImageProxy acquireNextImage() {
        synchronized (this.lock) {
            if (this.queuedImages.isEmpty()) {
                return null;
            }
            if (this.acquiredCount >= this.queuedImages.size()) {
                throw new IllegalStateException("Maximum image number reached.");
            }
            ImageProxy image = (ImageProxy) this.queuedImages.get(this.acquiredCount++);

            this.acquiredImages.add(image);
            return image;

        }
    }

    @Override
    public void clearOnImageAvailableListener() {
        synchronized (this.lock) {
            // Only the local fields are cleared; the delegate keeps forwardingCallback registered.
            this.imageListener = null;
            this.listenerExecutor = null;
        }
    }

    public void removeImage(ImageProxy image) {
        synchronized (this.lock) {
            int index = this.queuedImages.indexOf(image);
            if (index >= 0) {
                this.queuedImages.remove(index);
                // Keeps acquiredCount pointing at the same next image. With queue [A,B,C] and a
                // count of 2, removing A leaves [B,C] with a count of 1, so C is still next.
                if (index <= this.acquiredCount) {
                    this.acquiredCount--;
                }
            }
            this.acquiredImages.remove(image);

        }
    }

    public void pruneStaleImages() {
        synchronized (this.lock) {
            // There is nothing to compare unless both maps have entries.
            if (this.matchedImages.size() == 0 || this.pendingImages.size() == 0) {
                return;
            }

            Long
                    matchedTimestamp = this.matchedImages.keyAt(0);
            Long pendingTimestamp = this.pendingImages.keyAt(0);
            // The oldest keys must differ; dispatchMatchedImages removes equal timestamps before
            // it calls this method.
            ArgumentChecks.checkArgument(!pendingTimestamp.equals(matchedTimestamp));
            // Whichever side has the older first key loses its entries older than the other side's
            // first key. For example, with matched {100,200} and pending {150}, matched 100 is
            // closed and removed while 200 stays.
            if (pendingTimestamp > matchedTimestamp) {

                for (int i = this.matchedImages.size() - 1; i >= 0; i--) {

                    if (this.matchedImages.keyAt(i) < pendingTimestamp) {
                        this.matchedImages.valueAt(i).close();
                        this.matchedImages.removeAt(i);
                    }
                }
            } else {

                // Pending entries older than the oldest matched timestamp are removed without
                // being closed.
                for (int i = this.pendingImages.size() -1; i >= 0; i--) {
                    if (this.pendingImages.keyAt(i) < matchedTimestamp) {
                        this.pendingImages.removeAt(i);
                    }
                }
            }

        }
    }

}
