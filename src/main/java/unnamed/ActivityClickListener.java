package unnamed;

import android.view.View;

import com.melrovik.privatebox.activity.TXTReaderActivity;

/**
 * Buttons of TXTReaderActivity: 0 back (finish), 1 previous page (the surface's page-back path),
 * 2 next page, 3 paragraph (shows or hides the settings panel). Sibling of ReaderPageClickListener.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final TXTReaderActivity activity;
    public final int kind;

    public ActivityClickListener(TXTReaderActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.surface.getPageListener().previousPage(0);
                break;
            case 2:
                activity.showPage(0, 1);
                break;
            default:
                activity.bottomPanel.setVisibility(activity.bottomPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
        }
    }
}
