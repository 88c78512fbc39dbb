/*
 * Takes the typed page number, scrolls the fragment's page list to that page and writes the
 * zero-based page into the PDF's record. The picker closes whatever was typed.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * PdfExplorerFragment's page picker: the picked page (1-based text) is shown in the page list,
 * stored as the reading position, and the picker closes.
 */
public final class SectionSelectListener implements StringCallback {
    public final PdfExplorerFragment.SectionClickListener owner;
    public final int currentPage;
    public final RecordDatabase db;
    public final PdfRecord pdf;

    public SectionSelectListener(PdfExplorerFragment.SectionClickListener owner, int currentPage, RecordDatabase db, PdfRecord pdf) {
        this.owner = owner;
        this.currentPage = currentPage;
        this.db = db;
        this.pdf = pdf;
    }

    @Override
    public void onInput(String input) {
        PdfExplorerFragment fragment = owner.outer;
        // Null, empty or non-digit input skips both the scroll and the store.
        if (input != null && !input.isEmpty() && android.text.TextUtils.isDigitsOnly(input)) {
            // Typed page 5 gives position 4.
            int position = Integer.parseInt(input) - 1;
            LinearLayoutManager manager = (LinearLayoutManager) fragment.pageList.getLayoutManager();
            int first = manager.findFirstVisibleItemPosition();
            int last = manager.findLastVisibleItemPosition();
            // A page after the last visible row, or at or before the first, is reached with
            // scrollToPosition. A page already on screen is brought to the top by scrolling by its
            // child's top, found relative to first: for example, first 3 and position 5 gives
            // child 2.
            if (position <= first || position > last) {
                fragment.pageList.scrollToPosition(position);
            } else {
                View child = fragment.pageList.getChildAt(position - first);
                fragment.pageList.scrollBy(0, child.getTop());
            }
            // Passes 0 as the parent and the zero-based position as the page.
            db.updateFileInfoParentAndLength(pdf.offset, 0L, position);
        }
        fragment.sectionPopup.dismiss();
    }
}
