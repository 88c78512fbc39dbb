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
 * red. A tap hands the 1-based page number, as text, to the callback.
 */
public final class PageListAdapter extends RecyclerView.Adapter<PageListAdapter.PageHolder> {
    public int selected;
    public final List<String> labels;
    public final StringCallback callback;

    public PageListAdapter(int selected, List<String> labels, StringCallback callback) {
        this.selected = selected;
        this.labels = labels;
        this.callback = callback;
    }

    public final class PageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView titleView;

        public PageHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.section_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && callback != null) {
                callback.onInput(String.valueOf(position + 1));
            }
        }
    }

    public void setSelected(int position) {
        int old = selected;
        selected = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.section, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        holder.titleView.setText(labels.get(position));
        holder.titleView.setTextColor(position == selected ? Color.RED : Color.BLACK);
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }
}
