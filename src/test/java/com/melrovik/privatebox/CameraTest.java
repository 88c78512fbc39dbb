package com.melrovik.privatebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.MediaStore;

import androidx.preference.PreferenceManager;

import com.melrovik.privatebox.activity.CameraActivity;
import com.melrovik.privatebox.stubs.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.AppContextHolder;
import unnamed.FileUtils;

/** Camera (J34): a tap on the preview takes a photo into the box, or into MediaStore. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraStandIn.Session.class, CameraStandIn.Frame.class, CameraStandIn.Display.class})
public class CameraTest {
    private Application app;
    // Holds every controller openCamera builds, so tearDown can pause, stop and destroy each one.
    private final List<ActivityController<CameraActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CameraStandIn.addBackCamera(app);
        // Zeroed here so that the refused-permission test's final check counts only what happened
        // in that test.
        FileUtils.pendingCount.set(0);
    }

    @After
    public void tearDown() {
        // closing the screens unbinds the camera, which ends the stand-in's capture session
        for (ActivityController<CameraActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Runs the callbacks that the destroyed screens posted to the main looper before the next
        // test starts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the camera screen as a device does: the camera provider's callback, posted to the main
     * thread, runs only after the first layout pass has attached the screen (on a device the
     * traversal's sync barrier holds it back; here a barrier is held until the screen is visible).
     */
    private CameraActivity openCamera() {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        // The barrier blocks synchronous messages, so the provider's posted callback cannot run
        // inside setup(). It is removed in the finally block so that a failing setup cannot leave
        // the main queue stuck.
        int barrier = ReflectionHelpers.callInstanceMethod(queue, "postSyncBarrier");
        CameraActivity activity;
        try {
            ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, new Intent(app, CameraActivity.class));
            screens.add(screen);
            activity = screen.setup().get();
        } finally {
            ReflectionHelpers.callInstanceMethod(queue, "removeSyncBarrier", ReflectionHelpers.ClassParameter.from(int.class, barrier));
        }
        // Binding completes asynchronously, and a non-null imageCapture is the sign that a tap can
        // take a photo.
        waitFor(() -> activity.imageCapture != null);
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Runs up to 750 rounds, each idling the main looper and sleeping 20 ms, which is about 15
        // s, so background capture and file work can post their results. The assertion message
        // carries the latest toast so that a failed capture shows its text.
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out (last message: " + ShadowToast.getTextOfLatestToast() + ")", condition.getAsBoolean());
    }

    private static File[] photos(File folder) {
        // listFiles gives null while the folder does not exist yet, and that becomes an empty
        // array so the polls can compare lengths.
        File[] files = folder.listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    private static boolean isJpeg(byte[] data) {
        // Checks for the JPEG start-of-image bytes 0xFF 0xD8. An encrypted file must not start
        // with them, and its decrypted copy must.
        return data.length > 4 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
    }

    @Test
    public void twoTapsStoreTwoEncryptedPhotosInImageFolder() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity activity = openCamera();
        File imageFolder = new File(AppContextHolder.get().rootDir, "图片");

        activity.findViewById(R.id.previewView).performClick();
        waitFor(() -> photos(imageFolder).length == 1);
        Thread.sleep(3);
        activity.findViewById(R.id.previewView).performClick();
        waitFor(() -> photos(imageFolder).length == 2);

        for (File photo : photos(imageFolder)) {
            assertTrue(photo.length() > 0);
            assertTrue("stored encrypted", !isJpeg(Files.readAllBytes(photo.toPath())));
            File plain = new File(app.getCacheDir(), "plain.jpg");
            // Every photo decrypts over the same plain.jpg in the cache, so each check reads the
            // copy just written.
            FileUtils.decryptFile(photo, plain, null);
            assertTrue("decrypts to the photo", isJpeg(Files.readAllBytes(plain.toPath())));
        }
        // the capture files in the cache are gone
        waitFor(() -> photos(new File(FileUtils.getCacheRoot(), "pbetccache")).length == 0);
        // Each of the two captures shows one toast, and the latest one must name the box's image
        // folder.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("保存在:我的私盒/图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingOffStoresPhotoInMediaStore() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.camera_save_to_path), false).commit();
        // The setting is committed as false before the screen opens, so this capture is written to
        // MediaStore instead of the box.
        CameraActivity activity = openCamera();

        activity.findViewById(R.id.previewView).performClick();
        // This toast is the signal that the MediaStore insert has finished.
        waitFor(() -> "保存在:相册".equals(ShadowToast.getTextOfLatestToast()));

        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertTrue(cursor.getString(1).startsWith("pb"));
            // The row's _ID appended to the collection URI gives the content URI, and the stream
            // read from it must be a JPEG.
            Uri photo = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            // (not closed: closing a provider stream needs java.io opened to Robolectric)
            InputStream in = app.getContentResolver().openInputStream(photo);
            assertTrue(isJpeg(in.readAllBytes()));
        }
        // In this mode nothing reaches the box's image folder.
        assertEquals(0, photos(new File(AppContextHolder.get().rootDir, "图片")).length);
    }

    @Test
    public void refusedPermissionAsksOnceThenOnlyToasts() {
        // No permission is granted, so opening the screen shows the prompt dialog instead of
        // binding the camera.
        CameraActivity activity = openCamera();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertEquals("没有相机权限，去申请权限", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // 16666 is the request code the positive button used, and the denied result below must
        // carry the same code.
        assertEquals(16666, shadowOf(activity).getLastRequestedPermission().requestCode);

        // refused: nothing is bound, and a second screen only shows a toast
        activity.onRequestPermissionsResult(16666, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // Clears the recorded dialogs so the null check below sees only what the second screen
        // shows.
        ShadowAlertDialog.reset();
        openCamera();
        assertEquals("没有相机权限.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // pendingCount was zeroed in setUp, so a non-zero value means it changed during this test.
        assertNotEquals(0, FileUtils.pendingCount.get());
    }
}
