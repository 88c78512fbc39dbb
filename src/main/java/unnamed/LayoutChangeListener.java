package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.melrovik.privatebox.view.TouchImageView;

/**
 * When the image view changes size (rotation, the bars showing or hiding), a zoomed image is put
 * back to fit the new bounds.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final TouchImageView imageView;

    public LayoutChangeListener(TouchImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }
}
