package unnamed;

import android.widget.PopupWindow;

import com.melrovik.privatebox.activity.TXTReaderActivity;

/**
 * TXTReaderActivity's section list: after the picked section was stored, the old section file is
 * dropped, the first page of the new section is shown and the popup closes.
 */
public final class SectionClickCallback implements SectionCallback {
    public final TXTReaderActivity.SectionPopupClickListener owner;
    public final PopupWindow popup;
    public final int kind;

    public SectionClickCallback(TXTReaderActivity.SectionPopupClickListener owner, PopupWindow popup, int kind) {
        this.owner = owner;
        this.popup = popup;
        this.kind = kind;
    }

    @Override
    public void onChanged() {
        TXTReaderActivity activity = owner.outerActivity;
        if (activity.currentFile != null && activity.currentFile.exists()) {
            FileUtils.deleteFile(activity.currentFile);
        }
        activity.currentFile = null;
        activity.firstPage = true;
        activity.showPage(0, 0);
        popup.dismiss();
    }
}
