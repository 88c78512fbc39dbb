/*
 * A Runnable whose kind picks one of four actions, each on up to four untyped arguments. Kind 0
 * hands a captured image to an analyzer callback and settles a completer. Kind 1 attaches a camera
 * state to a provider with an executor and a state callback. Kinds 2 and 3 pass media load events
 * to a listener, using the window index of an event dispatcher.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import com.melrovik.privatebox.layout.FolderImportListFragment;
import com.melrovik.privatebox.layout.FolderListFragment;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The cases 0 to 3 of the R8-merged FileImportRunnable that belong to library copies (CameraX image
 * analysis and capture, ExoPlayer media source events), moved out of FileImportRunnable unchanged.
 * Nothing of the app runs them; they need library-internal classes that are not in the tree, so
 * this file stays out of the build.
 */
public final class FileImportRunnableLib implements Runnable {
    /**
     * Selects the branch in run; each branch casts first to fourth to the types it expects, so
     * arguments of the wrong type throw ClassCastException only when run is called.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public FileImportRunnableLib(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        // Any kind outside 0 to 3 matches no case, so run returns without doing anything.
        switch (kind) {
            case 0: {
                AnalysisRequest analysisRequest = (AnalysisRequest) first;
                ImageProxy imageProxy = (ImageProxy) second;
                ImageAnalyzer.Callback callback = (ImageAnalyzer.Callback) third;
                FutureAdapter.Completer completer = (FutureAdapter.Completer) fourth;
                // When the request is attached, the image is wrapped with its tag bundle, its
                // timestamp and the request's relative rotation, handed to the callback, and then
                // the completer is set to null. When it is detached, the callback never sees the
                // image and the completer fails with an ImageAnalysisException.
                if (analysisRequest.isAttached) {
                    TagBundle tagBundle = imageProxy.getImageInfo().getTagBundle();
                    long timestamp = imageProxy.getImageInfo().getTimestamp();
                    int relativeRotation = analysisRequest.relativeRotation;
                    ImageInfoImpl imageInfo = new ImageInfoImpl(tagBundle, timestamp, relativeRotation);
                    callback.analyze(new CapturedImage(imageProxy, null, imageInfo));
                    completer.set(null);
                } else {
                    completer.setException(new ImageAnalysisException("ImageAnalysis is detached", 0));
                }
                return;
            }
            case 1: {
                Camera2Provider provider = (Camera2Provider) first;
                Camera2Provider.CameraState cameraState = (Camera2Provider.CameraState) second;
                Executor executor = (Executor) third;
                Camera2Provider.StateCallback stateCallback = (Camera2Provider.StateCallback) fourth;
                Camera2Provider.CameraKey defaultKey = Camera2Provider.DEFAULT_KEY;
                provider.attachCamera(cameraState, executor, stateCallback);
                return;
            }
            case 2: {
                MediaSourceListener.EventDispatcher dispatcher = (MediaSourceListener.EventDispatcher) first;
                MediaSourceListener listener = (MediaSourceListener) second;
                SequenceId sequenceId = (SequenceId) third;
                Target target = (Target) fourth;
                // Both the window index and the media period id come from the dispatcher.
                listener.onLoadStarted(dispatcher.windowIndex, dispatcher.mediaPeriodId, sequenceId, target);
                return;
            }
            case 3: {
                MediaSourceListener.EventDispatcher dispatcher = (MediaSourceListener.EventDispatcher) first;
                MediaSourceListener listener = (MediaSourceListener) second;
                // Unlike kind 2, the media period id here is the one passed as third, not the
                // dispatcher's own; only the window index comes from the dispatcher.
                ErrorLogger.MediaPeriodId mediaPeriodId = (ErrorLogger.MediaPeriodId) third;
                Target target = (Target) fourth;
                listener.onUpstreamDiscarded(dispatcher.windowIndex, mediaPeriodId, target);
                return;
            }
        }
    }
}
