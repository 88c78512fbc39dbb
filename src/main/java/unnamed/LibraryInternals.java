package unnamed;

/**
 * Library-internal code that the obfuscator had merged into app helper classes, moved here
 * unchanged. From ActionDispatcher (the same (target, kind) multiplexer): the CameraX ProcessCameraProvider start-up
 * transform and completer lambdas (TextureView frame wait, DeferrableSurface termination,
 * CameraRepository deinit, capture-request options, AE precapture), the ExoPlayer playback-info
 * poster and subtitle output-buffer release, and a capture-controller finish. From MiscUtils: wrap (obfuscated types id/nf, not identified).
 * From CommonUtils: collectNodes (ExoPlayer's package-private TTML style resolution). The real CameraX and
 * ExoPlayer libraries in the build run these inside themselves, on private fields, so the app needs
 * none of them; this class does not compile against the public libraries and stays out of the build.
 */
public final class LibraryInternals {
  public final int kind;
  public final Object target;

  public LibraryInternals(final Object target, final int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final Object apply(final Object value) {
    switch (this.kind) {
      default: {
        final Context context = (Context)this.target;
        final CameraRuntime runtime = (CameraRuntime)value;
        // This edits one shared provider object in place, so every caller gets the same object
        // with the latest runtime and context.
        final androidx.camera.lifecycle.b provider = androidx.camera.lifecycle.b.d_3;
        provider.b = runtime;
        provider.c_3 = ContextUtils.resolve(context);
        return provider;
      }
      case 3: {
        // Kind 3 ignores the incoming value and returns the stored runtime.
        return ((CameraRuntime)this.target);
      }
    }
  }

  /**
   * The event is not handled here; it is posted as task 17 to the controller's handler.
   */
  public final void postOnUi(final PlaybackEvents.Event event) {
    ((AndroidMessageHandler)((PlaybackController)this.target).messageHandler).handler.post(new TaskRunnable((PlaybackController)this.target, event, 17));
  }

  @Override
  public final Object runAction(final FutureAdapter.Completer completer) {
    switch (this.kind) {
      default: {
        ((androidx.camera.view.e)this.target).j.set(completer);
        return "textureViewImpl_waitForNextFrame";
      }
      case 6: {
        FutureUtils.propagate(false, ((SessionResult)this.target), completer, CommonUtils.directExecutor());
        return "nonCancellationPropagating[" + ((SessionResult)this.target) + "]";
      }
      case 5: {
        // The completer is stored under the handle's lock so other code holding that lock sees it.
        synchronized (((SurfaceHandle)this.target).lock) {
          ((SurfaceHandle)this.target).terminationCompleter = completer;
        }
        return "DeferrableSurface-termination(" + ((SurfaceHandle)this.target) + ")";
      }
      case 4: {
        synchronized (((CameraRegistry)this.target).lock) {
          ((CameraRegistry)this.target).deinitCompleter = completer;
          return "CameraRepository-deinit";
        }
      }
      case 2: {
        ((ImageCaptureHandler)this.target).executor.execute(new TaskRunnable((ImageCaptureHandler)this.target, completer, 9));
        return "clearCaptureRequestOptions";
      }
      case 0: {
        ((CameraSession)this.target).executor.execute(new TaskRunnable((CameraSession)this.target, completer, 2));
        return "triggerAePrecapture";
      }
    }
  }

  public final void release(final DecoderBuffer buffer) {
    // Returns an output buffer to its decoder's free pool after clearing its contents.
    switch (this.kind) {
      default: {
        final CaptionDecoder.OutputBuffer outputBuffer = (CaptionDecoder.OutputBuffer)buffer;
        outputBuffer.flags = 0;
        outputBuffer.payload = null;
        ((CaptionDecoder)this.target).freeOutputBuffers.add(outputBuffer);
        return;
      }
      case 12: {
        final DecoderBase decoder = (TextDecoder)this.target;
        final TextOutputBuffer textBuffer = (TextOutputBuffer)buffer;
        synchronized (decoder.lock) {
          textBuffer.reset();
          // The free array only stays in bounds if each buffer is released once per use.
          decoder.freeOutputBuffers[decoder.freeOutputBufferCount] = textBuffer;
          ++decoder.freeOutputBufferCount;
          // Runs under the same lock as the push, so the decode loop can take the buffer that was
          // just freed.
          decoder.wakeDecodeLoop();
        }
        return;
      }
    }
  }
  
  public final void tryFinish() {
    // The state check and finish() happen under the controller's lock, so the state cannot change
    // in between for code that uses the same lock.
    synchronized (((CaptureController)this.target).lock) {
      if (((CaptureController)this.target).state == 5) {
        ((CaptureController)this.target).finish();
      }
    }
  }

  // from MiscUtils
    public static nf wrap(id item) {
        int value = item.g;
        return new nf(item);
    }

  // from CommonUtils
    /**
     * Merges the styles named by interiorNodes, in array order, into node. With a null node, one
     * name returns the map's own entry, several build a new combined style, and null or empty
     * names give null. A non-null node is changed in place.
     */
    public static CueStyle collectNodes(CueStyle node, String[] interiorNodes, Map rootMap) {
        if (node == null) {
            if (interiorNodes == null) {
                return null;
            }
            if (interiorNodes.length == 1) {
                return (CueStyle) rootMap.get(interiorNodes[0]);
            }
            if (interiorNodes.length > 1) {
                CueStyle combined = new CueStyle();
                int n = 0;
                for (int i = interiorNodes.length; n < i; ++n) {
                    combined.inherit((CueStyle) rootMap.get(interiorNodes[n]));
                }
                return combined;
            }
        } else {
            if (interiorNodes != null && interiorNodes.length == 1) {
                node.inherit((CueStyle) rootMap.get(interiorNodes[0]));
                return node;
            }
            if (interiorNodes != null && interiorNodes.length > 1) {
                int n2 = 0;
                for (int i2 = interiorNodes.length; n2 < i2; ++n2) {
                    node.inherit((CueStyle) rootMap.get(interiorNodes[n2]));
                }
            }
        }
        return node;
    }
}
