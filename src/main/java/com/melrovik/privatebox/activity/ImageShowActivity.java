/*
 * Shows images in a secure window, one at a time, with a control bar, a slideshow timer and a list
 * fragment for picking an image. The launching Uri's image is shown first. ImageListViewModel
 * loads the image list into LiveData, which FileListObserver watches together with the list button
 * and the launch Uri. showNextImage cycles through that list, driven by slideshowHandler, which
 * reposts itself after the delay held in SlideshowConfig; the seek bar maps its position to that
 * delay. A tap toggles the bar and full-screen mode, and onDestroy stops the timer and deletes the
 * shown image if it lies in the cache directory.
 */
package com.melrovik.privatebox.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.view.ImportTextView;
import com.melrovik.privatebox.view.ReadStateView;
import com.melrovik.privatebox.view.TipSeekBar;
import com.melrovik.privatebox.view.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.SlideshowConfig;
import unnamed.ViewClickListener;
import unnamed.BaseActivity;
import unnamed.ImageShowClickListener;
import unnamed.ImageControlListener;
import unnamed.GlobalState;
import unnamed.FileItem;
import unnamed.UiHelper;
import unnamed.FileListObserver;
import unnamed.BackgroundImagesFragment;
import unnamed.ImageListViewModel;
import unnamed.FileUtils;
import unnamed.ActivityLauncher;
import unnamed.SettingsStore;
import unnamed.ResultListener;

public class ImageShowActivity extends BaseActivity {
    /**
     * Obtained through ViewModelProvider, so the model and its image list survive configuration
     * changes.
     */
    public ImageListViewModel viewModel;
    public TouchImageView imageView;
    public View previousButton;
    public View nextButton;
    /**
     * Position in the view model's list that showNextImage advances; it starts at 0.
     */
    public int currentIndex = 0;
    /**
     * Path of the image on screen; onDestroy deletes this file when it lies under the cache
     * directory.
     */
    public String currentImagePath;
    public SlideshowConfig delayConfig;
    public View controlBar;
    /**
     * Posts message 1 for each slideshow step; onDestroy nulls it, which ends the repost loop.
     */
    public Handler slideshowHandler;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        UiHelper.setFullscreen(this, false);
        setContentView(R.layout.activity_image_show);

        // Shows the next image and schedules the following slideshow step
        this.slideshowHandler = new Handler(Looper.myLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                // After each step the next one is queued delaySeconds later, so a delay of 10
                // gives 10000 ms. The null check stops the loop once onDestroy has cleared the
                // handler. If showing the image throws, no next step is queued and the slideshow
                // stops.
                if (msg.what == 1) {
                    try {
                        ImageShowActivity imageShowActivity = ImageShowActivity.this;
                        imageShowActivity.showNextImage();
                        if (ImageShowActivity.this.slideshowHandler != null) {
                            ImageShowActivity.this.slideshowHandler.sendEmptyMessageDelayed(1, (long) (ImageShowActivity.this.delayConfig.delaySeconds * 1000));
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    super.handleMessage(msg);
                }
            }
        };
        // Must exist before the seek bar setup below, which reads delaySeconds for the initial
        // progress.
        this.delayConfig = new SlideshowConfig(this);

        this.imageView = findViewById(R.id.image_show);
        this.imageView.setImagePlayListener(new TouchImageView.ImagePlayListener() {
            @Override
            public final void onSingleTap() {
                boolean fullscreen = true;
                // A tap while the bar is shown hides the bar, the
                // settings panel and the import button and goes fullscreen. The next tap brings
                // back only the bar.
                if (ImageShowActivity.this.controlBar.getVisibility() == View.VISIBLE) {
                    ImageShowActivity.this.controlBar.setVisibility(View.GONE);
                    View settingsPanel = ImageShowActivity.this.findViewById(R.id.image_explorer_setting);
                    settingsPanel.setVisibility(View.GONE);
                    ImportTextView importBtn = ImageShowActivity.this.findViewById(R.id.import_this_image);
                    importBtn.setVisibility(View.GONE);
                } else {
                    ImageShowActivity.this.controlBar.setVisibility(View.VISIBLE);
                    fullscreen = false;
                }
                UiHelper.setFullscreen(ImageShowActivity.this, fullscreen);
                // Resizes the image view to match the new mode.
                ImageShowActivity.this.updateImmersiveMode(fullscreen);
            }

            // Swipe callbacks do nothing; images change only through the buttons, the list and the
            // slideshow.
            @Override
            public final void next() {
            }

            @Override
            public final void previous() {
            }
        });

        // Copied into GlobalState before any list fragment is created.
        GlobalState.columnCount = SettingsStore.INSTANCE.getColumnCount();

        this.controlBar = findViewById(R.id.image_control_bar);
        // The image view starts at its normal size, matching a window that is not yet fullscreen.
        updateImmersiveMode(false);

        final View settingsPanel = findViewById(R.id.image_explorer_setting);
        TextView settingBtn = findViewById(R.id.button_image_set);
        settingBtn.setOnClickListener(new ViewClickListener(settingsPanel, 0));

        // The seek bar maps its progress to a delay of 6 to 60 seconds
        TipSeekBar delaySeekBar = findViewById(R.id.image_explorer_delay_bar);
        delaySeekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                ((TipSeekBar) seekBar).setTip(String.valueOf((progress * 54 / seekBar.getMax()) + 6));
            }

            @Override
            public final void onStartTrackingTouch(android.widget.SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                // Only the released position is stored; while dragging, just the tip text follows
                // the progress. With a maximum of 100, progress 50 gives 50 * 54 / 100 + 6 = 33
                // seconds, progress 0 gives 6 and full progress gives 60.
                ImageShowActivity.this.delayConfig.setDelay((seekBar.getProgress() * 54 / seekBar.getMax()) + 6);
            }
        });
        delaySeekBar.setMaxTip("60");
        delaySeekBar.setMinTip(6);
        // Inverse of that mapping: a stored delay of 33 with a maximum of 100 gives (33 - 6) * 100
        // / 54 = 50.
        int progress = (delayConfig.delaySeconds - 6) * delaySeekBar.getMax() / 54;
        delaySeekBar.setProgress(progress);

        View exitBtn = findViewById(R.id.exit_explorer);
        exitBtn.setOnClickListener(new ImageShowClickListener(this, 0));

        this.nextButton = findViewById(R.id.button_next);
        this.nextButton.setOnClickListener(new ImageControlListener(this, 0));

        this.previousButton = findViewById(R.id.button_previous);
        this.previousButton.setOnClickListener(new ImageShowClickListener(this, 1));

        TextView listBtn = findViewById(R.id.button_image_list);
        // Starts disabled; the observer registered below is given this button along with the
        // launch Uri.
        listBtn.setEnabled(false);
        listBtn.setOnClickListener(new FileListClickListener());

        ReadStateView autoBtn = findViewById(R.id.schedule_auto);
        autoBtn.setOnClickListener(new ImageControlListener(this, 1));

        Intent launchIntent = ActivityLauncher.getIntent(this);
        Uri uri = launchIntent.getData();

        // AndroidViewModelFactory lets the model be built with the Application.
        this.viewModel = new ViewModelProvider(getViewModelStore(), ViewModelProvider.AndroidViewModelFactory.getInstance(this.getApplication())).get(ImageListViewModel.class);
        this.viewModel.images.observe(this, new FileListObserver(this, listBtn, uri, 1));

        // The launched image is shown at once, without waiting for the list that loadImages then
        // starts filling.
        if (uri != null) {
            this.currentImagePath = FileUtils.resolveUriPath(this, uri);
            showImage(new File(currentImagePath));
        }
        this.viewModel.loadImages(this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 666 reloads the image list.
        if (requestCode == 666) {
            this.viewModel.loadImages(this);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onDestroy() {
        if (this.slideshowHandler != null) {
            // Pending slideshow steps are removed and the handler nulled so no step runs after the
            // activity is destroyed.
            this.slideshowHandler.removeCallbacksAndMessages(null);
            this.slideshowHandler = null;
        }
        if (this.imageView != null) {
            this.imageView.setImageURI(null);
            this.imageView = null;
        }
        // A path containing the cache directory path is treated as a temporary copy and deleted on
        // exit; other images stay in place.
        if (this.currentImagePath != null && this.currentImagePath.contains(this.getCacheDir().getPath())) {
            File f = new File(this.currentImagePath);
            if (f.exists()) {
                FileUtils.deleteFile(f);
            }
        }
        super.onDestroy();
    }

    public final void showImage(File file) {
        // A missing file is ignored and the previous image stays on screen.
        if (file.exists()) {
            String path = FileUtils.getCanonicalPathOrEmpty(file);
            if (!TextUtils.isEmpty(path)) {
                Uri uri = Uri.parse(path);
                this.imageView.setImageURI(uri);
            }

            ImportTextView importBtn = findViewById(R.id.import_this_image);
            boolean visible = findViewById(R.id.image_control_bar).getVisibility() == View.VISIBLE;
            // The import button is visible only when the control bar is shown and import is
            // enabled. Only then is it given the path, as a list that is empty when the canonical
            // path was empty.
            importBtn.setVisibility((visible && importBtn.importEnabled) ? View.VISIBLE : View.GONE);

            if (importBtn.getVisibility() == View.VISIBLE) {
                ArrayList<String> importPath = new ArrayList<>();
                if (!TextUtils.isEmpty(path)) {
                    importPath.add(path);
                }
                importBtn.setImportFile(importPath);
            }
        }
    }

    public final void showNextImage() {
        // Needs a loaded list with at least two images; with a single image the current one simply
        // stays shown.
        if (this.viewModel.images.getValue() == null) {
            return;
        }
        List<String> files = this.viewModel.images.getValue();
        if (files.size() > 1) {
            // Wraps to the start: with three images, index 2 becomes 3 and is reset to 0. The
            // index advances even when the file no longer exists, so that step shows nothing.
            currentIndex++;
            if (currentIndex >= files.size()) {
                currentIndex = 0;
            }
            File f = new File(files.get(currentIndex));
            if (f.exists()) {
                showImage(f);
            }
        }
    }

    public final void updateImmersiveMode(boolean enabled) {
        // Reapplies the display density before switching the image view between full and normal
        // size.
        imageView.setDensity(UiHelper.getDensity(this));
        UiHelper.setFullSize(imageView, enabled);
    }

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    // Opens the image list, or shows it again if it already exists
    public final class FileListClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // The fragment is created once and later only shown again.
            FragmentManager fm = ImageShowActivity.this.getSupportFragmentManager();
            FragmentTransaction tx = fm.beginTransaction();
            Fragment existing = fm.findFragmentByTag("file_list_fragment");
            if (existing == null) {
                BackgroundImagesFragment listFragment = BackgroundImagesFragment.newInstance(false);
                // Picking an item hides the list fragment, stores item.path as the current path
                // and shows that file.
                listFragment.imageLoader = new ResultListener() {
                    @Override
                    public final void onResult(FileItem item) {
                        FragmentManager fm2 = ImageShowActivity.this.getSupportFragmentManager();
                        FragmentTransaction tx2 = fm2.beginTransaction();
                        tx2.hide(listFragment);
                        tx2.commit();
                        ImageShowActivity.this.currentImagePath = item.path;
                        ImageShowActivity.this.showImage(new File(ImageShowActivity.this.currentImagePath));
                    }
                };
                tx.add(R.id.fragment_images, listFragment, "file_list_fragment");
            } else {
                tx.show(existing);
            }
            tx.commit();
        }
    }
}
