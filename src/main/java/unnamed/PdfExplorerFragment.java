/*
 * Fragment that shows a PDF as a vertical RecyclerView of pages and reopens it at the page saved
 * in RecordDatabase. onCreate loads or creates the record from the PDF_PATH argument, and
 * onCreateView builds the page list and control bar. onViewCreated clamps and restores the saved
 * page and adds a scroll listener that sends the visible position back to the database. A
 * full-screen popup, built on first use, lists pages to jump to. onDestroy dismisses the popup and
 * clears the PDF image caches.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.NoFlingListener;
import com.melrovik.privatebox.view.ImportTextView;
import com.melrovik.privatebox.view.TouchScaleImageView;

import java.util.ArrayList;

public class PdfExplorerFragment extends BaseFragment {
    public static final int DEFAULT_INDEX = 0;


    public RecyclerView pageList;
    public View controlBar;

    /**
     * Created on the first click of the section button and reused afterwards; it is null before
     * that and again after onDestroy.
     */
    public PopupWindow sectionPopup;

    /**
     * Every later method dereferences this record, so the fragment must be created with arguments.
     */
    public PdfRecord currentPdf;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            // loadPdfInfo inserts a record for the path when none exists, then reads it back.
            this.currentPdf = loadPdfInfo(arguments.getString("PDF_PATH"));
            // The record keeps the name in its stored (re-encoded) form; the file is read by its path.
            this.currentPdf.path = arguments.getString("PDF_PATH");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Locks the activity to portrait (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT is 1) and hides
        // the activity's main bar while the reader is shown.
        requireActivity().setRequestedOrientation(1);
        requireActivity().findViewById(R.id.main_bar).setVisibility(View.GONE);
        View view = inflater.inflate(R.layout.fragment_pdf_explorer2, container, false);
        controlBar = view.findViewById(R.id.pdf_control_bar);
        UiHelper.setMainTitle(requireActivity(), getString(R.string.PDF_EXPLORER));

        pageList = view.findViewById(R.id.scroll_pdf_view);
        RecyclerView.RecycledViewPool scrollPool = pageList.getRecycledViewPool();
        // Clearing first drops any views left in the pool; the pool then keeps at most 2 views of
        // type 0 on low-memory devices and 3 otherwise.
        scrollPool.clear();
        scrollPool.setMaxRecycledViews(0, ActivityLauncher.isLowMemory(getActivity()) ? 2 : 3);
        pageList.setRecycledViewPool(scrollPool);
        LinearLayoutManager scrollLayout = new LinearLayoutManager(requireContext());
        pageList.setLayoutManager(scrollLayout);
        PdfPageAdapter pageAdapter = new PdfPageAdapter(requireActivity(), currentPdf, new TouchScaleImageView.PdfReadListener() {
            @Override
            public final void onPdfRead() {
                // Each tap on a page flips the bar: VISIBLE becomes GONE, and GONE or INVISIBLE
                // becomes VISIBLE.
                PdfExplorerFragment.this.controlBar.setVisibility(PdfExplorerFragment.this.controlBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                // The import view is looked up in the activity and may be absent, hence the null
                // check.
                ImportTextView tv = requireActivity().findViewById(R.id.import_this_pdf);
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            }
        });
        pageList.setAdapter(pageAdapter);

        view.findViewById(R.id.pdf_list).setOnClickListener(new SectionClickListener());
        view.findViewById(R.id.exit_pdf_explorer).setOnClickListener(new ClickDispatcher(PdfExplorerFragment.this, pageAdapter, 7));
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so the adapter is already set. The saved page is re-read from
        // the database by name instead of being taken from currentPdf.
        int count = pageList.getAdapter().getItemCount();
        PdfRecord pdf = loadPdfInfo(currentPdf.name);
        int currentPage = pdf.currentPage;
        // Clamps the stored page: with 10 pages a stored 15 becomes 9, and -3 becomes 0.
        if (currentPage >= count) {
            currentPage = count - 1;
        }
        if (currentPage < 0) {
            currentPage = 0;
        }

        // The clamp leaves currentPage at 0 or more. With an empty list the page goes from 0 to -1
        // and then back to 0.
        if (currentPage >= 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) pageList.getLayoutManager();
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            // A page that is visible but not first is brought to the top by scrolling by its
            // child's top offset. For example, with first 3, last 6 and page 5, child 2 is used. A
            // page outside that range, or equal to first, takes scrollToPosition.
            if (currentPage > first && currentPage <= last) {
                View child = pageList.getChildAt(currentPage - first);
                pageList.scrollBy(0, child.getTop());
            } else {
                pageList.scrollToPosition(currentPage);
            }
            ImportTextView importView = view.findViewById(R.id.import_this_pdf);
            importView.setVisibility(View.GONE);

            pageList.addItemDecoration(new PageDividerDecoration(pageList.getContext()));
            // Together with NoFlingListener, pages move only as far as the finger drags them.
            pageList.setOnFlingListener(new NoFlingListener());
            pageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    LinearLayoutManager manager = layoutManager;
                    // Scrolling up (dy < 0) reports the first visible position. Scrolling down, or
                    // dy of 0, reports the last, so the position reported is the page coming into
                    // view.
                    int position = dy < 0 ? manager.findFirstVisibleItemPosition() : manager.findLastVisibleItemPosition();
                    // -1 is RecyclerView.NO_POSITION, returned when no item is laid out; nothing
                    // is written then.
                    if (position != -1) {
                        // Written keyed by currentPdf.offset with 0L on every scroll event, not
                        // only when the page changes; each event also runs the login timeout
                        // check.
                        RecordDatabase.INSTANCE.updateFileInfoParentAndLength(currentPdf.offset, 0L, position);
                    }
                    UiHelper.checkLoginTimeout(recyclerView.getContext());
                }
            });
        }
    }

    /**
     * On the first click it builds the full-screen page popup and selects the saved page. On later
     * clicks it only reselects the saved page in the existing adapter. Both paths then show the
     * popup at the top of the page list.
     */
    public final class SectionClickListener implements View.OnClickListener {
        public final PdfExplorerFragment outer = PdfExplorerFragment.this;
        public SectionClickListener() {
        }

        @Override
        public final void onClick(View view) {
            Context context = view.getContext();
            if (sectionPopup == null) {
                sectionPopup = new PopupWindow(context);
                final LayoutInflater inflater = LayoutInflater.from(context);
                View content = inflater.inflate(R.layout.section_list, null);
                content.setBackground(new DrawableBackground());
                content.findViewById(R.id.section_select_close).setOnClickListener(new ViewClickListener2(SectionClickListener.this, 4));
                sectionPopup.setContentView(content);

                // The popup is sized to the whole screen as reported by UiHelper.getScreenSize.
                Point screenSize = UiHelper.getScreenSize(requireContext());
                sectionPopup.setWidth(screenSize.x);
                sectionPopup.setHeight(screenSize.y);
                RecyclerView listView = content.findViewById(R.id.section_list);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                listView.setLayoutManager(layoutManager);

                // With no pages the section list is given no adapter at all.
                int count = pageList.getAdapter().getItemCount();
                if (count > 0) {
                    RecordDatabase db = RecordDatabase.INSTANCE;
                    PdfRecord pdf = loadPdfInfo(currentPdf.name);
                    int currentPage = pdf.currentPage;
                    // Same clamp as the page list: with 10 pages a stored 15 gives 9, and -2 gives
                    // 0.
                    currentPage = Math.max(0, Math.min(currentPage, count - 1));

                    ArrayList<String> data = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        // Labels number pages from 1, so list index 0 shows page 1.
                        StringBuilder sb = new StringBuilder("第");
                        sb.append(i + 1);
                        sb.append("页");
                        data.add(sb.toString());
                    }

                    // The adapter gets the clamped page, the labels, and a SectionSelectListener
                    // holding this listener, the database and the freshly loaded record.
                    PageAdapter sectionAdapter = new PageAdapter(currentPage, data, new SectionSelectListener(this, currentPage, db, pdf));
                    listView.setAdapter(sectionAdapter);

                    if (currentPage >= 0) {
                        int first = layoutManager.findFirstVisibleItemPosition();
                        int last = layoutManager.findLastVisibleItemPosition();
                        // Same rule as onViewCreated with the condition inverted: first < page <=
                        // last scrolls by the child's top offset, and anything else uses
                        // scrollToPosition.
                        if (currentPage <= first || currentPage > last) {
                            listView.scrollToPosition(currentPage);
                        } else {
                            View child = listView.getChildAt(currentPage - first);
                            listView.scrollBy(0, child.getTop());
                        }
                    }
                }
            } else {
                // Later clicks reuse the popup's adapter, so the label list keeps the page count
                // from the first build.
                RecyclerView listView = sectionPopup.getContentView().findViewById(R.id.section_list);
                PageAdapter sectionAdapter = (PageAdapter) listView.getAdapter();
                int count = sectionAdapter.getItemCount();
                PdfRecord pdf = loadPdfInfo(currentPdf.name);
                int currentPage = pdf.currentPage;
                // Clamped as the page list does: with 8 pages a stored 12 selects 7, and a
                // negative value selects 0.
                int defaultPage = currentPage < count ? currentPage : count - 1;

                sectionAdapter.selectPage(defaultPage < 0 ? 0 : defaultPage);
            }

            // Shown from both branches at the top of the page list's window with no offset.
            sectionPopup.showAtLocation(pageList, Gravity.TOP, 0, 0);
        }
    }


    /**
     * Looks a record up by name; if none is found it inserts one with "0" and looks it up again,
     * returning whatever the second lookup yields.
     */
    public final PdfRecord loadPdfInfo(String parent) {
        RecordDatabase db = RecordDatabase.INSTANCE;
        PdfRecord pdf = db.findFileInfoByName(parent);
        if (pdf == null) {
            db.insertFileInfo(parent, "0");
            pdf = db.findFileInfoByName(parent);
        }
        return pdf;
    }

    @Override
    public final void onDestroy() {
        if (sectionPopup != null) {
            // Dismissed before the fragment goes, and the field is cleared so a new instance of
            // the view state cannot reuse it.
            sectionPopup.dismiss();
            sectionPopup = null;
        }

        // Both the in-memory image cache and the on-disk PDF image directory are cleared before
        // super.onDestroy.
        FileUtils.clearImageCache();
        FileUtils.clearDirectory(CommonUtils.getPdfCacheImageDir());
        super.onDestroy();
    }
}
