/*
 * Shows copy progress: reportProgress adds each reported size to a running count and, when the
 * whole percentage of total has grown by at least one, sends a message with that percent and the
 * file name. ProgressHandler, bound to the looper of the thread that built the view, applies the
 * message to a progress bar and a name label found by id in this layout. setTotal sets the
 * denominator that every percentage is taken against.
 */
package com.melrovik.privatebox.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrovik.privatebox.R;

import unnamed.FileNameObfuscator;
import unnamed.ProgressListener;

public class ProgressView extends LinearLayout implements ProgressListener {
    public ProgressHandler progressHandler;
    public long currentProgress = 0, total = 100;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressHandler = new ProgressHandler(Looper.myLooper());
    }

    /**
     * Zeroes both counters and drops the handler reference.
     */
    public final void reset() {
        total = currentProgress = 0;
        progressHandler = null;
    }

    @Override
    public final void reportProgress(String fileName, long size) {
        currentProgress += size;
        // Any exception thrown while computing or sending is ignored, and that report is lost.
        try {
            // Throttles UI updates to whole-percent steps; e.g. with total 2000 and lastCount 3, a
            // count of 79 gives 3 (no send), while 80 gives 4 (send).
            if (currentProgress * 100 / total - lastCount >= 1) {
                lastCount = (int) (currentProgress * 100 / total);

                Message msg = new Message();
                // 6789 is the only code ProgressHandler acts on; TEXT carries the display name and
                // KEY the percent.
                msg.what = 6789;
                Bundle data = new Bundle();
                // The name passes through decodeIfEncoded before it is shown.
                data.putCharSequence("TEXT", FileNameObfuscator.getInstance().decodeIfEncoded(fileName));
                data.putInt("KEY", lastCount);
                msg.setData(data);
                getProgressHandler().sendMessage(msg);
            }
        } catch (Exception ignored) {
        }
    }

    public Handler getProgressHandler() {
        return progressHandler;
    }

    public void setTotal(long value) {
        total = value;
    }

    /**
     * Last percent sent; reportProgress measures progress against it.
     */
    public int lastCount = 0;

    /**
     * Bound to the looper captured in the constructor, so the view updates happen on that thread.
     */
    private class ProgressHandler extends Handler {
        ProgressHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            if (message.what == 6789) {
                Bundle data = message.getData();
                TextView txv_file_name = findViewById(R.id.progress_file_name);
                ProgressBar pbr_progress = findViewById(R.id.progress_import);
                pbr_progress.setProgress(data.getInt("KEY"));

                String fileName = data.getString("TEXT");
                // Drops the last character of names ending in .txtz, so they show as .txt.
                if (fileName.endsWith(".txtz"))
                    fileName = fileName.substring(0, fileName.length() - 1);
                // Sets the text only when it changed, which avoids redundant relayouts for
                // repeated reports on the same file.
                if (!txv_file_name.getText().equals(fileName))
                    txv_file_name.setText(fileName);
            }
            super.handleMessage(message);
        }
    }
}
