/*
 * Shows a full-screen back-camera preview with CameraX and keeps a still-capture use case aligned
 * with the display rotation. onCreate binds the layout by hand, then asks for the process camera
 * provider and adds a listener that runs on the main executor once it resolves. bindCamera builds
 * preview, analysis and capture use cases and binds them to this activity's lifecycle only when
 * the camera permission is held. Without the permission it shows a confirm dialog while the shared
 * FileUtils.pendingCount is below 1, and a toast after that. The imageCapture field is shared with
 * onDisplayChanged, which is registered only between onStart and onStop, and onDestroy unbinds
 * everything from the provider.
 */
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.core.impl.utils.executor.CameraXExecutors;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.display.DisplayManagerCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.melrovik.privatebox.R;
import com.melrovik.privatebox.databinding.ActivityCameraBinding;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AnalyzerHolder;
import unnamed.BaseAppActivity;
import unnamed.ClickHandler;
import unnamed.FadeRunnable;
import unnamed.FileUtils;
import unnamed.PermissionRequestListener;
import unnamed.PermissionUtils;
import unnamed.UiHelper;
import unnamed.ViewClickListener2;

public class CameraActivity extends BaseAppActivity implements DisplayManager.DisplayListener, ImageReader.OnImageAvailableListener {

    public static final int DEFAULT_MODE = 0;

    /**
     * Null until bindCamera runs; onDisplayChanged checks for that before updating its target
     * rotation.
     */
    public ImageCapture imageCapture;
    /**
     * Future from ProcessCameraProvider.getInstance, set in onCreate; onRequestPermissionsResult
     * and onDestroy call get() on it, which blocks until the future completes.
     */
    public ListenableFuture<ProcessCameraProvider> cameraProvider;
    public ActivityCameraBinding binding;

    public CameraActivity() {
        new Handler();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.activity_camera, null, false);
        // missingId tracks which lookup is in progress, so the exception below names the first
        // required view that is absent: it starts as exit_camera and becomes previewView only once
        // the exit button has been found.
        int missingId = R.id.exit_camera;
        ImageButton exitButton = view.findViewById(R.id.exit_camera);
        if (exitButton != null) {
            missingId = R.id.previewView;
            PreviewView previewView = view.findViewById(R.id.previewView);
            if (previewView != null) {
                // The binding is built only when both views exist; the root is cast to
                // FrameLayout, so the layout's root must be one.
                binding = new ActivityCameraBinding((FrameLayout) view, exitButton, previewView);
                setContentView(binding.root);
                final ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    // hide the action bar
                    actionBar.hide();
                }
                UiHelper.setFullscreen(this, true);

                binding.exitCamera.setOnClickListener(new ClickHandler(this, 0));

                // The provider is started once per process. The listener runs on the main thread
                // once it resolves.
                ListenableFuture<ProcessCameraProvider> providerFuture = ProcessCameraProvider.getInstance(this);
                cameraProvider = providerFuture;
                providerFuture.addListener(new FadeRunnable(this, 12), ContextCompat.getMainExecutor(this));
                return;
            }
        }
        // Reached only when a lookup above returned null; the resource name of missingId goes into
        // the message.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Binds the use cases to this activity as lifecycle owner, so CameraX starts and stops them
     * with it. It must run after onCreate has set binding and while the root view is attached to a
     * display, because that display's rotation is read for the capture use case.
     */
    public final void bindCamera(ProcessCameraProvider cameraProvider) {
        Preview videoCapture = new Preview.Builder().build();

        // Only the back camera is a candidate for binding.
        CameraSelector cameraSelection = CameraSelector.DEFAULT_BACK_CAMERA;

        // With STRATEGY_KEEP_ONLY_LATEST, frames that arrive while the analyzer is still busy are
        // dropped and only the newest is delivered.
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();
        Executor mainExecutor = ContextCompat.getMainExecutor(this);
        AnalyzerHolder analyzer = AnalyzerHolder.INSTANCE;
        // Frames are handed over on the main thread.
        imageAnalysis.setAnalyzer(mainExecutor, analyzer);

        // Seeds the capture rotation from the current display; later changes arrive through
        // onDisplayChanged.
        int rotation = binding.root.getDisplay().getRotation();
        ImageCapture capture = new ImageCapture.Builder().setTargetRotation(rotation)
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY).build();
        imageCapture = capture;

        if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            // All three use cases are bound in one call, and the surface provider is attached
            // afterwards so the preview draws into the PreviewView.
            cameraProvider.bindToLifecycle(this, cameraSelection, imageCapture, imageAnalysis, videoCapture);
            Preview.SurfaceProvider surfaceProvider = binding.previewView.getSurfaceProvider();
            Executor surfaceExecutor = CameraXExecutors.mainThreadExecutor();
            // Preview surface changes happen on the main thread.
            videoCapture.setSurfaceProvider(surfaceExecutor, surfaceProvider);
        } else {
            // pendingCount is shared through FileUtils, so the dialog appears only while it is 0:
            // the first call without permission raises it to 1 and shows the dialog, and any later
            // call sees 1 and only shows a short toast.
            AtomicInteger pendingCount = FileUtils.pendingCount;
            if (pendingCount.get() >= 1) {
                Toast.makeText(this, "没有相机权限.", Toast.LENGTH_SHORT).show();
            } else {
                pendingCount.incrementAndGet();
                UiHelper.createConfirmDialog(this, "没有相机权限，去申请权限", new PermissionRequestListener(this, 1));
            }
        }
        // Set in both branches, so taps on the preview are handled even when nothing was bound.
        binding.previewView.setOnClickListener(new ViewClickListener2(this, 0));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 16666 is handled. The first granted entry triggers bindCamera with the
        // resolved provider, any exception from get() or binding is dropped, and the loop stops
        // there.
        if (requestCode == 16666) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    try {
                        bindCamera(cameraProvider.get());
                    } catch (Exception ignored) {
                    }
                    return;
                }
            }
        }
    }

    /**
     * Registers for display events with a null handler, so callbacks arrive on the calling
     * thread's looper; onStop unregisters, keeping the listener active only while the activity is
     * started.
     */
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
        // From API 30 the activity's own display is used, and events for any other display id are
        // ignored.
        if (Build.VERSION.SDK_INT >= 30) {
            if (this.getDisplay().getDisplayId() != i) {
                return;
            }
            display = this.getDisplay();
        } else {
            // Below API 30, the display is looked up by id through the compat display manager.
            DisplayManagerCompat holder = DisplayManagerCompat.getInstance(this);
            display = holder.getDisplay(i);
            if (display == null) {
                return;
            }
        }
        // Before bindCamera has run there is no capture use case to rotate yet.
        if (imageCapture == null) {
            return;
        }
        int rotation = display.getRotation();
        imageCapture.setTargetRotation(rotation);
        imageCapture.setTargetRotation(rotation);
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {
        // acquireLatestImage discards older queued images, and closing the returned one at once
        // frees its buffer so the reader can keep producing; no pixel data is read.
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
        try {
            // get() waits for the provider future; if onCreate threw before assigning it, the
            // resulting NullPointerException is caught here like any failure from get(), and
            // super.onDestroy still runs.
            ProcessCameraProvider cameraProvider = this.cameraProvider.get();
            if (cameraProvider != null) {
                cameraProvider.unbindAll();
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
