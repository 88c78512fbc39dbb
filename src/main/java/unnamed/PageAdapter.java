/*
 * Each bind rebuilds a row from labels and the selected field, so the red highlight follows
 * selected instead of any per-view state. Each holder keeps the label it was last bound to, so the
 * click listener built with the holder can reach it. selectPage repaints only the two rows
 * affected.
 */
package unnamed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.R;

import java.util.List;

/**
 * The page picker of the PDF readers: one row per page label ("第1页"...), the selected page drawn
 * red. A tap (ViewClickListener2 kind 7) hands the 1-based page number, as text, to pageListener
 * and selects the page.
 */
public final class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> {
    /**
     * A 0-based position in labels, not the 1-based page number handed out on a tap.
     */
    public int selected;
    public final List<String> labels;
    public final StringCallback pageListener;

    public PageAdapter(int selected, List<String> labels, StringCallback pageListener) {
        this.selected = selected;
        this.labels = labels;
        this.pageListener = pageListener;
    }

    public final class PageViewHolder extends RecyclerView.ViewHolder {
        public final PageAdapter outer = PageAdapter.this;
        public final TextView titleView;
        public String pageLabel;

        public PageViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.section_title);
            itemView.setOnClickListener(new ViewClickListener2(this, 7));
        }
    }

    public void selectPage(int position) {
        int old = selected;
        selected = position;
        // Both rows are rebound: the old row turns black and the new one red. For example,
        // selecting 2 while 5 was selected rebinds rows 5 and 2. Selecting the row that is already
        // selected rebinds that row twice.
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.section, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        holder.pageLabel = labels.get(position);
        holder.titleView.setText(holder.pageLabel);
        holder.titleView.setTextColor(position == selected ? Color.RED : Color.BLACK);
    }

    @Override
    public int getItemCount() {
        // labels is the caller's list, stored as given, so a change to it needs a notify call
        // before the rows match.
        return labels.size();
    }
}
