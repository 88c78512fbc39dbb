package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.service.FileReaderService;

/**
 * Buttons of TxtReaderFragment. Kind 0 exit, 1 the auto-read toggle, 2 background read-aloud,
 * 3/4/5 the colour buttons reader_color_6/4/2 (ThemeColorClickListener modes 3/4/5).
 */
public final class ReaderClickListener implements View.OnClickListener {
    public final TxtReaderFragment fragment;
    public final int kind;

    public ReaderClickListener(TxtReaderFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        TxtReaderFragment f = fragment;
        switch (kind) {
            case 0:
                f.returnToFolderList();
                break;
            case 1:
                if (f.autoButton.isChecked()) {
                    // auto reading on: pages turn by timer, or by the end of each utterance
                    f.chaptersButton.setEnabled(false);
                    f.settingsView.setVisibility(View.GONE);
                    f.scheduler = AutoReadTimer.start(f.handler, 1004);
                    if (f.isSpeechEnabled()) {
                        f.readerSurface.speak();
                    } else if (f.handler != null) {
                        f.handler.sendEmptyMessageDelayed(1001, f.readerConfig.autoSeconds * 1000L);
                    }
                } else if (f.handler != null) {
                    f.handler.sendEmptyMessage(1004);
                }
                break;
            case 2:
                // background read-aloud: only with speech on, as ClickDispatcher 8 does for ReaderFragment
                if (!f.isSpeechEnabled()) {
                    break;
                }
                MainActivity activity = (MainActivity) f.requireActivity();
                ((ImageButton) activity.findViewById(R.id.reader_speech_btn)).setVisibility(View.VISIBLE);
                GlobalState.sessionStore.path = f.txtPath;
                activity.scheduleAutoHide();
                activity.startService(new Intent(activity, FileReaderService.class));
                f.returnToFolderList();
                break;
            default:
                // the colour pairs of all three readers are in ThemeColorClickListener
                new ThemeColorClickListener(f, kind).onClick(v);
                break;
        }
    }
}
