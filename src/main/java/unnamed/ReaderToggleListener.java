/*
 * Handles three reader switches chosen by mode: 0 turns speech on or off, 1 shows or hides the
 * menu panel, and any other value shows or hides the options panel. Turning speech on starts a
 * TextToSpeech with the default engine when the surface has none. Turning it off stops and
 * releases the current engine, then may schedule the handler's delayed message again while reading
 * continues.
 */
package unnamed;

import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CompoundButton;

import com.melrovik.privatebox.activity.TXTReaderActivity;

public final class ReaderToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final TXTReaderActivity owner;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        TextToSpeech textToSpeech;
        switch (this.mode) {
            case 0:
                TXTReaderActivity activity = this.owner;
                // The setting follows isSpeechChecked() rather than the isChecked argument.
                activity.config.setSpeechEnabled(activity.isSpeechEnabled());
                activity.surface.setSpeech(activity.config.speechEnabled);
                if (activity.isSpeechEnabled()) {
                    // A new engine is made only when the surface has no TTS and a default engine
                    // name is found; a null name leaves speech enabled with no engine.
                    if (activity.surface.getTts() == null) {
                        String def_tts = TtsUtils.getDefaultTtsEngine(compoundButton.getContext());
                        if (def_tts != null) {
                            activity.textToSpeech = TtsUtils.createTextToSpeech(activity.surface.getContext(), activity.new SpeechInitListener(), def_tts);
                        }
                    }
                    return;
                }
                // Stops before shutting down, then clears both the activity's field and the
                // surface's TTS.
                textToSpeech = activity.textToSpeech;
                if (textToSpeech != null) {
                    textToSpeech.stop();
                    activity.textToSpeech.shutdown();
                    activity.textToSpeech = null;
                    activity.surface.setTTS(null);
                }
                Handler handler = activity.handler;
                // reschedule the handler's delayed message while the reader keeps running
                if (handler != null && activity.readStateView.readState) {
                    try {
                        // The delay is autoSeconds converted to milliseconds, so 5 gives 5000; any
                        // exception from sending is ignored.
                        handler.sendEmptyMessageDelayed(10010, ((long) activity.config.autoSeconds) * 1000);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                } else {
                    return;
                }
            case 1:
                View view = this.owner.binding.menuPanel;
                // VISIBLE shows the panel and unchecks the other toggles, so only one panel
                // stays open. Unchecking sets GONE.
                if (isChecked) {
                    view.setVisibility(View.VISIBLE);
                    this.owner.binding.optionsToggle.setChecked(false);
                    this.owner.binding.displayToggle.setChecked(false);
                    this.owner.binding.pageToggle.setChecked(false);
                    this.owner.binding.listToggle.setChecked(false);
                    return;
                }
                view.setVisibility(View.GONE);
                return;
            default:
                // Works like mode 1 for the options panel, unchecking the page, display, menu and
                // list toggles instead.
                View view2 = this.owner.binding.optionsPanel;
                if (isChecked) {
                    view2.setVisibility(View.VISIBLE);
                    this.owner.binding.pageToggle.setChecked(false);
                    this.owner.binding.displayToggle.setChecked(false);
                    this.owner.binding.menuToggle.setChecked(false);
                    this.owner.binding.listToggle.setChecked(false);
                    return;
                }
                view2.setVisibility(View.GONE);
                return;
        }
    }

    public ReaderToggleListener(TXTReaderActivity activity, int i) {
        this.mode = i;
        this.owner = activity;
    }
}
