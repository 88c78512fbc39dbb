/*
 * Holds the player screen's views in final fields, set once by the constructor. VideoClickListener
 * and VideoControlListener reach the controls through it: controlsLayout for show and hide,
 * autoText and recycleText for the state icons.
 */
package unnamed;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melrovik.privatebox.view.LoadingView;
import com.melrovik.privatebox.view.MelrovikPlayerView;

/**
 * The views of fragment_video_play that VideoPlayFragment works with.
 */
public final class VideoPlayBinding {
    /**
     * The overlay a tap on the video toggles; VideoClickListener tests its visibility to decide
     * which way.
     */
    public final ConstraintLayout controlsLayout;
    public final TextView currentPositionText;
    public final TextView durationText;
    public final LoadingView loadingView;
    /**
     * Shows the auto play state through its top compound drawable.
     */
    public final TextView autoText;
    public final ImageButton exitButton;
    public final ImageButton listButton;
    public final Button nextButton;
    public final ToggleButton playButton;
    public final Button previousButton;
    public final SeekBar progressBar;
    /**
     * Shows the repeat state the same way.
     */
    public final TextView recycleText;
    public final MelrovikPlayerView playerView;

    /**
     * The thirteen views are passed in the order of the fields. Swapping two of the same type,
     * such as nextButton and previousButton or the two time texts, would still compile but wire
     * them wrongly.
     */
    public VideoPlayBinding(ConstraintLayout controlsLayout, TextView currentPositionText, TextView durationText, LoadingView loadingView,
                            TextView autoText, ImageButton exitButton, ImageButton listButton, Button nextButton, ToggleButton playButton,
                            Button previousButton, SeekBar progressBar, TextView recycleText, MelrovikPlayerView playerView) {
        this.controlsLayout = controlsLayout;
        this.currentPositionText = currentPositionText;
        this.durationText = durationText;
        this.loadingView = loadingView;
        this.autoText = autoText;
        this.exitButton = exitButton;
        this.listButton = listButton;
        this.nextButton = nextButton;
        this.playButton = playButton;
        this.previousButton = previousButton;
        this.progressBar = progressBar;
        this.recycleText = recycleText;
        this.playerView = playerView;
    }
}
