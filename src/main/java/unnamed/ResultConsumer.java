/*
 * Observer that, depending on kind, passes each observed result and the target's lifecycle to the
 * AdapterHolder's attach method. Kind 0 expects a TXTReaderActivity target, kind 1 a
 * FolderListFragment with a FileListAdapter callback, and any other kind a WebFilesFragment; a
 * target of another type fails its cast with ClassCastException.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.melrovik.privatebox.activity.TXTReaderActivity;
import com.melrovik.privatebox.layout.FolderListFragment;

import java.util.Objects;

public final class ResultConsumer implements Observer {
    public final int kind;
    public final Object target;
    public final AdapterHolder callback;

    public ResultConsumer(Object target, AdapterHolder callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void onChanged(Object result) {
        switch (kind) {
            case 0: {
                // A null target throws NullPointerException from requireNonNull, while a null
                // callback is skipped.
                final ComponentActivity activity = (TXTReaderActivity) target;
                AdapterHolder callbackData = callback;
                // The observed value must be a ResultData, or this cast fails.
                ResultData item = (ResultData) result;
                Objects.requireNonNull(activity);
                if (callbackData != null) {
                    callbackData.attach(activity.getLifecycle(), item);
                }
                break;
            }
            case 1: {
                final Fragment fragment = (FolderListFragment) target;
                final AdapterHolder helper = (FileListAdapter) callback;
                ResultData item = (ResultData) result;
                Objects.requireNonNull(fragment);
                if (helper != null) {
                    helper.attach(fragment.getLifecycle(), item);
                }
                break;
            }
            default: {
                Fragment webFragments = (WebFilesFragment) target;
                AdapterHolder viewHolder = callback;
                ResultData item = (ResultData) result;
                // Here a null callback reaches attach directly and throws NullPointerException.
                viewHolder.attach(webFragments.getLifecycle(), item);
                break;
            }
        }
    }
}
