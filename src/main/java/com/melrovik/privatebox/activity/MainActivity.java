/*
 * Runs the app's main screen: a title bar with music, reading, exit and more buttons sits above a
 * container holding a folder list or folder-select list, plus a hideable audio playlist panel.
 * onCreate wires the buttons, the more-menu popup and two broadcast receivers. onResume and
 * toggleAudioPanel keep the bar in step with which services are running. onPostResume and
 * loadFolderList put a list fragment in place when none is on screen or when the intent carries an
 * IMPORT_THIS list. Fragments are found by the tags folder_data_list, audio_data_list and
 * information_list. onDestroy stops services, unregisters receivers and empties cache directories.
 */
package com.melrovik.privatebox.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.layout.FolderListFragment;
import com.melrovik.privatebox.layout.FolderSelectListFragment;
import com.melrovik.privatebox.service.FileReaderService;
import com.melrovik.privatebox.service.FileReaderServiceV2;
import com.melrovik.privatebox.service.MusicBindService;
import com.melrovik.privatebox.service.TextSectionsService;
import com.melrovik.privatebox.tools.CTools;
import com.melrovik.privatebox.view.AudioAnimation;
import com.melrovik.privatebox.view.AudioIconView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import unnamed.ActivityLauncher;
import unnamed.AmplitudeInterpolator;
import unnamed.AppContextHolder;
import unnamed.AudioPlayFragment;
import unnamed.BackgroundExecutor;
import unnamed.BaseActivity;
import unnamed.BatteryLowReceiver;
import unnamed.ClickDispatcher;
import unnamed.DialogActionListener;
import unnamed.DialogClickListener;
import unnamed.FileNameObfuscator;
import unnamed.FileUtils;
import unnamed.GlobalState;
import unnamed.Logger2;
import unnamed.PopupActionClickListener;
import unnamed.PopupCancelListener;
import unnamed.PopupMenuClickListener;
import unnamed.PrivateBoxIcon;
import unnamed.SearchClickListener;
import unnamed.ServiceStateReceiver;
import unnamed.SettingsStore;
import unnamed.TtsUtils;
import unnamed.UiHelper;
import unnamed.ViewClickListener2;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity {

    public static final int NO_FLAG = 0;
    /**
     * Built once in onCreate from the more_operation layout; toggleAudioPanel dismisses it if it
     * is showing, so the menu is never left open across a panel switch.
     */
    public PopupWindow menuPopup;

    // 服务状态及背景图变化广播接收器
    public ServiceStateReceiver serviceStateReceiver = null;
    /**
     * Created and registered in onCreate for the ACTION_BATTERY_LOW broadcast only.
     */
    public BatteryLowReceiver batteryReceiver = null;

    // 用于service停止消息标志
    public ServiceStopHandler serviceHandler = new ServiceStopHandler();

    static {
        // Runs once when the class loads, before any instance inflates a layout, so AppCompat can
        // load vector drawables referenced through other drawable resources on older Android
        // versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    // 定时停止Service并更新Button状态
    public final class ServiceStopHandler extends Handler {

        /**
         * A field initializer of an Activity runs on the main thread, so this binds to the main
         * looper and handleMessage may touch views directly.
         */
        public ServiceStopHandler() {
            super(Looper.myLooper());
        }

        /**
         * Message 6665 stops both reader services, hides the reading button and resets the reading
         * session; 6666 does the same for the music service, its icon and the audio state. Any
         * other code falls through to Handler's default handling. scheduleAutoHide is what queues
         * 6665 after the configured delay.
         */
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 6665: {
                    Intent it = new Intent(MainActivity.this,
                            FileReaderService.class);
                    // Both reader service variants are stopped because either one may be running;
                    // stopService on a service that is not running just returns false.
                    stopService(it);
                    // 立即停止朗读
                    it = new Intent(MainActivity.this, FileReaderServiceV2.class);
                    stopService(it);
                    ImageButton btn = findViewById(R.id.main_bar)
                            .findViewById(R.id.reader_speech_btn);
                    btn.setVisibility(View.GONE);
                    // Cleared after the services are stopped and the button hidden, so the shared
                    // session state matches the stopped UI.
                    GlobalState.sessionStore.reset();
                }
                break;
                case 6666: {

                    Intent it = new Intent(MainActivity.this,
                            MusicBindService.class);
                    // Same pattern as 6665 but for music: the service, its animated icon and the
                    // shared audio state are reset together.
                    stopService(it);
                    AudioIconView btn = findViewById(R.id.main_bar)
                            .findViewById(R.id.audio_btn);
                    btn.stop();
                    btn.setVisibility(View.GONE);
                    GlobalState.audioState.reset();
                }
                break;
                default: {
                    super.handleMessage(msg);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // 禁止截屏
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // FLAG_SECURE is set before super.onCreate and setContentView so the window is secure from
        // its first frame, which also keeps it out of the recent-apps preview.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Load background image
        View rootView = findViewById(R.id.root_main);
        // The BACKGROUND_IMAGE_CHANGE action registered below routes later background changes to
        // serviceStateReceiver.
        UiHelper.setBackgroundImage(rootView);
        // This status bar colour stays until toggleAudioPanel replaces it with status_audio_show
        // or status_audio_hide.
        UiHelper.setStatusBarColor(this, 1074248671);
        View mainBar = findViewById(R.id.main_bar);
        final SettingsStore preferences = SettingsStore.INSTANCE;
        // Copied into GlobalState here. columnCount is later handed to every folder list fragment
        // that loadFolderList creates.
        GlobalState.showThumbnails = preferences.isShowThumbnails();
        GlobalState.columnCount = preferences.getColumnCount();
        // 初始化Service相关按钮，响应点击等
        final AudioIconView btn_music = mainBar.findViewById(R.id.audio_btn);
        // The integer passed to each listener selects which action that shared listener class
        // performs; ClickDispatcher serves the exit button too, with a different code.
        btn_music.setOnClickListener(new ClickDispatcher(this, btn_music, 3));
        final ImageButton btn_speech = mainBar
                .findViewById(R.id.reader_speech_btn);
        btn_speech.setOnClickListener(new SearchClickListener(this, btn_speech, 1));
        // 初始化Service状态广播
        IntentFilter mfilter = new IntentFilter();
        // The reader services' class names are used as action strings, so the receiver hears
        // broadcasts sent under either name.
        mfilter.addAction(FileReaderService.class.getName());
        mfilter.addAction(FileReaderServiceV2.class.getName());
        // 背景图变化广播
        mfilter.addAction("BACKGROUND_IMAGE_CHANGE");
        this.serviceStateReceiver = new ServiceStateReceiver(MainActivity.this,
                btn_speech);
        // 电量过低监听器
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        this.batteryReceiver = new BatteryLowReceiver();
        // Both receivers are unregistered in onDestroy, which checks each field for null first.
        // From Android 13 a receiver of the app's own broadcasts must say it is not exported
        // (apps targeting 34 are refused otherwise).
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(serviceStateReceiver, mfilter, RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(serviceStateReceiver, mfilter);
        }
        // This filter holds only the system's ACTION_BATTERY_LOW broadcast, which Android exempts
        // from the exported-flag requirement, so no version check is needed.
        this.registerReceiver(batteryReceiver, filter);
        final ImageButton btn_exit = mainBar
                .findViewById(R.id.main_exit_btn);
        // The exit listener receives main_bar, the same view onBackPressed passes to
        // showExitDialog.
        btn_exit.setOnClickListener(new ClickDispatcher(this, mainBar, 2));
        // More action when clicked more action button
        menuPopup = new PopupWindow(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // 引入自定义的布局
        View layout_more = inflater.inflate(R.layout.more_operation, null);
        menuPopup.setContentView(layout_more);
        menuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setBackgroundDrawable(null);
        final PopupWindow pop = menuPopup;
        final View popView = pop.getContentView();
        Button button_cc = popView.findViewById(R.id.web_explorer);
        // Each menu button uses one of three listener classes, with the integer picking the
        // action; every one of them is handed the popup.
        button_cc.setOnClickListener(new PopupMenuClickListener(this, pop, 0));
        Button setting = popView.findViewById(R.id.action_setting);
        setting.setOnClickListener(new PopupActionClickListener(this, pop, 0));
        Button cancel = popView.findViewById(R.id.action_cancel);
        cancel.setOnClickListener(new PopupCancelListener(pop, 1));
        Button about = popView.findViewById(R.id.action_about);
        about.setOnClickListener(new PopupActionClickListener(this, pop, 1));
        Button password = popView.findViewById(R.id.action_password);
        password.setOnClickListener(new PopupMenuClickListener(this, pop, 1));
        Button clearImages = popView.findViewById(R.id.action_file_count);
        clearImages.setOnClickListener(new PopupActionClickListener(this, pop, 2));
        final ImageButton img_more = mainBar.findViewById(R.id.more_btn);
        // Shown here; toggleAudioPanel later flips it between INVISIBLE and VISIBLE as the audio
        // panel opens and closes.
        img_more.setVisibility(View.VISIBLE);
        img_more.setOnClickListener(new ViewClickListener2(this, 2));
    }

    /**
     * 销毁Service广播和Service
     */
    @Override
    public final void onDestroy() {
        // 关闭Service停止消息
        if (serviceHandler != null) {
            // Dropping all pending messages cancels any queued auto-stop, so it cannot fire
            // against this destroyed activity's views; nulling the field turns later
            // scheduleAutoHide calls into no-ops.
            serviceHandler.removeCallbacksAndMessages(null);
            serviceHandler = null;
        }
        // 注销播放服务状态接收器
        if (this.serviceStateReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, hence the guard on each field.
            this.unregisterReceiver(serviceStateReceiver);
        }
        // 注销电池状态监听器
        if (this.batteryReceiver != null) {
            this.unregisterReceiver(batteryReceiver);
        }
        // 停止音乐播放服务
        Intent it = new Intent(MainActivity.this, MusicBindService.class);
        // All four services are stopped unconditionally, whether or not they are running.
        stopService(it);
        // 停止文字朗读服务
        it = new Intent(MainActivity.this, FileReaderService.class);
        stopService(it);
        // 停止文字朗读服务2
        it = new Intent(MainActivity.this, FileReaderServiceV2.class);
        stopService(it);
        // 停止分段服务
        it = new Intent(MainActivity.this, TextSectionsService.class);
        stopService(it);
        // 清除PrivateBox共享文件记录
        ActivityLauncher.clearSharedFiles();
        // 清除PrivateBox缓存临时图片
        File file = FileUtils.getPbCacheDir();
        // The cache is cleaned two levels deep: top-level files are deleted, and for each
        // subdirectory its direct children go to FileUtils.deleteFile while the subdirectory
        // itself is kept. listFiles returns null for a non-directory or on an I/O error, hence the
        // null checks.
        if (file != null && file.exists()) {
            File[] list = file.listFiles();
            if (list != null) {
                for (File f : list) {
                    if (f.isDirectory()) {
                        File[] children = f.listFiles();
                        if (children != null) {
                            for (File child : children)
                                FileUtils.deleteFile(child);
                        }
                    } else {
                        FileUtils.deleteFile(f);
                    }
                }
            }
        }
        // 关闭后台线程池
        ThreadPoolExecutor threadPoolExecutor = BackgroundExecutor.getExecutor();
        // shutdown lets already queued tasks finish but rejects new submissions; getExecutor may
        // return null, which is skipped.
        if (threadPoolExecutor != null)
            threadPoolExecutor.shutdown();
        // 清除分享文件
        file = FileUtils.getShareCacheDir();
        FileUtils.clearDirectory(file);
        super.onDestroy();
    }

    /**
     * 没有可见的文件列表Fragment时加载文件列表
     */
    @Override
    public final void onPostResume() {
        super.onPostResume();
        FragmentManager fm = getSupportFragmentManager();
        // A non-empty IMPORT_THIS list skips the visibility scan below and always builds a fresh
        // list fragment.
        ArrayList<String> importStringFiles = ActivityLauncher
                .getIntent(MainActivity.this).getStringArrayListExtra("IMPORT_THIS");
        if (importStringFiles == null || importStringFiles.isEmpty()) {
            // 未分享，查询UI栈是否已存在可见或已恢复的Fragment
            for (Fragment fragment : fm.getFragments()) {
                View view;
                // A fragment counts as on screen if it is added, not hidden, has a view attached
                // to a window, and that view is VISIBLE; a resumed fragment also counts. Any such
                // fragment, the audio playlist included, returns early so nothing is replaced.
                boolean visible = fragment.isAdded() && !fragment.isHidden()
                        && (view = fragment.getView()) != null && view.getWindowToken() != null
                        && fragment.getView().getVisibility() == View.VISIBLE;
                if (visible || fragment.isResumed()) {
                    return;
                }
            }
        }
        // 如不存在或有导入需求，则创建一个文件列表Fragment管理文件
        loadFolderList();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // CTools.isLogin gets the stored last-active time and the current time; when it returns
        // false, a message is logged, ActivityLauncher relaunches with a null argument, and this
        // activity finishes.
        if (!CTools.isLogin(SettingsStore.INSTANCE.getLastActiveTime(),
                System.currentTimeMillis())) {
            Logger2.instance.log("长时间没有操作，私盒关闭，请重新打开。");
            ActivityLauncher.relaunch(MainActivity.this, null);
            MainActivity.this.finish();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                          Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onBackPressed() {
        // Back never finishes directly; it goes through showExitDialog, which either asks about
        // exiting or closes the information_list fragment.
        final View mainBar = findViewById(R.id.main_bar);
        showExitDialog(mainBar);
    }

    /**
     * With no information_list fragment, an AlertDialog offers exit or hide, and its title becomes
     * a warning when the executor reports active tasks (a getActiveCount of 1 is enough). With
     * that fragment present, no dialog appears: it is removed, the folder_data_list fragment is
     * shown again, and the title bar is reset. The transaction is committed either way, left empty
     * in the dialog case.
     */
    public final void showExitDialog(View button) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fmt = fm.beginTransaction();
        Fragment info = fm.findFragmentByTag("information_list");
        if (null == info) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String title = getString(R.string.alert_main_title);
            ThreadPoolExecutor threadPoolExecutor = BackgroundExecutor.getExecutor();
            if (threadPoolExecutor.getActiveCount() != 0) {
                title = "当前有任务正在执行，退出将终止!";
            }
            builder.setTitle(title).setPositiveButton(
                    R.string.operation_exit,
                    new DialogActionListener(this, button, 1))
                    .setNegativeButton(R.string.operation_hide,
                            new DialogClickListener(MainActivity.this, fm,
                                    2))
                    .show().getWindow()
                    .setBackgroundDrawableResource(R.drawable.background_d);
        } else {
            resetTitleBar();
            fmt.remove(info);
            info = fm.findFragmentByTag("folder_data_list");
            if (null != info)
                fmt.show(info);
        }
        fmt.commit();
    }

    // 关闭Activity窗口，同时关闭后台线程池
    public void closeWindow(View button) {
        // Shuts the executor down and clears the shared-file records before finish; the rest of
        // the cleanup (services, receivers, caches) follows in onDestroy.
        ThreadPoolExecutor threadPoolExecutor = BackgroundExecutor.getExecutor();
        if (threadPoolExecutor != null)
            threadPoolExecutor.shutdown();
        // 清除PrivateBox共享文件记录
        ActivityLauncher.clearSharedFiles();
        MainActivity.this.finish();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this newer intent rather than the one
        // that created the activity.
        setIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The buttons are recomputed from the running services, since these may have started or
        // stopped while the activity was paused. When music is running, the icon's running flag
        // decides whether toggleAudioPanel opens the playlist or shows the animated icon.
        AudioIconView view = findViewById(R.id.audio_btn);
        if (TtsUtils.isServiceRunning(MainActivity.this,
                MusicBindService.class.getName())) {
            toggleAudioPanel(view);
        } else {
            view.setVisibility(View.GONE);
        }
        // 初始化阅读按钮
        View btn = findViewById(R.id.reader_speech_btn);
        // The reading button shows if either reader service variant is running.
        if (TtsUtils.isServiceRunning(MainActivity.this,
                FileReaderService.class.getName())
                || TtsUtils.isServiceRunning(MainActivity.this,
                FileReaderServiceV2.class.getName())) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }
    }

    public final void scheduleAutoHide() {
        // 定时停止朗读服务
        int auto = GlobalState.sessionStore.autoStopMinutes;
        if (auto > 0) {
            if (this.serviceHandler != null) {
                this.serviceHandler.sendEmptyMessageDelayed(
                        6665,
                        auto * 1000 * 60);
            }
        }
    }

    public final void resetTitleBar() {
        // Switches the bar back to its logo form: the privatebox_main_title group is shown with
        // PrivateBoxIcon backgrounds on both parts, and main_title_text is hidden. It runs after
        // the information_list fragment closes and at the end of every audio panel toggle.
        View titleBar = findViewById(R.id.main_bar);
        View title = titleBar.findViewById(R.id.privatebox_main_title);
        title.setVisibility(View.VISIBLE);
        View tv = title.findViewById(R.id.title_si);
        tv.setBackground(new PrivateBoxIcon(title.getContext(), "私"));
        tv = title.findViewById(R.id.title_he);
        tv.setBackground(new PrivateBoxIcon(title.getContext(), ""));
        title = titleBar.findViewById(R.id.main_title_text);
        title.setVisibility(View.GONE);
    }

    public final void loadFolderList() {
        try {
            ArrayList<String> importStringFiles = ActivityLauncher
                    .getIntent(MainActivity.this)
                    .getStringArrayListExtra("IMPORT_THIS");
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fmt = fm.beginTransaction();
            String parentPath = AppContextHolder.getInstance().parentPath;
            // The right side alone already covers every case where the left side holds, so the
            // branch depends only on whether IMPORT_THIS is absent or empty; parentPath is passed
            // to either fragment kind.
            if ((!TextUtils.isEmpty(parentPath) && (importStringFiles == null
                    || importStringFiles.isEmpty()))
                    || (importStringFiles == null
                    || importStringFiles.isEmpty())) {
                // 新建一个文件列表，将Fragment添加到当前UI栈
                fmt.replace(R.id.root_main, FolderListFragment.newInstance(parentPath,
                        GlobalState.columnCount), "folder_data_list");
            } else {
                // 被导入功能激活的文件列表
                fmt.replace(R.id.root_main, FolderSelectListFragment
                        .newInstance(parentPath, 4,
                                importStringFiles, GlobalState.columnCount),
                        "folder_data_list");
                // Removing the consumed extra means the next onPostResume goes back to checking
                // for a visible fragment rather than rebuilding the select list.
                ActivityLauncher.getIntent(MainActivity.this).removeExtra(
                        "IMPORT_THIS");
            }
            fmt.commit();
        } catch (Exception e) {
            // Any exception, including the IllegalStateException from committing after state has
            // been saved, is logged and the screen is left as it was.
            Log.e("MainActivity", "loadFolderList failed", e);
        }
    }

    /**
     * Switches between two states keyed on view.running. When it is set, the canhide_layout panel
     * is shown with an AudioPlayFragment (created once, tagged audio_data_list), the folder list
     * is hidden, the bar darkens and the more button goes invisible. Otherwise the icon regains
     * its normal colour and an endless animation, running is set, the playlist is hidden and the
     * folder list shown. Both paths then dismiss the more menu and reset the title bar.
     */
    public final void toggleAudioPanel(AudioIconView view) {
        View optional = findViewById(R.id.more_btn);
        if (view.running) {
            // 显示播放列表
            final View canHideLayout = findViewById(R.id.canhide_layout);
            canHideLayout.setVisibility(View.VISIBLE);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fmt = fm.beginTransaction();
            Fragment musicFragment = fm.findFragmentByTag("audio_data_list");
            // 尚无播放列表时新建一个
            if (musicFragment == null) {
                musicFragment = AudioPlayFragment
                        .newInstance(GlobalState.audioState.trackPath);
                fmt.add(R.id.canhide_layout, musicFragment,
                        "audio_data_list");
                // Only when the playlist fragment is first created is the music service stopped
                // and the screen locked to portrait; the fragment starts from
                // GlobalState.audioState.trackPath.
                Intent it = new Intent(MainActivity.this,
                        MusicBindService.class);
                stopService(it);
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // 隐藏正在显示的文件管理列表
            Fragment info = fm.findFragmentByTag("folder_data_list");
            if (null != info) {
                fmt.hide(info);
            }
            fmt.show(musicFragment);
            fmt.commit();
            UiHelper.setMainBarBackground(this, R.color.elephant_black);
            view.setGroundColor(getResources().getColor(R.color.elephant_black));
            view.setVisibility(View.VISIBLE);
            view.stop();
            // 设置StatusBar颜色
            final Resources resources = getResources();
            UiHelper.setStatusBarColor(this,
                    resources.getColor(R.color.status_audio_show));
            if (optional != null)
                optional.setVisibility(View.INVISIBLE);
        } else {
            // 恢复button主题图标
            view.setGroundColor(this.getResources()
                    .getColor(R.color.button_background_color));
            view.setVisibility(View.VISIBLE);
            // 根据当前播放文件修改title显示
            String name = GlobalState.audioState.trackPath;
            view.setTitle(FileNameObfuscator.getInstance().extensionOf(name));
            // start amplitude animation
            if (view.animation == null) {
                view.animation = new AudioAnimation();
                view.animation.setRepeatCount(-1);
                view.animation.setRepeatMode(Animation.REVERSE);
                view.animation
                        .setInterpolator(new AmplitudeInterpolator(view));
            }
            view.surfaceReady = true;
            view.startAnimation(view.animation);
            // Setting running here means the next call with this view takes the first branch and
            // opens the playlist.
            view.running = true;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fmt = fm.beginTransaction();
            // 隐藏播放列表
            Fragment info = fm.findFragmentByTag("audio_data_list");
            if (null != info)
                fmt.hide(info);
            // The container is set to GONE as well as the fragment being hidden, so it takes no
            // layout space over the folder list.
            findViewById(R.id.canhide_layout).setVisibility(View.GONE);
            info = fm.findFragmentByTag("folder_data_list");
            if (null != info) {
                // 重新显示文件列表
                fmt.show(info);
            }
            fmt.commit();
            // 切换标题栏背景
            UiHelper.setMainBarBackground(this, R.drawable.side_nav_bar);
            if (optional != null)
                optional.setVisibility(View.VISIBLE);
            final Resources resources = getResources();
            UiHelper.setStatusBarColor(this,
                    resources.getColor(R.color.status_audio_hide));
        }
        // Both branches end here, so the menu popup is closed and the logo title restored
        // whichever way the panel switched.
        if (menuPopup != null && menuPopup.isShowing())
            menuPopup.dismiss();
        resetTitleBar();
    }
}
