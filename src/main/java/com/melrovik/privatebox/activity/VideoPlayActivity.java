/*
 * Plays a single local video full-screen in a window marked secure, and lets the user pick another
 * video from a list. onCreate builds the controls and the player and takes the video path from the
 * launching intent's URI. loadVideo resets the player, starts playback and restarts the
 * once-a-second progress loop run by ProgressHandler through message 214. The play toggle, the
 * seek bar listener and the end-of-playback listener start and stop that loop. The fields
 * duration, controlsVisible and hideTickCount are shared between those callers and the handler.
 */
package com.melrovik.privatebox.activity;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.melrovik.privatebox.R;
import com.melrovik.privatebox.view.ImportTextView;
import com.melrovik.privatebox.view.LoadingView;
import com.melrovik.privatebox.view.MelrovikPlayerView;

import java.io.File;
import java.util.ArrayList;

import unnamed.ActivityLauncher;
import unnamed.BaseActivity;
import unnamed.ControlClickListener;
import unnamed.FileItem;
import unnamed.FileListFragment2;
import unnamed.FileUtils;
import unnamed.GlobalState;
import unnamed.MiscUtils;
import unnamed.PermissionUtils;
import unnamed.ResultListener;
import unnamed.SeekBarListener;
import unnamed.SettingsStore;
import unnamed.StateChangeListener;
import unnamed.UiHelper;
import unnamed.VideoPlayer;
import unnamed.VideoViewModel;
import unnamed.FileListObserver;

public class VideoPlayActivity extends BaseActivity {

    /**
     * Zero means loadVideo has not yet bound the surface and listeners, so it doubles as a
     * first-call flag.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    public VideoPlayer player;
    public MelrovikPlayerView playerView;
    public android.widget.SeekBar seekBar;
    public TextView currentPositionView;
    public TextView durationView;
    public LoadingView loadingView;
    public VideoViewModel viewModel;
    public String videoPath;
    public ProgressHandler progressHandler;
    public ToggleButton playToggle;
    public View controlView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate and setContentView so the window is secure from its first
        // frame, which keeps its content out of screenshots and screen recordings.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE
                , WindowManager.LayoutParams.FLAG_SECURE
        );
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_video_play);

        View rootView = findViewById(R.id.video_layout);

        // Refreshes the shared column count from stored settings each time the activity is
        // created.
        GlobalState.columnCount = SettingsStore.INSTANCE.getColumnCount();

        playerView = rootView.findViewById(R.id.video_player_show);
        rootView.setOnClickListener(new ControlClickListener(this, 0));
        UiHelper.setStatusBarColor(this, -1);

        seekBar = rootView.findViewById(R.id.video_player_progress);

        controlView = rootView.findViewById(R.id.video_control_view);

        findViewById(R.id.video_player_auto).setVisibility(View.GONE);

        findViewById(R.id.video_player_recycle).setVisibility(View.GONE);

        player = VideoPlayer.create(playerView.getContext());
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                int v = playbackState;
                // 4: playback has ended
                if (v == 4) {
                    progressHandler.sendEmptyMessageDelayed(212, 100);
                    // Removing 214 stops the progress loop. The seek bar is then shown full, and
                    // the player is rewound and paused so that the next play tap starts from the
                    // beginning.
                    progressHandler.removeMessages(214);
                    playToggle.setChecked(false);
                    playToggle.setBackgroundResource(R.drawable.audio_play_selector);
                    seekBar.setProgress(100);
                    player.seekTo(0L);
                    player.setPlayWhenReady(false);
                }
            }
        });

        View exitButton = rootView.findViewById(R.id.video_player_exit);
        exitButton.setOnClickListener(new ControlClickListener(this, 2));

        Button nextButton = rootView.findViewById(R.id.video_player_next);
        nextButton.setOnClickListener(new ControlClickListener(this, 1));

        Button previousButton = rootView.findViewById(R.id.video_player_previous);
        previousButton.setOnClickListener(new ControlClickListener(this, 3));

        this.currentPositionView = rootView.findViewById(R.id.video_current_position);
        this.durationView = rootView.findViewById(R.id.video_duration);

        // Must exist before the seek bar listener and loadVideo post message 214 to it. Created on
        // the main thread, it runs its messages there.
        progressHandler = new ProgressHandler();
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(player) {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                showPlayingState(VideoPlayActivity.this);
                // The hasMessages check keeps a single loop running; two loops would tick twice a
                // second and hide the controls twice as fast.
                if (!progressHandler.hasMessages(214)) {
                    progressHandler.sendEmptyMessage(214);
                }
            }
        });
        loadingView = rootView.findViewById(R.id.video_loading);

        playToggle = rootView.findViewById(R.id.video_player_play);
        playToggle.setOnClickListener(new PlayToggleListener());

        View listButton = rootView.findViewById(R.id.video_player_list);
        listButton.setOnClickListener(new FileListClickListener());
        // Starts disabled; the FileListObserver registered below is handed this button together
        // with the URI.
        listButton.setEnabled(false);
        MiscUtils.setVolumeLevel(this, MiscUtils.getVolumeLevel(this));

        final Uri uri = ActivityLauncher.getIntent(this).getData();


        final ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication());
        ViewModelStore store = getViewModelStore();
        // Taking the view model from the activity's own store keeps it, and its file list, across
        // configuration changes.
        viewModel = new ViewModelProvider(store, factory).get(VideoViewModel.class);
        viewModel.fileData.observe(this, new FileListObserver(this, listButton, uri, 2));

        // Without a URI no video is loaded, but the file list is still requested below.
        if (uri != null) {
            this.videoPath = FileUtils.resolveUriPath(this, uri);
            loadVideo();
        }
        viewModel.load(this);
    }

    public final void loadVideo() {
        // Binding the surface and adding StateChangeListener only on the first call avoids
        // stacking a new listener on every later load.
        if (screenWidth == 0) {
            Point size = UiHelper.getScreenSize(this);
            screenWidth = size.x;
            screenHeight = size.y;

            player.setVideoSurfaceView(playerView);
            playerView.setZOrderOnTop(false);
            playerView.setZOrderMediaOverlay(false);
            player.addListener(new StateChangeListener(this));
        }
        SimpleExoPlayer player2 = this.player;
        if (player2 != null) {
            // Stopping with reset clears the previous media before the new path is played.
            player2.stop(true);
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();

        // On a null path or a missing file this returns with the loading view still spinning.
        if (videoPath == null) {
            return;
        }

        File file = new File(videoPath);

        if (!file.exists()) {
            return;
        }

        if (player != null) {
            // An empty canonical path skips playback, but the import view below is still updated,
            // with an empty list.
            String pathCache = FileUtils.getCanonicalPathOrEmpty(file);

            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(pathCache)) {
                player.playUri(pathCache);
                player.setPlayWhenReady(true);
                // The duration may still be unset right after the media is set; the 214 handler
                // reads it again while it is unset or zero.
                duration = player.getDuration();
                durationView.setText(PermissionUtils.formatTime(duration));
                showPlayingState(this);
                // Removing before sending guarantees exactly one pending 214 message, whatever
                // loop was running for the previous video.
                progressHandler.removeMessages(214);
                progressHandler.sendEmptyMessage(214);
            }

            ImportTextView importTextView = findViewById(R.id.import_this_video);
            // Visibility follows the view's importEnabled flag, and the file list is only passed
            // on when it is shown.
            importTextView.setVisibility(importTextView.importEnabled ? View.VISIBLE : View.GONE);
            if (importTextView.getVisibility() == View.VISIBLE) {
                ArrayList<String> paths = new ArrayList<>();
                if (!TextUtils.isEmpty(pathCache)) {
                    paths.add(pathCache);
                }
                importTextView.setImportFile(paths);
            }
        }
    }

    /**
     * Static helper shared by loadVideo, the seek bar listener and the toggle; it only changes the
     * toggle's look and state, not the player.
     */
    public static void showPlayingState(VideoPlayActivity activity) {
        activity.playToggle.setChecked(true);
        activity.playToggle.setBackgroundResource(R.drawable.audio_pause_selector);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 666 reloads the file list after the started activity returns, whatever its
        // result code.
        if (requestCode == 666) {
            viewModel.load(this);
        }
    }

    @Override
    public final void onDestroy() {
        if (progressHandler != null) {
            progressHandler = null;
        }
        if (playerView != null) {
            playerView = null;
        }
        if (player != null) {
            // Releasing frees the player's decoders and surface. After this the handler's next
            // tick throws inside its try block and does not reschedule itself.
            player.release();
            player = null;
        }
        // Temporary copies in the cache directory are removed
        if (videoPath != null && videoPath.contains(getCacheDir().getPath())) {
            FileUtils.deleteFile(new File(videoPath));
        }
        super.onDestroy();
    }

    /**
     * Drives the progress display. Each 214 message updates the position, duration and seek bar,
     * then posts the next 214 one second later.
     */
    public final class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 214: refreshes the progress every second and hides the controls after five ticks
                case 214:
                    try {
                        if (controlsVisible) {
                            // The check comes before the increment. Starting from 0, ticks one to
                            // five raise the count to 5, and the sixth tick, about five seconds
                            // after the first, hides the controls and enters full screen.
                            if (hideTickCount >= 5) {
                                controlView.setVisibility(View.GONE);
                                hideTickCount = 0;
                                controlsVisible = false;
                                playerView.invalidate();
                                UiHelper.setFullscreen(VideoPlayActivity.this,true);
                            }
                            hideTickCount++;
                        }
                        // -9223372036854775807L marks an unset duration
                        if (duration == -9223372036854775807L || duration == 0) {
                            duration = player.getDuration();
                            durationView.setText(PermissionUtils.formatTime(duration));
                            seekBar.setProgress(0);
                        } else {
                            long currentPosition = player.getCurrentPosition();
                            // The seek bar works in percent. For example, a position of 30000 ms
                            // in a 120000 ms video gives 30000 * 100 / 120000 = 25. A zero
                            // duration never reaches this division.
                            int progress = (int) (currentPosition * 100 / duration);
                            seekBar.setProgress(progress);
                            currentPositionView.setText(PermissionUtils.formatTime(currentPosition));
                        }
                        // Reached only if nothing above threw; any exception skips this line,
                        // which ends the loop until some caller sends 214 again.
                        sendEmptyMessageDelayed(214, 1000);
                    } catch (Exception e) {
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Shows the video list over the player and hides the controls while it is open.
     */
    public final class FileListClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            View controlView = findViewById(R.id.video_control_view);
            controlView.setVisibility(View.GONE);
            VideoPlayActivity activity = VideoPlayActivity.this;
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The fragment is reused by its tag. An existing one just gets a fresh file list and
            // is shown again, so the result callback is only created once.
            Fragment fragment = fragmentManager.findFragmentByTag("file_list_fragment");
            if (fragment instanceof FileListFragment2) {
                FileListFragment2 fileListFragment = (FileListFragment2) fragment;
                fileListFragment.fileSelection = viewModel.getFileList(VideoPlayActivity.this);
                fragmentTransaction.show(fragment);
            } else {
                FileListFragment2 fileListFragment = new FileListFragment2();
                Bundle bundle = new Bundle();
                bundle.putInt("column-count", 1);
                fileListFragment.setArguments(bundle);
                // A chosen item hides the list, replaces videoPath and reloads, which stops and
                // resets the current playback.
                fileListFragment.pendingTask = new ResultListener() {
                        @Override
                        public void onResult(FileItem fileItem) {
                            FragmentManager fragmentManager = activity.getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.hide(fileListFragment);
                            fragmentTransaction.commit();
                            videoPath = fileItem.path;
                            loadVideo();
                        }
                    };
                fileListFragment.fileSelection = viewModel.getFileList(VideoPlayActivity.this);
                fileListFragment.targetContainerId = R.id.video_layout;
                fragmentTransaction.add(R.id.video_layout, fileListFragment, "file_list_fragment");
            }
            fragmentTransaction.commit();
        }
    }

    public final class PlayToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A ToggleButton flips its checked state before onClick runs, so checked here means
            // the user has just asked to play.
            if (playToggle.isChecked()) {
                progressHandler.sendEmptyMessage(214);
                // Restarts from the beginning when playback is at the end
                if (player.getDuration() * 0.99 <= player.getCurrentPosition()) {
                    // With a 200000 ms duration the threshold is 198000 ms, so any position at or
                    // past the last 1 percent counts as finished and restarts from 0.
                    player.seekTo(0L);
                }
                player.setPlayWhenReady(true);
                showPlayingState(VideoPlayActivity.this);
            } else {
                playToggle.setChecked(false);
                playToggle.setBackgroundResource(R.drawable.audio_play_selector);
                if (progressHandler != null) {
                    progressHandler.removeMessages(214);
                }
                // Pausing keeps the current position, so the next play tap resumes from there
                // unless it lies in the last 1 percent.
                player.setPlayWhenReady(false);
            }
        }
    }
    public static final int INITIAL_STATE;
    public int lastState;
    /**
     * Media length in milliseconds as reported by the player, used by the handler for the
     * percentage and for the duration label.
     */
    public long duration;
    /**
     * While true, each handler tick counts toward hiding the controls; the handler sets it to
     * false once they are hidden.
     */
    public boolean controlsVisible;
    /**
     * Number of ticks counted since the controls were last shown; reset to 0 when they are hidden.
     */
    public long hideTickCount;

    static {
        INITIAL_STATE = 0;
    }

    {
        lastState = INITIAL_STATE;
        // Starts at 1 rather than 0, so a tick before any video is loaded divides by 1 instead of
        // reading the duration again.
        duration = 1;
        controlsVisible = true;
        hideTickCount = 0;
    }
}
