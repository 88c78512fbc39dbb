/*
 * Turns a list of FileCategoryStats into plain TextView rows built in code, with no layout file:
 * each row gets the same padding and shows the category label, file count and formatted size as
 * one line of text. The adapter keeps the list it is given rather than a copy, so a caller that
 * changes that list must notify the adapter for the rows to redraw.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The overview list: one row per category with its name, file count and size.
 */
public final class FileCountAdapter extends RecyclerView.Adapter<FileCountAdapter.StatsHolder> {
    public final List<FileCategoryStats> items;

    public FileCountAdapter(List<FileCategoryStats> items) {
        this.items = items;
    }

    @Override
    public StatsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 8 dp converted to pixels by the screen density and rounded; at a density of 2.625 this
        // gives 21 px on every side.
        int padding = Math.round(8 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        return new StatsHolder(row);
    }

    @Override
    public void onBindViewHolder(StatsHolder holder, int position) {
        FileCategoryStats stats = items.get(position);
        // RecyclerView reuses holders, so the whole text is set again on every bind; the size goes
        // through PermissionUtils.formatSize and the count fills the %d.
        holder.text.setText(PermissionUtils.format("%s  %d 个  %s", stats.label(), stats.count,
                PermissionUtils.formatSize(stats.size)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class StatsHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public StatsHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
