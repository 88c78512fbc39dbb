/*
 * Each row is a padded TextView with its own click listener. Binding stores the row's path in the
 * holder, shows a display name from the file name, and colours the current path orange. Clicks
 * hand the stored path to the callback.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

/**
 * The players' playlist popup: one row per file with its shown name, the current one marked; a
 * tapped row's path goes to the callback.
 */
public final class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.Holder> {
    public final String currentPath;
    public final List<String> paths;
    public final StringCallback callback;

    public PlaylistAdapter(String currentPath, List<String> paths, StringCallback callback) {
        this.currentPath = currentPath;
        this.paths = paths;
        this.callback = callback;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Stored on the holder because holders are reused; the click handler reads whichever path
        // was bound last.
        holder.path = paths.get(position);
        // Only the last path segment is shown, turned into a display name, never the full path.
        holder.textView.setText(FileNameObfuscator.getInstance().decodeDisplayName(new File(holder.path).getName()));
        // The current file is found by exact string equality with currentPath. Since this runs on
        // every bind, a reused holder always gets its colour reset.
        holder.textView.setTextColor(holder.path.equals(currentPath) ? Color.rgb(243, 156, 17) : Color.BLACK);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public final class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView textView;
        public String path;

        public Holder(TextView textView) {
            super(textView);
            this.textView = textView;
            textView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The callback gets the full path, not the shown name.
            callback.onInput(path);
        }
    }
}
