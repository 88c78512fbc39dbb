/*
 * Works as one callback object for several listener interfaces: the constructor fixes a target and
 * a kind, and each interface method casts target to the type it expects. Only dispatchCompleter
 * branches on kind. The other methods ignore it, so a target of the wrong type fails with a
 * ClassCastException when the callback runs.
 */
package unnamed;

import androidx.camera.view.PreviewView;

import com.google.android.exoplayer2.Format;

/**
 * The members of the R8-merged CallbackAdapter that belong to library copies (CameraX camera2
 * sessions, ExoPlayer DRM/extractor/format internals), moved out of CallbackAdapter unchanged.
 * Nothing of the app calls them; they need classes that are not in the tree, so this file stays
 * out of the build.
 */
public final class CallbackAdapterLib
    implements CompleterSupport.CompleterCallback,
        Camera2Provider.Callbacks.Listener,
        ValueMapper,
        ListenerRegistry.EventInvoker,
        ValueFunction,
        ResultSupport.Consumer,
        FormatSupport.Checker,
        com.google.android.exoplayer2.source.rtsp.f.b {

  /**
   * Picks the dispatchCompleter branch: 0 to 3 each expect a fixed target type, and any other
   * value falls to the image-reader branch.
   */
  public final int kind;
  public final Object target;

  public CallbackAdapterLib(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final Object dispatchCompleter(CompleterSupport.Completer completer) {
    // Each branch stores or schedules the completer, then returns a text label for the pending
    // operation.
    switch (kind) {
      case 0: {
        CameraSession session = (CameraSession) target;
        session.executor.execute(new CompleterRunnable(session, completer, 0));
        return "triggerAf";
      }
      case 1: {
        ReleasingSession session = (ReleasingSession) target;
        // The null check runs under the session lock, so a second release attempt fails the state
        // check rather than replacing the first completer.
        synchronized (session.lock) {
          ArgumentChecks.checkState(session.releaseCompleter == null, "Release completer expected to be null");
          session.releaseCompleter = completer;
          return "Release[session=" + session + "]";
        }
      }
      case 2: {
        CameraSessionFactory factory = (CameraSessionFactory) target;
        factory.startStreamingCompleter = completer;
        return "StartStreamingFuture[session=" + factory + "]";
      }
      case 3: {
        ImageCaptureHandler handler = (ImageCaptureHandler) target;
        // The runnable is built with 4 here and with 0 in the camera-session branch, and it runs
        // on the target's executor, not on the calling thread.
        handler.executor.execute(new CompleterRunnable(handler, completer, 4));
        return "addCaptureRequestOptions";
      }
      default: {
        ProcessingImageReader reader = (ProcessingImageReader) target;
        synchronized (reader.lock) {
          reader.closeCompleter = completer;
          return "ProcessingImageReader-close";
        }
      }
    }
  }

  @Override
  public final Object apply(Object value) {
    androidx.camera.view.a observer = (androidx.camera.view.a) target;
    observer.a(PreviewView.StreamState.STREAMING);
    return null;
  }

  @Override
  public final void notifyError(Object listener) {
    ((com.google.android.exoplayer2.drm.e.a) listener).e((Exception) target);
  }

  @Override
  public final long computeOffset(long streamOffsetUs) {
    return ((SampleFormat) target).convertTime(streamOffsetUs);
  }

  @Override
  public final int checkFormat(Object checker) {
    Format format = (Format) target;
    FormatChecker formatChecker = (FormatChecker) checker;
    // The result is 1 when supported and 0 when not, so -1 is the only way to tell that the query
    // itself threw.
    int result = -1;
    try {
      result = formatChecker.supports(format) ? 1 : 0;
    } catch (FormatSupport.QueryException e) {
      // a failed query leaves the result at -1
    }
    return result;
  }

  @Override
  public final void notifyCompleted(Object handler, Completion state) {
    ((PlaybackEvents.EventListener) handler).onReady();
  }
}
