/*
 * Shows a fixed list of FileSaveRecord rows, each inflated from the section layout. The row whose
 * record id equals current.lastAccess is drawn red and every other row black. Each holder keeps
 * its bound record in item so that the kind-9 ClickHandler set on the row view can act on the
 * tapped section. The adapter only draws rows and never changes current itself.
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
 * TxtReaderFragment's section list: a fixed list of FileSaveRecord rows. The current section
 * (current.lastAccess) is drawn red; a tap goes through ClickHandler 9, which stores the section
 * and tells the callback.
 */
public final class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.ItemHolder> {
    public final PdfRecord current;
    public final List<FileSaveRecord> items;
    public final SectionCallback callback;

    public SectionAdapter(PdfRecord current, List<FileSaveRecord> items, SectionCallback callback) {
        this.current = current;
        this.items = items;
        this.callback = callback;
    }

    public final class ItemHolder extends RecyclerView.ViewHolder {
        public final SectionAdapter outer = SectionAdapter.this;
        public final TextView titleView;
        /**
         * Null until the first bind; onBindViewHolder sets it again on every bind, so a click
         * always sees the record now shown in this row.
         */
        public FileSaveRecord item;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.section_title);
            itemView.setOnClickListener(new ClickHandler(this, 9));
        }
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.section, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.item = items.get(position);
        holder.titleView.setText(holder.item.title);
        // Both colours are set explicitly because holders are recycled: a holder that was red for
        // an earlier position would otherwise stay red.
        holder.titleView.setTextColor(holder.item.id == current.lastAccess ? Color.RED : Color.BLACK);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
