package unnamed;

import android.app.AlertDialog;

import androidx.camera.view.PreviewView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;

import com.google.android.exoplayer2.Format;
import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.FileExplorerActivity;
import com.melrovik.privatebox.file.pdf.PdfExport;
import com.melrovik.privatebox.layout.SettingFragment;
import com.melrovik.privatebox.view.PathNavigatorView;

import java.io.File;
import java.util.List;

/**
 * Each method casts target to the type that matches kind; a mismatched pair fails with
 * ClassCastException on first use.
 */
public final class CallbackAdapter
    implements CompleterSupport.CompleterCallback,
        Camera2Provider.Callbacks.Listener,
        ValueMapper,
        ListenerRegistry.EventInvoker,
        ValueFunction,
        ResultSupport.Consumer,
        FormatSupport.Checker,
        com.google.android.exoplayer2.source.rtsp.f.b,
        ValueConsumer,
        PdfExport.ExportListener,
        Preference.OnPreferenceClickListener,
        PathNavigatorView.OnItemClickListener {

  public final int kind;
  public final Object target;

  /**
   * Returns false and changes nothing when no fragment tagged "information_list" is present.
   */
  @Override
  public final boolean onPreferenceClick(Preference preference) {
    SettingFragment settingFragment = (SettingFragment) target;
    FragmentManager manager = settingFragment.getParentFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    Fragment informationList = manager.findFragmentByTag("information_list");
    boolean handled;
    if (informationList != null) {
      transaction.hide(informationList);
      handled = true;
      // The new page gets its callback before the transaction runs, so it is set by the time the
      // page is attached.
      BackgroundImagesFragment page = BackgroundImagesFragment.newInstance(true);
      page.imageLoader = new SettingFragmentCallback(settingFragment);
      transaction.add(R.id.root_main, page, "file_list_fragment");
      transaction.commit();
    } else {
      handled = false;
    }
    return handled;
  }

  @Override
  public final void onPageExported(java.io.File file, int totalPages, int pageIndex) {
    String outputPath = (String) target;
    if (file.exists()) {
      File outputFile = new File(outputPath);
      File candidate = new File(outputFile.getParentFile(), FileNameCodec.getInstance().encode(file.getName()));
      // On a name clash, prefix the name with "pb", a time stamp and an underscore
      FileUtil.move(file,
          candidate.exists()
              ? new File(outputFile,
                  FileNameCodec.getInstance()
                      .encode(Texts.newBuilder("pb").append(System.currentTimeMillis() & 0xffffL).append('_')
                          .append(file.getName()).toString()))
              : candidate,
          null);
      // The source is deleted only if it still exists after the move.
      if (file.exists()) {
        FileUtil.delete(file);
      }
    }
    EventLog.DEFAULT.log("\u8f93\u51faPDF(" + pageIndex + "/" + totalPages + "):" + file.getName());
  }

  /**
   * kind 15 drives a FileListFragment, and every other kind drives a FolderSelectFragment2.
   */
  @Override
  public final void onItemClick(String location) {
    switch (kind) {
      case 15: {
        FileListFragment fragment = (FileListFragment) target;
        fragment.openPath(location);
        // Passing false here happens after the path is already opened.
        fragment.pathNavigator.setPath(location, false);
        break;
      }
      default: {
        FolderSelectFragment2 fragment = (FolderSelectFragment2) target;
        fragment.openPath(location);
        fragment.pathNavigator.setPath(location, false);
        break;
      }
    }
  }

  /**
   * kind 0 to 3 select the listed targets, and any other kind falls through to
   * ProcessingImageReader. The returned string labels the completer.
   */
  @Override
  public final Object dispatchCompleter(CompleterSupport.Completer completer) {
    switch (kind) {
      case 0: {
        CameraSession session = (CameraSession) target;
        session.executor.execute(new CompleterRunnable(session, completer, 0));
        return "triggerAf";
      }
      case 1: {
        ReleasingSession session = (ReleasingSession) target;
        synchronized (session.lock) {
          // A session takes one release completer only. A second call throws instead of replacing
          // the first.
          ArgumentChecks.checkState(session.releaseCompleter == null, "Release completer expected to be null");
          session.releaseCompleter = completer;
          return "Release[session=" + session + "]";
        }
      }
      case 2: {
        CameraSessionFactory factory = (CameraSessionFactory) target;
        factory.startStreamingCompleter = completer;
        return "StartStreamingFuture[session=" + factory + "]";
      }
      case 3: {
        ImageCaptureHandler handler = (ImageCaptureHandler) target;
        handler.executor.execute(new CompleterRunnable(handler, completer, 4));
        return "addCaptureRequestOptions";
      }
      default: {
        ProcessingImageReader reader = (ProcessingImageReader) target;
        // The close completer is stored under the reader's lock so it is set as one step with
        // other lock holders.
        synchronized (reader.lock) {
          reader.closeCompleter = completer;
          return "ProcessingImageReader-close";
        }
      }
    }
  }

  /**
   * kind selects both the target's expected type and the branch each callback takes.
   */
  public CallbackAdapter(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final Object apply(Object value) {
    androidx.camera.view.a observer = (androidx.camera.view.a) target;
    observer.a(PreviewView.StreamState.STREAMING);
    return null;
  }

  @Override
  public final void notifyError(Object listener) {
    ((com.google.android.exoplayer2.drm.e.a) listener).e((Exception) target);
  }

  @Override
  public final long computeOffset(long streamOffsetUs) {
    return ((SampleFormat) target).convertTime(streamOffsetUs);
  }

  /**
   * A null or empty list closes the activity without showing a dialog.
   */
  @Override
  public final void accept(Object data) {
    FileExplorerActivity activity = (FileExplorerActivity) target;
    List list = (List) data;
    if (list == null || list.isEmpty()) {
      activity.finish();
      return;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.alert_file_title);
    builder.setNegativeButton(R.string.import_files, new FileListDialogListener(activity, list, 0));
    builder.setPositiveButton(R.string.share_files, new ShareFilesListener(activity, list, 0));
    // The file-explorer button appears only when exactly one file was passed.
    if (list != null && list.size() == 1) {
      builder.setNeutralButton(R.string.file_exporer, new FileListDialogListener(activity, list, 1));
    }
    builder.show().getWindow().setBackgroundDrawableResource(R.drawable.background_d);
  }

  /**
   * Returns 1 when supported, 0 when not, and -1 when the query throws.
   */
  @Override
  public final int checkFormat(Object checker) {
    Format format = (Format) target;
    FormatChecker formatChecker = (FormatChecker) checker;
    int result = -1;
    try {
      result = formatChecker.supports(format) ? 1 : 0;
    } catch (FormatSupport.QueryException e) {
      // a failed query leaves the result at -1
    }
    return result;
  }

  @Override
  public final void notifyCompleted(Object handler, Completion state) {
    ((PlaybackEvents.EventListener) handler).onReady();
  }
}
