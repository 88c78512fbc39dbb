/*
 * When the image reader proxy reports new images, they are moved, under the BoundedImageReader's
 * lock, into that reader's map keyed by timestamp, and matching is dispatched again after each
 * image.
 */
package unnamed;

public final class MetadataImageListener implements ImageReaderProxy.OnImageAvailableListener {
  public final BoundedImageReader imageReader;

  public MetadataImageListener(BoundedImageReader imageReader) {
    this.imageReader = imageReader;
  }

  @Override
  public final void onImageAvailable(ImageReaderProxy imageReaderProxy) {
    BoundedImageReader imageReader = this.imageReader;
    // The lock is held for the whole drain, so closing cannot interleave. Once the reader is
    // closed, the callback leaves any pending images in the proxy.
    synchronized (imageReader.lock) {
      if (imageReader.closed) {
        return;
      }

      // Drain images until none is left or the reader's maximum is reached.
      ImageProxy acquiredImage;
      int acquiredImageCount = 0;
      do {
        acquiredImage = null;
        try {
          acquiredImage = imageReaderProxy.acquireNextImage();

          if (acquiredImage == null) {
            // In a do-while, continue jumps straight to the loop condition. A null image, or one
            // that failed on IllegalStateException, leaves acquiredImage null, so the loop ends.
            continue;
          }
        } catch (IllegalStateException e) {
          DebugLog.warn("MetadataImageReader");
          continue;
        }
        // The count caps the loop: with getMaxImages() of 4, it stops after the 4th image even if
        // more are waiting.
        acquiredImageCount += 1;
        imageReader.matchedImages.put(acquiredImage.getImageInfo().getTimestamp(), acquiredImage);
        imageReader.dispatchMatchedImages();
      }
      while (acquiredImage != null && acquiredImageCount < imageReaderProxy.getMaxImages());
    }
  }
}
