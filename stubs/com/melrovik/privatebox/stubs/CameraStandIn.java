/*
 * Lets camera code run under Robolectric: camera 0's characteristics feed CameraX, its session
 * calls land in Session, still captures post into ImageReader surfaces that Frame fills, and every
 * repeating stream runs on the one daemon TIMER thread.
 */
package com.melrovik.privatebox.stubs;

// STAND-IN (tests only): the camera device. Robolectric's camera shadows hold no camera; CameraX
// runs on them with the back camera and the shadows below. Tests call addBackCamera and register the
// shadows with @Config(shadows = {CameraStandIn.Session.class, CameraStandIn.Frame.class, CameraStandIn.Display.class}).

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * The real CameraX (camera2) runs on Robolectric's camera shadows with one back camera added
 * here; the Session and Frame shadows play the camera device. The
 * capture session streams 3A-converged results for the repeating request, and each still capture
 * posts one plain grey frame, JPEG-encoded, to the ImageReader the request targets. The preview's
 * SurfaceView gets its surface as from a display.
 */
public final class CameraStandIn {
    static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "stand-in camera");
        thread.setDaemon(true);
        return thread;
    });

    /** Adds camera "0", a back camera with 640x480 and 320x240 outputs. */
    public static void addBackCamera(Context context) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 640, 480));
        // internal formats: 33 BLOB (JPEG), 34 PRIVATE (preview), 35 YUV_420_888 (analysis)
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (int format : new int[]{33, 34, 35}) {
            map.addOutputSize(format, new Size(640, 480)).addOutputSize(format, new Size(320, 240));
        }
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", characteristics);
    }

    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject
        CameraCaptureSession session;
        private ScheduledFuture<?> repeating;

        @Implementation
        protected int setSingleRepeatingRequest(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
            stopRepeating();
            // Each 33 ms result reports focus locked and exposure and white balance converged from
            // the first frame, unlike a device, where these states pass through searching first.
            repeating = TIMER.scheduleAtFixedRate(() -> complete(request, executor, callback, System.nanoTime()), 0, 33, TimeUnit.MILLISECONDS);
            return 1;
        }

        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            return setSingleRepeatingRequest(request, handler::post, callback);
        }

        @Implementation
        protected void stopRepeating() {
            if (repeating != null) {
                repeating.cancel(false);
            }
            repeating = null;
        }

        /**
         * This does nothing here, so a running repeating stream keeps firing, whereas camera2
         * discards pending and in-progress captures.
         */
        @Implementation
        protected void abortCaptures() {
        }

        @Implementation
        protected void close() {
            stopRepeating();
            super.close();
        }

        @Implementation
        protected int captureBurstRequests(List<CaptureRequest> requests, Executor executor, CameraCaptureSession.CaptureCallback callback) {
            for (CaptureRequest request : requests) {
                capture(request, executor, callback);
            }
            // This is always 1, where camera2 returns a distinct sequence id for each submission.
            return 1;
        }

        @Implementation
        protected int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            return captureBurstRequests(requests, handler::post, callback);
        }

        @Implementation
        protected int captureSingleRequest(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
            capture(request, executor, callback);
            return 1;
        }

        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            capture(request, handler::post, callback);
            return 1;
        }

        private void capture(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) {
            long timestamp = 0;
            for (Surface target : request.getTargets()) {
                // An ImageReader's surface: posting a canvas makes one image available in it.
                if (target.getClass().getName().endsWith("ShadowImageReader$FakeSurface")) {
                    Canvas canvas = target.lockCanvas(null);
                    target.unlockCanvasAndPost(canvas);
                    Object reader = ReflectionHelpers.getField(target, "this$0");
                    // SENSOR_TIMESTAMP becomes the reader's image count rather than a nanosecond
                    // sensor time, and a request with no ImageReader target reports 0.
                    timestamp = ((AtomicLong) ReflectionHelpers.getField(reader, "imageCount")).get();
                }
            }
            complete(request, executor, callback, timestamp);
        }

        private void complete(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback, long timestamp) {
            TotalCaptureResult result = TotalCaptureResultBuilder.newBuilder()
                    .set(CaptureResult.SENSOR_TIMESTAMP, timestamp)
                    .set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED)
                    .set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED)
                    .set(CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED)
                    .build();
            ReflectionHelpers.setField(CaptureResult.class, result, "mRequest", request);
            if (callback != null) {
                executor.execute(() -> {
                    // The same value serves as both timestamp and frame number.
                    callback.onCaptureStarted(session, request, timestamp, timestamp);
                    callback.onCaptureCompleted(session, request, result);
                });
            }
        }
    }

    /** Gives each frame its planes: the JPEG bytes for a JPEG reader, an empty buffer otherwise. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        Image image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws Exception {
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> constructor = planeClass.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            constructor.setAccessible(true);
            Object planes = Array.newInstance(planeClass, numPlanes);
            int width = image.getWidth();
            int height = image.getHeight();
            for (int i = 0; i < numPlanes; i++) {
                // Any format other than 256 gets a zero-filled width*height buffer for each plane,
                // 307,200 bytes at 640x480, where a device's YUV_420_888 chroma planes carry a
                // quarter as many samples.
                ByteBuffer buffer = image.getFormat() == 256 ? ByteBuffer.wrap(jpeg(width, height)) : ByteBuffer.allocateDirect(width * height);
                Array.set(planes, i, constructor.newInstance(image, width, 1, buffer));
            }
            return planes;
        }
    }

    /**
     * The screen's side of the preview: a SurfaceView whose surface is created at the size asked
     * for with setFixedSize, as the device's compositor does, so CameraX gets a preview surface.
     */
    @Implements(SurfaceView.class)
    public static class Display extends ShadowSurfaceView {
        private final Holder holder = new Holder();

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    static final class Holder implements SurfaceHolder {
        private final Set<Callback> callbacks = new CopyOnWriteArraySet<>();
        private Surface surface;
        private int width;
        private int height;

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
            this.width = width;
            this.height = height;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (surface == null) {
                    // The surface wraps a SurfaceTexture named 0, shows nothing, and is created
                    // once, on the first setFixedSize.
                    surface = new Surface(new SurfaceTexture(0));
                    for (Callback callback : callbacks) {
                        callback.surfaceCreated(this);
                    }
                }
                for (Callback callback : callbacks) {
                    callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
                }
            });
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return null;
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return null;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, width, height);
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    }

    /** A plain grey frame of the given size as JPEG. */
    static byte[] jpeg(int width, int height) throws Exception {
        BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(frame, "jpg", out);
        return out.toByteArray();
    }
}
