/*
 * Acts as a pass-through entry point: each time it starts, it reads its current intent, routes the
 * data to another screen and finishes. Shared content (SEND or SEND_MULTIPLE) becomes a list of
 * local paths that goes either to MainActivity or to the login flow, depending on CTools.isLogin
 * and the last active time kept in SettingsStore. Any other intent with a data URI opens the
 * resolved file in a built-in viewer chosen by extension and MIME type, or in an external app
 * through ACTION_VIEW. onNewIntent replaces the stored intent so a reused instance dispatches the
 * newest one.
 */
package com.melrovik.privatebox.activity;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.melrovik.privatebox.tools.CTools;

import java.io.File;
import java.util.ArrayList;

import unnamed.ActivityLauncher;
import unnamed.BaseAppActivity;
import unnamed.FileTypes;
import unnamed.FileUtils;
import unnamed.MimeTypes;
import unnamed.ProgressionUtils;
import unnamed.SettingsStore;

public class DataDispatchActivity extends BaseAppActivity {

    /**
     * Returns without launching anything when there is no intent, no clip item, no resolvable path
     * or no data URI.
     */
    public final void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ClipData clipData = intent.getClipData();
            // A missing ClipData counts as zero items, so the share branch then does nothing.
            int itemCount = clipData == null ? 0 : clipData.getItemCount();
            if (itemCount > 0) {
                ArrayList<String> allEncryptList = new ArrayList<>();
                String filePath;
                Uri uri;
                for (int i = 0; i < itemCount; i++) {
                    uri = clipData.getItemAt(i).getUri();
                    // Items whose URI does not resolve to a non-empty path are skipped; for
                    // example, three shared items with one unresolvable give a list of two.
                    filePath = FileUtils.resolveUriPath(this, uri);
                    if (ProgressionUtils.isEmpty(filePath)) {
                        continue;
                    }
                    allEncryptList.add(filePath);
                }

                if (!allEncryptList.isEmpty()) {
                    SettingsStore pref = SettingsStore.INSTANCE;
                    long timeInMilliseconds = pref.getLastActiveTime();
                    long now = System.currentTimeMillis();

                    // When isLogin accepts the stored time, that time is moved to now before
                    // MainActivity gets the paths under the IMPORT_THIS extra. Otherwise the same
                    // list goes to ActivityLauncher.startLogin and the stored time is left
                    // unchanged.
                    if (CTools.isLogin(timeInMilliseconds, now)) {
                        pref.setLastActiveTime(now);
                        Intent startIntent = new Intent(this, MainActivity.class);
                        startIntent.putStringArrayListExtra("IMPORT_THIS", allEncryptList);

                        ActivityLauncher.start(this, startIntent);
                    } else {
                        ActivityLauncher.startLogin(this, allEncryptList);
                    }
                }
            }
        } else {
            // Every other action, including a missing one, falls through to the data URI.
            Uri uri = intent.getData();
            if (uri != null) {
                String from = FileUtils.resolveUriPath(this, uri);
                if (from != null) {
                    File srcFile = new File(from);

                    // The viewer is chosen by extension first: txt and pdf match ignoring case,
                    // then video and audio as FileTypes decides. Each built-in viewer receives the
                    // plain path parsed as a Uri, not a content or file URI.
                    String suffix = MimeTypes.getExtension(srcFile.getName());
                    final Intent openFileIntent;
                    if ("txt".equalsIgnoreCase(suffix)) {
                        openFileIntent = new Intent(this, TXTReaderActivity.class);
                        openFileIntent.setData(Uri.parse(from));
                    } else if ("pdf".equalsIgnoreCase(suffix)) {
                        openFileIntent = new Intent(this, PDFReaderActivity.class);
                        openFileIntent.setData(Uri.parse(from));
                    } else if (FileTypes.isVideo(suffix)) {
                        openFileIntent = new Intent(this, VideoPlayActivity.class);
                        openFileIntent.setData(Uri.parse(from));
                    } else if (FileTypes.isAudio(suffix)) {
                        openFileIntent = new Intent(this, AudioPlayActivity.class);
                        openFileIntent.setData(Uri.parse(from));
                    } else {
                        String type = MimeTypes.getMimeType(suffix);
                        if (type == null || ProgressionUtils.isEmpty(suffix)) {
                            openFileIntent = new Intent();
                            openFileIntent.setAction(Intent.ACTION_VIEW);
                            openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri fileUri = FileUtils.getFileUri(this, srcFile);
                            openFileIntent.setDataAndType(fileUri == null ? Uri.fromFile(srcFile) : fileUri, type == null ? "*/*" : type);
                            openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else if (type.contains("image")) {
                            openFileIntent = new Intent(this, ImageShowActivity.class);
                            openFileIntent.setData(Uri.parse(from));
                        } else if (type.startsWith("text")) {
                            openFileIntent = new Intent(this, HTMLExplorerActivity.class);
                            openFileIntent.setData(Uri.parse(from));
                        } else {
                            openFileIntent = new Intent();
                            openFileIntent.setAction(Intent.ACTION_VIEW);
                            openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            openFileIntent.setDataAndType(Uri.fromFile(srcFile), type);
                        }
                    }
                    ActivityLauncher.start(this, openFileIntent);
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate, so the wallpaper shows behind this window for the short
        // time the activity exists.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER,
                WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so the next onStart dispatches the new intent rather than the one the activity
        // was first created with.
        setIntent(intent);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Dispatch and finish happen on every start, so the activity never stays on screen.
        handleIntent();
        finish();
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "没有授予权限", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
        // handleIntent and finish run after any permission result, whatever was granted.
        handleIntent();
        finish();
    }
}
