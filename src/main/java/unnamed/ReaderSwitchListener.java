/*
 * One listener class serves two switches on a ReaderFragment, and the mode picks which. In mode 0
 * the listener handles speech. When speech is off, it syncs the settings, disables and redraws the
 * speech button, and tears down any TextToSpeech engine. It may also re-queue message 1001. When
 * speech is on, it asks for confirmation in a dialog. Any other mode stores the simple-mode flag
 * and updates a format tip based on the text file's size.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;
import android.widget.TextView;

import com.melrovik.privatebox.R;

import java.io.File;

public final class ReaderSwitchListener implements CompoundButton.OnCheckedChangeListener {
    
    public final int mode;
    public final ReaderFragment reader;

    public ReaderSwitchListener(ReaderFragment readerFragment, int i) {
        this.mode = i;
        this.reader = readerFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Mode 0 ignores isChecked and reads the fragment's own speech state instead.
        switch (this.mode) {
            case 0:
                ReaderFragment readerFragment = this.reader;
                if (!readerFragment.isSpeechEnabled()) {
                    // isSpeechEnabled() has just returned false, so this stores the off state. The
                    // reader view and the button are then set from that stored value.
                    readerFragment.readerSettings.setSpeechEnabled(readerFragment.isSpeechEnabled());
                    readerFragment.binding.readerView.setSpeech(readerFragment.readerSettings.speechEnabled);
                    readerFragment.binding.speechButton.setEnabled(false);
                    readerFragment.binding.speechButton.setReadState(readerFragment.readerSettings.speechEnabled);
                    readerFragment.binding.speechButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(readerFragment.requireContext(), R.drawable.reader_speech_close), null, null);
                    readerFragment.binding.speechButton.invalidate();
                    // The engine is stopped, shut down and cleared from both the fragment and the
                    // reader view, so no reference to the shut-down instance remains.
                    TextToSpeech textToSpeech = readerFragment.tts;
                    if (textToSpeech != null) {
                        textToSpeech.stop();
                        readerFragment.tts.shutdown();
                        readerFragment.tts = null;
                        readerFragment.binding.readerView.setTTS(null);
                    }
                    Handler handler = readerFragment.uiHandler;
                    // Message 1001 is queued only when the handler exists and the read switch's
                    // readState is set. The delay is autoSeconds in milliseconds; for example, 5
                    // gives 5000. The cast to long happens before multiplying.
                    if (handler != null && readerFragment.binding.readSwitch.readState) {
                        try {
                            handler.sendEmptyMessageDelayed(1001, ((long) readerFragment.readerSettings.autoSeconds) * 1000);
                            return;
                        } catch (Exception unused) {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    Context context = buttonView.getContext();
                    TtsConfirmListener ttsConfirmListener = new TtsConfirmListener(readerFragment, 4);
                    TtsCancelListener ttsCancelListener = new TtsCancelListener(readerFragment);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.open_tts_tip)).setPositiveButton(R.string.view_confirm, ttsConfirmListener).setNegativeButton(R.string.button_cancel, ttsCancelListener);
                    // The background is set after builder.show() has created the dialog, and then
                    // show() is called again on the same dialog.
                    Dialog show = builder.show();
                    show.closeOptionsMenu();
                    show.getWindow().setBackgroundDrawableResource(R.drawable.background_d);
                    show.show();
                    return;
                }
            default:
                ReaderFragment readerFragment2 = this.reader;
                // The flag is saved before the file checks, so it is kept even when no file path
                // is set.
                readerFragment2.readerSettings.setSimpleMode(isChecked);
                if (readerFragment2.txtPath != null) {
                    File file = new File(readerFragment2.txtPath);
                    if (file.exists()) {
                        long length = file.length();
                        TextView textView = readerFragment2.binding.formatTip;
                        // Files over 204800 bytes (200 × 1024) get one tip string when simple mode
                        // is on and a different one when it is off. Smaller files clear the tip. A
                        // null path or missing file leaves the tip untouched.
                        if (length > 204800L) {
                            textView.setText(isChecked ? R.string.simple_format_export : R.string.suggest_simple_format_export);
                            return;
                        } else {
                            textView.setText("");
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}
