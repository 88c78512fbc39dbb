/*
 * Opens the device video, audio and image screens with VIEW intents on small files written into a
 * media folder, then opens the same kinds of files stored encrypted in the box by tapping their
 * rows in the main screen. Each test builds its screen with Robolectric and reads the ExoPlayer's
 * current media item back as a path. It moves the main looper on either by idling it or by
 * sleeping and idling in a loop, because lists and playback advance over real time. GlobalState's
 * audio state is static and is shared by the screens, fragments and MusicBindService, so setUp
 * brings it back to one known start before every test.
 */
package com.melrovik.privatebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.melrovik.privatebox.activity.AudioPlayActivity;
import com.melrovik.privatebox.activity.ImageShowActivity;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.layout.FolderListFragment;
import com.melrovik.privatebox.activity.VideoPlayActivity;
import com.melrovik.privatebox.service.MusicBindService;
import com.melrovik.privatebox.stubs.ShadowDeviceImages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;

import unnamed.AudioPlayFragment;
import unnamed.FileUtils;
import unnamed.GlobalState;
import unnamed.ImageViewerFragment;
import unnamed.VideoPlayFragment;

/**
 * The device players and the image viewer, opened as a VIEW intent opens them, on small files
 * this test writes. ExoPlayer runs on Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Canonical form of the app's files/media folder; every test file is created here, and its
     * paths are compared with paths the code under test reports.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Canonicalised so that later equality checks on paths are not thrown off by links or
        // relative parts in the files directory.
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "media").getCanonicalFile();
        dir.mkdirs();
        // The static audio state outlives each test; resetting it and then forcing loop and auto
        // play off with track index 0 gives the music tests the start they assert against.
        GlobalState.audioState.reset();
        GlobalState.audioState.loop = false;
        GlobalState.audioState.autoPlay = false;
        GlobalState.audioState.setTrackIndex(0);
    }

    /**
     * Creates or overwrites name in dir with exactly data and returns that file; the stream is
     * closed before returning so readers see the full content.
     */
    private File write(String name, byte[] data) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** A 0.1 s silent PCM WAV, which ExoPlayer plays to its end on Robolectric's shadows. */
    private File wav(String name) throws Exception {
        int samples = 800;
        // 44 header bytes plus 2 bytes per 16-bit mono sample: 44 + 800 * 2 = 1644 bytes,
        // zero-filled, so the audio is silence.
        ByteBuffer buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 + 1600 = 1636, which is 1644 -
        // 8.
        buffer.put("RIFF".getBytes("US-ASCII")).putInt(36 + samples * 2).put("WAVEfmt ".getBytes("US-ASCII"));
        // fmt chunk of 16 bytes: PCM (1), one channel, 8000 Hz, byte rate 8000 * 1 * 2 = 16000,
        // block align 2, 16 bits; 800 samples at 8000 Hz last 0.1 s.
        buffer.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        // The data chunk length is 1600 bytes, the zeros already in the buffer, so the array holds
        // the complete file.
        buffer.put("data".getBytes("US-ASCII")).putInt(samples * 2);
        return write(name, buffer.array());
    }

    /** A picture of size x size pixels; the size tells the shown picture apart. */
    private File png(String name, int size) throws Exception {
        // An all-transparent square bitmap; only its width is read back, so the content does not
        // matter.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Intent view(Class<?> screen, File file) {
        return new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(RuntimeEnvironment.getApplication(), screen);
    }

    /** The lists are scanned on the worker pool; waits for the posted value. */
    private static <T> T await(LiveData<T> data) throws InterruptedException {
        // Gives up after about 200 polls of 10 ms, returning null; each poll idles the main looper
        // so that values posted from the worker pool get delivered.
        for (int i = 0; i < 200 && data.getValue() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return data.getValue();
    }

    /**
     * Null when the player has no item; otherwise the URI string as the code under test set it,
     * which the tests compare with plain file paths.
     */
    private static String playing(SimpleExoPlayer player) {
        MediaItem item = player.getCurrentMediaItem();
        return item == null ? null : item.playbackProperties.uri.toString();
    }

    @Test
    public void videoPlaysTheChosenFileThenTheNextOfTheFolder() throws Exception {
        // 64 zero bytes are not a real video; the test checks only which item is chosen and the
        // controls, not decoding.
        File first = write("a.mp4", new byte[64]);
        File second = write("b.mp4", new byte[64]);
        // A non-video file in the same folder, which the asserted list size of 2 shows is left out
        // of the list.
        write("notes.txt", new byte[4]);
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, view(VideoPlayActivity.class, first)).setup().get();

        assertEquals(first.getPath(), playing(activity.player));
        assertTrue(activity.player.getPlayWhenReady());
        assertTrue(activity.playToggle.isChecked());
        // The folder list arrives from the worker pool, so it is awaited before its size is
        // checked.
        List<String> list = await(activity.viewModel.fileData);
        assertEquals(2, list.size());
        // The list button is checked after the list is awaited, the point at which the test
        // expects it to be enabled.
        assertTrue(activity.findViewById(R.id.video_player_list).isEnabled());

        // Next moves from a.mp4 to b.mp4 in the folder list.
        activity.findViewById(R.id.video_player_next).performClick();
        assertEquals(second.getPath(), playing(activity.player));
        activity.findViewById(R.id.video_player_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoOfAMissingFileKeepsLoading() throws Exception {
        File missing = new File(dir, "gone.mp4");
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, view(VideoPlayActivity.class, missing)).setup().get();
        // A missing file leaves the player without an item and the loading view still showing.
        assertNull(activity.player.getCurrentMediaItem());
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
    }

    @Test
    public void musicPlaysTheChosenTrackAndTheNextOnCompletion() throws Exception {
        File first = wav("a.wav");
        File second = wav("b.wav");
        AudioPlayActivity activity = Robolectric.buildActivity(AudioPlayActivity.class, view(AudioPlayActivity.class, first)).setup().get();
        assertEquals(first.getPath(), playing(activity.player));
        assertEquals(2, await(activity.viewModel.fileList).size());
        // Track index 0 is the opened file's place in the two-track list.
        assertEquals(0, GlobalState.audioState.getTrackIndex());
        // Without auto play the track plays to its end and stays, paused.
        waitUntil(() -> !activity.playToggle.isChecked());
        // After playback ends the same item is still loaded, so the screen did not move on with
        // auto play off.
        assertEquals(first.getPath(), playing(activity.player));

        // With auto play on, playing it again to its end starts the second track.
        activity.findViewById(R.id.audio_player_auto).performClick();
        // The auto button writes straight into the shared state, not only into the screen.
        assertTrue(GlobalState.audioState.autoPlay);
        // Toggling play again restarts the ended first track; its end then advances the index to
        // 1.
        activity.playToggle.performClick();
        waitUntil(() -> second.getPath().equals(playing(activity.player)));
        assertEquals(1, GlobalState.audioState.getTrackIndex());

        // At the last track without repeat, next does nothing; previous goes back.
        activity.findViewById(R.id.audio_player_next).performClick();
        // The second track is the last of two, so next keeps it.
        assertEquals(second.getPath(), playing(activity.player));
        activity.findViewById(R.id.audio_player_previous).performClick();
        assertEquals(first.getPath(), playing(activity.player));
    }

    @Test
    public void musicSleepTimerStopsThePlayer() throws Exception {
        File first = wav("a.wav");
        AudioPlayActivity activity = Robolectric.buildActivity(AudioPlayActivity.class, view(AudioPlayActivity.class, first)).setup().get();
        // Sends the handler message directly instead of waiting on a timer; the idle below
        // delivers it, after which the player holds no item and sleepMinutes is back to 0.
        activity.handler.sendEmptyMessage(216);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.player.getCurrentMediaItem());
        assertEquals(0, GlobalState.audioState.sleepMinutes);
    }

    @Test
    public void backgroundMusicServiceWithoutItsFileDoesNotPlay() {
        // The service takes its track from the shared state; pointing it at a file that does not
        // exist leaves its player unset after create.
        GlobalState.audioState.trackPath = new File(dir, "gone.mp3").getPath();
        ServiceController<MusicBindService> controller = Robolectric.buildService(MusicBindService.class).create();
        assertNull(controller.get().player);
        // Destroyed so the service's teardown runs at the end of the test.
        controller.destroy();
    }

    @Test
    public void imageViewerShowsTheFileStepsAndRunsTheSlideshow() throws Exception {
        // Widths 4, 5 and 6 tell the three pictures apart in shown.
        File first = png("a.png", 4);
        png("b.png", 5);
        png("c.png", 6);
        // A text file beside the pictures is left out of the viewer's list, hence 3 images.
        write("note.txt", "not a picture".getBytes("UTF-8"));
        ImageShowActivity activity = Robolectric.buildActivity(ImageShowActivity.class, view(ImageShowActivity.class, first)).setup().get();
        assertEquals(4, shown(activity.imageView));
        assertEquals(3, await(activity.viewModel.images).size());

        activity.findViewById(R.id.button_next).performClick();
        assertEquals(5, shown(activity.imageView));
        activity.findViewById(R.id.button_previous).performClick();
        assertEquals(4, shown(activity.imageView));

        // The slideshow steps on after its delay (6 s by default) on the looper's clock.
        activity.findViewById(R.id.schedule_auto).performClick();
        // Advances the looper clock by exactly one slideshow delay, which steps one picture: 4 to
        // 5, then 5 to 6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(activity.delayConfig.delaySeconds));
        assertEquals(5, shown(activity.imageView));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(activity.delayConfig.delaySeconds));
        assertEquals(6, shown(activity.imageView));
    }

    @Test
    public void imageViewerOfAMissingFileShowsNothing() throws Exception {
        ImageShowActivity activity = Robolectric.buildActivity(ImageShowActivity.class, view(ImageShowActivity.class, new File(dir, "gone.png"))).setup().get();
        // No drawable is set when the file does not exist.
        assertNull(activity.imageView.getDrawable());
    }

    // ---- In the box: the file is stored encrypted; tapping its row opens the player or viewer.

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 1500 rounds; each sleeps 10 ms of real time for background threads and moves the
        // looper clock on 50 ms, so up to 75 s of looper time. The final assert fails with a
        // message if the condition never holds.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Reloads the box root and taps the row of the stored file. */
    private static void tap(MainActivity activity, File stored) throws Exception {
        // Idling afterwards runs the work the click posts, such as the fragment transaction that
        // opens the player or viewer.
        ReaderTest.boxRow(activity, stored, true).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String cachePath(File cacheFile) throws Exception {
        // Canonical so that it compares equal to the player's URI path, which the tests
        // canonicalise or compare as is.
        return cacheFile.getCanonicalPath();
    }

    @Test
    @Config(shadows = {ShadowDeviceImages.class, ShadowDeviceImages.RecycledBitmap.class})
    public void boxPictureShowsItsDecryptedCopyAndSteps() throws Exception {
        MainActivity activity = ReaderTest.signIn();
        File first = ReaderTest.storeInBox(png("a.png", 4));
        ReaderTest.storeInBox(png("b.png", 5));
        tap(activity, first);
        // The viewer is placed under the same tag as the folder list, which it takes the place of;
        // exit puts a FolderListFragment back under that tag.
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("folder_data_list");
        assertTrue(shown instanceof ImageViewerFragment);
        ImageViewerFragment viewer = (ImageViewerFragment) shown;
        // Width 4 shows the first picture is displayed from its decrypted copy.
        assertEquals(4, shown(viewer.imageView));
        activity.findViewById(R.id.button_next).performClick();
        assertEquals(5, shown(viewer.imageView));

        activity.findViewById(R.id.exit_explorer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("folder_data_list") instanceof FolderListFragment);
    }

    @Test
    public void boxVideoPlaysItsDecryptedCopy() throws Exception {
        MainActivity activity = ReaderTest.signIn();
        File stored = ReaderTest.storeInBox(write("a.mp4", new byte[64]));
        tap(activity, stored);
        // The video fragment is found under the audio_data_list tag, the same tag the music
        // fragment uses.
        VideoPlayFragment fragment = (VideoPlayFragment) activity.getSupportFragmentManager().findFragmentByTag("audio_data_list");
        assertNotNull(fragment);
        // The player is expected on the cache copy FileUtils derives for the stored file, not on
        // the encrypted file itself.
        String copy = cachePath(FileUtils.getAudioCacheFile(stored));
        // Polled because the player gets the copy only after looper and real time pass.
        waitUntil(() -> copy.equals(playing(fragment.player)));
        assertTrue(fragment.player.getPlayWhenReady());
        assertTrue(fragment.binding.playButton.isChecked());
    }

    @Test
    public void boxMusicPlaysItsDecryptedCopy() throws Exception {
        MainActivity activity = ReaderTest.signIn();
        File stored = ReaderTest.storeInBox(wav("a.wav"));
        ReaderTest.storeInBox(wav("b.wav"));
        tap(activity, stored);
        AudioPlayFragment fragment = (AudioPlayFragment) activity.getSupportFragmentManager().findFragmentByTag("audio_data_list");
        assertNotNull(fragment);
        String copy = cachePath(FileUtils.getAudioCacheFile(stored));
        // playerManager is handed to playing, so it is the fragment's SimpleExoPlayer.
        waitUntil(() -> copy.equals(playing(fragment.playerManager)));
        // The shared state records the encrypted box path, while the player plays the cache copy.
        assertEquals(stored.getPath(), GlobalState.audioState.trackPath);
        // Both stored tracks in the box folder make up the playlist.
        assertEquals(2, fragment.playlist.size());
    }

    @Test
    public void boxMusicHiddenPlaysOnInTheServiceUntilTheSleepTimer() throws Exception {
        MainActivity activity = ReaderTest.signIn();
        File stored = ReaderTest.storeInBox(wav("a.wav"));
        tap(activity, stored);
        // The tap first stops any music service left playing.
        assertEquals(MusicBindService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The fragment lives under the same tag as in the other box player tests.
        AudioPlayFragment fragment = (AudioPlayFragment) activity.getSupportFragmentManager().findFragmentByTag("audio_data_list");
        String copy = cachePath(FileUtils.getAudioCacheFile(stored));
        // Repeat on, and the sleep timer's bar let go at 1 minute.
        fragment.rootView.findViewById(R.id.audio_player_recycle).performClick();
        // The sleep timer is set in minutes with this bar.
        SeekBar timer = fragment.rootView.findViewById(R.id.player_timer_bar);
        timer.setProgress(1);
        // setProgress alone fires no stop-tracking callback, so the listener's onStopTrackingTouch
        // is called by hand to commit 1 minute.
        shadowOf(timer).getOnSeekBarChangeListener().onStopTrackingTouch(timer);
        waitUntil(() -> copy.equals(playing(fragment.playerManager)));

        // Back opens the exit dialog; its hide closes the panel and starts the music service.
        activity.onBackPressed();
        // The negative button is the hide choice of the exit dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("audio_data_list"));
        // The intent the fragment started the service with, replayed below so the service gets the
        // same extras.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicBindService.class.getName(), started.getComponent().getClassName());
        // Creates the service from that intent and delivers one start command with flags 0 and
        // start id 1, which makes it load the track.
        ServiceController<MusicBindService> controller = Robolectric.buildService(MusicBindService.class, started).create().startCommand(0, 1);
        SimpleExoPlayer player = controller.get().player;
        // Both sides are canonicalised, because the service may hold the copy's path in a
        // different form.
        assertEquals(copy, cachePath(new File(playing(player))));

        // On repeat the service plays the track to its end and starts it again.
        waitUntil(() -> player.getPlaybackState() == Player.STATE_ENDED);
        // Playing again after STATE_ENDED shows repeat restarted the same track, checked again on
        // the next line.
        waitUntil(player::isPlaying);
        assertEquals(copy, cachePath(new File(playing(player))));
        // Nothing has stopped the service before the minute is up.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());

        // At the minute the main screen stops the service, which releases its player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // After one minute of looper time the main screen has asked to stop the service, and the
        // music button it showed is hidden.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MusicBindService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.audio_btn).getVisibility());
        controller.destroy();
        // The service's onDestroy drops its player reference.
        assertNull(controller.get().player);
    }

    /** The shown picture, told apart by its width. */
    private static int shown(ImageView view) {
        // Fails with a ClassCastException if the view holds something other than a bitmap, and
        // through assertNotNull if it holds nothing.
        BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
        assertNotNull(drawable);
        return drawable.getBitmap().getWidth();
    }
}
