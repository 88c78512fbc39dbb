/*
 * Feeds each ResultData emitted by a LiveData to the adapter of a fragment, binding it to that
 * fragment's lifecycle. The constructor fixes the fragment, the adapter and the kind; onChanged
 * casts all three to the types the kind expects.
 */
package unnamed;

import androidx.lifecycle.Observer;

import com.melrovik.privatebox.layout.FolderListFragment;

import java.util.Objects;

/**
 * Sends a ResultData result to an adapter. Kind 0 is for the folder list, kind 1 for the reader, and
 * any other kind for background images. first and second must have the matching types.
 */
public final class DispatchCallback implements Observer {
    public final int kind;
    public final BaseFragment first;
    public final AdapterHolder second;

    public DispatchCallback(BaseFragment baseFragment, AdapterHolder adapterHolder, int i) {
        this.kind = i;
        this.first = baseFragment;
        this.second = adapterHolder;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                FolderListFragment folderListFragment = (FolderListFragment) this.first;
                FileListAdapter fileListAdapter = (FileListAdapter) this.second;
                ResultData folderData = (ResultData) obj;
                Objects.requireNonNull(folderListFragment);
                if (fileListAdapter != null) {
                    // Passing the fragment's lifecycle lets attach tie the data to that fragment
                    // rather than to the activity.
                    fileListAdapter.attach(folderListFragment.getLifecycle(), folderData);
                    return;
                }
                return;
            case 1:
                ReaderFragment readerFragment = (ReaderFragment) this.first;
                // Kind 1 needs no cast, since attach is called through the base AdapterHolder
                // type.
                AdapterHolder adapterHolder = this.second;
                ResultData readerData = (ResultData) obj;
                Objects.requireNonNull(readerFragment);
                if (adapterHolder != null) {
                    adapterHolder.attach(readerFragment.getLifecycle(), readerData);
                    return;
                }
                return;
            default:
                BackgroundImagesFragment backgroundImagesFragment = (BackgroundImagesFragment) this.first;
                FolderAdapter folderAdapter = (FolderAdapter) this.second;
                ResultData backgroundData = (ResultData) obj;
                folderAdapter.attach(backgroundImagesFragment.getLifecycle(), backgroundData);
                return;
        }
    }
}
