package unnamed;

import android.content.Intent;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

/**
 * Follows ReaderFragment's chapter index work. When it has finished, the section list broadcast
 * (com.melrovik.privatebox.textsections, task_close) is sent, which an open section popup takes
 * to reload its list.
 */
public final class ReaderCacheObserver implements Observer<WorkInfo> {
    public final ReaderFragment fragment;

    public ReaderCacheObserver(ReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(WorkInfo info) {
        if (info == null || !info.getState().isFinished() || fragment.getContext() == null) {
            return;
        }
        Intent intent = new Intent("com.melrovik.privatebox.textsections");
        intent.setPackage(fragment.requireContext().getPackageName());
        intent.putExtra("task_close", true);
        fragment.requireContext().getApplicationContext().sendBroadcast(intent);
    }
}
