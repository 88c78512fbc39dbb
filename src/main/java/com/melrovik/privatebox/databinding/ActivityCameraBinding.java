package com.melrovik.privatebox.databinding;

import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.camera.view.PreviewView;

/**
 * View binding of layout/activity_camera: the root frame, the exit button and the camera preview.
 */
public final class ActivityCameraBinding {
    public final FrameLayout root;
    public final ImageButton exitCamera;
    public final PreviewView previewView;

    public ActivityCameraBinding(FrameLayout root, ImageButton exitCamera, PreviewView previewView) {
        this.root = root;
        this.exitCamera = exitCamera;
        this.previewView = previewView;
    }
}
