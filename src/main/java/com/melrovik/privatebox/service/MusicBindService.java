/*
 * Plays audio files from the folder of the last track in GlobalState.audioState, using a player
 * wrapper and a progressive media source factory. onCreate builds the playlist, sets the track
 * index from the saved path and, when that track's cache file exists, creates player, factory and
 * handler before calling playCurrent. playCurrent loads the current index's cache file, seeks to
 * the saved position and posts a progress tick. Each tick stores the position, may preload the
 * following track near the end, and at completion posts CODE_START_NEXT, which picks the next
 * index with getNextIndex and calls playCurrent again, so the shared audio state links every step.
 */
package com.melrovik.privatebox.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import unnamed.BackgroundExecutor;
import unnamed.FileUtils;
import unnamed.GlobalState;
import unnamed.PageRunnable;
import unnamed.SyncCounters;
import unnamed.VideoPlayer;

/**
 * 音乐服务
 */
public class MusicBindService extends Service {
    public VideoPlayer player;

    /**
     * Holds path strings from FileUtils.listAudioFiles; playCurrent casts entries to String.
     */
    public ArrayList playlist;

    public ProgressiveMediaSource.Factory mediaSourceFactory;

    /**
     * 0 or TIME_UNSET mean the length is not yet known, and the progress tick keeps asking the
     * player until it is.
     */
    public long duration = 0;

    public PlaybackHandler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        SyncCounters audioState = GlobalState.audioState;
        String lastPlay = audioState.trackPath;
        File file = new File(lastPlay);
        if (!file.exists()) {
            return;
        }
        playlist = (ArrayList) FileUtils.listAudioFiles(file);
        // indexOf gives -1 when the saved path is not in the list, and playCurrent then returns
        // without playing.
        int position = playlist.indexOf(lastPlay);
        audioState.setTrackIndex(position);
        File cacheFile = FileUtils.getAudioCacheFile(file);
        // player, factory and handler are created only after this check, and playCurrent relies on
        // all three.
        if (null == cacheFile || !cacheFile.exists()) {
            return;
        }
        player = VideoPlayer.create(getApplicationContext());
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), Util.getUserAgent(getApplicationContext(), getPackageName()), null);
        mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory());
        handler = new PlaybackHandler();
        // Posts MSG_PROGRESS_TICK, which starts the once-a-second progress loop.
        playCurrent();
    }



    @Override
    public void onDestroy() {
        if (player != null) {
            player.setHandleWakeLock(false);
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new PlayerBinder, which declares no members.
        return new PlayerBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public final void playCurrent() {
        SyncCounters audioState = GlobalState.audioState;
        int indexPlay = audioState.getTrackIndex();
        if (indexPlay == -1) {
            return;
        }
        if (player != null) {
            player.setHandleWakeLock(true);
        }
        // The index must lie within playlist; -1 was handled above.
        String filePath = (String) playlist.get(audioState.getTrackIndex());
        audioState.trackPath = filePath;
        File cacheFile = FileUtils.getAudioCacheFile(new File(filePath));
        Uri uri1 = Uri.parse(cacheFile.getAbsolutePath());
        MediaItem.Builder itemBuilder = new MediaItem.Builder();
        itemBuilder.setUri(uri1);
        MediaSource mediasource1 = mediaSourceFactory.createMediaSource(itemBuilder.build());
        // 设置单个媒体源并准备播放
        List list = Collections.singletonList(mediasource1);
        // The new sources replace whatever was loaded and reset the position, so seekTo below
        // restores positionMs, which is 0 for a track started by CODE_START_NEXT.
        player.setMediaSources(list, true);
        player.prepare();
        player.seekTo(audioState.positionMs);
        player.setPlayWhenReady(true);//启动播放
        // Often not known yet right after prepare; the tick loop reads it again until it is set.
        duration = player.getDuration();
        handler.sendEmptyMessage(PlaybackHandler.MSG_PROGRESS_TICK);

    }

    /**
     * Loop only repeats the current track. Autoplay only moves to the next, returning -1 at the
     * end or when there is one track. Both move to the next and wrap to 0. Neither returns -1, and
     * playback stops. Example with 3 tracks at index 2: paused only gives -1, both gives 0.
     */
    public final int getNextIndex(){
        SyncCounters audioState = GlobalState.audioState;
        if (audioState.autoPlay || audioState.loop) {
            if (audioState.loop && !audioState.autoPlay) {
                return audioState.getTrackIndex();
            } else if (!audioState.loop && audioState.autoPlay) {
                int total = playlist.size();
                if (total > 1) {
                    int position = audioState.getTrackIndex() + 1;
                    if (position <= total - 1) {
                        return position;
                    }
                }
            } else if (audioState.loop && audioState.autoPlay) {
                int total = playlist.size();
                int position = audioState.getTrackIndex() + 1;
                if (position > total - 1) {
                    position = 0;
                }
                return position;
            }
        }
        return -1;
    }

    public final class PlayerBinder extends Binder {

    }

    public final class PlaybackHandler extends Handler {
        private static final int MSG_PROGRESS_TICK = 214;
        private static final int CODE_START_NEXT = 212;
        // 时长未知时的取值
        private static final long TIME_UNSET = -9223372036854775807L;

        /**
         * Makes the preload run at most once per track; cleared when the track completes.
         */
        public boolean preloadStarted = false;

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_PROGRESS_TICK:
                    try {
                        if (duration == TIME_UNSET || duration == 0) {
                            duration = player.getDuration();
                        } else {
                            long timesMillis = player.getCurrentPosition();
                            GlobalState.audioState.positionMs = timesMillis;
                            // Integer percent of the duration: 54000 ms of 60000 gives 90, not yet
                            // past the threshold, and 55000 gives 91. Since the division
                            // truncates, percent exceeds 99 only once the position reaches the
                            // duration, as 59999 ms still gives 99.
                            int percent = (int) (timesMillis * 100 / duration);
                            // Preloading needs autoPlay, so a loop-only setting never preloads.
                            if (percent > 90 && GlobalState.audioState.autoPlay && !preloadStarted) {
                                int next = getNextIndex();
                                if (-1 != next) {
                                    preloadStarted = true;
                                    BackgroundExecutor.getInstance().execute(new PageRunnable(MusicBindService.this, next, 3));
                                }
                            }
                            if (percent> 99){
                                // playLimit > 0 caps the number of completed rounds. Once the
                                // play count reaches it, state is reset and the loop stops because
                                // no message is posted.
                                if (GlobalState.audioState.playLimit > 0) {
                                    // Starting from a count of 0, playLimit 2 lets two completions
                                    // advance, raising the count to 1 and then 2, and the third
                                    // completion resets the state.
                                    if (GlobalState.audioState.getPlayCount() >= GlobalState.audioState.playLimit) {
                                        GlobalState.audioState.reset();
                                        return;//全部循环完毕
                                    } else {
                                        GlobalState.audioState.incrementPlayCount();
                                    }
                                }
                                this.sendEmptyMessageDelayed(CODE_START_NEXT, 100);//Start the next playback
                                // Removing pending ticks keeps a stale tick of this track from
                                // running; playCurrent posts a fresh one for the next.
                                this.removeMessages(MSG_PROGRESS_TICK);
                                preloadStarted= false;
                                return;
                            }
                        }
                        // An exception skips this repost and so ends the loop.
                        this.sendEmptyMessageDelayed(MSG_PROGRESS_TICK, 1000);//loop
                    } catch (Exception ex) {
                    }
                    break;
                case CODE_START_NEXT:
                    try {
                        int positionIndex = getNextIndex();
                        // With -1 no track is started and no tick is posted, so playback stays
                        // stopped.
                        if (-1 != positionIndex){
                            GlobalState.audioState.setTrackIndex(positionIndex);
                            GlobalState.audioState.positionMs = 0;
                            playCurrent();//重播
                        }
                    } catch (Exception ignored) {
                    }
                    break;
                default:
                    super.handleMessage(message);
            }
        }

    }

}
