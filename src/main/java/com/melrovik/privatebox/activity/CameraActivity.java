package com.melrovik.privatebox.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Rational;
import android.util.Size;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import com.melrovik.privatebox.R;

import java.util.LinkedHashSet;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ActivityBase;
import unnamed.AesCipher;
import unnamed.AnalysisOptions;
import unnamed.AnalyzerAdapter;
import unnamed.AnalyzerHolder;
import unnamed.AnalyzerSlot;
import unnamed.ArgumentChecks;
import unnamed.BaseAppActivity;
import unnamed.CallbackFuture;
import unnamed.Camera2Provider;
import unnamed.CameraExecutors;
import unnamed.CameraFilter;
import unnamed.CameraProviderFuture;
import unnamed.CameraRuntime;
import unnamed.CameraSelection;
import unnamed.CaptureOptions;
import unnamed.ClickHandler;
import unnamed.DecorActionBar;
import unnamed.DisplayManagerHolder;
import unnamed.FadeRunnable;
import unnamed.FileTypes;
import unnamed.FileUtils;
import unnamed.FormatOptions;
import unnamed.FrameAnalysisUseCase;
import unnamed.FutureChains;
import unnamed.IoExecutorOptions;
import unnamed.LensFacingFilter;
import unnamed.LogConfig;
import unnamed.OptionsBuilder;
import unnamed.OptionsBundle;
import unnamed.OutputOptions;
import unnamed.PermissionRequestListener;
import unnamed.PermissionUtils;
import unnamed.ProviderTransform;
import unnamed.ResultFuture;
import unnamed.RuntimeConfig;
import unnamed.StringUtils;
import unnamed.SupportActionBar;
import unnamed.SurfaceConfig;
import unnamed.SurfaceExecutor;
import unnamed.UiHelper;
import unnamed.VideoUseCase;
import unnamed.ViewClickListener2;

/**
 * Full-screen camera screen. It hides the action bar, starts the shared camera runtime and, in
 * bindCamera, binds capture, frame analysis and preview to this activity's lifecycle. Display
 * changes keep the capture rotation in step with the screen.
 */
public class CameraActivity extends BaseAppActivity implements DisplayManager.DisplayListener, ImageReader.OnImageAvailableListener {

    public static final int DEFAULT_MODE = 0;

    public Camera2Provider imageCapture;
    public CameraProviderFuture cameraProvider;
    public AesCipher binding;

    public CameraActivity() {
        new Handler();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.activity_camera, null, false);
        // missingId tracks the view being looked up, so the exception at the end names the first
        // view that was not found.
        int missingId = R.id.exit_camera;
        ImageButton exitButton = (ImageButton) FileTypes.findChildView(view, R.id.exit_camera);
        if (exitButton != null) {
            missingId = R.id.previewView;
            PreviewView previewView = (PreviewView) FileTypes.findChildView(view, R.id.previewView);
            if (previewView != null) {
                binding = new AesCipher((FrameLayout) view, exitButton, previewView);
                setContentView((FrameLayout) binding.root);
                final SupportActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    // hide the action bar
                    DecorActionBar decorActionBar = (DecorActionBar) actionBar;
                    // The bar is only touched when the app has not already hidden it, so
                    // updateVisibility runs once.
                    if (!decorActionBar.hiddenByApp) {
                        decorActionBar.hiddenByApp = true;
                        decorActionBar.updateVisibility(false);
                    }
                }
                UiHelper.setFullscreen(this, true);

                ((ImageButton) binding.exitCamera).setOnClickListener(new ClickHandler(this, 0));

                ProcessCameraProvider appInstance = ProcessCameraProvider.d_3;
                ResultFuture initFuture;
                // Checking, resetting and starting the shared runtime happen as one step under
                // this lock, so callers holding it cannot start it twice.
                synchronized (CameraRuntime.LOCK) {
                    // This is read before the reset below. When it is true, the configuration
                    // lookup is skipped on restart.
                    boolean configured = CameraRuntime.configProvider != null;
                    initFuture = CameraRuntime.getInitFuture();
                    // Only a completed future is inspected. One still running is reused as it is.
                    if (initFuture.isDone()) {
                        try {
                            initFuture.get();
                        } catch (InterruptedException e) {
                            throw new RuntimeException("Unexpected thread interrupt. Should not be possible since future is already complete.",
                                    e);
                        } catch (ExecutionException e) {
                            // a failed initialization is discarded and started again
                            CameraRuntime.reset();
                            initFuture = null;
                        }
                    }
                    // Reached after a failed start, or when no start exists yet.
                    if (initFuture == null) {
                        if (!configured) {
                            RuntimeConfig.Provider configProvider = CameraRuntime.findConfigProvider(this);
                            if (configProvider == null) {
                                throw new IllegalStateException("CameraX is not configured properly. The most likely cause is you did not include a default implementation in your build such as 'camera-camera2'.");
                            }
                            ArgumentChecks.checkState(CameraRuntime.configProvider == null,
                                    "CameraX has already been configured. To use a different configuration, shutdown() must be called.");
                            CameraRuntime.configProvider = configProvider;
                            RuntimeConfig cameraXConfig = configProvider.getCameraXConfig();
                            Integer logLevel = ((OptionsBundle) cameraXConfig.getOptions()).retrieveOrDefault(RuntimeConfig.LOG_LEVEL, null);
                            if (logLevel != null) {
                                // The log level is applied only when the configuration carries
                                // one.
                                LogConfig.minLevel = logLevel;
                            }
                        }
                        CameraRuntime.initialize(this);
                        initFuture = CameraRuntime.getInitFuture();
                    }
                }

                // The provider is derived from the runtime start on the direct executor. The
                // listener runs on the main thread once it resolves.
                ResultFuture providerFuture = FutureChains.transform(initFuture, new ProviderTransform(this, 7), CameraExecutors.direct());
                cameraProvider = (CameraProviderFuture) providerFuture;
                ((CallbackFuture) providerFuture).addListener(new FadeRunnable(this, 12), ActivityBase.getMainExecutor(this));
                return;
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public final void bindCamera(ProcessCameraProvider cameraProvider) {
        // options that are not set make retrieve() throw IllegalArgumentException
        OptionsBuilder previewOptions = OptionsBuilder.create();
        VideoUseCase.Builder previewBuilder = new VideoUseCase.Builder(previewOptions);
        Object previewAspectRatio = null;
        try {
            previewAspectRatio = previewOptions.retrieve(OutputOptions.TARGET_ASPECT_RATIO);
        } catch (IllegalArgumentException ignored) {
        }
        // A target aspect ratio and a target resolution exclude each other. The same check is
        // repeated for each use case below.
        if (previewAspectRatio != null) {
            Object previewResolution = null;
            try {
                previewResolution = previewBuilder.options.retrieve(OutputOptions.TARGET_RESOLUTION);
            } catch (IllegalArgumentException ignored) {
            }
            if (previewResolution != null) {
                throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
            }
        }
        VideoUseCase videoCapture = new VideoUseCase(previewBuilder.buildConfig());

        LinkedHashSet<CameraFilter> filters = new LinkedHashSet<>();
        // Only cameras passing this lens-facing filter are candidates for binding.
        filters.add(new LensFacingFilter(1));
        CameraSelection cameraSelection = new CameraSelection(filters);

        OptionsBuilder analysisOptions = OptionsBuilder.create();
        FrameAnalysisUseCase.Builder analysisBuilder = new FrameAnalysisUseCase.Builder(analysisOptions);
        analysisOptions.insert(AnalysisOptions.STRATEGY, 0);
        Object analysisAspectRatio = null;
        try {
            analysisAspectRatio = analysisOptions.retrieve(OutputOptions.TARGET_ASPECT_RATIO);
        } catch (IllegalArgumentException ignored) {
        }
        if (analysisAspectRatio != null) {
            Object analysisResolution = null;
            try {
                analysisResolution = analysisBuilder.options.retrieve(OutputOptions.TARGET_RESOLUTION);
            } catch (IllegalArgumentException ignored) {
            }
            if (analysisResolution != null) {
                throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
            }
        }
        FrameAnalysisUseCase imageAnalysis = new FrameAnalysisUseCase(analysisBuilder.buildConfig());
        Executor mainExecutor = ActivityBase.getMainExecutor(this);
        AnalyzerHolder analyzer = AnalyzerHolder.INSTANCE;
        // The slot is replaced under both locks, so the analyzer and its executor change together.
        // Frames are handed over on the main thread.
        synchronized (imageAnalysis.analysisLock) {
            AnalyzerSlot slot = imageAnalysis.analyzerSlot;
            AnalyzerAdapter adapter = new AnalyzerAdapter(imageAnalysis, analyzer, 0);
            synchronized (slot.lock) {
                slot.analyzer = adapter;
                slot.executor = mainExecutor;
            }
            // Only the first analyzer makes the use case active. Replacing one leaves the state as
            // it is.
            if (imageAnalysis.analyzer == null) {
                imageAnalysis.notifyActive();
            }
            imageAnalysis.analyzer = analyzer;
        }

        OptionsBuilder captureOptions = OptionsBuilder.create();
        Camera2Provider.Builder captureBuilder = new Camera2Provider.Builder(captureOptions);
        // Rotation is taken once from the current display. onDisplayChanged keeps it updated
        // afterwards.
        int rotation = ((FrameLayout) binding.root).getDisplay().getRotation();
        captureOptions.insert(OutputOptions.TARGET_ROTATION, rotation);
        captureOptions.insert(CaptureOptions.CAPTURE_MODE, 0);
        Object captureAspectRatio = null;
        try {
            captureAspectRatio = captureOptions.retrieve(OutputOptions.TARGET_ASPECT_RATIO);
        } catch (IllegalArgumentException ignored) {
        }
        if (captureAspectRatio != null) {
            Object captureResolution = null;
            try {
                captureResolution = captureBuilder.options.retrieve(OutputOptions.TARGET_RESOLUTION);
            } catch (IllegalArgumentException ignored) {
            }
            if (captureResolution != null) {
                throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
            }
        }
        Object bufferFormatValue = null;
        try {
            bufferFormatValue = captureBuilder.options.retrieve(CaptureOptions.BUFFER_FORMAT);
        } catch (IllegalArgumentException ignored) {
        }
        Integer bufferFormat = (Integer) bufferFormatValue;
        // An explicit buffer format and a capture processor exclude each other. Without a format,
        // the input format depends on whether a processor is set.
        if (bufferFormat != null) {
            Object processor = null;
            try {
                processor = captureBuilder.options.retrieve(CaptureOptions.CAPTURE_PROCESSOR);
            } catch (IllegalArgumentException ignored) {
            }
            ArgumentChecks.checkArgument(processor == null, "Cannot set buffer format with CaptureProcessor defined.");
            captureBuilder.options.insert(FormatOptions.INPUT_FORMAT, bufferFormat);
        } else {
            Object processor = null;
            try {
                processor = captureBuilder.options.retrieve(CaptureOptions.CAPTURE_PROCESSOR);
            } catch (IllegalArgumentException ignored) {
            }
            // 35 is YUV_420_888, 256 is JPEG
            if (processor != null) {
                captureBuilder.options.insert(FormatOptions.INPUT_FORMAT, 35);
            } else {
                captureBuilder.options.insert(FormatOptions.INPUT_FORMAT, 256);
            }
        }
        Camera2Provider capture = new Camera2Provider(captureBuilder.buildConfig());
        Object resolutionValue = null;
        try {
            resolutionValue = captureBuilder.options.retrieve(OutputOptions.TARGET_RESOLUTION);
        } catch (IllegalArgumentException ignored) {
        }
        // A target resolution also fixes the crop ratio. For example, 1920x1080 gives 1920/1080,
        // which is 16:9.
        Size size = (Size) resolutionValue;
        if (size != null) {
            capture.cropAspectRatio = new Rational(size.getWidth(), size.getHeight());
        }
        // Defaults to 2 when unset. Fewer than 1 is rejected.
        Object maxImages = 2;
        try {
            maxImages = captureBuilder.options.retrieve(CaptureOptions.MAX_IMAGES);
        } catch (IllegalArgumentException ignored) {
        }
        ArgumentChecks.checkArgument(((Integer) maxImages).intValue() >= 1, "Maximum outstanding image count must be at least 1");
        // Falls back to the shared IO executor when none is configured.
        Object ioExecutor = CameraExecutors.io();
        try {
            ioExecutor = captureBuilder.options.retrieve(IoExecutorOptions.IO_EXECUTOR);
        } catch (IllegalArgumentException ignored) {
        }
        ArgumentChecks.checkNotNull((Executor) ioExecutor, "The IO executor can't be null");
        // Flash mode is checked only when it is set. The accepted values are 0, 1 and 2.
        if (captureBuilder.options.contains(CaptureOptions.FLASH_MODE)) {
            int flashMode = (Integer) captureBuilder.options.retrieve(CaptureOptions.FLASH_MODE);
            if (flashMode != 0 && flashMode != 1 && flashMode != 2) {
                throw new IllegalArgumentException(StringUtils.concat("The flash mode is not allowed to set: ", flashMode));
            }
        }
        imageCapture = capture;

        // Binding needs the camera permission. Without it, nothing is bound until a grant in
        // onRequestPermissionsResult calls this method again.
        if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            cameraProvider.bindToLifecycle(this, cameraSelection, imageCapture, imageAnalysis, videoCapture);
            VideoUseCase.SurfaceProvider surfaceProvider = ((PreviewView) binding.previewView).getSurfaceProvider();
            SurfaceExecutor surfaceExecutor = VideoUseCase.DEFAULT_EXECUTOR;
            // Preview surface changes must happen on the main thread.
            FileTypes.checkMainThread();
            // A null provider detaches the preview and makes the use case inactive.
            if (surfaceProvider == null) {
                videoCapture.surfaceProvider = null;
                videoCapture.state = 2;
                videoCapture.notifyInactive();
            } else {
                videoCapture.surfaceProvider = surfaceProvider;
                videoCapture.surfaceExecutor = surfaceExecutor;
                videoCapture.notifyActive();
                // A request made before a provider existed is sent now. The flag is cleared only
                // if sending succeeds, so a failed send is tried again when a provider is next
                // set.
                if (videoCapture.hasPendingRequest) {
                    if (videoCapture.sendPendingRequest()) {
                        videoCapture.sendTransformInfo();
                        videoCapture.hasPendingRequest = false;
                    }
                } else if (videoCapture.attachedSize != null) {
                    videoCapture.sessionConfig = videoCapture.createPipeline(videoCapture.getCameraId(),
                            (SurfaceConfig) videoCapture.currentConfig, videoCapture.attachedSize).build();
                    videoCapture.updateSessionConfig();
                }
            }
        } else {
            AtomicInteger pendingCount = FileUtils.pendingCount;
            // The counter is shared across the app. The explanation prompt appears once, and later
            // attempts only show a toast.
            if (pendingCount.get() >= 1) {
                Toast.makeText(this, "没有相机权限.", Toast.LENGTH_SHORT).show();
            } else {
                pendingCount.incrementAndGet();
                UiHelper.showPrompt(this, "没有相机权限，去申请权限", new PermissionRequestListener(this, 1));
            }
        }
        ((PreviewView) binding.previewView).setOnClickListener(new ViewClickListener2(this, 0));
    }

    @Override
    public final void onActivityResult(int i, int i1, Intent intent) {
        super.onActivityResult(i, i1, intent);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 16666 is handled. The first granted result binds the camera and ends the
        // loop. get() blocks until the provider is ready, and any failure leaves the camera
        // unbound.
        if (requestCode == 16666) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    try {
                        bindCamera((ProcessCameraProvider) cameraProvider.get());
                    } catch (Exception ignored) {
                    }
                    return;
                }
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).registerDisplayListener(this, null);
    }

    @Override
    public final void onDisplayAdded(int i) {

    }

    @Override
    public final void onDisplayRemoved(int i) {

    }

    @Override
    public final void onDisplayChanged(int i) {
        Display display;
        // From API 30, the activity's own display is used and changes to other displays are
        // ignored.
        if (Build.VERSION.SDK_INT >= 30) {
            if (this.getDisplay().getDisplayId() != i) {
                return;
            }
            display = this.getDisplay();
        } else {
            // Below API 30, the display is looked up by id through a holder cached per context.
            // The weak keys let a finished activity be collected.
            WeakHashMap<Context, DisplayManagerHolder> instances = DisplayManagerHolder.INSTANCES;
            DisplayManagerHolder holder;
            synchronized (instances) {
                holder = instances.get(this);
                if (holder == null) {
                    holder = new DisplayManagerHolder(this);
                    instances.put(this, holder);
                }
            }
            display = ((DisplayManager) holder.context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(i);
            // A display that no longer exists is ignored.
            if (display == null) {
                return;
            }
        }
        int rotation = display.getRotation();
        imageCapture.setTargetRotation(rotation);
        imageCapture.setTargetRotation(rotation);
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {
        // Taking the newest frame drops older ones. Closing it at once frees the reader's buffer,
        // so new frames keep arriving.
        Image image = reader.acquireLatestImage();
        if (image != null) {
            image.close();
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public final void onStop() {
        ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(this);
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        // get() waits for the provider. Failures are dropped so super.onDestroy always runs.
        try {
            ProcessCameraProvider cameraProvider = (ProcessCameraProvider) this.cameraProvider.get();
            if (cameraProvider != null) {
                cameraProvider.b();
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
}
