/*
 * Keeps its own copy of the records and redraws every row whenever the list or the selecting flag
 * changes. Each bind wires a row to its record: the check box writes record.selected, and a row
 * tap toggles that box while selecting or otherwise passes the record to callback.onOpen.
 * deleteSelected reads those selected flags to remove the files, database rows and list entries
 * together.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the web files list: name, size/progress, a check box in selection mode and a download
 * button for recorded downloads. A tap opens the file, or toggles it while selecting.
 */
public final class WebFilesAdapter extends RecyclerView.Adapter<WebFilesAdapter.RecordHolder> {
    public final FileClickCallback callback;
    /**
     * Owned by the adapter: setItems copies into it rather than keeping the caller's list, and a
     * null list just clears it.
     */
    public final List<DownloadRecord> records = new ArrayList<>();
    public boolean selecting;

    public WebFilesAdapter(FileClickCallback callback) {
        this.callback = callback;
    }

    public void setItems(List<DownloadRecord> list) {
        records.clear();
        if (list != null) {
            records.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions return null instead of throwing.
     */
    public DownloadRecord getFile(int position) {
        return position >= 0 && position < records.size() ? records.get(position) : null;
    }

    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
        // Every row rebinds, so check boxes and download labels appear or hide together.
        notifyDataSetChanged();
    }

    /** Deletes the selected files and their records and drops their rows. */
    public void deleteSelected() {
        List<DownloadRecord> kept = new ArrayList<>();
        for (DownloadRecord record : records) {
            if (record.selected) {
                // Only ids above -1 are removed from the database; a record with id -1 or less
                // loses just its file.
                if (record.id > -1) {
                    RecordDatabase.INSTANCE.deleteDownloadRecord(record.id);
                }
                FileUtils.deleteFile(new File(record.downloadFile));
            } else {
                kept.add(record);
            }
        }
        // Rebuilt from the kept records after the loop, because removing from records while
        // iterating it would throw ConcurrentModificationException.
        records.clear();
        records.addAll(kept);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        CheckBox checkBox = new CheckBox(parent.getContext());
        TextView text = new TextView(parent.getContext());
        // Zero width with weight 1 lets the text take the space left between the check box and the
        // download label.
        text.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView download = new TextView(parent.getContext());
        download.setText("\u4e0b\u8f7d");
        download.setPadding(16, 16, 16, 16);
        row.addView(checkBox);
        row.addView(text);
        row.addView(download);
        return new RecordHolder(row, checkBox, text, download);
    }

    @Override
    public void onBindViewHolder(@NonNull RecordHolder holder, int position) {
        DownloadRecord record = records.get(position);
        // The old listener is removed first, so setChecked on a recycled row does not write into
        // the record that row showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setVisibility(selecting ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(record.selected);
        holder.checkBox.setOnCheckedChangeListener((button, checked) -> record.selected = checked);
        // The shown size is the larger of progress and downloadLength; for example, progress 300
        // with length 1000 shows 1000.
        long size = Math.max(record.progress, record.downloadLength);
        holder.text.setText(new File(record.downloadFile).getName() + "\n" + PermissionUtils.formatSize(size));
        // The download label shows only for records with an id above -1, and never while
        // selecting.
        holder.download.setVisibility(record.id > -1 && !selecting ? View.VISIBLE : View.GONE);
        holder.download.setOnClickListener(v -> callback.onDownload(record, v));
        holder.itemView.setOnClickListener(v -> {
            if (selecting) {
                // Toggling through the check box runs its listener, which updates record.selected.
                holder.checkBox.setChecked(!record.selected);
            } else {
                callback.onOpen(record, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public static final class RecordHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;
        public final TextView text;
        public final TextView download;

        public RecordHolder(View row, CheckBox checkBox, TextView text, TextView download) {
            super(row);
            this.checkBox = checkBox;
            this.text = text;
            this.download = download;
        }
    }
}
