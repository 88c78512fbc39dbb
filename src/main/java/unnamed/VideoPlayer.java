/*
 * ExoPlayer subclass whose create method builds a player with adaptive track selection,
 * progressive media sources over the default data source, and one bandwidth meter shared by every
 * player it creates. playUri replaces the playlist with a single item and prepares it. It does not
 * set play-when-ready.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;

import java.util.Collections;

public final class VideoPlayer extends SimpleExoPlayer {
    /**
     * Built lazily under the class lock on the first create call and handed to every later player.
     */
    public static DefaultBandwidthMeter sharedPlayer = null;

    public static VideoPlayer create(Context context) {
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        DefaultBandwidthMeter bandwidthMeter;
        // The class lock keeps concurrent first calls from building two meters.
        synchronized (VideoPlayer.class) {
            if (sharedPlayer == null) {
                DefaultBandwidthMeter.Builder meterBuilder = new DefaultBandwidthMeter.Builder(context);
                // Built from the builder's default fields.
                sharedPlayer = meterBuilder.build();
            }
            bandwidthMeter = sharedPlayer;
        }
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector defaultTrackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
        // The user agent combines the app context with its package name and is passed to the data
        // source factory for network requests.
        String userAgent = Util.getUserAgent(context, context.getPackageName());
        // DefaultDataSourceFactory serves local file, asset and content URIs as well as network
        // ones; the third argument is a null transfer listener.
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(context, userAgent, null);
        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();
        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(factory, defaultExtractorsFactory);
        builder.setTrackSelector(defaultTrackSelector);
        builder.setMediaSourceFactory(mediaSourceFactory);
        builder.setLoadControl(loadControl);
        builder.setBandwidthMeter(bandwidthMeter);
        Clock clock = Clock.DEFAULT;
        AnalyticsCollector analytics = new AnalyticsCollector(clock);
        builder.setAnalyticsCollector(analytics);
        // With lazy preparation off, media sources start their initial preparation as soon as they
        // are set.
        builder.setUseLazyPreparation(false);
        builder.setClock(clock);
        // The player is bound to the current thread's looper, or to the main looper if there is
        // none, and must be used from that thread.
        builder.setLooper(Util.getCurrentOrMainLooper());
        return new VideoPlayer(builder);
    }

    public VideoPlayer(SimpleExoPlayer.Builder builder) {
        super(builder);
    }

    public final void playUri(String uri) {
        // Uri.parse does not validate the string, so a malformed URI shows up only as a loading
        // error after prepare.
        Uri parsedUri = Uri.parse(uri);
        MediaItem.Builder itemBuilder = new MediaItem.Builder();
        itemBuilder.setUri(parsedUri);
        // Replaces any existing items and resets the playback position to the new item's default.
        setMediaItems(Collections.singletonList(itemBuilder.build()));
        prepare();
    }
}
