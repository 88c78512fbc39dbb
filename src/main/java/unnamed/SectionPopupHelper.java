package unnamed;

import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ReaderFragment's section list: after the picked section was stored, the old section cache is
 * dropped, the first page of the new section is shown and the popup closes.
 */
public final class SectionPopupHelper implements SectionCallback {
    public final ReaderFragment fragment;
    public final RecyclerView list;
    public final PopupWindow popup;

    public SectionPopupHelper(ReaderFragment fragment, RecyclerView list, PopupWindow popup) {
        this.fragment = fragment;
        this.list = list;
        this.popup = popup;
    }

    @Override
    public void onChanged() {
        if (fragment.cacheFile != null && fragment.cacheFile.exists()) {
            FileUtils.deleteFile(fragment.cacheFile);
        }
        fragment.cacheFile = null;
        fragment.sequentialRead = true;
        ReaderFragment.turnToNextPage(fragment, 0, 0);
        popup.dismiss();
    }
}
