/*
 * Click handler for closing a reader popup that may still be exporting. If the status button does
 * not show the in-progress label, it unregisters the broadcast receiver from the application
 * context and dismisses the popup at once. Otherwise it shows a confirmation dialog. The dialog's
 * confirm button gets the popup through a PopupActionListener, and its cancel button uses the
 * shared CancelDialogListener.
 */
package unnamed;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.TXTReaderActivity;

import java.util.Objects;

public final class ExportCancelClickListener implements View.OnClickListener{
    public final PopupWindow popupWindow;
    public final Button statusButton;
    public final TXTReaderActivity.SectionPopupClickListener clickListener;
    public final BroadcastReceiver receiver;


    public ExportCancelClickListener(TXTReaderActivity.SectionPopupClickListener clickListener, Button statusButton, PopupWindow popupWindow, BroadcastReceiver receiver) {
        this.clickListener = clickListener;
        this.statusButton = statusButton;
        this.popupWindow = popupWindow;
        this.receiver = receiver;
    }

    @Override
    public final void onClick(View v) {
        TXTReaderActivity.SectionPopupClickListener popupClickListener = this.clickListener;
        TextView button = this.statusButton;
        PopupWindow popupWindow = this.popupWindow;
        BroadcastReceiver receiver = this.receiver;
        // Throws NullPointerException before anything is dismissed or shown if no click listener
        // was supplied.
        Objects.requireNonNull(popupClickListener);
        // contentEquals compares characters, so the CharSequence from getText does not need to be
        // a String; only an exact match counts as still running.
        if (!"输出中".contentEquals(button.getText())) {
            try {
                // unregisterReceiver throws if the receiver is not registered; the empty catch
                // swallows that or any other failure, so the popup is still dismissed.
                popupClickListener.outerActivity.getApplicationContext().unregisterReceiver(receiver);
            } catch (Throwable th2) {
            }
            popupWindow.dismiss();
            return;
        }
        // export still running: ask before closing
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setMessage("现在正在输出PDF。关闭后可能终止任务！");
        // Confirm gets the popup window to act on; cancel uses the shared CancelDialogListener.
        builder.setPositiveButton("确定", new PopupActionListener(popupWindow, 1));
        builder.setNegativeButton("取消", CancelDialogListener.INSTANCE);
        Dialog dlg = builder.create();
        dlg.show();
        dlg.getWindow().setBackgroundDrawableResource(R.drawable.background_d);

    }
}
