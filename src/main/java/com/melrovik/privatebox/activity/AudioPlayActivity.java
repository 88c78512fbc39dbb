/*
 * Runs a full-screen audio player for one file at a time, driven by an ExoPlayer-based VideoPlayer
 * and by the settings shared in GlobalState.audioState: loop, autoPlay, playLimit, play count,
 * sleepMinutes, positionMs and trackPath. onCreate wires the views and registers a player
 * listener, which posts HIDE_CONTROLLER, PROGRESS_BAR and STOP_PLAYER codes to MessageHandler; the
 * handler turns each code into a HandlerTask or TaskRunnable on the main queue. loadAudio starts
 * playback of audioPath from the stored position, and it runs on each onStart, on launch with a
 * data URI, and when a file is picked from the list fragment. getNextIndex turns the loop and auto
 * flags into the next list index. onDestroy releases the player and timer and clears the shared
 * state.
 */
package com.melrovik.privatebox.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.melrovik.privatebox.R;
import com.melrovik.privatebox.view.AudioView;
import com.melrovik.privatebox.view.ImportTextView;
import com.melrovik.privatebox.view.LoadingView;
import com.melrovik.privatebox.view.TipSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.ActivityLauncher;
import unnamed.AppConfig;
import unnamed.AudioControlClickListener;
import unnamed.AudioPlayClickListener;
import unnamed.AudioViewModel;
import unnamed.BaseActivity;
import unnamed.FileItem;
import unnamed.FileListFragment2;
import unnamed.FileListObserver;
import unnamed.FileUtils;
import unnamed.GlobalState;
import unnamed.HandlerTask;
import unnamed.MiscUtils;
import unnamed.PermissionUtils;
import unnamed.PlayerSeekListener;
import unnamed.RecycleClickListener;
import unnamed.ResultListener;
import unnamed.SettingsStore;
import unnamed.SyncCounters;
import unnamed.TaskRunnable;
import unnamed.UiHelper;
import unnamed.VideoPlayer;

/**
 * Plays one audio file with a progress bar, a sleep timer, a play-count limit and auto/repeat
 * toggles. The playback settings live in the shared GlobalState.audioState, so other screens can
 * see and change them.
 */
public class AudioPlayActivity extends BaseActivity {
    public static final int DEFAULT_PROGRESS = 0;

    /**
     * Delay in milliseconds (Handler delays are in ms) before HIDE_CONTROLLER is handled after
     * playback ends.
     */
    private static final int FRAME_INTERVAL = 100;
    /**
     * Message codes read by MessageHandler.handleMessage as msg.what; any other value goes to the
     * default Handler handling.
     */
    private static final int HIDE_CONTROLLER = 212;
    private static final int PROGRESS_BAR = 214;
    private static final int STOP_PLAYER = 216;

    public AudioView audioView;
    public ToggleButton playToggle;
    public View timerSettingView;
    public TextView timerView, autoView;
    public SeekBar progressBar;
    public String audioPath;
    /**
     * Created once in onCreate and released and nulled in onDestroy, so loadAudio and the
     * listeners check it against null or assume it is still alive.
     */
    public VideoPlayer player;
    public LoadingView loadingView;
    public AudioViewModel viewModel;
    /**
     * Holds at most one pending sleep-timer task: each new non-zero choice shuts the old executor
     * down before making a new one.
     */
    public ScheduledExecutorService timerExecutor;
    /**
     * Created in onCreate after the player listener is registered, but before loadAudio can start
     * playback, so the listener's end-of-track messages find it set. onDestroy nulls it.
     */
    public MessageHandler handler;
    public TextView durationView, currentPositionView;
    /**
     * Cached from player.getDuration() in loadAudio each time a file is loaded.
     */
    public long duration = 0;
    /**
     * Stays 0 until loadAudio first sizes the layout, so the sizing runs once per activity
     * instance.
     */
    public int screenWidth = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_audio_play);
        this.audioView = findViewById(R.id.audio_player_show);
        UiHelper.setStatusBarColor(this, 0xff292421);
        // Copies the stored column count into global state before any file list is built.
        GlobalState.columnCount = SettingsStore.INSTANCE.getColumnCount();

        timerSettingView = findViewById(R.id.player_timer_setting);
        final View fileListTxt = findViewById(R.id.audio_player_list);
        // The file-list button starts disabled; the same view is handed to FileListObserver below.
        fileListTxt.setEnabled(false);
        fileListTxt.setOnClickListener(new ShowFileListClickListener());

        timerView = findViewById(R.id.audio_player_timer);
        TextView recycleView = findViewById(R.id.audio_player_recycle);
        progressBar = findViewById(R.id.audio_player_progress);
        Context context = recycleView.getContext();
        SyncCounters audioState = GlobalState.audioState;
        // The repeat icon uses the focused drawable when audioState.loop is set, so it reflects
        // state left by an earlier session.
        recycleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(context, audioState.loop ? R.drawable.audio_recycle_focus : R.drawable.audio_recycle), null, null);
        recycleView.invalidate();
        recycleView.setOnClickListener(new RecycleClickListener(recycleView, 0));

        autoView = findViewById(R.id.audio_player_auto);
        // The auto icon is chosen from audioState.autoPlay, in the same way as the repeat icon.
        autoView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(autoView.getContext(), audioState.autoPlay ? R.drawable.audio_auto_focus : R.drawable.audio_auto), null, null);
        autoView.invalidate();
        autoView.setOnClickListener(new AudioPlayClickListener(this, 0));

        loadingView = findViewById(R.id.audio_loading);

        TipSeekBar tipSeekBar = findViewById(R.id.player_section_bar);
        // Labels the play-count bar with its own maximum, for example "10" if the layout sets max
        // to 10.
        tipSeekBar.setMaxTip(String.valueOf(tipSeekBar.getMax()));

        TipSeekBar timerSeekBar = findViewById(R.id.player_timer_bar);
        timerSeekBar.setMaxTip(String.valueOf(timerSeekBar.getMax()));
        // The sleep-timer bar's tip shows the chosen minutes, or the no-limit string at 0. The
        // real work happens when the drag ends.
        timerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                ((TipSeekBar) seekBar).setTip(i > 0 ? String.valueOf(i) : getString(R.string.SEEK_NO_LIMIT));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                TextView view = autoView;
                int progress = seekBar.getProgress();
                SyncCounters audioState = GlobalState.audioState;
                // sleepMinutes holds the sleep-timer minutes. A value of 0 shuts down any pending
                // timer and skips scheduling.
                audioState.sleepMinutes = progress;
                if (progress == 0) {
                    if (timerExecutor != null && !timerExecutor.isShutdown()) {
                        timerExecutor.shutdownNow();
                        timerExecutor = null;
                    }
                    return;
                }
                // Refreshes the auto icon from audioState.autoPlay before the timer is
                // rescheduled.
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(autoView.getContext(), audioState.autoPlay ? R.drawable.audio_auto_focus : R.drawable.audio_auto), null, null);
                view.invalidate();
                if (timerExecutor != null && !timerExecutor.isShutdown()) {
                    timerExecutor.shutdownNow();
                }
                // Each non-zero choice gets a new single-thread executor. The task runs after
                // sleepMinutes minutes, for example 30 means half an hour.
                timerExecutor = Executors.newSingleThreadScheduledExecutor();
                timerExecutor.schedule(new TaskRunnable(AudioPlayActivity.this, 15), audioState.sleepMinutes, TimeUnit.MINUTES);
            }
        });
        // The play-count bar writes audioState.playLimit when the drag ends. The state-4 branch of
        // the player listener reads it.
        tipSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                ((TipSeekBar) seekBar).setTip(i > 0 ? String.valueOf(i) : getString(R.string.SEEK_NO_LIMIT));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                View view = autoView;
                int progress = seekBar.getProgress();
                SyncCounters audioState = GlobalState.audioState;
                // playLimit is the play-count limit checked in state 4, where 0 means no limit.
                // Any positive value also clicks the auto button.
                audioState.playLimit = progress;
                if (progress > 0) {
                    view.callOnClick();
                }
            }
        });
        timerView.setOnClickListener(new AudioControlClickListener(this, 0));

        // The player is built on the application context from AppConfig, not on this activity.
        player = VideoPlayer.create(AppConfig.getInstance().context);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // State 3 is Player.STATE_READY. The title becomes a label with the base name
                // minus extension, plus optional parts for album, title and artist from the media
                // metadata, each added only when non-empty and separated by semicolons.
                if (state == 3) {
                    StringBuilder builder = new StringBuilder();
                    String stripExtension = FileUtils.stripExtension(FileUtils.getBaseName(audioPath));
                    builder.append("文件名:");
                    builder.append(stripExtension);
                    MediaMetadata metadata = player.getMediaMetadata();
                    CharSequence charSequence = metadata.albumTitle;
                    if (!TextUtils.isEmpty(charSequence)) {
                        builder.append(";专辑名:");
                        builder.append(charSequence);
                    }
                    charSequence = metadata.title;
                    if (!TextUtils.isEmpty(charSequence)) {
                        builder.append(";歌曲名:");
                        builder.append(charSequence);
                    }
                    charSequence = metadata.artist;
                    if (!TextUtils.isEmpty(charSequence)) {
                        builder.append(";演唱:");
                        builder.append(charSequence);
                    }
                    if (builder.length() > 0) {
                        // This replaces the plain base name that updatePlaybackUi sets, for as
                        // long as the track stays loaded.
                        audioView.setStrName(builder.toString());
                    }
                }
                // State 4 is Player.STATE_ENDED.
                if (state == 4) {
                    SyncCounters audioState = GlobalState.audioState;
                    // A positive playLimit limits how many times playback may reach state 4. The
                    // play count is compared before it is bumped, so playback stops on the end
                    // where the play count already equals the limit.
                    if (audioState.playLimit > 0) {
                        if (audioState.getPlayCount() >= audioState.playLimit) {
                            // For example, with playLimit 3 the ends at counts 0, 1 and 2 bump the
                            // count, and the end at count 3 posts STOP_PLAYER and skips the UI
                            // reset below.
                            handler.sendEmptyMessage(STOP_PLAYER);
                            return;
                        }
                        audioState.incrementPlayCount();
                    }
                    // Stops progress updates, stops the animation and shows the play icon with the
                    // bar at its end. The hide task runs 100 ms later.
                    handler.sendEmptyMessageDelayed(HIDE_CONTROLLER, FRAME_INTERVAL);
                    handler.removeMessages(PROGRESS_BAR);
                    audioView.clearAnimation();
                    playToggle.setChecked(false);
                    playToggle.setBackgroundResource(R.drawable.audio_play_selector);
                    progressBar.setProgress(100);
                    // With auto or repeat on, the counters and position are kept, and the player
                    // is not rewound here.
                    if (audioState.autoPlay || audioState.loop) {
                        return;
                    }
                    // With both off, the shared counters are cleared and the player is rewound to
                    // 0 and left paused, ready to play again from the start.
                    audioState.reset();
                    player.seekTo(0);
                    player.setPlayWhenReady(false);
                }
            }
        });
        // Exit, next and previous buttons pass this activity and an index to the shared listener
        // classes. Their effect lives in those classes.
        findViewById(R.id.audio_player_exit).setOnClickListener(new AudioPlayClickListener(this, 1));
        ImageButton imageButton = findViewById(R.id.audio_player_next);
        imageButton.setOnClickListener(new AudioControlClickListener(this, 1));

        imageButton = findViewById(R.id.audio_player_previous);
        imageButton.setOnClickListener(new AudioPlayClickListener(this, 2));

        currentPositionView = findViewById(R.id.audio_current_position);
        durationView = findViewById(R.id.audio_duration);

        handler = new MessageHandler();

        // 拖动结束后刷新播放界面
        progressBar.setOnSeekBarChangeListener(new PlayerSeekListener(player, audioView, handler) {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                super.onStopTrackingTouch(seekBar);
                updatePlaybackUi(AudioPlayActivity.this);
            }
        });

        playToggle = findViewById(R.id.audio_player_play);
        playToggle.setOnClickListener(new PlayToggleClickListener());

        // Re-applies the stored volume level at startup.
        MiscUtils.setVolumeLevel(this, MiscUtils.getVolumeLevel(this));

        // audioState is shared with other screens. If trackPath does not carry this screen's
        // marker, the counters are reset and the marker is set, so values left by another screen
        // are not reused here.
        if (!audioState.trackPath.equals("PRIVATE_BOX_AUDIO_PATH")) {
            audioState.reset();
            audioState.trackPath = "PRIVATE_BOX_AUDIO_PATH";
        }

        // The data URI, if any, picks the file to play. It is also passed to FileListObserver.
        Intent launchIntent = ActivityLauncher.getIntent(this);
        Uri launchUri = launchIntent.getData();

        Application application = this.getApplication();
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application);
        ViewModelStore store = this.getViewModelStore();

        // The ViewModel is kept in this activity's ViewModelStore, so the same instance is
        // returned across configuration changes.
        ViewModelProvider provider = new ViewModelProvider(store, factory);
        this.viewModel = provider.get(AudioViewModel.class);
        this.viewModel.fileList.observe(this, new FileListObserver(this, fileListTxt, launchUri));

        // Without a URI, audioPath stays null, and loadAudio only shows the loading view until a
        // path is set.
        if (launchUri != null) {
            audioPath = FileUtils.resolveUriPath(this, launchUri);
            loadAudio();
        }

        // Starts the file-list load. Results reach FileListObserver through the LiveData observed
        // above.
        this.viewModel.loadFiles(this);
    }

    @Override
    public final void onDestroy() {
        if (timerExecutor != null) {
            timerExecutor.shutdownNow();
            timerExecutor = null;
        }
        if (handler != null) {
            handler = null;
        }
        if (audioView != null) {
            audioView.clearAnimation();
            audioView = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        GlobalState.audioState.reset();
        if (audioPath != null && audioPath.contains(this.getCacheDir().getPath())) {
            FileUtils.deleteFile(new File(audioPath));
        }
        super.onDestroy();
    }

    /**
     * Returns the list index to play next, or -1 when nothing should follow. Repeat alone returns
     * the current track index. Auto alone stops after the last item. Auto with repeat wraps to
     * 0. For example, with 5 files and track index 4, auto alone gives -1 and auto with repeat
     * gives 0.
     */
    public final int getNextIndex() {
        SyncCounters audioState = GlobalState.audioState;
        boolean autoPlay = audioState.autoPlay;
        if (!autoPlay && !audioState.loop) {
            return -1;
        }
        // 只循环当前文件
        if (audioState.loop && !autoPlay) {
            return audioState.getTrackIndex();
        }

        // 目录有文件才有效
        if (viewModel.fileList.getValue() == null) {
            return -1;
        }

        List<String> fileList = viewModel.fileList.getValue();
        boolean recycle = audioState.loop;
        if (!recycle && audioState.autoPlay) {
            // 自动播放下一首, 不循环
            int size = fileList.size();
            // With a single file there is nothing to advance to, even in auto mode.
            if (size <= 1) {
                // 单个文件
                return -1;
            }

            int next = audioState.getTrackIndex() + 1;
            if (next > size - 1) {
                // 最后一首了,不播放了
                return -1;
            } else {
                // 下一首了
                return next;
            }
        } else if (recycle && audioState.autoPlay) {
            // 列表循环播放
            int size = fileList.size();
            int next = audioState.getTrackIndex() + 1;
            // For example, with 3 files and track index 2, next is 3, which is more than 2, so
            // playback wraps to 0.
            if (next > size - 1) {
                return 0;
            } else {
                return next;
            }
        }
        return audioState.getTrackIndex();
    }

    /**
     * Sizes the views on first call, stops any current playback and shows the loading view. Then,
     * if the path resolves to an existing file with a non-empty canonical path, it plays that file
     * from audioState.positionMs and starts the progress loop.
     */
    public final void loadAudio() {
        if (screenWidth == 0) {
            Point size = UiHelper.getScreenSize(this);
            screenWidth = size.x;
            int screenHeight = size.y;
            float density = UiHelper.getDensity(this);
            int width = screenWidth;
            //播放器宽高调整
            ViewGroup.LayoutParams layoutParams = audioView.getLayoutParams();
            layoutParams.width = width;
            // The player view takes the full width and the screen height minus 310 dp. For
            // example, a 2000 px tall screen at density 3.0 gives 2000 - 930 = 1070 px.
            layoutParams.height = (int) (((float) screenHeight) - (density * 310.0f));
            audioView.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams progressBarLayoutParams = progressBar.getLayoutParams();
            // The progress bar is 100 dp narrower than the screen. For example, 1080 px at density
            // 3.0 gives 780 px.
            progressBarLayoutParams.width = (int) (((float) width) - (density * 100.0f));
            progressBar.setLayoutParams(progressBarLayoutParams);
        }

        if (this.player != null) {
            player.stop(true);
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingView.start();
        // With no path yet, the loading animation stays visible and nothing plays.
        if (audioPath == null) {
            return;
        }
        File file = new File(audioPath);
        loadingView.stop();
        loadingView.setVisibility(View.GONE);
        if (player == null || !file.exists()) {
            return;
        }
        ImportTextView importThisAudio = findViewById(R.id.import_this_audio);
        String path = FileUtils.getCanonicalPathOrEmpty(file);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The import view shows only when its importEnabled flag is set.
        importThisAudio.setVisibility(importThisAudio.importEnabled ? View.VISIBLE : View.GONE);
        // When it is shown, the import list holds only this file's canonical
        // path.
        if (importThisAudio.getVisibility() == View.VISIBLE) {
            ArrayList<String> objects = new ArrayList<>();
            objects.add(path);
            importThisAudio.setImportFile(objects);
        }
        player.playUri(path);
        // Resumes from the stored position. The file-list callback sets positionMs to 0 before
        // calling here, so a newly picked file starts at the beginning.
        player.seekTo(GlobalState.audioState.positionMs);
        player.setPlayWhenReady(true);

        long duration = player.getDuration();
        this.duration = duration;
        durationView.setText(PermissionUtils.formatTime(duration));
        updatePlaybackUi(this);
        // 开始更新进度条
        handler.sendEmptyMessage(PROGRESS_BAR);
    }

    /**
     * Static helper shared by loadAudio, the seek listener and the play toggle. It starts the
     * view's loop for the current duration, shows the pause icon and sets the title to the base
     * name. It returns early when no file is loaded.
     */
    public static void updatePlaybackUi(AudioPlayActivity activity) {
        if (activity.audioPath == null) {
            return;
        }
        activity.audioView.startLoop(activity.player.getDuration());
        activity.playToggle.setChecked(true);
        activity.playToggle.setBackgroundResource(R.drawable.audio_pause_selector);
        activity.audioView.setStrName(FileUtils.stripExtension(FileUtils.getBaseName(activity.audioPath)));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for this request code reload the file list, so changes made on the other screen
        // show up.
        if (requestCode == 0x29A) {
            viewModel.loadFiles(this);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
        loadAudio();
    }

    /**
     * Hides the timer settings panel and restores the plain timer icon with no background.
     */
    public final void resetTimerView() {
        timerSettingView.setVisibility(View.GONE);
        timerView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(timerView.getContext(), R.drawable.audio_timer), null, null);
        timerView.invalidate();
        timerView.setBackground(null);
    }

    /**
     * Created on the main thread in onCreate, so its messages run there. Each code becomes a
     * Runnable that is posted back onto this same queue, not run inline.
     */
    public final class MessageHandler extends Handler {
        public final AudioPlayActivity outer = AudioPlayActivity.this;

        @Override
        public void handleMessage(Message msg) {
            Runnable task;
            switch (msg.what) {
                case HIDE_CONTROLLER:
                    task = new HandlerTask(this, 0);
                    break;
                case PROGRESS_BAR:
                    task = new HandlerTask(this, 1);
                    break;
                case STOP_PLAYER:
                    // Before stopping, pending progress and hide messages are removed so that
                    // neither runs after the stop task. Errors from removal are ignored.
                    if (handler != null) {
                        try {
                            handler.removeMessages(PROGRESS_BAR);
                            handler.removeMessages(HIDE_CONTROLLER);
                        } catch (Exception ignored) {
                        }
                    }
                    task = new TaskRunnable(this, 16);
                    break;
                default:
                    super.handleMessage(msg);
                    return;
            }
            post(task);
        }
    }

    /**
     * ToggleButton flips its checked state before calling the listener, so isChecked() already
     * gives the new state: checked means resume, unchecked means pause.
     */
    public final class PlayToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (playToggle.isChecked()) {
                // Resuming restarts the progress loop, starts the player and restores the playing
                // UI.
                handler.sendEmptyMessage(PROGRESS_BAR);
                player.setPlayWhenReady(true);
                updatePlaybackUi(AudioPlayActivity.this);
                return;
            }
            playToggle.setChecked(false);
            playToggle.setBackgroundResource(R.drawable.audio_play_selector);
            // Pausing removes pending progress updates and stops the animation, but keeps the
            // position.
            if (handler != null) {
                handler.removeMessages(PROGRESS_BAR);
            }
            player.setPlayWhenReady(false);
            audioView.clearAnimation();
        }
    }

    /**
     * Keeps a single list fragment under the tag "file_list_fragment": it shows the existing one,
     * or adds one on the first click.
     */
    public final class ShowFileListClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            Fragment f = fm.findFragmentByTag("file_list_fragment");
            if (f instanceof FileListFragment2) {
                FileListFragment2 fragment = (FileListFragment2) f;
                // The selection is refreshed from the ViewModel each time the fragment is shown
                // again.
                fragment.fileSelection = viewModel.getFileSelection(AudioPlayActivity.this);
                transaction.show(f);
            } else {
                final FileListFragment2 fileList = new FileListFragment2();
                Bundle bundle = new Bundle();
                bundle.putInt("column-count", 1);
                fileList.setArguments(bundle);
                // Picking a file hides the fragment in its own transaction, switches audioPath,
                // resets the stored position to 0 and reloads the player.
                fileList.pendingTask = new ResultListener() {
                    @Override
                    public final void onResult(FileItem msg) {
                        FragmentManager fm = AudioPlayActivity.this.getSupportFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        transaction.hide(fileList);
                        transaction.commit();
                        audioPath = msg.path;
                        GlobalState.audioState.positionMs = 0L;
                        loadAudio();
                    }
                };
                fileList.fileSelection = viewModel.getFileSelection(AudioPlayActivity.this);
                fileList.targetContainerId = R.id.fragment_audio;
                // The fragment goes into the fragment_audio container, which is also recorded in
                // its targetContainerId, with one column requested through its arguments.
                transaction.add(R.id.fragment_audio, fileList, "file_list_fragment");
            }
            // One commit covers both branches, the show and the add.
            transaction.commit();
        }

    }

}
