/*
 * Navigation bar item view whose only changes are to give the base class the bottom-navigation
 * margin dimension and the item layout resource it asks for.
 */
package unnamed;

import android.content.Context;

import com.google.android.material.navigation.NavigationBarItemView;
import com.melrovik.privatebox.R;

public final class BottomNavigationItemView extends NavigationBarItemView {
    public BottomNavigationItemView(Context context) {
        super(context);
    }

    @Override
    public int getItemDefaultMarginResId() {
        return R.dimen.design_bottom_navigation_margin;
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.design_bottom_navigation_item;
    }
}
