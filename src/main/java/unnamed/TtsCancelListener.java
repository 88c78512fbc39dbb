package unnamed;

import android.content.DialogInterface;

/**
 * ReaderFragment: read-aloud not confirmed, so the speech switch goes back off.
 */
public final class TtsCancelListener implements DialogInterface.OnClickListener {
    public final ReaderFragment fragment;

    public TtsCancelListener(ReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.binding.ttsToggle.setChecked(false);
    }
}
