package unnamed;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.Collections;

public final class VideoPlayer extends Player2 {
    /**
     * One bandwidth meter reused by every VideoPlayer that create builds.
     */
    public static PlayerBandwidthMeter sharedPlayer = null;

    public static VideoPlayer create(Context context) {
        Player2.Builder builder = new Player2.Builder(context);
        PlayerLoadControl loadControl = new PlayerLoadControl();
        PlayerBandwidthMeter bandwidthMeter;
        // Locking on the class means concurrent create calls construct only one meter.
        synchronized (VideoPlayer.class) {
            if (sharedPlayer == null) {
                PlayerBandwidthMeter.Builder meterBuilder = new PlayerBandwidthMeter.Builder(context);
                // Built from the builder's default fields, with null as the final argument.
                sharedPlayer = new PlayerBandwidthMeter(meterBuilder.context, meterBuilder.initialBitrates, meterBuilder.windowWeight, meterBuilder.clock, meterBuilder.resetOnNetworkChange, null);
            }
            bandwidthMeter = sharedPlayer;
        }
        com.google.android.exoplayer2.trackselection.a.b trackSelectionFactory = new com.google.android.exoplayer2.trackselection.a.b();
        DefaultTrackSelector defaultTrackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
        String userAgent = PlayerUtils.getUserAgent(context);
        PlayerDataSourceFactory factory = new PlayerDataSourceFactory(context, userAgent, null);
        PlayerExtractorsFactory defaultExtractorsFactory = new PlayerExtractorsFactory();
        ProgressiveSource.Factory mediaSourceFactory = new ProgressiveSource.Factory(factory, defaultExtractorsFactory);
        builder.trackSelector = defaultTrackSelector;
        builder.mediaSourceFactory = mediaSourceFactory;
        builder.loadControl = loadControl;
        builder.bandwidthMeter = bandwidthMeter;
        PlayerClock clock = Clocks.DEFAULT;
        PlaybackAnalytics analytics = new PlaybackAnalytics();
        builder.analytics = analytics;
        // Lazy preparation is turned off for every player built here.
        builder.lazyPreparation = false;
        builder.clock = clock;
        builder.looper = PlayerUtils.getLooper();
        return new VideoPlayer(builder);
    }

    public VideoPlayer(Player2.Builder builder) {
        super(builder);
    }

    /**
     * Replaces any queued items with this single URI, then prepares it.
     */
    public final void playUri(String uri) {
        Uri parsedUri = Uri.parse(uri);
        int i = MediaItem.UNSET;
        MediaItem.Builder itemBuilder = new MediaItem.Builder();
        itemBuilder.uri = parsedUri;
        setMediaItems(Collections.singletonList(itemBuilder.build()));
        prepare();
    }
}
