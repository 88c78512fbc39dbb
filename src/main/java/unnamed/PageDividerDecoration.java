package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap of 4 dp under every page of the PDF page lists.
 */
public final class PageDividerDecoration extends RecyclerView.ItemDecoration {
    public final int gap;

    public PageDividerDecoration(Context context) {
        gap = Math.round(4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, gap);
    }
}
