/*
 * Runs one of several unrelated jobs, chosen by kind, against a target object given at
 * construction; each case casts target to the type it expects, so a mismatched pair fails with
 * ClassCastException. Some kinds update player, reader or folder views directly. Others do file,
 * network or database work, and the folder and video jobs post their result back through
 * UiHelper.runOnUiThreadSafely with a ResultRunnable. Any kind without its own case treats target
 * as a URL string and records its host in the URI history table.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.AudioPlayActivity;
import com.melrovik.privatebox.activity.DataDispatchActivity;
import com.melrovik.privatebox.activity.YaoKanActivity;
import com.melrovik.privatebox.layout.FolderSelectListFragment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Both fields are final, so one instance repeats the same job each time it is run or posted.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Values 15 to 24 have their own case; any other value, including zero or negatives, falls to
     * the URL-history default.
     */
    public final int kind;
    /**
     * A null target does nothing in the default case, because TextUtils.isEmpty treats null as
     * empty; every other case dereferences it.
     */
    public final Object target;
    public TaskRunnable(Object target_, int kind_) {
        kind = kind_;
        target = target_;
    }

    @Override
    public final void run() {
        switch (kind) {
			case 15:
				// Only posts message 216 to the activity's handler, and does nothing while that
				// handler field is null.
				final Handler hhh = ((AudioPlayActivity)target).handler;
                if (hhh != null) {
                    hhh.sendEmptyMessage(216);
                }
				break;
			case 16:
				// Returns the player screen to its idle state: stops the animation, restores the
				// auto icon, resets the timer, stops playback and zeroes both seek bars.
				final AudioPlayActivity.MessageHandler messageHandler = (AudioPlayActivity.MessageHandler) target;

                final AudioPlayActivity audioPlayActivity = messageHandler.outer;

                audioPlayActivity.audioView.clearAnimation();
                audioPlayActivity.autoView
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(audioPlayActivity.autoView.getContext(), R.drawable.audio_auto), null, null);
                audioPlayActivity.autoView.invalidate();
                audioPlayActivity.resetTimerView();
                // ExoPlayer's stop(true) also resets the player, dropping the current media and
                // position, so playback must be prepared again before it can restart.
                audioPlayActivity.player.stop(true);

                ((SeekBar) audioPlayActivity.findViewById(R.id.player_timer_bar)).setProgress(0);
                ((SeekBar) audioPlayActivity.findViewById(R.id.player_section_bar)).setProgress(0);
                audioPlayActivity.timerView.setBackground(null);
                audioPlayActivity.timerSettingView.setVisibility(View.GONE);

                // Also clears the static audio state, which is shared beyond this activity.
                GlobalState.audioState.reset();
				break;
			case 17:
				// Opens the policy page online when its URL can be reached, and otherwise falls
				// back to the local policy file from FileUtils.getPolicyFile.
				final PolicyLinkFragment fragment = (PolicyLinkFragment) target;

                HttpURLConnection httpUrlConnection = null;
                try {
                    // 尝试访问网站,检测网络连接情况
                    httpUrlConnection = (HttpURLConnection) URI.create(SettingsStore.INSTANCE.getPolicyUrl()).toURL().openConnection();
                    // connect() serves as the reachability test. Any failure, including a bad URL
                    // from URI.create or toURL or a network error, jumps to the local fallback
                    // without starting the online viewer.
                    httpUrlConnection.connect();

                    Intent intent = new Intent(fragment.requireActivity(), YaoKanActivity.class);
                    intent.setDataAndType(Uri.parse(SettingsStore.INSTANCE.getPolicyUrl()), "text/html");
                    fragment.startActivity(intent);
                } catch (Exception e) {
                    // 查看应用内模式
                    try {
                        // The fallback only starts when a local policy path exists; a null path or
                        // any error here leaves the click with no visible effect.
                        Intent intent = new Intent(fragment.requireActivity(), DataDispatchActivity.class);
                        String policyFile = FileUtils.getPolicyFile(fragment.requireActivity());
                        if (policyFile != null) {
                            intent.setDataAndType(Uri.parse(policyFile), "text/plain");
                            fragment.startActivity(intent);
                        }
                    } catch (Exception e1) {
                    }
                } finally {
                    // Runs on both paths, so the probe connection is released whether or not the
                    // online viewer was started.
                    if (httpUrlConnection != null) {
                        httpUrlConnection.disconnect();
                    }
                }
				break;
			case 18:
				final AudioPlayFragment.PlayerHandler playerHandler = (AudioPlayFragment.PlayerHandler) target;

                // Shows the full track length and moves the progress bar back to the start.
                playerHandler.outer.durationView.setText(PermissionUtils.formatDuration(playerHandler.outer.trackDuration));
                playerHandler.outer.progressBar.setProgress(0);
				break;
			case 19:
				// Completion step after a folder operation: hides the progress dialog if one
				// exists, shows a success toast and switches to the file-count view.
				final FolderSelectFragment folderSelectFragment = (FolderSelectFragment) target;

                if (folderSelectFragment.progressDialog != null) {
                    folderSelectFragment.progressDialog.dismiss();
                }
                Toast.makeText(folderSelectFragment.requireContext(), R.string.oper_success, Toast.LENGTH_SHORT).show();
                folderSelectFragment.showFileCountFragment();
				break;
			case 20:
				// Runs the pending folder operation and reports a Boolean result on the UI thread.
				// The branch is chosen first by folderPath, then by operationType 4, 2 or 3.
				final FolderSelectListFragment.BottomNavListener bottomNavListener = (FolderSelectListFragment.BottomNavListener) target;

                final FolderSelectListFragment.OperationTask operationTask = bottomNavListener.outer.operationTask;

                // The total is computed only when a progress view exists. Video files count twice,
                // so a 10 MB video plus a 1 MB text file gives a total of 21 MB.
                if (operationTask.outer.progressView != null) {
                    for (final String path : operationTask.paths) {
                        final Uri uriFrompath = Uri.parse(path);
                        final long fileSize = FileUtils.getUriFileSize(operationTask.context, uriFrompath);

                        final MimeTypes.MimeEntry mimeFromFilename = MimeTypes.fromPath(path);
                        if (mimeFromFilename != null && MimeTypes.isVideoCategory(mimeFromFilename.category)) {
                            operationTask.totalSize += 2 * fileSize;
                        } else {
                            operationTask.totalSize += fileSize;
                        }
                    }
                    operationTask.outer.progressView.setTotal(operationTask.totalSize);
                }

                // Starts as TRUE and becomes FALSE only in the root-creation branch; the copy,
                // move and export branches report TRUE whenever they return normally.
                Boolean returnValue = Boolean.TRUE;
                // A fixed marker in folderPath requests creating the root folder structure under
                // currentPath instead of a file operation.
                if ("\u521b\u5efa\u79c1\u76d2\u6839\u76ee\u5f55".equals(operationTask.folderPath)) {
                    String folderName = operationTask.outer.currentPath;
                    final File boxRootDir = new File(folderName);
                    // currentPath must already be a directory; otherwise nothing is created.
                    if (!boxRootDir.isDirectory()) {
                        returnValue = Boolean.FALSE;
                    } else {
                        try {
                            // The root is a dot-prefixed subfolder inside the chosen directory,
                            // and a failing ensureDir here reports FALSE.
                            final File customRoot = new File(boxRootDir, ".privatebox");
                            if (!FileUtils.ensureDir(customRoot)) {
                                returnValue = Boolean.FALSE;
                            } else {
                                // The root is recorded in the database and stored as the
                                // fragment's folderPath before any category folder is made, so a
                                // later subfolder failure still leaves a registered root.
                                final RecordDatabase db = new RecordDatabase(operationTask.context);
                                db.insertFolderRecord(operationTask.outer.getString(R.string.file_root),
                                                      customRoot.getCanonicalPath());

                                db.close();
                                operationTask.outer.folderPath = customRoot.getCanonicalPath();

                                // 创建分类目录
                                String subFolder = operationTask.outer.getString(R.string.file_image);

                                if (FileUtils.ensureDir(new File(customRoot, subFolder))) {
                                    subFolder = operationTask.outer.getString(R.string.file_txt);

                                    if (FileUtils.ensureDir(new File(customRoot, subFolder))) {
                                        subFolder = operationTask.outer.getString(R.string.file_video);

                                        if (FileUtils.ensureDir(new File(customRoot, subFolder))) {
                                            subFolder = operationTask.outer.getString(R.string.file_audio);

                                            if (FileUtils.ensureDir(new File(customRoot, subFolder))) {
                                                subFolder = operationTask.outer.getString(R.string.file_etc);

                                                FileUtils.ensureDir(new File(customRoot, subFolder));
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Throwable createError) {
                            // Turns an IOException from getCanonicalPath, or any database or file
                            // error, into a FALSE result instead of letting it escape run().
                            returnValue = Boolean.FALSE;
                        }
                    }
                } else if (operationTask.outer.operationType == 4) {
                    // Type 4 hands the copying of all paths into basePath to ThumbnailMaker, which
                    // reports to the same progress view.
                    final ThumbnailMaker makeThumbTask = new ThumbnailMaker(operationTask.context,
                                                                            operationTask.outer.progressView);

                    makeThumbTask.copyFiles(operationTask.paths, operationTask.basePath);
                } else if (operationTask.outer.operationType == 2) {
                    // Type 2 moves each path into basePath by renaming; a null or empty list does
                    // nothing.
                    if (operationTask.paths != null && !operationTask.paths.isEmpty()) {
                        for (final String path : operationTask.paths) {
                            final File toBeMovedFile = new File(path);
                            // Skips files whose parent path string already equals basePath. The
                            // compare is textual, so a trailing separator or another spelling of
                            // the same folder does not count as equal.
                            if (!operationTask.basePath.equals(toBeMovedFile.getParent())) {
                                File fileTargetInPrivatebox = new File(operationTask.basePath, toBeMovedFile.getName());
                                final String extension = FileNameObfuscator.getInstance().extensionOf(path);

                                // txt, txtz and pdf files, in any letter case, have a database
                                // record keyed by path that must follow the file to its new place.
                                final boolean isEncField = "txt".equalsIgnoreCase(extension) ||
                                        "txtz".equalsIgnoreCase(extension) ||
                                        "pdf".equalsIgnoreCase(extension);

                                // On a name clash, the target gets the prefix 'pb', then the low
                                // 16 bits of the current milliseconds, then an underscore. For
                                // example, 1000000 ms gives 1000000 & 0xffff = 16960, so 'a.jpg'
                                // becomes 'pb16960_a.jpg'.
                                if (fileTargetInPrivatebox.exists()) {
                                    // 文件名重复,加时间戳重命名
                                    fileTargetInPrivatebox = new File(operationTask.basePath,
                                                                      "pb" + (System.currentTimeMillis() &
                                                                              (long) 0xffff) +
                                                                              "_" + toBeMovedFile.getName());

                                    final MimeTypes.MimeEntry mimeFromFilename = MimeTypes.fromPath(toBeMovedFile.getPath());
                                    if (mimeFromFilename != null) {
                                        // 图片视频要同步移动.thumbfiles文件夹中的缩略图
                                        if (MimeTypes.isImage(mimeFromFilename.mimeType) ||
                                                MimeTypes.isVideo(mimeFromFilename.mimeType)) {
                                            // Thumbnails live in a .thumbfiles folder beside each
                                            // file under the same name, so the thumbnail is
                                            // renamed to match the new target name.
                                            final File thumbFile = new File(toBeMovedFile.getParent() +
                                                                            "/.thumbfiles",
                                                                            toBeMovedFile.getName());
                                            if (thumbFile.exists()) {
                                                final File distDir = new File(fileTargetInPrivatebox.getParent() +
                                                                              "/.thumbfiles",
                                                                              fileTargetInPrivatebox.getName());

                                                thumbFile.renameTo(distDir);
                                            }
                                        } else if (isEncField) {
                                            // The file is moved first, and the record follows
                                            // only when that move succeeds.
                                            final RecordDatabase db = new RecordDatabase(operationTask.context);
                                            // The record is looked up by the old full path.
                                            // Without a record, the file is not moved here and is
                                            // left to the plain rename below.
                                            final PdfRecord fileRecord = db.findFileInfoByName(path);
                                            if (fileRecord != null && toBeMovedFile.renameTo(fileTargetInPrivatebox)) {
                                                db.renameFileInfoById(fileRecord.offset,
                                                                      fileTargetInPrivatebox.getAbsolutePath());
                                            }
                                            db.close();
                                        }
                                    }

                                    // Plain move for the clash branch; its result is not reported,
                                    // and the loop goes on to the next path either way.
                                    if (toBeMovedFile.renameTo(fileTargetInPrivatebox)) {
                                        continue;
                                    }

                                    fileTargetInPrivatebox.getName();
                                    continue;
                                }

                                // Without a clash, thumbnails and records are handled the same
                                // way, keeping the original file name.
                                final MimeTypes.MimeEntry mimeFromFilename = MimeTypes.fromPath(toBeMovedFile.getPath());

                                if (mimeFromFilename != null) {
                                    boolean isImageFile = MimeTypes.isImage(mimeFromFilename.mimeType);
                                    boolean isVideoFile = MimeTypes.isVideo(mimeFromFilename.mimeType);

                                    if (isImageFile || isVideoFile) {
                                        final String psudoInputFolder = toBeMovedFile.getParent() +
                                                "/.thumbfiles";

                                        final File thumbFile = new File(psudoInputFolder,
                                                                        toBeMovedFile.getName());

                                        if (thumbFile.exists()) {
                                            final String psudoOutputFolder = fileTargetInPrivatebox.getParent() +
                                                    "/.thumbfiles";
                                            final File thumbDir = new File(psudoOutputFolder);
                                            // The destination .thumbfiles folder is created first,
                                            // because renameTo does not create missing parent
                                            // directories.
                                            FileUtils.ensureDir(thumbDir);
                                            final File newThumbFile = new File(thumbDir, fileTargetInPrivatebox.getName());
                                            if (!thumbFile.renameTo(newThumbFile)) {
                                                newThumbFile.getName();
                                            }
                                        }
                                    } else if (isEncField) {
                                        final RecordDatabase db = new RecordDatabase(operationTask.context);
                                        final PdfRecord fileRecord = db.findFileInfoByName(path);
                                        if (fileRecord != null && toBeMovedFile.renameTo(fileTargetInPrivatebox)) {
                                            db.renameFileInfoById(fileRecord.offset,
                                                                  fileTargetInPrivatebox.getAbsolutePath());
                                        }
                                        db.close();
                                    }
                                }
                                // A failed rename is not reported; the file simply stays where it
                                // was.
                                if (toBeMovedFile.renameTo(fileTargetInPrivatebox)) {
                                    continue;
                                }

                                fileTargetInPrivatebox.getName();
                            }
                        }
                    }
                } else if (operationTask.outer.operationType == 3) {
                    // Type 3 exports each existing regular file into basePath under its decoded
                    // name. Missing paths and directories are skipped.
                    if (operationTask.paths != null && !operationTask.paths.isEmpty()) {
                        File fileToSave;

                        for (final String path : operationTask.paths) {
                            final File toBeMovedFile = new File(path);
                            if (toBeMovedFile.exists() && toBeMovedFile.isFile()) {
                                // The stored name may be encoded; decodeIfEncoded gives the name
                                // whose extension decides the MIME type.
                                final String mappedFileName = FileNameObfuscator.getInstance().decodeIfEncoded(toBeMovedFile.getName());
                                final MimeTypes.MimeEntry mimeFromFilename = MimeTypes.fromExtension(FileNameObfuscator.getInstance().extensionOf(mappedFileName));
                                if (mimeFromFilename != null &&
                                        MimeTypes.isVideoCategory(mimeFromFilename.category)) {
                                    // For video, the saved name drops the last character of the
                                    // decoded name, so a 10-character name is saved under its
                                    // first 9 characters.
                                    final String audioFileName = mappedFileName.substring(0, mappedFileName.length() - 1);
                                    fileToSave = new File(operationTask.basePath, audioFileName);

                                    // When the target name already exists, both branches use the
                                    // same 'pb' plus low-16-bit-time prefix as the move branch.
                                    if (fileToSave.exists()) {
                                        fileToSave = new File(operationTask.basePath,
                                                              "pb" + (System.currentTimeMillis() &
                                                                      (long) 0xffff) +
                                                                      "_" + audioFileName);
                                    }
                                } else {
                                    fileToSave = new File(operationTask.basePath, mappedFileName);

                                    if (fileToSave.exists()) {
                                        fileToSave = new File(operationTask.basePath,
                                                              "pb" + (System.currentTimeMillis() &
                                                                      (long) 0xffff) +
                                                                      "_" + mappedFileName);
                                    }

                                }

                                if (mimeFromFilename != null &&
                                        MimeTypes.isVideoCategory(mimeFromFilename.category)) {
                                    // Video goes through exportVideoFile and everything else
                                    // through copyFile, and both report to the progress view.
                                    FileUtils.exportVideoFile(toBeMovedFile,
                                                 fileToSave,
                                                 operationTask.outer.progressView);
                                } else {
                                    FileUtils.copyFile(toBeMovedFile,
                                                fileToSave, operationTask.outer.progressView);
                                }
                            }
                        }
                    }
                }

                // Reached after every branch that returns normally, even when single files failed;
                // the listener gets a ResultRunnable of kind 0.
                UiHelper.runOnUiThreadSafely(bottomNavListener.outer.requireActivity(),
                                          new ResultRunnable(bottomNavListener, returnValue, 0));
				break;
			case 21:
				// Cases 21 to 23 only forward to ReaderFragment.turnToNextPage and differ in the
				// third argument: 0 for 21, and 1 for 22 and 23.
				ReaderFragment.turnToNextPage((ReaderFragment) target, 0, 0);
				break;
			case 22:
				ReaderFragment.turnToNextPage((ReaderFragment) target, 0, 1);
				break;
			case 23:
				ReaderFragment.turnToNextPage((ReaderFragment) target, 0, 1);
				break;
			case 24:
				final VideoPlayFragment videoPlayFragment = (VideoPlayFragment) target;

                String nextAudioPath = null;
                // Reads the entry at currentIndex only if the list is not empty and the index is
                // below its size; otherwise null is posted.
                if (!videoPlayFragment.session.outer.videoList.isEmpty() &&
                    videoPlayFragment.session.outer.currentIndex < videoPlayFragment.session.outer.videoList.size()) {
                    nextAudioPath = (String) videoPlayFragment.session.outer.videoList.get(videoPlayFragment.session.outer.currentIndex);
                    // The posted value is the path of the cache file FileUtils derives from that
                    // entry, not the entry itself.
                    final String path = FileUtils.getAudioCacheFile(new File(nextAudioPath)).getPath();
                    nextAudioPath = path;
                }

                // The result goes back on the UI thread as a ResultRunnable of kind 4.
                UiHelper.runOnUiThreadSafely(videoPlayFragment.requireActivity(),
                                             new ResultRunnable(videoPlayFragment, nextAudioPath, 4));
				break;
			default:
				// Default case: target is a URL string whose scheme and host update the URI
				// history.
				final String htmlUrl = (String)target; 
                final RecordDatabase db = RecordDatabase.INSTANCE;
                //拆分url
                if (!TextUtils.isEmpty(htmlUrl)) {
                    // Null or empty strings skip all database work.
                    final Uri uri = Uri.parse(htmlUrl);

                    final String protocol = uri.getScheme();
                    final String domain = uri.getHost();

                    // 更新历史网址记录

                    final List<Long> list = (ArrayList<Long>) db.findUriIdsByHost(domain);
                    // An unseen host gets one new record with its scheme. For a known host, every
                    // matching record's time is set to now, so several records for one host are
                    // all refreshed.
                    if (list.isEmpty()) {
                        db.insertUriRecord(protocol, domain);
                    } else {
                        for (final Long id : list) {
                           db.updateUriTime(id, System.currentTimeMillis());
                        }
                    }
                }
				break;
        }
    }
}
