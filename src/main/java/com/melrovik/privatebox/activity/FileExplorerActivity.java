/*
 * Imports files the user picks, or shows a file browser, depending on the platform version. On API
 * levels above 29 it sets no layout and opens the system content picker at once. On older levels
 * it builds a toolbar, an options popup and a file list fragment. There, back presses close an
 * information list fragment before closing the activity. handleImportedUris turns picked Uris into
 * file paths, sends them either to MainActivity or to a login request, and then finishes the
 * activity. A Handler on the activity's looper stops the reader or music service when it receives
 * the matching message code.
 */
package com.melrovik.privatebox.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.service.FileReaderServiceV2;
import com.melrovik.privatebox.service.MusicBindService;
import com.melrovik.privatebox.tools.CTools;
import com.melrovik.privatebox.view.AudioIconView;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import unnamed.BaseActivity;
import unnamed.CallbackAdapter;
import unnamed.GlobalState;
import unnamed.PopupCancelListener;
import unnamed.ClickHandler;
import unnamed.PopupMenuListener;
import unnamed.UiHelper;
import unnamed.SearchClickListener;
import unnamed.UriPathFunction;
import unnamed.ClickDispatcher;
import unnamed.FileListFragment;
import unnamed.FileUtils;
import unnamed.PrivateBoxIcon;
import unnamed.ActivityLauncher;
import unnamed.SettingsStore;
import unnamed.PermissionUtils;

public class FileExplorerActivity extends BaseActivity {

    /**
     * Registered only on API 30 and above and null otherwise, which is why onDestroy checks it
     * before unregistering.
     */
    public ActivityResultLauncher<String> activityResultLauncher;
    /**
     * Options popup, built in onCreate only on API 29 and below, with the more_operation layout as
     * its content.
     */
    public PopupWindow popupWindow;

    /**
     * Converts each Uri to a file path and drops any that cannot be resolved, so paths holds only
     * non-null entries. For example, three Uris where one resolves to null give a two-entry list.
     * The activity finishes on every route out of this method, including a null or empty list, in
     * which case nothing is started.
     */
    public static void handleImportedUris(FileExplorerActivity activity, List<Uri> uris) {
        if (uris != null && !uris.isEmpty()) {
            ArrayList<String> paths = new ArrayList<>();

            // Streams need API 24, so older versions resolve the same paths with a plain loop;
            // both branches give the same list.
            if (Build.VERSION.SDK_INT >= 24) {
                List<String> filtered = (List<String>) uris.stream().map(new UriPathFunction(activity)).filter(java.util.Objects::nonNull).collect(Collectors.toList());
                if (!filtered.isEmpty()) {
                    paths.addAll(filtered);
                }
            } else {
                for (Uri uri : uris) {
                    if (uri != null) {
                        String path = FileUtils.getFilePathFromUri(activity, uri);
                        if (path != null) {
                            paths.add(path);
                        }
                    }
                }
            }

            // If no Uri resolved, nothing is imported and the activity just finishes.
            if (!paths.isEmpty()) {
                SettingsStore settings = SettingsStore.INSTANCE;
                long loginTs = settings.getLastActiveTime();
                long now = System.currentTimeMillis();
                // CTools.isLogin decides from the last active time and the current time whether
                // the session still counts. If it does, the timestamp is refreshed and
                // MainActivity receives the paths under the IMPORT_THIS extra; otherwise the same
                // paths are passed to the login request.
                if (CTools.isLogin(loginTs, now)) {
                    settings.setLastActiveTime(now);
                    Intent i2 = new Intent(activity, MainActivity.class);
                    i2.putStringArrayListExtra("IMPORT_THIS", paths);
                    ActivityLauncher.start(activity, i2);
                } else {
                    ActivityLauncher.requestLogin(activity, paths);
                }
            }
        }
        activity.finish();
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 30 on the activity only opens the system picker for multiple items of any MIME
        // type. The launcher is stored so onDestroy can unregister it.
        if (Build.VERSION.SDK_INT > 29) {
            ActivityResultContracts.GetMultipleContents contract = new ActivityResultContracts.GetMultipleContents();
            CallbackAdapter callback = new CallbackAdapter(this, 12);
            ActivityResultLauncher<String> launcher = registerForActivityResult(contract, callback::accept);
            this.activityResultLauncher = launcher;
            launcher.launch("*/*");
        } else {
            // API 29 and below show the full explorer UI instead of the picker.
            setContentView(R.layout.activity_main);
            UiHelper.setStatusBarColor(this, 1074248671);

            View mainBar = findViewById(R.id.main_bar);
            SettingsStore store = SettingsStore.INSTANCE;
            // Copied into GlobalState before the fragment below reads GlobalState.columnCount.
            GlobalState.showThumbnails = store.isShowThumbnails();
            GlobalState.columnCount = store.getColumnCount();

            ImageButton exitBtn = mainBar.findViewById(R.id.main_exit_btn);
            exitBtn.setOnClickListener(new SearchClickListener(this, mainBar, 0));

            // The popup reuses the more_operation layout with the password, file count and setting
            // entries hidden.
            popupWindow = new PopupWindow(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View popupView = inflater.inflate(R.layout.more_operation, null);
            popupView.findViewById(R.id.action_password).setVisibility(View.GONE);
            popupView.findViewById(R.id.action_file_count).setVisibility(View.GONE);
            popupView.findViewById(R.id.action_setting).setVisibility(View.GONE);

            PopupWindow popup = popupWindow;
            // With no background drawable and wrap-content width and height, the popup is sized to
            // its own buttons.
            popup.setBackgroundDrawable(null);
            popup.setContentView(popupView);
            popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            View dropdownView = popup.getContentView();
            ((android.widget.Button) dropdownView.findViewById(R.id.web_explorer)).setOnClickListener(new ClickDispatcher(this, popup, 1));
            ((android.widget.Button) dropdownView.findViewById(R.id.action_setting)).setOnClickListener(new PopupMenuListener(this, popup, 0));
            ((android.widget.Button) dropdownView.findViewById(R.id.action_cancel)).setOnClickListener(new PopupCancelListener(popup, 0));
            ((android.widget.Button) dropdownView.findViewById(R.id.action_about)).setOnClickListener(new PopupMenuListener(this, popup, 1));

            ImageButton moreBtn = mainBar.findViewById(R.id.more_btn);
            moreBtn.setOnClickListener(new ClickHandler(this, 1));

            // The permission is only requested here, not waited for; the fragment below is set up
            // whether or not it is granted.
            if (!PermissionUtils.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                FileUtils.requestStoragePermission(this);
            }

            // The fragment is looked up by tag first, so a recreated activity reuses the one the
            // FragmentManager restored instead of adding a second. Only a new fragment receives
            // the default path and the column count copied into GlobalState above.
            String defaultPath = store.getDefaultPath();
            try {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction tx = fm.beginTransaction();
                Fragment existing = fm.findFragmentByTag("file_explorer_fragment");
                if (existing == null) {
                    existing = FileListFragment.newInstance(defaultPath, GlobalState.columnCount);
                }
                tx.replace(R.id.root_main, existing, "file_explorer_fragment");
                tx.commit();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public final void onBackPressed() {
        // Back is handled entirely by hideInformationList, and super is not called, so the default
        // back behavior never runs.
        View mainBar = findViewById(R.id.main_bar);
        hideInformationList(mainBar);
    }

    // Closes the information list if it is shown, otherwise leaves the activity
    public final void hideInformationList(View view) {
        // The transaction is begun before the branch and committed after it; on the closing branch
        // it is committed empty.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        Fragment infoFrag = fm.findFragmentByTag("information_list");
        if (infoFrag == null) {
            closeWindow(view);
        } else {
            // Puts back the main title row and hides the text title before removing the
            // information list and showing the explorer fragment again.
            View mainBar = findViewById(R.id.main_bar);
            View titleRow = mainBar.findViewById(R.id.privatebox_main_title);
            titleRow.setVisibility(View.VISIBLE);
            titleRow.findViewById(R.id.title_si).setBackground(new PrivateBoxIcon(titleRow.getContext(), "\u79c1"));
            titleRow.findViewById(R.id.title_he).setBackground(new PrivateBoxIcon(titleRow.getContext(), ""));
            View titleText = mainBar.findViewById(R.id.main_title_text);
            titleText.setVisibility(View.GONE);
            tx.remove(infoFrag);
            Fragment explorerFrag = fm.findFragmentByTag("file_explorer_fragment");
            if (explorerFrag != null) {
                tx.show(explorerFrag);
            }
        }
        tx.commit();
    }

    public void closeWindow(View view) {
        finish();
    }

    @Override
    public final void onDestroy() {
        // The handler reference is dropped and the picker launcher unregistered before
        // super.onDestroy; the launcher exists only on API 30 and above.
        if (messageHandler != null) {
            messageHandler = null;
        }
        ActivityResultLauncher<String> launcher = this.activityResultLauncher;
        if (launcher != null) {
            launcher.unregister();
        }
        super.onDestroy();
    }

    // Stops the reader or music service and hides its button in the main bar
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            // Besides stopping the service and hiding its button, each handled code also releases
            // or clears that feature's shared state in GlobalState. Any other code goes to the
            // default Handler behavior. Both cases look up the main bar, so they need the explorer
            // layout, which is only set on API 29 and below.
            switch (msg.what) {
                case 46665: {
                    Intent readerSvc = new Intent(FileExplorerActivity.this, FileReaderServiceV2.class);
                    FileExplorerActivity.this.stopService(readerSvc);
                    ImageButton readBtn = FileExplorerActivity.this.findViewById(R.id.main_bar).findViewById(R.id.reader_speech_btn);
                    readBtn.setVisibility(View.GONE);
                    GlobalState.sessionStore.release();
                    break;
                }
                case 46666: {
                    Intent musicBind = new Intent(FileExplorerActivity.this, MusicBindService.class);
                    FileExplorerActivity.this.stopService(musicBind);
                    AudioIconView audioBtn = FileExplorerActivity.this.findViewById(R.id.main_bar).findViewById(R.id.audio_btn);
                    audioBtn.stop();
                    audioBtn.setVisibility(View.GONE);
                    GlobalState.audioState.clear();
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }
}
