package unnamed;

import android.view.View;

/**
 * Buttons of ReaderFragment: 0 back to the folder list, 1 previous page, 2 next page,
 * 3 paragraph (shows or hides the settings panel). Sibling of ActivityClickListener.
 */
public final class ReaderPageClickListener implements View.OnClickListener {
    public final ReaderFragment fragment;
    public final int kind;

    public ReaderPageClickListener(ReaderFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                fragment.returnToFolderList();
                break;
            case 1:
                fragment.binding.readerSurface.getPageListener().previousPage(0);
                break;
            case 2:
                ReaderFragment.turnToNextPage(fragment, 0, 1);
                break;
            default:
                fragment.binding.loadingView.setVisibility(fragment.binding.loadingView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
        }
    }
}
