/*
 * One object that serves four callback interfaces, and the callback actually invoked decides what
 * target must hold. A preference click needs a SettingFragment, a finished PDF page needs the
 * output path as a String, a path-navigator click needs a file list or folder-select fragment, and
 * accept needs a FileExplorerActivity. Each instance is built with a target and a kind and keeps
 * both unchanged, so one instance is normally wired to only one of these callbacks.
 */
package unnamed;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.FileExplorerActivity;
import com.melrovik.privatebox.file.pdf.PdfExport;
import com.melrovik.privatebox.layout.SettingFragment;
import com.melrovik.privatebox.view.PathNavigatorView;

import java.io.File;
import java.util.List;

/**
 * Each method casts target to the type that matches kind; a mismatched pair fails with
 * ClassCastException on first use. The members that serve library copies (CameraX camera2,
 * ExoPlayer internals) are in CallbackAdapterLib.
 */
public final class CallbackAdapter
    implements ValueConsumer,
        PdfExport.ExportListener,
        Preference.OnPreferenceClickListener,
        PathNavigatorView.OnItemClickListener {

  /**
   * Only onItemClick reads kind: 15 selects FileListFragment, and every other value selects
   * FolderSelectFragment2.
   */
  public final int kind;
  public final Object target;

  @Override
  public final boolean onPreferenceClick(Preference preference) {
    SettingFragment settingFragment = (SettingFragment) target;
    FragmentManager manager = settingFragment.getParentFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    // The background-image page opens only while the "information_list" fragment is present. That
    // list is hidden rather than removed, so it can be shown again later. Without it, no
    // transaction is committed and false tells the preference framework the click was not handled.
    Fragment informationList = manager.findFragmentByTag("information_list");
    boolean handled;
    if (informationList != null) {
      transaction.hide(informationList);
      handled = true;
      BackgroundImagesFragment page = BackgroundImagesFragment.newInstance(true);
      // The new page gets a callback bound to this settings fragment, so the images it loads are
      // reported back to the settings screen.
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
    // Only the parent directory of this path is used, as the folder that receives the encrypted
    // page file.
    String outputPath = (String) target;
    if (file.exists()) {
      File outputFile = new File(outputPath);
      // The first choice of name is the exported file's own name run through encodeFileName. On a
      // clash, the time stamp in the fallback name is masked with 0xffff, so it is always between
      // 0 and 65535.
      File candidate = new File(outputFile.getParentFile(), FileNameObfuscator.getInstance().encodeFileName(file.getName()));
      // On a name clash, prefix the name with "pb", a time stamp and an underscore. The PDF goes
      // into the box encrypted, like every box file.
      FileUtils.encryptFile(file,
          candidate.exists()
              ? new File(outputFile.getParentFile(),
                  FileNameObfuscator.getInstance()
                      .encodeFileName(new StringBuilder("pb").append(System.currentTimeMillis() & 0xffffL).append('_')
                          .append(file.getName()).toString()))
              : candidate,
          null);
      // The unencrypted export is deleted once its encrypted copy has been written, so only the
      // box copy remains.
      if (file.exists()) {
        FileUtils.deleteFile(file);
      }
    }
    // Logs the page index, the total page count and the file name for every callback, even when
    // the exported file was missing.
    Logger2.Umeng.log("\u8f93\u51faPDF(" + pageIndex + "/" + totalPages + "):" + file.getName());
  }

  @Override
  public final void onItemClick(String location) {
    switch (kind) {
      case 15: {
        FileListFragment fragment = (FileListFragment) target;
        fragment.refreshList(location);
        // The list is reloaded first and the navigator bar is then moved to the same location, so
        // the two stay in step.
        fragment.pathNavigator.setPath(location, false);
        break;
      }
      default: {
        FolderSelectFragment2 fragment = (FolderSelectFragment2) target;
        fragment.refreshList(location);
        fragment.pathNavigator.setPath(location, false);
        break;
      }
    }
  }


  public CallbackAdapter(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void accept(Object data) {
    FileExplorerActivity activity = (FileExplorerActivity) target;
    List list = (List) data;
    // A null or empty selection closes the explorer at once and shows no dialog.
    if (list == null || list.isEmpty()) {
      activity.finish();
      return;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.alert_file_title);
    // The third argument selects the action: 0 here means import, while 1 on the neutral button
    // opens the file explorer.
    builder.setNegativeButton(R.string.import_files, new DialogClickListener(activity, list, 0));
    builder.setPositiveButton(R.string.share_files, new ShareFilesListener(activity, list, 0));
    // The explorer button is offered only when exactly one file was chosen.
    if (list != null && list.size() == 1) {
      builder.setNeutralButton(R.string.file_exporer, new DialogClickListener(activity, list, 1));
    }
    // show() returns the created dialog, and the background can only be applied to its window once
    // that window exists.
    builder.show().getWindow().setBackgroundDrawableResource(R.drawable.background_d);
  }
}
