package unnamed;

import com.melrovik.privatebox.layout.FileCountFragment;

/**
 * The overview scan (kind 0): off the UI thread the categories are prepared and the box counted,
 * then the result is shown on the UI thread.
 */
public final class ScanRunnable implements Runnable {
    public final FileCountFragment fragment;
    public final int kind;

    public ScanRunnable(FileCountFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        final FileCountFragment.FileCountTask task = fragment.countTask;
        task.initCategories();
        final Boolean ok = task.scanStorage();
        UiHelper.runOnUiThreadSafely(fragment.getActivity(), new Runnable() {
            @Override
            public void run() {
                if (fragment.progressBar != null) {
                    task.onScanFinished(ok);
                }
            }
        });
    }
}
