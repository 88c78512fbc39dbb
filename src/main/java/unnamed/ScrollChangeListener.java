/*
 * On each scroll change of a NestedScrollView, updates the two divider views through
 * AlertController.manageScrollIndicators, so their visibility follows the current scroll position.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertController;
import androidx.core.widget.NestedScrollView;

public final class ScrollChangeListener implements NestedScrollView.b {
    public final View topDivider;
    public final View bottomDivider;

    public ScrollChangeListener(View view, View view2) {
        this.topDivider = view;
        this.bottomDivider = view2;
    }

    @Override // androidx.core.widget.NestedScrollView.b
    public final void a(NestedScrollView nestedScrollView) {
        AlertController.manageScrollIndicators(nestedScrollView, this.topDivider, this.bottomDivider);
    }
}
