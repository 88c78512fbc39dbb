/*
 * Shows a grid of selectable background images that are loaded through a view model and its
 * repository. newInstance stores a fixed column count of 3 and the button flag in the arguments,
 * onCreate copies them into fields, and onCreateView builds the grid, the two optional buttons and
 * the image observer from those fields. The imageLoader listener has to be set on the fragment
 * before onCreateView, because it is handed to the adapter there, and it is cleared on detach.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.R;

public class BackgroundImagesFragment extends BaseFragment {
    public static final int NO_FLAG;
    public ResultListener imageLoader;
    public BackgroundImagesViewModel viewModel;

    public int columnCount = 1;
    public boolean showButton = false;

    static {
        NO_FLAG = 0;
    }

    public static BackgroundImagesFragment newInstance(boolean showButton) {
        BackgroundImagesFragment fragment = new BackgroundImagesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("column-count", 3);
        bundle.putBoolean("show_button", showButton);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments, for example when the fragment comes from the plain constructor, the
        // defaults of one column and no buttons stay in place.
        if (getArguments() != null) {
            this.columnCount = getArguments().getInt("column-count");
            this.showButton = getArguments().getBoolean("show_button");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_background_images, viewGroup, false);
        UiHelper.setSeasonalBackground(inflate);
        RecyclerView recyclerView = inflate.findViewById(R.id.list_background_image);
        // Copies the thumbnail setting into global state each time the view is built, so the
        // global value matches the stored setting.
        GlobalState.showThumbnails = SettingsStore.INSTANCE.isShowThumbnails();
        Button button = inflate.findViewById(R.id.list_background_default);
        // Both buttons follow showButton.
        int visibility = View.GONE;
        button.setVisibility(this.showButton ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new ViewClickListener2(this, 9));
        button = inflate.findViewById(R.id.list_background_close);
        if (this.showButton) {
            visibility = View.VISIBLE;
        }
        button.setVisibility(visibility);
        button.setOnClickListener(new ClickHandler(this, 10));
        ((TextView) inflate.findViewById(R.id.background_image_list_title)).setText("\u9009\u62e9\u56fe\u7247");
        Context context = AppConfig.getInstance().context;
        recyclerView.setAdapter(new FolderAdapter(this.imageLoader, this.showButton, requireActivity()));
        recyclerView.setLayoutManager(new GridLayoutManager(context, this.columnCount));
        this.viewModel = new ViewModelProvider(this).get(BackgroundImagesViewModel.class);
        FolderAdapter adapter = (FolderAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            BackgroundImagesViewModel viewModel = this.viewModel;
            FragmentActivity activity = requireActivity();
            // The repository is made once per view model, which outlives the view, but its
            // activity is reassigned on every build so that it refers to the current activity.
            if (viewModel.repository == null) {
                viewModel.repository = new BackgroundImageRepository();
            }
            viewModel.repository.activity = activity;
            viewModel.images = viewModel.repository.loadImages();
            LiveData liveData = this.viewModel.images;
            // Observing only when the LiveData has no observer keeps a LiveData that loadImages
            // hands back again from gaining a second observer.
            if (liveData != null && !liveData.hasObservers()) {
                liveData.observe(getViewLifecycleOwner(), new DispatchCallback(this, adapter, 2));
            }
        }
        return inflate;
    }

    @Override
    public final void onDetach() {
        // Drops the listener reference so the fragment stops holding it once detached.
        this.imageLoader = null;
        super.onDetach();
    }
}
