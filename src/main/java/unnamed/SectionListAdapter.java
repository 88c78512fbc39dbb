/*
 * Shows FileSaveRecord sections as a list of titles. The base AdapterHolder diffs them with
 * DIFF_CALLBACK, and rows are read through getItem. During binding, the row whose id equals the
 * PdfRecord's lastAccess is drawn red and scrolled into view; all other rows are black.
 */
package unnamed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.R;

import java.util.concurrent.atomic.AtomicInteger;

public final class SectionListAdapter extends AdapterHolder<FileSaveRecord, RecyclerView.ViewHolder> {
    public final PdfRecord pdfRecord;
    public final AtomicInteger idCounter = new AtomicInteger();
    public final SectionCallback callback;
    /**
     * Both checks compare only id, so a record that keeps its id but changes its title counts as
     * unchanged and its row is not rebound.
     */
    public static final DiffUtil.ItemCallback<FileSaveRecord> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<FileSaveRecord>() {
                @Override
                public boolean areItemsTheSame(FileSaveRecord oldItem,
                                               FileSaveRecord newItem) {
                    return oldItem.id == newItem.id;
                }

                @Override
                public boolean areContentsTheSame(
                        FileSaveRecord oldItem, FileSaveRecord newItem) {
                    return oldItem.id == newItem.id;
                }
            };

    /**
     * May be null; binding then skips the scroll.
     */
    public RecyclerView recyclerView;
    public SectionListAdapter(PdfRecord pdfRecord, SectionCallback callback, RecyclerView recyclerView) {
        super(DIFF_CALLBACK);
        this.pdfRecord = pdfRecord;
        this.callback = callback;
        this.recyclerView = recyclerView;
        // The paged list's load-state listener (retry after a load error) went with paging: the
        // sections come as one whole list.
    }

    public final class SectionHolder extends RecyclerView.ViewHolder {
        public final SectionListAdapter outer = SectionListAdapter.this;
        public static final int VIEW_TYPE = 0;
        public final TextView titleView;
        public FileSaveRecord item;
        public SectionHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.section_title);
            // Row taps and title taps go to separate listener objects, created once per holder
            // rather than per bind.
            itemView.setOnClickListener(new ClickHandler(this, 8));
            titleView.setOnClickListener(new ViewClickListener(itemView, 1));
        }

        @Override
        public String toString() {
            return super.toString() + " '" + ((Object) titleView.getText()) + "'";
        }
    }

    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates SectionHolder.
        SectionHolder holder1 = (SectionHolder) holder;
        holder1.item = getItem(position);
        String e = holder1.item.title;
        holder1.titleView.setText(e);
        long targetId = holder1.item.id;
        // Read at bind time, so a change to lastAccess only recolors rows as they are rebound.
        // Example: lastAccess 7 makes the row with id 7 red.
        long currentId = pdfRecord.lastAccess;

        if (targetId == currentId) {
            holder1.titleView.setTextColor(Color.RED);
            // Runs each time the matching row is bound, not only the first time.
            if (recyclerView != null) recyclerView.scrollToPosition(position);
        } else {
            // Set explicitly because a recycled holder may still carry the red color.
            holder1.titleView.setTextColor(Color.BLACK);
        }
    }

    @NonNull
    @Override
    public SectionHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.section, parent, false);
        return new SectionHolder(view);
    }
}
