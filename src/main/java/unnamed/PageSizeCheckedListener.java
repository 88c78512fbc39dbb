/*
 * Turns the checked page-format radio button into a numeric page-size code and stores it in a
 * reader's settings. Kind 0 writes to a TXTReaderActivity's config; every other kind writes to a
 * ReaderFragment's readerSettings.
 */
package unnamed;

import android.widget.RadioGroup;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.TXTReaderActivity;

public final class PageSizeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public PageSizeCheckedListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    // maps the checked page format button to its size code
    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The same id-to-code mapping is written out in both branches, so a change to one must be
        // made in the other.
        int pageSize;
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                ((TXTReaderActivity) obj).config.setPageSize(checkedId != R.id.pdf_page_a3 ? checkedId != R.id.pdf_page_a4 ? checkedId != R.id.pdf_page_a5 ? checkedId != R.id.pdf_page_b4 ? checkedId != R.id.pdf_page_b5 ? 100 : 25 : 24 : 15 : 14 : 13);
                return;
            default:
                // A target that is not a ReaderFragment throws ClassCastException here.
                ReaderConfig readerConfig = ((ReaderFragment) obj).readerSettings;
                if (checkedId != R.id.pdf_page_a3) {
                    if (checkedId != R.id.pdf_page_a4) {
                        if (checkedId != R.id.pdf_page_a5) {
                            if (checkedId != R.id.pdf_page_b4) {
                                if (checkedId != R.id.pdf_page_b5) {
                                    pageSize = 100;
                                } else {
                                    pageSize = 25;
                                }
                            } else {
                                pageSize = 24;
                            }
                        } else {
                            pageSize = 15;
                        }
                    } else {
                        pageSize = 14;
                    }
                } else {
                    pageSize = 13;
                }
                readerConfig.setPageSize(pageSize);
                return;
        }
    }
}
