package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.melrovik.privatebox.R;

/**
 * The repeat button of the music players (0 AudioPlayActivity, 1 AudioPlayFragment): flips the
 * shared repeat flag and shows it in the button's icon.
 */
public final class RecycleClickListener implements View.OnClickListener {
    public final TextView view;
    public final int id;

    public RecycleClickListener(TextView view, int id) {
        this.view = view;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        SyncCounters counters = GlobalState.audioState;
        counters.loop = !counters.loop;
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, AppCompatResources.getDrawable(view.getContext(), counters.loop ? R.drawable.audio_recycle_focus : R.drawable.audio_recycle), null, null);
        view.invalidate();
    }
}
