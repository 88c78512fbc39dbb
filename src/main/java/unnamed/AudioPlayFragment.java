/*
 * Plays the audio files found by FileUtils.listAudioFiles for a given path in one screen, with
 * play/pause, previous/next, seeking, loop, auto-advance, a sleep timer and a repeat limit.
 * onCreate reads the path and serial from the arguments. onCreateView then binds the views, builds
 * the playlist, creates the player and ends by calling loadCurrentTrack, which stops the player
 * and passes the selected path to a DispatchTask. Track index, path, position, loop and autoPlay
 * flags, and play counts live in the static GlobalState.audioState, which every listener and
 * PlayerHandler reads and writes. When a track ends, the player listener posts message 212, which
 * picks the next index and reloads. Message 214 refreshes progress and reposts itself every
 * second, and 216 stops playback and resets state. onDestroyView cancels the handler messages,
 * releases the player and stops the sleep scheduler.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.melrovik.privatebox.R;
import com.melrovik.privatebox.view.AudioView;
import com.melrovik.privatebox.view.LoadingView;
import com.melrovik.privatebox.view.TipSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AudioPlayFragment extends Fragment {

	public static final int NO_OFFSET = 0;
	/**
	 * Raw list of path strings, replaced in onCreateView; the track index in audioState is a
	 * position in this list, and loadCurrentTrack casts the entry it picks to String.
	 */
	public ArrayList playlist = new ArrayList<>(); // 当前音频列表
	public View rootView;
	public ToggleButton playToggle;  // 播放/暂停按钮
	public VideoPlayer playerManager;

	public AudioView audioView;
	public ImageButton nextButton, previousButton;
	public LoadingView loadingView;
	public TextView currentPositionView;
	public TextView durationView;

	public TextView timerView;
	public TextView autoButton;
	/**
	 * Holds the pending sleep timer task; a new timer value shuts the old executor down first, and
	 * onDestroyView shuts it down too.
	 */
	public ScheduledExecutorService sleepScheduler;
	public SeekBar progressBar;
	/**
	 * Duration in milliseconds; it is 0 until the 214 refresh reads it from the player, and it is
	 * the divisor for every percent-of-track calculation.
	 */
	public long trackDuration = 0; // 当前音轨时长

	public PlayerHandler handler;
	/**
	 * A value of 0 means the view sizes have not been computed yet; loadCurrentTrack fills both
	 * fields once, and the playlist popup sizes itself from them.
	 */
	public int screenWidth = 0;
	public int screenHeight = 0;

	public String audioPath;
	public String audioSerial;
	/**
	 * Set by the playlist popup when the current item lay below the visible rows; the first
	 * onScrolled that sees it clears it and aligns that item to the top.
	 */
	public boolean scrollToCurrentPending = false;
	public View timerSettingView;

	public AudioPlayFragment() { }

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Bundle b = getArguments();
		if (b != null) {
			audioPath = b.getString("AUDIO_PATH");
			audioSerial = b.getString("AUDIO_SERIAL");
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		rootView = inflater.inflate(R.layout.fragment_audio_play, container, false);
		audioView = rootView.findViewById(R.id.audio_player_show);
		Activity activity = requireActivity();
		View moreBtn = activity.findViewById(R.id.more_btn);
		if (moreBtn != null) {
			moreBtn.setVisibility(View.INVISIBLE);
		}
		UiHelper.setMainBarBackground(activity, R.color.elephant_black);
		UiHelper.setStatusBarColor(activity, -14080991);
		// A numeric serial preselects the track index; the playlist lookup further down replaces
		// it when audioPath is found in the list.
		if (PermissionUtils.isNumber(audioSerial)) {
			GlobalState.audioState.setTrackIndex(Integer.parseInt(audioSerial));
		}

		timerSettingView = rootView.findViewById(R.id.player_timer_setting);
		timerView = rootView.findViewById(R.id.audio_player_timer);
		TextView recycleView = rootView.findViewById(R.id.audio_player_recycle);
		progressBar = rootView.findViewById(R.id.audio_player_progress);
		final SyncCounters audioState = GlobalState.audioState;
		Context context = recycleView.getContext();
		// The icon is chosen from the shared loop flag, so a reopened screen shows the setting
		// left by the previous one.
		recycleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
				AppCompatResources.getDrawable(context, audioState.loop ? R.drawable.audio_recycle_focus : R.drawable.audio_recycle), null, null);
		recycleView.invalidate();
		recycleView.setOnClickListener(new RecycleClickListener(recycleView, 1));
		autoButton = rootView.findViewById(R.id.audio_player_auto);
		context = autoButton.getContext();
		autoButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
				AppCompatResources.getDrawable(context, audioState.autoPlay ? R.drawable.audio_auto_focus : R.drawable.audio_auto), null, null);
		autoButton.invalidate();
		autoButton.setOnClickListener(new AudioControlClickListener(this, 2));
		loadingView = rootView.findViewById(R.id.audio_loading);

		TipSeekBar sectionBar = rootView.findViewById(R.id.player_section_bar);
		sectionBar.setMaxTip(String.valueOf(sectionBar.getMax()));
		TipSeekBar timerBar = rootView.findViewById(R.id.player_timer_bar);
		timerBar.setMaxTip(String.valueOf(timerBar.getMax()));
		timerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar hintSeekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar hintSeekBar, int progress, boolean fromUser) {
				((TipSeekBar) hintSeekBar).setTip(progress > 0 ? String.valueOf(progress) : getString(R.string.SEEK_NO_LIMIT));
			}

			@Override
			public void onStopTrackingTouch(SeekBar hintSeekBar) {
				// The slider value is in minutes and is stored in sleepMinutes. A value of 0
				// cancels any pending timer. Any other value replaces the executor, so only one
				// timer is ever pending; for example, 30 runs FadeRunnable(this, 13) on the
				// executor's own thread 30 minutes later.
				TextView autoButtonView = autoButton;
				int value = hintSeekBar.getProgress();
				SyncCounters audioState = GlobalState.audioState;
				audioState.sleepMinutes = value;
				if (value == 0) {
					// 取消定时
					if (sleepScheduler != null && !sleepScheduler.isShutdown()) {
						sleepScheduler.shutdownNow();
						sleepScheduler = null;
					}
				} else {
					Context context = autoButtonView.getContext();
					autoButtonView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
							AppCompatResources.getDrawable(context, audioState.autoPlay ? R.drawable.audio_auto_focus : R.drawable.audio_auto),
							null, null);
					autoButtonView.invalidate();
					if (sleepScheduler != null && !sleepScheduler.isShutdown()) {
						sleepScheduler.shutdownNow();
					}
					sleepScheduler = Executors.newSingleThreadScheduledExecutor();
					sleepScheduler.schedule(new FadeRunnable(AudioPlayFragment.this, 13), audioState.sleepMinutes, TimeUnit.MINUTES);
				}
			}
		});

		sectionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar hintSeekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar hintSeekBar, int progress, boolean fromUser) {
				((TipSeekBar) hintSeekBar).setTip(progress > 0 ? String.valueOf(progress) : getString(R.string.SEEK_NO_LIMIT));
			}

			@Override
			public void onStopTrackingTouch(SeekBar hintSeekBar) {
				// playLimit caps how often a track end is counted before playback stops. A
				// positive limit needs auto-advance, so when autoPlay is off the auto button is
				// clicked programmatically and its listener runs.
				int value = hintSeekBar.getProgress();
				SyncCounters audioState = GlobalState.audioState;
				audioState.playLimit = value;
				if (value > 0) {
					if (!audioState.autoPlay) {
						autoButton.callOnClick();
					}
				}
			}
		});

		timerView.setOnClickListener(new AudioControlClickListener(this, 0));

		// Shared state that belongs to a different path is reset before use, so the old index,
		// position and counters are not applied to this folder.
		if (!audioState.trackPath.equals(audioPath)) {
			String path = audioPath;
			audioState.reset();
			audioState.trackPath = path;
		}

		// 获取文件夹下的音频列表
		playlist = (ArrayList) FileUtils.listAudioFiles(new File(audioPath));

		// indexOf gives -1 when the path is not in the list, and then the track index is left as
		// it was.
		int index = playlist.indexOf(audioPath);
		if (index != -1) {
			audioState.setTrackIndex(index);
		}

		playerManager = VideoPlayer.create(AppConfig.getInstance().context);

		// 播放结束侦听
		playerManager.addListener(new Player.Listener() {
			@Override
			public void onPlaybackStateChanged(int playbackState) {
				// State 3 is Player.STATE_READY. The label becomes "文件名:" plus the decoded file
				// name, and album, title and artist are appended only when the metadata holds
				// non-empty values. With no media item, the label is "文件名: ".
				if (playbackState == 3) {
					String titleText = "文件名:";
					if (playerManager.getCurrentMediaItem() != null && playerManager.getCurrentMediaItem().playbackProperties != null) {
						Uri uri = playerManager.getCurrentMediaItem().playbackProperties.uri;
						titleText += FileNameObfuscator.getInstance().decodeDisplayName(FileUtils.getFileName(uri.toString()));
						MediaMetadata metadata = playerManager.getMediaMetadata();
						CharSequence a = metadata.albumTitle;
						if (!TextUtils.isEmpty(a)) {
							titleText += (";专辑名:" + a);
						}
						a = metadata.title;
						if (!TextUtils.isEmpty(a)) {
							titleText += (";歌曲名:" + a);
						}
						a = metadata.artist;
						if (!TextUtils.isEmpty(a)) {
							titleText += (";演唱:" + a);
						}
					} else {
						titleText += " ";
					}
					if (titleText.length() > 0) {
						audioView.setStrName(titleText);
					}
				}
				// State 4 is Player.STATE_ENDED. The count is checked before it is incremented, so
				// message 216 stops playback on the first end after the count has reached
				// playLimit, and no next track is queued.
				if (playbackState == 4) {
					audioView.setStrName(";");
					SyncCounters audioState = GlobalState.audioState;
					if (audioState.playLimit > 0) {
						if (audioState.getPlayCount() >= audioState.playLimit) {
							handler.sendEmptyMessage(216);
							return;
						}
						audioState.incrementPlayCount();
					}

					// 当前音轨播放完毕，准备开始下一次播放
					handler.sendEmptyMessageDelayed(212, 100);

					// Progress refresh stops and the controls show the paused state.
					// sectionSwitched is cleared so that the 90% early switch can fire again for
					// the next track.
					handler.removeMessages(214);
					audioView.clearAnimation();
					playToggle.setChecked(false);
					playToggle.setBackgroundResource(R.drawable.audio_play_selector);
					handler.sectionSwitched = false;
					progressBar.setProgress(100);
					// With neither flag set, state is reset and the player rewinds, paused. The
					// 212 posted above still runs, but getNextPlayIndex returns -1 here, so
					// nothing new is loaded.
					if (!audioState.autoPlay && !audioState.loop) {
						// 列表播放结束
						audioState.reset();
						playerManager.seekTo(0L);
						playerManager.setPlayWhenReady(false);
					}
				}
			}
		});

		rootView.findViewById(R.id.audio_player_exit).setOnClickListener(new AudioControlClickListener(this, 3));
		nextButton = rootView.findViewById(R.id.audio_player_next);
		nextButton.setOnClickListener(new AudioControlClickListener(this, 1)); // 播放下一首
		previousButton = rootView.findViewById(R.id.audio_player_previous);
		previousButton.setOnClickListener(new AudioControlClickListener(this, 4)); // 播放上一首
		currentPositionView = rootView.findViewById(R.id.audio_current_position);
		durationView = rootView.findViewById(R.id.audio_duration);

		// The handler must exist before it is passed to PlayerSeekListener on the next line; the
		// player listener above reads the field only when an event arrives.
		handler = new PlayerHandler();
		// After the user drops the thumb, updateControls redraws the play state and the
		// previous/next enabling.
		progressBar.setOnSeekBarChangeListener(new PlayerSeekListener(playerManager, audioView, handler) {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				super.onStopTrackingTouch(seekBar);
				updateControls();
			}
		}); // 进度监听
		playToggle = rootView.findViewById(R.id.audio_player_play);
		playToggle.setOnClickListener(new PlayToggleClickListener());
		ImageButton playlistBtn = rootView.findViewById(R.id.audio_player_list);
		playlistBtn.setOnClickListener(new PlaylistClickListener());
		int volume = MiscUtils.getVolumeLevel(activity);
		MiscUtils.setVolumeLevel(activity, volume);
		// Called last because it uses audioView and progressBar, which are bound above.
		loadCurrentTrack();

		return rootView;
	}

	@Override
	public final void onDestroyView() {
		// Pending 212 and 214 messages are removed before the fields are cleared, so a queued
		// refresh or advance cannot run against the cleared views or the released player.
		if (handler != null) {
			handler.removeMessages(212);
			handler.removeMessages(214);
			handler = null;
		}
		if (audioView != null) {
			audioView.clearAnimation();
			audioView = null;
		}
		if (playerManager != null) {
			playerManager.release();
			playerManager = null;
		}
		if (sleepScheduler != null) {
			sleepScheduler.shutdownNow();
			sleepScheduler = null;
		}
		FileUtils.clearSubCache(".pbaudiocache");
		super.onDestroyView();
	}

	/**
	 * Returns the index to play after the current track, or -1 to stop. With 5 tracks and index 4:
	 * loop alone gives 4; autoPlay alone gives -1, because 5 exceeds the last index; both together
	 * wrap to 0; neither gives -1.
	 */
	public final int getNextPlayIndex() {
		int nextIndex = -1;
		SyncCounters audioState = GlobalState.audioState;
		boolean autoPlay = audioState.autoPlay; // 播放列表播放
		boolean loop = audioState.loop; // 循环播放
		if (autoPlay || loop) {
			if (loop && !autoPlay) {
				// 单一音轨循环播放
				nextIndex = audioState.getTrackIndex();
				return nextIndex;
			}
			if (!loop && autoPlay) {
				int totalTracks = playlist.size();
				// With autoPlay alone and a single track, the result stays -1, so playback stops
				// after that track.
				if (totalTracks > 1) {
					nextIndex = audioState.getTrackIndex() + 1;
					if (nextIndex > (totalTracks - 1)) {
						nextIndex = -1;
					}
				}
			} else if (loop && autoPlay) {
				int totalTracks = playlist.size();
				nextIndex = audioState.getTrackIndex() + 1;
				if (nextIndex > (totalTracks - 1)) {
					nextIndex = 0;
				}
			} else {
				return audioState.getTrackIndex();
			}
		}
		return nextIndex;
	}

	public final void loadCurrentTrack() {
		SyncCounters audioState = GlobalState.audioState;
		// An index of -1 means no track is selected; the method returns and nothing loads.
		if (audioState.getTrackIndex() == -1) return;

		// UI 初始化逻辑
		if (screenWidth == 0) {
			Point size = UiHelper.getScreenSize(requireContext());
			screenWidth = size.x;
			screenHeight = size.y;

			int height = (int) (screenHeight - 310 * UiHelper.getDensity(requireContext()));
			int width = screenWidth;

			// 设置视图尺寸
			ViewGroup.LayoutParams layoutParams = audioView.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			audioView.setLayoutParams(layoutParams);

			layoutParams = progressBar.getLayoutParams();
			layoutParams.width = (int) (width - 100 * UiHelper.getDensity(requireContext()));
			progressBar.setLayoutParams(layoutParams);
		}

		// 加载新音轨逻辑
		if (playerManager != null) {
			// The current media is stopped before the new path is queued, so two tracks never play
			// over each other.
			playerManager.stop(true);
		}
		// The index must lie inside playlist; if it does not, get throws IndexOutOfBoundsException
		// before any state changes.
		String p = (String) playlist.get(audioState.getTrackIndex());
		// The track path is set before the background load, because updateControls and the playlist
		// read it as the current track.
		audioState.trackPath = p;
		BackgroundExecutor.getInstance().execute(new DispatchTask(this, p, 27));
	}

	/**
	 * ToggleButton flips its checked state before calling this listener, so "checked" means the
	 * user has just asked to play.
	 */
	public final class PlayToggleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (playToggle.isChecked()) {
				SyncCounters audioState = GlobalState.audioState;
				// Playback restarts from 0 only when the stored position has reached the end. With
				// a 200000 ms track, 200000 gives 100 > 99 and rewinds, while 199999 gives 99
				// (integer division) and resumes in place.
				if (trackDuration > 0 && audioState.positionMs * 100 / trackDuration > 99) {
					audioState.positionMs = 0;
					playerManager.seekTo(0L);
				}
				// 启动进度条刷新
				handler.sendEmptyMessage(214);
				playerManager.setPlayWhenReady(true);
				updateControls();
			} else {
				// Pausing only stops the 214 refresh loop and the animation; the position stays
				// where it is, for the next resume.
				playToggle.setChecked(false);
				playToggle.setBackgroundResource(R.drawable.audio_play_selector);
				if (handler != null) {
					handler.removeMessages(214);
				}
				playerManager.setPlayWhenReady(false);
				audioView.clearAnimation();
			}
		}
	}

	/**
	 * Shows the playing state. The name comes from the part of trackPath after the last separator.
	 * Previous and next are enabled according to the list size and the loop flag.
	 */
	public final void updateControls() {
		audioView.startLoop(playerManager.getDuration()); // 设置总时长
		playToggle.setChecked(true);
		playToggle.setBackgroundResource(R.drawable.audio_pause_selector);

		SyncCounters audioState = GlobalState.audioState;
		String strName = audioState.trackPath;
		int nameIndex = strName.lastIndexOf(File.separator);
		// A track path with no separator leaves the displayed name unchanged.
		if (nameIndex > -1) {
			String substr = strName.substring(nameIndex + 1);
			String n = FileNameObfuscator.getInstance().decodeDisplayName(substr);
			audioView.setStrName(n);
		}

		if (playlist.size() <= 1) {
			previousButton.setEnabled(false);
			nextButton.setEnabled(false);
		} else {
			// Example with 5 tracks and loop off: at index 0, previous is disabled; at index 4,
			// next is disabled. With loop on, both stay enabled at any index.
			previousButton.setEnabled(!(audioState.getTrackIndex() == 0 && !audioState.loop));
			nextButton.setEnabled(!(audioState.getTrackIndex() == (playlist.size() - 1) && !audioState.loop));
		}
	}

	/**
	 * Stores the path and an empty serial under the two keys that onCreate reads.
	 */
	public static AudioPlayFragment newInstance(String audioPath) {
		AudioPlayFragment fragment = new AudioPlayFragment();
		Bundle bundle = new Bundle();
		bundle.putString("AUDIO_PATH", audioPath);
		bundle.putString("AUDIO_SERIAL", "");
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	/**
	 * Built with the no-argument Handler constructor in onCreateView, so it uses the looper of the
	 * thread that runs onCreateView, and every message below is handled there.
	 */
	public final class PlayerHandler extends Handler {
		public final AudioPlayFragment outer = AudioPlayFragment.this;
		public static final int DEFAULT_VALUE = 0;
		/**
		 * Set once per track, when the 90% early switch has been started; the ended-state listener
		 * clears it.
		 */
		public boolean sectionSwitched = false;
		public long lastPosition = 0;

		@Override
		public void handleMessage(Message msg) {
			final int what = msg.what;
			switch (what) {
				case 212:  // 普通播放结束
					try {
						// Message 212: a result of -1 leaves the finished track as it is;
						// otherwise the position is zeroed before the new index is loaded, so the
						// next track starts at 0.
						int nextIndex = getNextPlayIndex();
						if (nextIndex != -1) {
							SyncCounters audioState = GlobalState.audioState;
							audioState.positionMs = 0;
							audioState.setTrackIndex(nextIndex);
							loadCurrentTrack();
						}
					} catch (Exception ex) {

					}
					break;
				case 214: // 开始播放，刷新进度
					try {
						Runnable runnable;
						// A duration of 0 or this sentinel is treated as not yet known; it is read
						// again from the player, and this tick only posts TaskRunnable(this, 18).
						if (trackDuration == -9223372036854775807L || trackDuration == 0L) {
							trackDuration = playerManager.getDuration();
							runnable = new TaskRunnable(this, 18);
						} else {
							long playbackPosition = playerManager.getCurrentPosition();
							SyncCounters audioState = GlobalState.audioState;
							audioState.positionMs = playbackPosition;
							// Percentage of the track played, e.g. 45000 ms of 180000 ms gives 25;
							// PageRunnable receives it with code 0.
							int position = (int) ((playbackPosition * 100) / trackDuration);
							post(new FadeRunnable(this, 14));
							// Example: 95000 of 100000 ms gives 95 > 90, so with autoPlay on, the
							// next index is handed to PageRunnable with code 1 once, guarded by
							// sectionSwitched.
							if (position > 90 && audioState.autoPlay && !sectionSwitched) {
								// 播放列表的预播放切换
								int nextIndex = getNextPlayIndex();
								// 预切换到下一段
								if (-1 != nextIndex) {
									sectionSwitched = true;
									BackgroundExecutor.getInstance().execute(new PageRunnable(AudioPlayFragment.this, nextIndex, 1));
								}
							}
							runnable = new PageRunnable(this, position, 0);
						}
						post(runnable);
						// The refresh reposts itself every second. It only stops when 214 is
						// removed on pause, at track end, on stop (216) or in onDestroyView().
						sendEmptyMessageDelayed(214, 1000);
					} catch (Exception ex) {
					}
					break;
				case 216: // 停止播放，重置图表
					// Message 216: both repeating messages are cancelled first, so a queued
					// refresh or advance cannot restart playback after the stop.
					if (handler != null) {
						try {
							handler.removeMessages(214);
							handler.removeMessages(212);
						} catch (Exception ex) { }
					}
					audioView.clearAnimation();
					TextView autoButtonView = autoButton;
					Context context = autoButtonView.getContext();
					autoButtonView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
							AppCompatResources.getDrawable(context, R.drawable.audio_auto), null, null);
					autoButtonView.invalidate();
					hideTimerView();
					playerManager.stop(true);
					((SeekBar) rootView.findViewById(R.id.player_timer_bar)).setProgress(0);
					((SeekBar) rootView.findViewById(R.id.player_section_bar)).setProgress(0);
					timerView.setBackground(null);
					timerSettingView.setVisibility(View.GONE);
					// Resetting shared state last leaves the index, position and counters cleared
					// for the next load.
					GlobalState.audioState.reset();
					break;
				default:
					super.handleMessage(msg);
			}
		}
	}

	/**
	 * Builds a fresh popup on every click. Its adapter gets the current trackPath and the
	 * playlist, and taps go through ListenerAdapter with the window, so a choice can close it.
	 */
	public final class PlaylistClickListener implements View.OnClickListener {
		public final AudioPlayFragment fragment = AudioPlayFragment.this;

		@Override
		public void onClick(View v) {
			Context dialogContext = AppConfig.getInstance().context;
			PopupWindow window = new PopupWindow(dialogContext);
			View sectionSelect = LayoutInflater.from(dialogContext).inflate(R.layout.section_list, null);
			sectionSelect.setBackground(new DrawableBackground());
			sectionSelect.findViewById(R.id.section_select_close)
					.setOnClickListener(new DialogClickListener2(window, 0));
			window.setContentView(sectionSelect);
			window.setWidth(screenWidth);
			// Height is the screen height in pixels minus 56 px; the window is placed 80 px from
			// the top of audioView's window.
			window.setHeight(screenHeight - 56);
			final RecyclerView c = sectionSelect.findViewById(R.id.section_list);
			c.setBackground(new DrawableBackground());
			LinearLayoutManager b = new LinearLayoutManager(dialogContext);
			c.setLayoutManager(b);
			if (playlist != null && !playlist.isEmpty()) {
				PlaylistAdapter adapter = new PlaylistAdapter(GlobalState.audioState.trackPath,
						playlist, new ListenerAdapter(this, window, 4));
				c.setAdapter(adapter);
				SyncCounters audioState = GlobalState.audioState;
				if (!TextUtils.isEmpty(audioState.trackPath)) {
					int firstVisible = b.findFirstVisibleItemPosition();
					int lastVisible = b.findLastVisibleItemPosition();
					final int a = playlist.indexOf(audioState.trackPath);
					// Example: with rows 2 to 8 visible and the current item at 10,
					// scrollToPosition only brings 10 into view, so the pending flag makes the
					// first onScrolled scroll it up to the top. An item at 5 is aligned at once by
					// its child's top offset.
					if (a <= firstVisible) {
						c.scrollToPosition(a);
					} else if (a <= lastVisible) {
						c.scrollBy(0, c.getChildAt(a - firstVisible).getTop());
					} else {
						c.scrollToPosition(a);
						scrollToCurrentPending = true;
					}
					// 列表滚动后再对齐到当前项
					c.addOnScrollListener(new RecyclerView.OnScrollListener() {
						@Override
						public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
							if (scrollToCurrentPending) {
								scrollToCurrentPending = false;
								// a is the current item's adapter position; subtracting the first
								// visible position gives its child index, and the bounds check
								// skips the alignment when that item is not laid out.
								int pos = a - b.findFirstVisibleItemPosition();
								if (pos >= 0 && pos < c.getChildCount()) {
									c.scrollBy(0, c.getChildAt(pos).getTop());
								}
							}
						}
					});
				}
			}
			window.showAtLocation(audioView, Gravity.TOP, 0, 80);
		}
	}

	/**
	 * Closes the timer settings panel and puts the timer button back to its idle icon with no
	 * background.
	 */
	public final void hideTimerView() {
		timerSettingView.setVisibility(View.GONE);
		TextView t = timerView;
		t.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
				AppCompatResources.getDrawable(t.getContext(), R.drawable.audio_timer), null, null);
		timerView.invalidate();
		timerView.setBackground(null);
	}
}
