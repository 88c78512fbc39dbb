/*
 * Plays a video full screen and steps through the other video files in the same folder.
 * onCreateView binds the required views, builds the sorted playlist, creates the player and wires
 * the controls, then calls startPlayback. startPlayback stops the player, shows the loading view
 * and hands loading to a background task. While playing, ProgressHandler ticks once a second on
 * the main thread to move the seek bar, hide the controls and detect the end, then posts WHAT_NEXT
 * so that nextIndex picks the following index from the loop and autoPlayNext flags. currentIndex,
 * durationMs and these flags are fields shared by the listeners, the handler and the background
 * tasks, which all receive this fragment.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.view.ImportTextView;
import com.melrovik.privatebox.view.LoadingView;
import com.melrovik.privatebox.view.MelrovikPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoPlayFragment extends BaseFragment {

    /**
     * Views found in onCreateView; null until that method succeeds, and refreshControls and every
     * listener read from it without a check.
     */
    public VideoPlayBinding binding;

    /**
     * Canonical paths of the video files in the played file's folder, in the order
     * FileUtils.sortFiles leaves them; currentIndex indexes into this list.
     */
    public ArrayList<String> videoList = new ArrayList<>();

    /**
     * Both stay 0 until the first startPlayback call fills them from the screen size;
     * startPlayback treats a zero width as its first-run flag, and the playlist popup sizes itself
     * from these values.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;

    public ProgressHandler progressHandler;

    public String videoPath;
    public String videoSerial;
    public VideoPlayer player;
    /**
     * Index of the playing entry in videoList, set first from VIDEO_SERIAL and then from the
     * path's position in the built list.
     */
    public int currentIndex = 0;
    /**
     * Duration in milliseconds; each tick re-reads it from the player while it is 0 or the
     * unknown-duration value, and otherwise divides by it to get the percent played.
     */
    public long durationMs = 1;
    /**
     * loop alone repeats the current video, autoPlayNext alone advances and stops after the last
     * one, and both together wrap around; nextIndex applies these rules.
     */
    public boolean loop = false, autoPlayNext = false;
    public PlaybackSession session;
    /**
     * controlsVisible and hideCounter drive auto-hiding: while the controls are visible, each tick
     * counts up, and the controls hide once the count has reached 3.
     */
    public boolean controlsVisible = true;
    /**
     * Set when the playlist popup had to jump to an off-screen row, so that the first scroll
     * callback can finish aligning that row to the top.
     */
    public boolean pendingScroll = false;
    public long hideCounter = 0;
    public static final int NO_POSITION = 0;

    /**
     * 播放会话
     */
    public final class PlaybackSession {
        public final VideoPlayFragment outer = VideoPlayFragment.this;
    }

    /**
     * 刷新播放控制按钮状态
     */
    public static void refreshControls(VideoPlayFragment fragment) {
        fragment.binding.playButton.setChecked(true);
        fragment.binding.playButton.setBackgroundResource(R.drawable.audio_pause_selector);

        // 如果只有一个视频
        if (fragment.videoList.size() <= 1) {
            // 禁用上一个视频按钮
            fragment.binding.previousButton.setEnabled(false);
            // 禁用下一个视频按钮
            fragment.binding.nextButton.setEnabled(false);
        } else {
            // 启用/禁用上一个视频按钮
            fragment.binding.previousButton.setEnabled(
                fragment.currentIndex != 0 || fragment.loop
            );
            // 启用/禁用下一个视频按钮
            fragment.binding.nextButton.setEnabled(
                fragment.currentIndex != (fragment.videoList.size() - 1) || fragment.loop
            );
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, videoPath and videoSerial both stay null.
        if (null != getArguments()) {
            videoPath = getArguments().getString("VIDEO_PATH");
            videoSerial = getArguments().getString("VIDEO_SERIAL");
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_play, container, false);

        // 逐个查找必需的控件，缺失时跳出并抛出异常
        int missingId;
        // Each lookup stores its ID in missingId before the null check, so a break leaves the ID
        // of the first missing view; full success returns from inside the block, and only a break
        // reaches the throw below.
        findViews:
        {
            missingId = R.id.import_this_video;
            // The import view, the empty text and the flow are only checked for presence; they are
            // not kept in the binding.
            if ((ImportTextView) FileTypes.findChildViewById(rootView, R.id.import_this_video) == null) break findViews;
            missingId = R.id.show_empty;
            if ((TextView) FileTypes.findChildViewById(rootView, R.id.show_empty) == null) break findViews;
            missingId = R.id.video_control_view;
            ConstraintLayout controlsLayout = (ConstraintLayout) FileTypes.findChildViewById(rootView, R.id.video_control_view);
            if (controlsLayout == null) break findViews;
            missingId = R.id.video_current_position;
            TextView currentPositionText = (TextView) FileTypes.findChildViewById(rootView, R.id.video_current_position);
            if (currentPositionText == null) break findViews;
            missingId = R.id.video_duration;
            TextView durationText = (TextView) FileTypes.findChildViewById(rootView, R.id.video_duration);
            if (durationText == null) break findViews;
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;
            missingId = R.id.video_loading;
            LoadingView loadingView = (LoadingView) FileTypes.findChildViewById(rootView, R.id.video_loading);
            if (loadingView == null) break findViews;
            missingId = R.id.video_player_auto;
            TextView autoText = (TextView) FileTypes.findChildViewById(rootView, R.id.video_player_auto);
            if (autoText == null) break findViews;
            missingId = R.id.video_player_exit;
            ImageButton exitButton = (ImageButton) FileTypes.findChildViewById(rootView, R.id.video_player_exit);
            if (exitButton == null) break findViews;
            missingId = R.id.video_player_list;
            ImageButton listButton = (ImageButton) FileTypes.findChildViewById(rootView, R.id.video_player_list);
            if (listButton == null) break findViews;
            missingId = R.id.video_player_list_layout;
            if ((Flow) FileTypes.findChildViewById(rootView, R.id.video_player_list_layout) == null) break findViews;
            missingId = R.id.video_player_next;
            Button nextButton = (Button) FileTypes.findChildViewById(rootView, R.id.video_player_next);
            if (nextButton == null) break findViews;
            missingId = R.id.video_player_play;
            ToggleButton playButton = (ToggleButton) FileTypes.findChildViewById(rootView, R.id.video_player_play);
            if (playButton == null) break findViews;
            missingId = R.id.video_player_previous;
            Button previousButton = (Button) FileTypes.findChildViewById(rootView, R.id.video_player_previous);
            if (previousButton == null) break findViews;
            missingId = R.id.video_player_progress;
            SeekBar progressBar = (SeekBar) FileTypes.findChildViewById(rootView, R.id.video_player_progress);
            if (progressBar == null) break findViews;
            missingId = R.id.video_player_recycle;
            TextView recycleText = (TextView) FileTypes.findChildViewById(rootView, R.id.video_player_recycle);
            if (recycleText == null) break findViews;
            missingId = R.id.video_player_show;
            MelrovikPlayerView playerView = (MelrovikPlayerView) FileTypes.findChildViewById(rootView, R.id.video_player_show);
            if (playerView == null) break findViews;

            binding = new VideoPlayBinding(controlsLayout, currentPositionText, durationText, loadingView, autoText,
                    exitButton, listButton, nextButton, playButton, previousButton, progressBar, recycleText, playerView);

            rootView.setOnClickListener(new VideoClickListener(this, 0));

            UiHelper.setStatusBarColor(requireActivity(), Color.WHITE);

            // Only a numeric serial sets the starting index, and it is replaced below if videoPath
            // is found in the built list.
            if (PermissionUtils.isNumeric(videoSerial)) currentIndex = Integer.parseInt(videoSerial);

            binding.recycleText.setOnClickListener(new VideoControlListener(this, 0));

            binding.autoText.setOnClickListener(new VideoClickListener(this, 1));

            // The playlist is every file in videoPath's folder that passes
            // FileListFilter.VISIBLE_FILES and has an extension FileTypes.isVideo accepts, in
            // sorted order; if the file is missing or has no parent, the list stays empty.
            File file = new File(videoPath);
            AtomicInteger counter = FileUtils.pendingCount;
            ArrayList<String> videos = new ArrayList<>();
            if (file.exists() && file.getParentFile() != null) {
                File[] files = file.getParentFile().listFiles(FileListFilter.VISIBLE_FILES);
                if (files != null && files.length > 0) {
                    FileUtils.sortFiles(files);
                    for (File fileItem : files) {
                        // isVideo is tested on the extension, not the whole name.
                        String extension = FileNameObfuscator.getInstance().extensionOf(fileItem.getName());
                        if (FileTypes.isVideo(extension)) {
                            String canonicalPath = FileUtils.getCanonicalPathOrEmpty(fileItem);
                            // Files whose canonical path comes back empty are dropped from the
                            // list.
                            if (!TextUtils.isEmpty(canonicalPath)) videos.add(canonicalPath);
                        }
                    }
                }
            }
            videoList = videos;

            // indexOf compares strings exactly, so videoPath overrides the serial only when it
            // equals a file's canonical path; otherwise the serial index stays.
            int index = videoList.indexOf(videoPath);
            if (index != -1) currentIndex = index;

            // The player must exist before the seek bar listener below, which receives it, and
            // before startPlayback.
            player = VideoPlayer.create(AppContextHolder.getInstance().context);

            binding.exitButton.setOnClickListener(new VideoControlListener(this, 1));

            binding.nextButton.setOnClickListener(new VideoClickListener(this, 2));

            binding.previousButton.setOnClickListener(new VideoControlListener(this, 2));

            // The handler is created before the seek bar listener, whose callback uses it.
            progressHandler = new ProgressHandler();
            binding.progressBar.setOnSeekBarChangeListener(
                new SeekBarListener(player) {
                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                        super.onStopTrackingTouch(seekBar);
                        refreshControls(VideoPlayFragment.this);
                        // After a drag, the one-second tick is restarted only if none is already
                        // queued, so two tick chains never run at once.
                        if (!progressHandler.hasMessages(ProgressHandler.MSG_PROGRESS_TICK))
                            progressHandler.sendEmptyMessage(ProgressHandler.MSG_PROGRESS_TICK);
                    }
                }
            );

            binding.playButton.setOnClickListener(new PlayToggleListener());

            binding.listButton.setOnClickListener(new PlaylistClickListener());

            MiscUtils.setVolumeLevel(requireActivity(), MiscUtils.getVolumeLevel(requireActivity()));

            // Called last, because it uses the player, the binding and the currentIndex set above.
            startPlayback();

            return rootView;
        }
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Opens a full-screen list of videoList with the playing entry passed to the adapter and
     * scrolled to the top; a chosen entry goes through VideoPlaylistCallback, and the close button
     * goes through DialogClickListener2.
     */
    public final class PlaylistClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            Context context = AppContextHolder.getInstance().context;
            PopupWindow popup = new PopupWindow(context);
            View view = LayoutInflater.from(context).inflate(R.layout.section_list, null);
            view.setBackground(new DrawableBackground());
            view.findViewById(R.id.section_select_close).setOnClickListener(new DialogClickListener2(popup, 2));
            popup.setContentView(view);
            popup.setWidth(screenWidth);
            popup.setHeight(screenHeight - 56);
            RecyclerView recycler = view.findViewById(R.id.section_list);
            recycler.setBackground(new DrawableBackground());
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recycler.setLayoutManager(layoutManager);
            // With an empty list no adapter is set, and the popup opens with an empty list.
            if (videoList != null && !videoList.isEmpty()) {
                String currentPath = videoList.get(currentIndex);
                recycler.setAdapter(new PlaylistAdapter(
                        currentPath,
                        videoList,
                        new VideoPlaylistCallback(VideoPlayFragment.this, currentPath, popup)
                    ));
                if (currentIndex >= 0) {
                    // The layout manager was attached just now, so before the first layout both
                    // calls return RecyclerView.NO_POSITION (-1), and any index takes the last
                    // branch.
                    final int first = layoutManager.findFirstVisibleItemPosition();
                    final int last = layoutManager.findLastVisibleItemPosition();
                    int current = currentIndex;
                    // A row at or above the first visible one is brought in by scrollToPosition. A
                    // visible row moves to the top by its own top offset: with rows 0 to 5 shown
                    // and current 3, the list scrolls by row 3's top. A row below the view is
                    // scrolled into view first and aligned later through pendingScroll.
                    if (current <= first) {
                        recycler.scrollToPosition(current);
                    } else if (current <= last) {
                        recycler.scrollBy(0, recycler.getChildAt(current - first).getTop());
                    } else {
                        recycler.scrollToPosition(current);
                        pendingScroll = true;
                    }
                    // The listener stays registered but acts only once for each pendingScroll; it
                    // recomputes the child index after the jump and skips the alignment if the row
                    // is still not attached.
                    recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public final void onScrolled(RecyclerView rv, int dx, int dy) {
                            if (pendingScroll) {
                                pendingScroll = false;
                                int index = current - layoutManager.findFirstVisibleItemPosition();
                                if (index >= 0 && index < recycler.getChildCount()) {
                                    recycler.scrollBy(0, recycler.getChildAt(index).getTop());
                                }
                            }
                        }
                    });
                }
            }
            popup.showAtLocation(binding.playerView, 48, 0, 80);
        }
    }

    /**
     * Android toggles a ToggleButton before calling onClick, so isChecked gives the new state:
     * checked resumes playback and unchecked pauses it.
     */
    public final class PlayToggleListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            if (binding.playButton.isChecked()) {
                progressHandler.sendEmptyMessage(ProgressHandler.MSG_PROGRESS_TICK);
                // A clip at or past 99% of its duration restarts from 0: at 99,500 ms of 100,000
                // ms, 99,000 ≤ 99,500, so it seeks to the start.
                if (0.99d * player.getDuration() <= player.getCurrentPosition()) {
                    player.seekTo(0L);
                }
                player.setPlayWhenReady(true);
                refreshControls(VideoPlayFragment.this);
            } else {
                binding.playButton.setChecked(false);
                binding.playButton.setBackgroundResource(R.drawable.audio_play_selector);
                // Removing the tick freezes the seek bar and auto-hide while paused.
                if (null != progressHandler) progressHandler.removeMessages(ProgressHandler.MSG_PROGRESS_TICK);
                player.setPlayWhenReady(false);
            }
        }
    }

    public final void startPlayback() {
        // A currentIndex of -1 means nothing to play, so the method returns at once.
        if (currentIndex == -1) return;

        // A zero screenWidth marks the first call: the main bar is hidden, the screen size is
        // recorded, and the surface and PlayerStateListener are attached once, so later calls add
        // no second listener.
        if (screenWidth == 0) {
            ((MainActivity) requireActivity()).findViewById(R.id.main_bar).setVisibility(View.GONE);
            Point size = UiHelper.getScreenSize(requireContext());
            screenWidth = size.x;
            screenHeight = size.y;
            player.setVideoSurfaceView(binding.playerView);
            binding.playerView.setZOrderOnTop(false);
            binding.playerView.setZOrderMediaOverlay(false);
            player.addListener(new PlayerStateListener(this));
        }

        // The current video is stopped and the loading view shown before TaskRunnable loads the
        // new entry on BackgroundExecutor.
        if (player != null) player.stop(true);
        binding.loadingView.setVisibility(View.VISIBLE);
        binding.loadingView.start();
        // A new PlaybackSession is made for each start; it holds only a reference to this
        // fragment.
        session = new PlaybackSession();
        BackgroundExecutor.get().execute(new TaskRunnable(this, 24));
    }

    /**
     * This main-thread handler sends MSG_PROGRESS_TICK once a second to update progress, auto-hide
     * controls, preload and detect the end. WHAT_NEXT advances to nextIndex.
     */
    public final class ProgressHandler extends Handler {

        public static final int NO_MESSAGE = 0;

        private static final int MSG_PROGRESS_TICK = 214;
        private static final int WHAT_NEXT = 212;

        /**
         * Keeps the early auto-next step to at most once per video; it is cleared when the end is
         * reached.
         */
        public boolean nextTriggered = false;

        /**
         * Counts ticks with a known duration; after 31 increments, the next tick calls
         * checkLoginTimeout and resets the count, so the check runs about every 32 seconds of
         * playback.
         */
        public long tickCount = 0;

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_NEXT:
                    try {
                        // When nextIndex returns -1 nothing is started, and the finished video
                        // stays as it is.
                        int next = nextIndex();
                        if (-1 != next) {
                            currentIndex = next;
                            startPlayback();
                        }
                    } catch(Exception e) {}
                    break;

                case MSG_PROGRESS_TICK:
                    try {
                        if (controlsVisible) {
                            // The controls hide on the fourth tick after the counter starts at 0:
                            // three ticks raise it to 3, and the next one sees 3. After hiding,
                            // the increment below still runs and leaves the counter at 1.
                            if (hideCounter >= 3) {
                                // 隐藏控件
                                binding.controlsLayout.setVisibility(View.GONE);

                                hideCounter = 0;
                                controlsVisible = false;

                                // 全屏
                                UiHelper.setFullscreen(requireActivity(), true);
                            }
                            hideCounter++;
                        }

                        // 时长未知或为 0 时先读取时长
                        if (durationMs == -9223372036854775807L || durationMs == 0) {
                            durationMs = player.getDuration();
                            binding.durationText.setText(PermissionUtils.formatDuration(durationMs));
                            binding.progressBar.setProgress(0);
                        } else {
                            long progress = player.getCurrentPosition();
                            // Integer percent of the duration: 45,000 ms of 60,000 ms gives
                            // 4,500,000 / 60,000 = 75.
                            int progressPercentage = (int)(progress * 100 / durationMs);

                            if (tickCount > 30L) {
                                UiHelper.checkLoginTimeout(AppContextHolder.getInstance().context);
                                tickCount = 0L;
                            } else {
                                ++tickCount;
                            }

                            binding.progressBar.setProgress(progressPercentage);

                            // 如果播放进度超过90%
                            if (progressPercentage > 90) {
                                // 如果开始自动播放下一个
                                if (autoPlayNext && !nextTriggered) {
                                    // 如果视频时长超过5分钟
                                    if (durationMs > 5 * 60000L) {
                                        // Only videos longer than 300,000 ms, with autoPlayNext
                                        // on, start AutoNextTask on a background thread once past
                                        // 90%; shorter videos rely on WHAT_NEXT alone.
                                        int next = nextIndex();
                                        if (-1 != next) {
                                            nextTriggered = true;
                                            BackgroundExecutor.get().execute(new AutoNextTask(VideoPlayFragment.this, next, 1));
                                        }
                                    }
                                }
                            }

                            // 如果播放完成
                            if (progressPercentage > 99) {
                                // 通过handler自动播放下一个
                                sendEmptyMessageDelayed(WHAT_NEXT, 100);
                                // Past 99% the tick stops rescheduling, WHAT_NEXT is posted 100 ms
                                // later, and the position text is not updated on this last tick.
                                removeMessages(MSG_PROGRESS_TICK);
                                nextTriggered = false;
                                binding.playButton.setChecked(false);
                                binding.playButton.setBackgroundResource(R.drawable.audio_play_selector);
                                return;
                            }
                            binding.currentPositionText.setText(PermissionUtils.formatDuration(progress));
                        }

                        // An exception earlier in the tick skips this line and ends the tick chain
                        // until something sends MSG_PROGRESS_TICK again.
                        sendEmptyMessageDelayed(MSG_PROGRESS_TICK, 1000);
                    } catch(Exception e) {}
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Returns the index to play next, or -1 for none. With neither flag it returns -1; loop alone
     * repeats currentIndex; autoPlayNext alone gives currentIndex + 1, or -1 past the end or with
     * one video. With both flags the index wraps, so with 3 videos and currentIndex 2 the result
     * is 0.
     */
    public final int nextIndex() {
        if (!autoPlayNext && !this.loop) {
            return -1;
        }
        if (this.loop && !autoPlayNext) {
            return currentIndex;
        }
        if (!this.loop && this.autoPlayNext) {
            int size = this.videoList.size();
            if (size <= 1) return -1;
            int next = this.currentIndex + 1;
            return next > size - 1 ? -1 : next;
        } else if (!this.loop || !this.autoPlayNext) {
            return currentIndex;
        } else {
            int size = this.videoList.size();
            int next = this.currentIndex + 1;
            return next > size - 1 ? 0 : next;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onDestroy() {
        // Both message types are removed before the handler and player are dropped, so no queued
        // tick or advance runs against a released player; the .pbaudiocache sub-cache is then
        // cleared.
        if (progressHandler != null) {
            progressHandler.removeMessages(ProgressHandler.WHAT_NEXT);
            progressHandler.removeMessages(ProgressHandler.MSG_PROGRESS_TICK);
            progressHandler = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        FileUtils.clearSubCache(".pbaudiocache");
        super.onDestroy();
    }
}
