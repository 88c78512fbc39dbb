/*
 * Packs one of three camera operations into a FutureAdapter.CompleterCallback so that a future can
 * start it with its completer. kind picks the operation in resolve: 0 opens a capture session, 1
 * runs image analysis, and any other value issues a picture capture. The four Object fields are
 * cast to the types that kind expects, so a mismatched kind and arguments fail with
 * ClassCastException. Each branch hands the completer on rather than completing it here. resolve
 * returns a descriptive label string.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;

import java.util.List;
import java.util.concurrent.Executor;

public final class CaptureCallbackTask implements FutureAdapter.CompleterCallback {

    public final int kind;
    public final Object owner;
    public final Object items;
    public final Object callback;
    public final Object extra;

    /**
     * The arguments are stored as given. Their meaning depends on kind.
     */
    public CaptureCallbackTask(Object owner, Object items, Object callback, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.items = items;
        this.callback = callback;
        this.extra = extra;
    }

    /**
     * Takes callback before items, unlike the general constructor, but stores each in its matching
     * field, and fixes kind at 2.
     */
    public CaptureCallbackTask(Camera2Provider owner, CaptureConfig.CaptureBuilder callback, List items, CaptureTracker extra) {
        kind = 2;
        this.owner = owner;
        this.callback = callback;
        this.items = items;
        this.extra = extra;
    }

    @Override
    public final Object resolve(FutureAdapter.Completer completer) throws CameraAccessException, CaptureSurface.SurfaceException {
        switch (kind) {
            case 0:
                return openCaptureSession((CameraSessionBase) owner, (List) items, (SessionSetup) callback, (OutputConfigs) extra, completer);
            case 1:
                return analyzeImage((AnalysisRunner) owner, (Executor) items, (AnalysisImage) callback, (AnalysisUseCase.Analyzer) extra, completer);
            default:
                return issueTakePicture((Camera2Provider) owner, (CaptureConfig.CaptureBuilder) callback, (List) items, (CaptureTracker) extra, completer);
        }
    }

    private Object openCaptureSession(CameraSessionBase instance, List configuredOutputs, SessionSetup sessionConfig, OutputConfigs outputConfigs, FutureAdapter.Completer completer) throws CameraAccessException, CaptureSurface.SurfaceException {
        // Surfaces, the completer slot and the listener call all happen under the session lock, so
        // no other holder of that lock sees them half done.
        synchronized (instance.lock) {
            instance.setOutputSurfaces(configuredOutputs);
            // Passes whether the completer slot is still empty, with a message saying it may be
            // set only once.
            StateChecks.checkState(instance.openCaptureSessionCompleter == null, "The openCaptureSessionCompleter can only set once!");
            // Stored on the session so that code holding the session can complete the future
            // later.
            instance.openCaptureSessionCompleter = completer;
            sessionConfig.listener.accept(outputConfigs);
            return "openCaptureSession[session=" + instance + "]";
        }
    }

    private Object analyzeImage(AnalysisRunner instance, Executor executor, AnalysisImage imageProxy, AnalysisUseCase.Analyzer analyzer, FutureAdapter.Completer completer) {
        // Completion is left to the FileImportRunnable (mode 0) run on the executor, so this
        // returns before analysis runs.
        executor.execute(new FileImportRunnable(instance, imageProxy, analyzer, completer, 0));
        return "analyzeImage";
    }

    private Object issueTakePicture(Camera2Provider instance, CaptureConfig.CaptureBuilder captureRequest, List requests, CaptureTracker pipeline, FutureAdapter.Completer completer) {

        Camera2Provider.State state = Camera2Provider.STATE;

        // Wraps the completer in a capture callback added to the builder before build(). This
        // method itself never completes the future.
        CompleterCaptureCallback captureCallback = new CompleterCaptureCallback(completer);
        captureRequest.addCallback(captureCallback);
        requests.add(captureRequest.build());

        // Called after the built request is appended to requests.
        pipeline.onRequestAdded();

        // The stage in the returned label is the constant 0.
        return "issueTakePicture[stage=" + 0 + "]";
    }

}
