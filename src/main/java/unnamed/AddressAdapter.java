/*
 * Shows each string of a caller-owned list as one single-line TextView row and passes a tapped
 * row's text to StringCallback.onInput. No copy of the list is kept, so changes only appear after
 * refresh().
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Address suggestions of the in-app browser (recent uriRecord entries). The list is held as
 * passed, so callers refill it in place and call refresh(). A tapped row goes to the callback.
 */
public final class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressHolder> {
    public final List<String> items;
    public final StringCallback callback;

    public AddressAdapter(List<String> items, StringCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    /**
     * Redraws every row with no per-item animation; it is needed after any change, because the
     * adapter cannot see edits to the list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AddressHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The padding is in raw pixels, not dp.
        textView.setPadding(16, 16, 16, 16);
        textView.setSingleLine(true);
        return new AddressHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull AddressHolder holder, int position) {
        String address = items.get(position);
        holder.textView.setText(address);
        // The listener is set again on each bind, so a recycled row reports the address it now
        // shows rather than an earlier one.
        holder.textView.setOnClickListener(v -> callback.onInput(address));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class AddressHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public AddressHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
