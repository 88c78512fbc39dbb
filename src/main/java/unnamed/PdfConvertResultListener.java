/*
 * Observes PDF-conversion WorkInfo updates and restores the convert button once the work ends.
 * SUCCEEDED and FAILED count as ended, while other states leave the button untouched. With kind 0
 * a null update is ignored, and the user also gets a toast showing either the Downloads path or a
 * failure message. Every other kind only resets the button.
 */
package unnamed;

import android.widget.Button;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import com.melrovik.privatebox.R;

public final class PdfConvertResultListener implements Observer<Object> {
    public final Button button;
    public final int kind;

    public PdfConvertResultListener(Button button, int kind) {
        this.kind = kind;
        this.button = button;
    }

    @Override
    public final void onChanged(Object observable) {
        WorkInfo.State finishedState = WorkInfo.State.SUCCEEDED;
        WorkInfo.State failedState = WorkInfo.State.FAILED;
        switch (kind) {
            case 0: {
                Button button = this.button;
                WorkInfo info = (WorkInfo) observable;
                // Null updates are dropped before the state is read.
                if (info == null) {
                    return;
                }
                WorkInfo.State state = info.getState();
                // The text is reset and the button re-enabled only in an end state, so a running
                // job keeps the button disabled.
                if ((state == finishedState || state == failedState) && button != null) {
                    button.setText(R.string.navigation_convert_pdf);
                    button.setEnabled(true);
                }
                if (state == finishedState) {
                    // The toast takes its context from the button.
                    Toast.makeText(button.getContext(),
                            "已经输出PDF到:" + FileUtils.getDownloadsDirPath(),
                            Toast.LENGTH_LONG).show();
                } else if (state == failedState) {
                    Toast.makeText(button.getContext(),
                            "输出PDF失败！",
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
            // Any kind other than 0 skips both the null guard and the toasts, and only restores
            // the button.
            default: {
                Button button = this.button;
                WorkInfo.State state = ((WorkInfo) observable).getState();
                if ((state == finishedState || state == failedState) && button != null) {
                    button.setText(R.string.navigation_convert_pdf);
                    button.setEnabled(true);
                }
            }
        }
    }
}
