package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the list adapters that were built on androidx.paging's PagingDataAdapter. Paging is not
 * used here: a loaded ResultData is handed to ListAdapter.submitList, which diffs it with the
 * given callback.
 */
public abstract class AdapterHolder<T, VH extends RecyclerView.ViewHolder> extends ListAdapter<T, VH> {

    public AdapterHolder(DiffUtil.ItemCallback<T> diffCallback) {
        super(diffCallback);
    }

    /**
     * The item at position, or null when there is none.
     */
    public T getItemAt(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return getCurrentList().get(position);
    }

    /**
     * Shows data. The lifecycle is the observer's; the list is submitted at once.
     */
    public void attach(Lifecycle lifecycle, ResultData<T> data) {
        submitList(data == null ? null : data.items);
    }
}
