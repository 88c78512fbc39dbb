package unnamed;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import com.melrovik.privatebox.activity.TXTReaderActivity;
import com.melrovik.privatebox.layout.FolderListFragment;

import java.util.Objects;

public final class ResultConsumer implements ResultListener {
    public final int kind;
    public final Object target;
    public final AdapterHolder callback;

    public ResultConsumer(Object target, AdapterHolder callback, int kind) {
        this.kind = kind;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void accept(Object result) {
        switch (kind) {
            case 0: {
                final ComponentActivity activity = (TXTReaderActivity) target;
                AdapterHolder callbackData = callback;
                ResultData item = (ResultData) result;
                final int i = TXTReaderActivity.DEFAULT_ID;
                Objects.requireNonNull(activity);
                if (callbackData != null) {
                    callbackData.attach(activity.i_2, item);
                }
                break;
            }
            case 1: {
                final Fragment fragment = (FolderListFragment) target;
                final AdapterHolder helper = (FileBrowser) callback;
                ResultData item = (ResultData) result;
                final int j = FolderListFragment.DEFAULT_ID;
                Objects.requireNonNull(fragment);
                if (helper != null) {
                    helper.attach(fragment.S, item);
                }
                break;
            }
            default: {
                Fragment webFragments = (WebFilesFragment) target;
                AdapterHolder viewHolder = (WebFilesController) callback;
                ResultData item = (ResultData) result;
                int i2 = WebFilesFragment.DEFAULT_ID;
                viewHolder.attach(webFragments.S, item);
                break;
            }
        }
    }
}
