/*
 * Runs one of many callbacks chosen by action, casting from and to to the types that case expects:
 * capture-callback removal and request submission, an AE precapture trigger, detaching or
 * resetting camera use cases, image-save hand-offs, preview frame delivery, player state merging,
 * renderer event forwarding, and LiveData observation for the reader screen. No case falls through
 * into the next, and an action with no case does nothing. Callers must pair each action with
 * matching object types, or the casts throw ClassCastException.
 */
package unnamed;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import androidx.lifecycle.LiveData;
import com.google.android.exoplayer2.Format;
import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.AccessActivity;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.activity.TXTReaderActivity;
import com.melrovik.privatebox.layout.FileCountFragment;
import com.melrovik.privatebox.layout.FolderImportListFragment;
import com.melrovik.privatebox.layout.FolderListFragment;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The cases of the R8-merged DispatchTask that belong to library copies (CameraX camera2, ExoPlayer
 * internals), moved out of DispatchTask unchanged, and case 26 (TXTReaderActivity observing a LiveData
 * through ReaderObserver, a class that is not in the tree; nothing posts action 26). Nothing of the
 * app runs them; they need classes that are not in the tree, so this file stays out of the build.
 */
public final class DispatchTaskLib implements Runnable {
    /**
     * Selects the case in run.
     */
    public final int action;
    public final Object from;
    public final Object to;

    /**
     * The action code comes last here, after the two objects.
     */
    public DispatchTaskLib(Object from, Object to, int action) {
        this.action = action;
        this.from = from;
        this.to = to;
    }

    /**
     * The callback is stored in to and the target in from, the reverse of the parameter order,
     * which matches what cases 0, 3 and 4 cast.
     */
    public DispatchTaskLib(CaptureCallback callback, Object target, int action) {
        this.action = action;
        this.to = callback;
        this.from = target;
    }

    @Override
    public final void run() {
        switch (action) {
            case 26:{
                // The activity is the lifecycle owner, so LiveData delivers values only while it
                // is active and drops the observer once it is destroyed; requireNonNull fails
                // before observe on a null activity.
                TXTReaderActivity tr = (TXTReaderActivity) from;
                LiveData liveData = (LiveData) to;
                int i = TXTReaderActivity.REQUEST_CODE;
                Objects.requireNonNull(tr);
                liveData.observe(tr, new ReaderObserver(tr,1));
            }
                break;
            case 0:{
                CameraControl cameraControl = (CameraControl) from;
                CaptureCallback callback = (CaptureCallback) to;
                CameraControl.CallbackSet callbacks = cameraControl.captureCallbacks;
                // The callback is removed from both collections of the set so neither keeps a
                // stale entry.
                callbacks.callbacks.remove(callback);
                callbacks.executors.remove(callback);
            }
            break;
            case 1:
                ((CameraControl) from).submitCaptureRequests((List) to);
                break;
            case 2:{
                CameraControl cameraControl = (CameraControl) from;
                CompleterSupport.Completer completer = (CompleterSupport.Completer) to;
                FocusControl focusControl = cameraControl.focusControl;
                // An inactive focus control fails the completer with OperationCanceledException;
                // with a null completer the request is silently dropped.
                if (!focusControl.active) {
                    if (completer != null) {
                        completer.setException(new CameraErrors.OperationCanceledException("Camera is not active."));
                    }
                } else {
                    // One capture request is built from the focus control's template, riding on
                    // the repeating surface.
                    CaptureConfig.Builder builder = new CaptureConfig.Builder();
                    builder.templateType = focusControl.templateType;
                    builder.useRepeatingSurface = true;
                    MutableOptions options = MutableOptions.create();
                    CaptureRequest.Key key = CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER;
                    // 1 is the value Android defines as CONTROL_AE_PRECAPTURE_TRIGGER_START.
                    Integer trigger = 1;
                    ConfigOption templateOption = Camera2Config.TEMPLATE_TYPE_OPTION;
                    // The option id is the prefix plus the key name, for this key
                    // "camera2.captureRequest.option.android.control.aePrecaptureTrigger".
                    String optionId = StringBuilders.start("camera2.captureRequest.option.").append(key.getName()).toString();
                    options.insertOption(new ConfigOption<>(optionId, Object.class, key), trigger);
                    builder.addImplementationOptions(new Camera2Config(OptionsBundle.from(options)));
                    // The completer goes to PrecaptureCallback, so the caller learns the outcome
                    // through it rather than from this method.
                    builder.addCaptureCallback(new PrecaptureCallback(completer));
                    focusControl.cameraControl.submitCaptureRequests(Collections.singletonList(builder.build()));
                }
            }
            break;
            case 3:
                ((CaptureCallback) to).onCaptureCompleted((CaptureResult) from);
                break;
            case 4:
                ((CaptureCallback) to).onCaptureFailed((CaptureFailure) from);
                break;
            case 5:
                ((SessionTasks.Task) from).execute();
                break;
            case 6:{
                CameraImpl camera = (CameraImpl) from;
                Collection useCases = (Collection) to;
                Objects.requireNonNull(camera);
                ArrayList detached = new ArrayList<>();
                // A use case's attach key is its name plus its hashCode, for example name
                // "Preview" with hash 12345 gives "Preview12345"; only use cases whose key is
                // attached are removed and collected.
                for (UseCase useCase : (Collection<UseCase>) useCases) {
                    if (camera.attachState.isAttached(useCase.getName() + useCase.hashCode())) {
                        AttachState attachState = camera.attachState;
                        String name = useCase.getName() + useCase.hashCode();
                        attachState.states.remove(name);
                        detached.add(useCase);
                    }
                }
                // When none of the given use cases was attached, nothing else changes.
                if (!detached.isEmpty()) {
                    camera.debugLog(StringBuilders.start("Use cases [").append(TextUtils.join(", ", detached)).append("] now DETACHED for camera")
                            .toString(), null);
                    for (UseCase useCase : (ArrayList<UseCase>) detached) {
                        if (useCase instanceof VideoUseCase) {
                            Objects.requireNonNull(camera.cameraControl.focusControl);
                            break;
                        }
                    }
                    // The repeating configuration is rebuilt before deciding whether the camera
                    // must close.
                    camera.updateRepeatingConfig();
                    // 没有已附加的用例时按当前状态关闭相机
                    if (camera.attachState.getAttachedConfigs().isEmpty()) {
                        // With nothing attached, requests are cleared, the session reset, the
                        // control deactivated and a fresh CaptureSession installed before the
                        // state-based close below.
                        camera.cameraControl.clearRequests();
                        camera.resetCaptureSession();
                        camera.cameraControl.setActive(false);
                        camera.captureSession = new CaptureSession();
                        camera.debugLog("Closing camera.", null);
                        // Ordinal 3 sets state 5 and closes the device; ordinals 2 and 5 cancel
                        // any scheduled reopen, set state 5, and finish closing only when a reopen
                        // was cancelled; ordinal 1 requires no pending release and sets state 1;
                        // any other ordinal is logged and ignored.
                        int ordinal = StateOrdinals.ordinal(camera.state);
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal == 3) {
                                    camera.setState(5);
                                    camera.closeCamera();
                                    return;
                                }
                                if (ordinal != 5) {
                                    camera.debugLog(StringBuilders.start("close() ignored due to being in state: ").append(StateNames.nameOf(camera.state))
                                            .toString(), null);
                                    return;
                                }
                            }
                            boolean cancelled = camera.stateCallback.cancelScheduledReopen();
                            camera.setState(5);
                            if (cancelled) {
                                // checkState throws unless the capture session is already closed.
                                StateChecks.checkState(camera.isCaptureSessionClosed(), null);
                                camera.finishClose();
                            }
                            return;
                        }
                        StateChecks.checkState(camera.pendingRelease == null, null);
                        camera.setState(1);
                        return;
                    }
                    // With use cases still attached, the session config is refreshed and the
                    // session reset; the device is reopened only when state is 4.
                    camera.updateCaptureSessionConfig();
                    camera.resetCaptureSession();
                    if (camera.state == 4) {
                        camera.openCameraDevice();
                    }
                }
            }
            break;
            case 8:{
                CameraImpl camera = (CameraImpl) from;
                UseCase useCase = (UseCase) to;
                Objects.requireNonNull(camera);
                camera.debugLog("Use case " + useCase + " RESET", null);
                // The stored session config for the use case's name-plus-hashCode key is replaced
                // before the session is reset and its config rebuilt.
                camera.attachState.updateUseCase(useCase.getName() + useCase.hashCode(), useCase.sessionConfig);
                camera.resetCaptureSession();
                camera.updateCaptureSessionConfig();
                // As in case 6, the device is reopened only in state 4.
                if (camera.state == 4) {
                    camera.openCameraDevice();
                }
            }
            break;
            case 16:{
                Callback2 me = (Callback2) from;
                Surface surface = (Surface) to;
                // The surface is wrapped in an ActionTask with code 4 and submitted through the
                // callback.
                me.submit(new ActionTask(4,surface));
            }
            break;
            case 20:{
                com.google.android.exoplayer2.drm.b.e me = (com.google.android.exoplayer2.drm.b.e) from;
                Format format = (Format) to;
                com.google.android.exoplayer2.drm.b outer = me.this$0;
                // Only when q is nonzero and e is false is d set from f with the looper u, c and
                // the format, after which this object joins o; requireNonNull fails fast if u is
                // null.
                if (outer.q != 0 && !me.e) {
                    Looper looper = outer.u;
                    Objects.requireNonNull(looper);
                    me.d = outer.f(looper,me.c,format,false);
                    outer.o.add(me);
                }
            }
            break;
            case 21:
            {
                Casts.check(from);
                PlayerEvents.Event event = EventRegistry.DEFAULT_EVENT;
                throw null;
            }
            case 9: {
                ((ImageCaptureHandler) from).complete((CompleterSupport.Completer) to);
            }
            break;
            case 10:{
                SurfaceOwner surfaceSurfaceRequestPair = (SurfaceOwner) from;
                Preview preview = (Preview) to;
                Camera2Provider.Defaults defaults = Camera2Provider.DEFAULTS;
                // Below API 26 this case does nothing; on 26 and later the pair is released, and
                // the reader's listener is cleared before the reader is closed.
                if (Build.VERSION.SDK_INT >= 26) {
                    surfaceSurfaceRequestPair.release();
                    SafeImageReader imageReader = preview.imageReader;
                    if (imageReader != null) {
                        imageReader.clearListener();
                        preview.imageReader.close();
                    }
                }
            }
            break;
            case 11:{
                    Camera2Provider.CaptureRequestInfo listener = (Camera2Provider.CaptureRequestInfo)from;
                    ImageProxy image = (ImageProxy)to;
                    Camera2Provider$c callback = (Camera2Provider$c)listener.callback;
                    // Saving is handed to ioExecutor with the image's own rotation degrees, so the
                    // write runs off the calling thread and later reports on sequentialExecutor.
                    callback.this$0.ioExecutor.execute(new ImageSaver(image, callback.val$a, image
                            .getImageInfo().getRotationDegrees(), callback.val$b, callback.this$0.sequentialExecutor, callback.val$c));

            }
            break;
            case 12:{
                ImageSaver snap = (ImageSaver) from;
                Uri output = (Uri) to;
                ImageSaver.Callback callback = snap.callback;
                // The saved Uri is wrapped in OutputResults and passed to the listener held by the
                // callback.
                Camera2Provider.OutputResults result = new Camera2Provider.OutputResults(output);
                ((Camera2Provider$b)callback).val$a.onImageSaved(result);
            }
            break;
            case 13:{
                VideoUseCase.PreviewListener me = (VideoUseCase.PreviewListener) from;
                PreviewFrame frame = (PreviewFrame) to;
                VideoUseCase.Defaults defaults = VideoUseCase.DEFAULTS;
                androidx.camera.view.PreviewView$a listener = (androidx.camera.view.PreviewView$a)me;
                // Delivers the preview frame to the listener.
                listener.a(frame);
            }
            break;
            case 14:
            {
                MetadataImageReader$b readerListener = (MetadataImageReader$b) from;
                final ImageReaderProxy.OnImageAvailableListener parameter = (ImageReaderProxy.OnImageAvailableListener)to;
                // The listener is notified with the reader that owns the inner listener object.
                parameter.onImageAvailable(readerListener.this$0);
            }
                break;
            case 15:
            {
                    PreviewFrame.PreviewCallback callback = (PreviewFrame.PreviewCallback) from;
                    PreviewFrame.PreviewResult result = (PreviewFrame.PreviewResult) to;
                    ((FrameListener)callback).onResult(result);
            }
                break;
            case 17:{
                PlaybackController  controller = (PlaybackController) from;
                PlaybackInfo.Update update = (PlaybackInfo.Update) to;
                // Updates are merged only once every pending operation is acknowledged: with 2
                // pending, an update carrying 1 ack leaves 1 and applies nothing; the next with 1
                // ack reaches 0 and applies. Discontinuity and play-when-ready reasons are kept
                // across partial updates.
                controller.pendingOperationAcks -= update.operationAcks;
                if (update.positionDiscontinuity) {
                    controller.pendingDiscontinuityReason = update.discontinuityReason;
                    controller.pendingDiscontinuity = true;
                }
                if (update.hasPlayWhenReadyChangeReason) {
                    controller.pendingPlayWhenReadyChangeReason = update.playWhenReadyChangeReason;
                }
                if (controller.pendingOperationAcks == 0) {
                    Timeline timeline = update.periodInfo.timeline;
                    // Going from a non-empty to an empty timeline resets the masking window index
                    // and position.
                    if (!controller.periodInfo.timeline.isEmpty() && timeline.isEmpty()) {
                        controller.maskingWindowIndex = -1;
                        controller.maskingWindowPositionMs = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        // Per-source timelines are copied in order, and checkState requires one
                        // for each source holder.
                        List timelines = Arrays.asList(((PlaylistTimeline) timeline).timelines);
                        Preconditions.checkState(timelines.size() == controller.sourceHolders.size());
                        for (int i = 0; i < timelines.size(); i++) {
                            ((PlaybackController.SourceHolder) controller.sourceHolders.get(i)).timeline = (Timeline) timelines.get(i);
                        }
                    }
                    boolean positionDiscontinuity = false;
                    // j keeps this initial value unless a position discontinuity is found below.
                    long j = -9223372036854775807L;
                    if (controller.pendingDiscontinuity) {
                        // A discontinuity counts only if the period changed or its start position
                        // differs from the stored position.
                        if (!update.periodInfo.periodId.equals(controller.periodInfo.periodId) || update.periodInfo.discontinuityStartPositionUs != controller.periodInfo.positionUs) {
                            positionDiscontinuity = true;
                        }
                        if (positionDiscontinuity) {
                            if (!timeline.isEmpty()) {
                                // Outside ads the start is shifted by the period's offset in its
                                // window, for example 5000000 plus 2000000 gives 7000000
                                // microseconds; ads and empty timelines use the start as is.
                                if (!update.periodInfo.periodId.isAd()) {
                                    MediaPeriodInfo info = update.periodInfo;
                                    MediaSource mediaSource = info.periodId;
                                    long j2 = info.discontinuityStartPositionUs;
                                    timeline.getPeriod(mediaSource.periodUid, controller.period);
                                    j = controller.period.positionInWindowUs + j2;
                                } else {
                                    j = update.periodInfo.discontinuityStartPositionUs;
                                }
                            } else {
                                j = update.periodInfo.discontinuityStartPositionUs;
                            }
                        }
                    }
                    // The pending flag is cleared even when no discontinuity was found, so the
                    // next merge starts clean.
                    controller.pendingDiscontinuity = false;
                    controller.updatePlaybackInfo(update.periodInfo, 1, controller.pendingPlayWhenReadyChangeReason, false, positionDiscontinuity, controller.pendingDiscontinuityReason, j, -1);
                }
            }
            break;
            case 18:{
                AudioSink.SeekOwner listener = (AudioSink.SeekOwner) from;
                DecoderInput decoderCounters = (DecoderInput) to;
                AudioSink audioSink = listener.target;
                int i = Constants.SDK_INT;
                // Cases 18 and 19 forward an enable event or a sink error to the audio sink
                // target.
                audioSink.onAudioEnabled(decoderCounters);
            }
            break;
            case 19:{
                AudioSink.SeekOwner listener = (AudioSink.SeekOwner) from;
                Exception exception = (Exception) to;
                AudioSink audioSink = listener.target;
                int i = Constants.SDK_INT;
                audioSink.onAudioSinkError(exception);
            }
            break;
            case 22:{
                MediaSink.EventDispatcher listener = (MediaSink.EventDispatcher) from;
                DecoderInput decoderCounters = (DecoderInput) to;
                Objects.requireNonNull(listener);
                synchronized (decoderCounters) {
                }
                MediaSink audioSink = listener.target;
                int i = Constants.SDK_INT;
                // Cases 22 to 24 forward video enable, decoder release and codec error events to
                // the media sink target.
                audioSink.onVideoEnabled(decoderCounters);
            }
            break;
            case 23:{
                MediaSink.EventDispatcher listener = (MediaSink.EventDispatcher) from;
                String string = (String) to;
                MediaSink audioSink = listener.target;
                int i = Constants.SDK_INT;
                audioSink.onDecoderReleased(string);
            }
            break;
            case 24:{
                MediaSink.EventDispatcher listener = (MediaSink.EventDispatcher) from;
                Exception exception = (Exception) to;
                MediaSink audioSink = listener.target;
                int i = Constants.SDK_INT;
                audioSink.onCodecError(exception);
            }
            break;
        }
    }
}
