/*
 * Holds a ListView both as the AbsListHolder view and as a typed field.
 */
package unnamed;

import android.widget.ListView;

public final class ListViewHolder extends AbsListHolder {
    public final ListView listView;

    public ListViewHolder(ListView v) {
        super(v);
        this.listView = v;
    }
}
