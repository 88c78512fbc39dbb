/*
 * Runs one deferred reader or file-list step, selected by taskType. Case 1 puts text that has
 * already been read into the TXT reader and sets up speech. Case 2 reads the current page and
 * chapter label from the page cache and the record database. It then hands them to the UI thread
 * through FolderCallback, and if the cache is not built yet it starts TextCacheWork and posts a
 * case-3 task that observes it. Case 6 builds the file list's layout and adapter. Any taskType
 * without a case does nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.work.WorkInfo;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.layout.FolderSelectListFragment;
import com.melrovik.privatebox.layout.FolderSelectListFragment.OperationTask;
import com.melrovik.privatebox.service.TextSectionsService;
import com.melrovik.privatebox.view.SimpleToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Deferred action: `taskType` selects the branch, `target` is the captured owner
// and `extra` the payload handed over when the task was posted.
public final class DispatchRunnable implements Runnable {
    public final int taskType;
    public final Object target;
    public final Object extra;

    public DispatchRunnable(Object target, Object extra, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // Each case casts target and extra to the types posted for that taskType; a mismatched
        // pair throws ClassCastException. The cases nobody posts are in DispatchRunnableUnused.
        switch (taskType) {
            // A null list means reading failed. The user gets a toast, and the failure text
            // becomes the only line shown, so the reader never receives null.
            case 1: {
                TxtReaderFragment reader = (TxtReaderFragment) target;
                List<String> strings = (List<String>) extra;
                TxtReaderFragment.ReadState readState = reader.readState;
                TxtReaderFragment tr = readState.fragment;
                if (strings == null) {
                    String fail = tr.getString(R.string.fail_to_read_file);
                    Toast.makeText(tr.readerSurface.getContext(), fail, Toast.LENGTH_LONG).show();
                    strings = new ArrayList<>();
                    strings.add(fail);
                }
                // The progress dialog's animation is cleared before the dialog is dismissed, so no
                // spinner keeps running on a dismissed view.
                if (tr.dialog != null) {
                    View v = tr.dialog.findViewById(R.id.data_progress);
                    if (v != null) {
                        v.clearAnimation();
                    }
                    tr.dialog.dismiss();
                }
                tr.readerSurface.setSectName(readState.title);
                tr.readerSurface.setStrTxt(strings);
                // The page indicator is computed from the whole file length and the page stored in
                // the read state.
                tr.updatePageIndicator(tr.fileLength, readState.page);
                tr.readerSurface.animateFlip(0);
                tr.firstPage = true;
                TextView noTes = tr.bottomBar.findViewById(R.id.speech_enable_want);
                //检查是否安装了中文 TTS 引擎,如果没有在界面提示安装
                String defaultTtsPackageName = TtsUtils.getDefaultTtsEngine(tr.readerSurface.getContext());
                // An empty hint clears the label whenever a default TTS engine exists.
                String msg = "";
                // With no default engine the speech toggle is unchecked and disabled, so speech
                // cannot be switched on.
                if (null == defaultTtsPackageName) {
                    msg = "  需要安装中文语音引擎";
                    SimpleToggleButton speechButton = tr.rootView.findViewById(R.id.speech_enable);
                    speechButton.setChecked(false);
                    speechButton.setEnabled(false);
                } else {
                    // A TextToSpeech instance is created only when speech is enabled in the reader
                    // config; otherwise tr.tts keeps its previous value.
                    if (tr.readerConfig.speechEnabled) {
                        tr.tts = TtsUtils.createTextToSpeech(tr.rootView.getContext(), tr.new TtsInitListener(), defaultTtsPackageName);
                    }
                    tr.rootView.findViewById(R.id.speech_enable).setEnabled(true);
                }
                noTes.setText(msg);
                // The final speech state comes from the isSpeechEnabled() branch below, which
                // overrides this setting and also attaches the engine.
                tr.readerSurface.setSpeech(tr.readerConfig.speechEnabled);
                if (tr.isSpeechEnabled()) {
                    tr.readerSurface.setSpeech(true);
                    tr.readerSurface.setTTS(tr.tts);
                } else {
                    tr.readerSurface.setSpeech(false);
                }
                // Section indexing is started in the background only for a file whose cached flag
                // is not set.
                if (!readState.cachedFlag) {
                    TextSectionsService.start(tr.readerSurface.getContext(), readState.path);
                }
                return;
            }
            // Results are passed to the UI thread through runOnUiThreadSafely rather than applied
            // to views here.
            case 2: {
                ReaderFragment fragment = (ReaderFragment) target;
                ReaderFragment.ReaderState state = (ReaderFragment.ReaderState) extra;
                List<String> lines;
                // isCached() is three-valued. With null, lines stays null and no cache work is
                // queued. With TRUE or FALSE the cache file is opened, and FALSE additionally
                // queues TextCacheWork below.
                if (state.fragment.cacheManager.isCached() == null) {
                    lines = null;
                } else {
                    ReaderFragment owner = state.fragment;
                    // The cache file depends on charsPerLine, so a change in line width opens a
                    // different layout of pages.
                    owner.cacheFile = owner.cacheManager.openCacheFile(owner.charsPerLine);
                    lines = new ArrayList<>();
                    File cacheFile = owner.cacheFile;
                    owner.pageCount = FileUtils.readFileCount(cacheFile);
                    RecordDatabase recordDatabase = RecordDatabase.INSTANCE;
                    String remark = recordDatabase.getFileRemark(state.path);
                    // A numeric remark marks a file whose chapters are numbered in order; other
                    // files find their next chapter through the database.
                    boolean isOrderedChapter = PermissionUtils.isNumeric(remark);
                    PdfRecord fileInfo = recordDatabase.findFileInfoByName(state.path);
                    String chapterName = null;
                    // Every break chapter leaves state.label unchanged and goes straight to
                    // posting the result.
                    chapter:
                    if (fileInfo != null) {
                        state.index = fileInfo.currentPage;
                        try {
                            // A failed read is ignored, so lines stays the empty list created
                            // above.
                            lines = owner.readPageLines(cacheFile, state.index);
                        } catch (Exception e) {
                        }
                        // When the current chapter has no pages left, move on to the next one.
                        retry:
                        {
                            try {
                                // An empty page means the current chapter is used up. An exception
                                // anywhere in this block, including a null result from
                                // readPageLines, abandons the retry and keeps whatever lines were
                                // read.
                                if (lines.isEmpty()) {
                                    long nextParent;
                                    if (isOrderedChapter) {
                                        // Example: lastAccess 4 gives nextParent 5 and scaled 500.
                                        // With remark "380" the gap is 120, which is above 100, so
                                        // the search stops. With remark "450" the gap is 50, so
                                        // chapter 5 is tried.
                                        nextParent = fileInfo.lastAccess + 1L;
                                        long scaled = nextParent * 100L;
                                        long total = Integer.parseInt(remark);
                                        if (scaled > total && scaled - total > 100L) {
                                            break chapter;
                                        }
                                    } else {
                                        nextParent = recordDatabase.findNextFileSaveId(fileInfo.offset, fileInfo.lastAccess);
                                    }
                                    // A next id equal to the current one, or 0, means there is no
                                    // further chapter.
                                    if (nextParent == fileInfo.lastAccess || nextParent == 0L) {
                                        break chapter;
                                    }
                                    fileInfo.lastAccess = nextParent;
                                    // The new chapter is read from its first page.
                                    state.index = 0;
                                }
                                // Stores the chapter and the page that follows the one just used
                                // (index + 1).
                                recordDatabase.updateFileInfoParentAndLength(fileInfo.offset, fileInfo.lastAccess, state.index + 1);
                                if (!lines.isEmpty()) {
                                    break retry;
                                }
                                // The record is reloaded so that currentPage reflects the update
                                // just written.
                                fileInfo = recordDatabase.findFileInfoByName(state.path);
                            } catch (Exception e) {
                                break retry;
                            }
                            try {
                                state.index = fileInfo.currentPage;
                                // For numbered chapters the label step is skipped and no new page
                                // is read.
                                if (isOrderedChapter) {
                                    break chapter;
                                }
                                // The cache for the new chapter is reopened, recounted and read
                                // again at the stored page.
                                owner.cacheFile = owner.cacheManager.reloadCacheFile(owner.charsPerLine);
                                owner.pageCount = FileUtils.readFileCount(owner.cacheFile);
                                lines = owner.readPageLines(owner.cacheFile, state.index);
                            } catch (Exception e) {
                                break retry;
                            }
                            try {
                                recordDatabase.updateFileInfoParentAndLength(fileInfo.offset, fileInfo.lastAccess, state.index + 1);
                            } catch (Exception e) {
                            }
                        }
                        if (isOrderedChapter) {
                            // This holds the last path separator, not a dot; everything after it
                            // is the bare file name.
                            int dotIndex = state.path.lastIndexOf(File.separator);
                            String label;
                            if (dotIndex > -1) {
                                String justFileName = state.path.substring(dotIndex + 1);
                                label = FileNameObfuscator.getInstance().decodeDisplayName(justFileName) + " 第";
                            } else {
                                label = FileNameObfuscator.getInstance().decodeDisplayName(state.path) + " 第";
                            }
                            // Example: lastAccess 4 with display name "Book" gives "Book 第5节", so
                            // the label is the stored index plus one.
                            chapterName = label + (fileInfo.lastAccess + 1) + '节';
                        } else {
                            // Other files take the chapter name from their save record; a missing
                            // record leaves the label unset.
                            FileSaveRecord fileSave = recordDatabase.getFileSaveRecord(fileInfo.lastAccess);
                            if (fileSave == null) {
                                break chapter;
                            }
                            chapterName = fileSave.name;
                        }
                        state.label = chapterName;
                    }
                }
                // The page lines and the state go to the UI thread together. lines may be null
                // when there is no cache.
                UiHelper.runOnUiThreadSafely(fragment.requireActivity(), new FolderCallback(state, lines, 9));
                // Only an explicit FALSE starts the cache build; the case-3 task is posted so that
                // the observer is attached on the UI thread.
                if (Boolean.FALSE.equals(fragment.cacheManager.isCached())) {
                    TextCacheWork genRelate = new TextCacheWork();
                    LiveData<WorkInfo> render = genRelate.enqueue(fragment.requireContext(), fragment.txtPath);
                    UiHelper.runOnUiThreadSafely(fragment.requireActivity(), new DispatchRunnable(fragment, render, 3));
                }
                return;
            }
            case 3: {
                ReaderFragment readerFragment = (ReaderFragment) target;
                LiveData<WorkInfo> render = (LiveData<WorkInfo>) extra;
                // The observer is bound to the view's lifecycle, so LiveData stops delivering once
                // the fragment's view is destroyed.
                render.observe(readerFragment.getViewLifecycleOwner(), new ReaderCacheObserver(readerFragment));
                return;
            }
            case 6: {
                FileListFragment2 f2 = (FileListFragment2) target;
                List<FileItem> fileList = (List<FileItem>) extra;
                Context context = f2.operationBar.getContext();
                int columns = f2.columnCount;
                // With one column or fewer a vertical list is used, with true as the adapter flag.
                // Otherwise a grid is used, so columnCount 3 gives a three-span GridLayoutManager
                // and the flag false.
                if (columns <= 1) {
                    f2.fileRecycler.setLayoutManager(new LinearLayoutManager(context));
                    f2.fileRecycler.setAdapter(new FileListAdapter2(fileList, f2.pendingTask, true));
                } else {
                    f2.fileRecycler.setLayoutManager(new GridLayoutManager(context, columns));
                    f2.fileRecycler.setAdapter(new FileListAdapter2(fileList, f2.pendingTask, false));
                }
                return;
            }
        }
    }
}
