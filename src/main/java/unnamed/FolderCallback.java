/*
 * One Runnable type carries several unrelated callbacks, so screens can hand a single class to the
 * executor or the UI thread. target and arg are untyped and cast per kind, so a caller that pairs
 * a kind with the wrong objects fails with a ClassCastException when the Runnable runs. Kinds 3
 * and 9 first check that the fragment still has its views and stop quietly if not, because they
 * can run after the screen is gone. Unknown kinds do nothing.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.melrovik.privatebox.layout.FolderListFragment;

/**
 * A Runnable run on the background executor or posted to the UI thread by several screens; kind
 * picks the branch and the types of target and arg.
 * 7 (FolderListFragment, ArrayList of selected box paths), background: each selected file is
 * decrypted into the share cache under its shown name; then, on the UI thread, the progress
 * dialog closes and the copies are offered to other apps.
 * 9 (ReaderFragment.ReaderState, the first page's lines), UI thread: the reader shows the page.
 */
public final class FolderCallback implements Runnable {
    public final Object target;
    public final Object arg;
    public final int kind;

    public FolderCallback(Object target, Object arg, int kind) {
        this.target = target;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                // AudioPlayFragment: the track decrypted to the cache (arg, a File or null) plays.
                AudioPlayFragment fragment = (AudioPlayFragment) target;
                File file = (File) arg;
                // Either field being null means the view is gone or the player is not set up, so
                // the result is dropped without a message.
                if (fragment.loadingView == null || fragment.playerManager == null) {
                    break;
                }
                // The loading indicator is stopped before the file check, so it does not keep
                // spinning after a failed read.
                fragment.loadingView.stop();
                fragment.loadingView.setVisibility(android.view.View.GONE);
                if (file == null || !file.exists()) {
                    android.widget.Toast.makeText(fragment.requireContext(), com.melrovik.privatebox.R.string.fail_to_read_file, android.widget.Toast.LENGTH_LONG).show();
                    break;
                }
                fragment.playerManager.playUri(FileUtils.getCanonicalPathOrEmpty(file));
                // The position kept in the shared audio state is applied after the new source is
                // set, so the track resumes there instead of at zero.
                fragment.playerManager.seekTo(GlobalState.audioState.positionMs);
                fragment.playerManager.setPlayWhenReady(true);
                fragment.trackDuration = fragment.playerManager.getDuration();
                fragment.updateControls();
                fragment.handler.sendEmptyMessage(214);
                break;
            }
            case 7: {
                final FolderListFragment fragment = (FolderListFragment) target;
                List<String> paths = (List<String>) arg;
                final List<File> shared = new ArrayList<>();
                File shareDir = FileUtils.getShareCacheDir();
                for (String path : paths) {
                    File srcFile = new File(path);
                    // Paths that are no longer regular files, such as deleted entries or folders,
                    // are skipped without a message.
                    if (!srcFile.isFile()) {
                        continue;
                    }
                    String fileName = FileNameObfuscator.getInstance().decodeIfEncoded(srcFile.getName());
                    MimeTypes.MimeEntry info = MimeTypes.findEntry(FileNameObfuscator.getInstance().extensionOf(srcFile.getName()));
                    boolean gzip = info != null && MimeTypes.isGzipType(info.type);
                    if (gzip) {
                        // A gzip type drops the last character of the shown name, so the copy is
                        // named for its uncompressed content: for example, book.txtz becomes
                        // book.txt.
                        fileName = fileName.substring(0, fileName.length() - 1);
                    }
                    File newFile = new File(shareDir, fileName);
                    if (gzip) {
                        FileUtils.decryptGzipFile(srcFile, newFile, null);
                    } else {
                        FileUtils.decryptFile(srcFile, newFile, null);
                    }
                    // Only copies that exist after decryption are shared, so a file whose
                    // decryption produced nothing drops out of the list.
                    if (newFile.exists()) {
                        shared.add(newFile);
                    }
                }
                // The decrypt loop runs on the calling background thread; only the dialog and the
                // share step are moved to the UI thread.
                UiHelper.runOnUiThreadSafely(fragment.requireActivity(), new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.progressDialog != null) {
                            fragment.progressDialog.dismiss();
                        }
                        // Exactly one copy goes to shareFile; any other count, including zero,
                        // goes to shareFiles.
                        if (shared.size() == 1) {
                            FileUtils.shareFile(fragment.requireContext(), shared.get(0));
                        } else {
                            FileUtils.shareFiles(fragment.requireContext(), shared);
                        }
                    }
                });
                break;
            }
            case 9: {
                // ReaderFragment's first page (DispatchRunnable 2), on the UI thread: arg holds the
                // page's lines, or null when reading failed; then TTS is set up.
                ReaderFragment.ReaderState state = (ReaderFragment.ReaderState) target;
                ReaderFragment fragment = state.fragment;
                List<String> lines = (List<String>) arg;
                // The page can arrive after the view is destroyed; in that case nothing is
                // touched.
                if (fragment.binding == null || fragment.getContext() == null) {
                    break;
                }
                // A failed read still shows a page: the error text becomes its only line, so the
                // reader surface is never given null.
                if (lines == null) {
                    String fail = fragment.getString(com.melrovik.privatebox.R.string.fail_to_read_file);
                    android.widget.Toast.makeText(fragment.getContext(), fail, android.widget.Toast.LENGTH_LONG).show();
                    lines = new ArrayList<>();
                    lines.add(fail);
                }
                if (fragment.loadingDialog != null) {
                    fragment.loadingDialog.dismiss();
                }
                fragment.binding.readerSurface.setSectName(state.label);
                fragment.binding.readerSurface.setStrTxt(lines);
                fragment.updatePageIndicator(fragment.pageCount, state.index);
                fragment.binding.readerSurface.animateFlip(0);
                fragment.sequentialRead = true;
                String engine = TtsUtils.getDefaultTtsEngine(fragment.getContext());
                // Without a default TTS engine the toggle is switched off and disabled. With one,
                // a TextToSpeech is created only when speech is enabled in the settings, but the
                // toggle is enabled either way.
                if (engine == null) {
                    fragment.binding.ttsToggle.setChecked(false);
                    fragment.binding.ttsToggle.setEnabled(false);
                } else {
                    if (fragment.readerSettings.speechEnabled) {
                        fragment.tts = TtsUtils.createTextToSpeech(fragment.getContext(), fragment.new TtsInitListener(), engine);
                    }
                    fragment.binding.ttsToggle.setEnabled(true);
                }
                fragment.binding.readerSurface.setSpeech(fragment.isSpeechEnabled());
                // The surface is given the engine only when speech is on.
                if (fragment.isSpeechEnabled()) {
                    fragment.binding.readerSurface.setTTS(fragment.tts);
                }
                break;
            }
            default:
                break;
        }
    }
}
