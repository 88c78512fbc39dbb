package unnamed;

import android.view.View;

import com.melrovik.privatebox.activity.ImageShowActivity;

public final class ViewClickListener implements View.OnClickListener {
    public final int mode;
    public final View target;

    public ViewClickListener(View view, int i) {
        this.mode = i;
        this.target = view;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                View view2 = this.target;
                int i = ImageShowActivity.DEFAULT_POSITION;
                // Toggles between VISIBLE (0) and GONE (8). INVISIBLE counts as not visible, so it
                // becomes VISIBLE.
                view2.setVisibility(view2.getVisibility() == 0 ? 8 : 0);
                return;
            }
            case 1: {
                int i = ItemListAdapter.ItemHolder.VIEW_TYPE;
                // Modes 1 and above only forward the click to the target view.
                this.target.callOnClick();
                return;
            }
            default: {
                int i = ItemGridAdapter.ItemHolder.VIEW_TYPE;
                this.target.callOnClick();
                return;
            }
        }
    }
}
