package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

import androidx.core.content.ContextCompat;

import com.melrovik.privatebox.R;

/**
 * Merged dialog button listener. Kind 2: finish the browser (YaoKanActivity, "关闭"). Kind 4:
 * ReaderFragment's confirmation to read aloud: speech is switched on and an engine is made when
 * there is none. Kind 5: cancel the HTTP authentication request (SafeWebViewClient).
 */
public final class TtsConfirmListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public TtsConfirmListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 2:
                ((Activity) target).finish();
                break;
            case 4: {
                ReaderFragment f = (ReaderFragment) target;
                f.readerSettings.setSpeechEnabled(true);
                f.binding.readerSurface.setSpeech(true);
                f.binding.speechSwitch.setEnabled(true);
                f.binding.speechSwitch.setReadState(true);
                f.binding.speechSwitch.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        ContextCompat.getDrawable(f.requireContext(), R.drawable.reader_speech), null, null);
                if (f.tts == null) {
                    String engine = TtsUtils.getDefaultTtsEngine(f.requireContext());
                    if (engine != null) {
                        f.tts = TtsUtils.createTextToSpeech(f.requireContext(), f.new TtsInitListener(), engine);
                    }
                }
                break;
            }
            default:
                ((HttpAuthHandler) target).cancel();
                break;
        }
    }
}
