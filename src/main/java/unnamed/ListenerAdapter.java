package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import androidx.preference.Preference;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.PDFReaderActivity;
import com.melrovik.privatebox.activity.YaoKanActivity;
import com.melrovik.privatebox.layout.SettingFragment;

import java.util.Objects;

/**
 * Serves several callback interfaces. Only onInput switches on type; onPreferenceChange casts first
 * and second to its own classes, so a mismatched pair throws ClassCastException.
 */
public final class ListenerAdapter implements ConfigStore.ConfigListener, StringCallback, Preference.OnPreferenceChangeListener {
    public final Object first;   // listener, fragment or use case the callback works on
    public final Object second;  // LinearLayoutManager, View, PopupWindow or Preference
    public final int type;       // selects which callback body runs

    public ListenerAdapter(Object first, Object second, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onInput(String input) {
        switch (type) {
            // Type 3 dismisses the popup and sets the text field before clicking root, so root's
            // click handler sees the new text.
            case 3: {
                YaoKanActivity.InputWatcher listener = (YaoKanActivity.InputWatcher) first;
                View root = (View) second;
                YaoKanActivity activity = listener.activity;
                activity.addressPopup.dismiss();
                activity.addressInput.setText(input);
                root.performClick();
                break;
            }
            case 2: {
                PDFReaderActivity.SectionListClickListener listener = (PDFReaderActivity.SectionListClickListener) first;
                LinearLayoutManager layoutManager = (LinearLayoutManager) second;
                Objects.requireNonNull(listener);
                // Only non-empty, all-digit input is used; anything else just dismisses the popup.
                // Input is 1-based, so "5" targets position 4. A digit string beyond int range
                // makes parseInt throw.
                if (!TextUtils.isEmpty(input) && TextUtils.isDigitsOnly(input)) {
                    int last = layoutManager.findLastVisibleItemPosition();
                    int p1 = Integer.parseInt(input) - 1;
                    // Nothing moves when the target equals the last visible position.
                    if (last != p1) {
                        int p2 = layoutManager.findFirstVisibleItemPosition();
                        // A target outside (p2, last] goes through scrollToPosition. Inside that range the child
                        // at p1 - p2 is already attached, so the list scrolls by its top. Example:
                        // p2 = 3, p1 = 5 uses child 2.
                        if (p1 <= p2 || p1 > last) {
                            listener.activity.pageRecyclerView.scrollToPosition(p1);
                        } else {
                            int p1top = listener.activity.pageRecyclerView.getChildAt(p1 - p2).getTop();
                            listener.activity.pageRecyclerView.scrollBy(0, p1top);
                        }
                    }
                }
                listener.activity.sectionPopup.dismiss();
                break;
            }
            // Any type other than 2 or 3 lands here and needs an AudioPlayFragment.PlaylistClickListener and a
            // PopupWindow.
            default: {
                AudioPlayFragment.PlaylistClickListener listener = (AudioPlayFragment.PlaylistClickListener) first;
                PopupWindow popup = (PopupWindow) second;
                Objects.requireNonNull(listener);
                if (input != null) {
                    SyncCounters audioState = GlobalState.audioState;
                    // Picking the track already current only dismisses the popup. A new track
                    // resets the position and reloads the track; setTrackIndex runs only if the
                    // track is in the playlist.
                    if (!input.equals(audioState.trackPath)) {
                        audioState.trackPath = input;
                        int index = listener.fragment.playlist.indexOf(input);
                        if (index != -1) {
                            audioState.setTrackIndex(index);
                        }
                        audioState.positionMs = 0L;
                        listener.fragment.loadCurrentTrack();
                    }
                }
                popup.dismiss();
                break;
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newVal) {
        SettingFragment fragment = (SettingFragment) first;
        Preference target = (Preference) second;
        Objects.requireNonNull(fragment);
        // newVal must be a Boolean. It selects which string resource becomes the summary.
        target.setSummary(fragment.getString(((Boolean) newVal).booleanValue()
                ? R.string.camera_save_box
                : R.string.camera_save_default));
        return true;
    }
}
