/*
 * Handles clicks from many screens with one listener class. The constructor stores a target, an
 * argument and a kind, and onClick switches on the kind to run that screen's action. The actions
 * are mostly fragment transactions, visibility changes, background work and service starts. The
 * target and argument are only read at click time, so the fragments, activities and views they
 * refer to must still be usable when the click comes. Several branches return to a
 * FolderListFragment placed in R.id.root_main under the tag "folder_data_list".
 */
package unnamed;

import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.work.WorkManager;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.AccessActivity;
import com.melrovik.privatebox.activity.FileExplorerActivity;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.activity.PDFReaderActivity;
import com.melrovik.privatebox.layout.FolderListFragment;
import com.melrovik.privatebox.service.FileReaderServiceV2;
import com.melrovik.privatebox.view.AudioIconView;
import com.melrovik.privatebox.view.LoadDrawable2;

import java.io.File;
import java.util.ArrayList;

/**
 * One listener for many views. kind picks the branch and fixes the types target and arg must have,
 * or the cast throws. Unlisted kinds fall into the FolderSelectAdapter branch.
 */
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Values 0 through 10 each have their own branch; any other value runs the default branch.
     */
    public final int kind;
    public final Object arg;
    public final Object target;

    /**
     * Arguments come in the order target, argument, kind; FolderSelectAdapter, for example, passes
     * itself, the row holder and 10.
     */
    public ClickDispatcher(Object target,Object arg, int kind) {
        this.kind = kind;
        this.target=target;
        this.arg=arg;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 10:
                FolderSelectAdapter adapter = (FolderSelectAdapter)this.target;
                FolderSelectAdapter.FolderViewHolder holder=(FolderSelectAdapter.FolderViewHolder)this.arg;

                FolderSelectListener listener = adapter.listener;

                // With no listener set, a click on the icon does nothing at all.
                if (listener != null) {
                    FileItem item = holder.item;
                    // On the create-folder row, the first click shows the name editor and focuses
                    // it; a click while the editor is visible clears its focus instead.
                    if (item.type == -3) {// 创建文件夹
                        holder.contentText.setVisibility(View.GONE);
                        if (holder.nameEdit.getVisibility() == View.GONE) {
                            holder.nameEdit.setVisibility(View.VISIBLE);
                            holder.nameEdit.requestFocus();
                            holder.contentText.setVisibility(View.GONE);
                        } else if (holder.nameEdit.getVisibility() == View.VISIBLE) {
                            holder.nameEdit.clearFocus();
                        }
                    } else {
                        listener.onItemAction(item, v);
                    }
                }
                break;
            case 9:
                HtmlExplorerFragment frag1= (HtmlExplorerFragment)this.target;
                View view= (View)this.arg;

                FragmentManager manager = frag1.requireActivity().getSupportFragmentManager();

                // Any settings menu fragment still shown is removed before the main view is
                // restored, so it is not left on top.
                Fragment webMenu = manager.findFragmentByTag("web_setting_list");
                if (webMenu != null) {
                    FragmentTransaction fragmentTransaction = manager.beginTransaction();
                    fragmentTransaction.remove(webMenu);
                    fragmentTransaction.commit();
                }

                frag1.updateOperationButtons(view);

                Activity activity = frag1.requireActivity();
                activity.findViewById(R.id.yaokan_show).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.yaokan_left_go).setVisibility(View.GONE);

                frag1.mainView.setVisibility(View.VISIBLE);
                // Slides mainView back to x = 0 over 500 ms; the listener adapter overrides
                // nothing.
                frag1.mainView.animate().setDuration(500L).translationX(0f).setListener(new AnimatorListenerAdapter() {
                });

                frag1.applyWebSettings();
                break;
            case 8:
                ReaderFragment frag2= (ReaderFragment)this.target;
                FragmentActivity host= (FragmentActivity) this.arg;
                // With speech turned off the click does nothing, so the MainActivity cast below is
                // never reached.
                if (!frag2.isSpeechEnabled())break;
               // arg must be a MainActivity here, not just any FragmentActivity.
               MainActivity activity1= (MainActivity) host;
                ((ImageButton)activity1.findViewById(R.id.reader_speech_btn)).setVisibility(View.VISIBLE);
                // The text path is stored in the shared session store before FileReaderServiceV2
                // is started.
                GlobalState.sessionStore.path = frag2.txtPath;
                activity1.scheduleAutoHide();
                activity1.startService(new Intent(activity1, FileReaderServiceV2.class));
                frag2.returnToFolderList();
                break;
            case 7:
                PdfExplorerFragment frag3 = (PdfExplorerFragment) this.target;
                PdfPageAdapter item3 = (PdfPageAdapter) this.arg;

                // The argument may be null. Otherwise, unique work named by the PDF's file path is
                // cancelled before the screen leaves.
                if (item3 != null) {
                    Activity activity3 = item3.context;
                    if (activity3 != null) {
                        String filePath = item3.path;

                        WorkManager.getInstance(activity3).cancelUniqueWork(filePath);
                    }
                }

                FragmentActivity host3= frag3.requireActivity();
                // 设置竖屏
                host3.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                host3.findViewById(R.id.main_bar).setVisibility(View.VISIBLE);
                UiHelper.setImmersive(host3,false);

                // 返回到 PDF 文件所在目录
                FragmentManager fragment = host3.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragment.beginTransaction();

                // Returns to the folder list of the directory that holds the open PDF, using the
                // shared column count.
                fragmentTransaction.replace(R.id.root_main,
                        FolderListFragment.newInstance(new File(frag3.currentPdf.path).getParent(), GlobalState.columnCount),
                        "folder_data_list");
                fragmentTransaction.commit();
                break;
            case 6:
                TextViewerFragment frag4 = (TextViewerFragment) this.target;
                FragmentActivity activity4 = (FragmentActivity) this.arg;
                // Loading is stopped and the reference dropped before the fragment is replaced.
                if(frag4.webView != null) {

                    frag4.webView.stopLoading();
                    frag4.webView = null;
                }
                activity4.findViewById(R.id.main_bar).setVisibility(View.VISIBLE);

                UiHelper.setFullscreen(activity4, false);
                FragmentManager fragment4 = activity4.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction4 = fragment4.beginTransaction();
                fragmentTransaction4.replace(R.id.root_main,
                        FolderListFragment.newInstance(new File(frag4.filePath).getParent(), GlobalState.columnCount),
                        "folder_data_list");

                fragmentTransaction4.commit();
                break;
            case 5:
                FolderListFragment frag5 = (FolderListFragment) this.target;
                PopupWindow window = (PopupWindow) this.arg;

                window.dismiss();

                // If the list has no adapter, only the popup is closed.
                FileListAdapter adapter5 = (FileListAdapter) frag5.fileRecyclerView.getAdapter();
                if (adapter5 != null) {
                    ArrayList selectedPaths = new ArrayList<>();
                    int i = 0;
                    int idx=adapter5.getItemCount();
                    // One pass collects the paths of selected items and clears their selected
                    // flags at the same time.
                    while (i < idx) {
                        FileItem selectedItem = adapter5.getItem(i);
                        if (selectedItem != null && selectedItem.selected) {
                            selectedPaths.add(selectedItem.path);
                            selectedItem.selected = false;
                        }

                        i++;
                    }

                    if (selectedPaths.size() > 0) {
                        // The progress dialog is created once and kept on the fragment; the work
                        // on the selected paths runs on BackgroundExecutor through FolderCallback
                        // with code 7.
                        if (frag5.progressDialog == null)
                            frag5.progressDialog = (AlertDialog) UiHelper.createProgressDialog(frag5.requireContext());
                        frag5.progressDialog.show(); // 显示进度框

                        BackgroundExecutor.get().execute(new FolderCallback(frag5, selectedPaths, 7));
                    }

                    // Selection mode ends even when nothing was selected: the view mode is reset
                    // to the fragment's operationType and the whole list is redrawn, so the
                    // cleared marks disappear.
                    int tmp = frag5.operationType;
                    adapter5.selectionMode = false;
                    adapter5.viewMode = tmp;
                    adapter5.notifyDataSetChanged();
                }
                break;
            case 4:
                 Activity activity2 = (PDFReaderActivity)this.target;
                  PdfPageAdapter section = (PdfPageAdapter)this.arg;
                  // Cancels the same per-file unique work as kind 7, then closes the PDF reader
                  // activity.
                  if (section != null) {
                      Activity activity3 = section.context;
                      if (activity3 != null) {
                          String filePath = section.path;

                          WorkManager.getInstance(activity3).cancelUniqueWork(filePath);
                      }
                  }
                  activity2.finish();
                break;
            case 3:
                MainActivity mainActivity3 = (MainActivity) this.target;
                AudioIconView view3 = (AudioIconView) this.arg;
                mainActivity3.toggleAudioPanel(view3);
                break;
            case 0:
               AccessActivity accessActivity = (AccessActivity) this.target;
               View dialog = (LoadDrawable2) this.arg;
                // Triggers the privacy-policy view's own click handler, then hides the loading
                // view if one was passed.
                accessActivity.findViewById(R.id.privacypolicy_read).callOnClick();
               if (dialog != null) {
                     dialog.setVisibility(View.GONE);
                 }
                break;
            case 1:// UI切换
                FileExplorerActivity explorerActivity = (FileExplorerActivity) this.target;
                PopupWindow wwww = (PopupWindow) arg;
                wwww.dismiss();

                FragmentManager fragmentManager = explorerActivity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction1 = fragmentManager.beginTransaction();
                Fragment prevFragment = fragmentManager.findFragmentByTag("file_explorer_fragment");
                // The explorer fragment is hidden rather than removed. Any old "information_list"
                // fragment is removed in the same transaction, so a new HtmlExplorerFragment
                // always ends up there.
                if (prevFragment != null && !prevFragment.isHidden()) {
                    fragmentTransaction1.hide(prevFragment);
                }

                Fragment curFragment = fragmentManager.findFragmentByTag("information_list");
                if (curFragment == null)
                    fragmentTransaction1.add(R.id.root_main, new HtmlExplorerFragment(), "information_list");
                else {
                    HtmlExplorerFragment html = new HtmlExplorerFragment();
                    fragmentTransaction1.remove(curFragment);
                    fragmentTransaction1.add(R.id.root_main, html, "information_list");
                }

                fragmentTransaction1.commit();
                break;
            case 2:
                MainActivity way1 = (MainActivity) target;
                View waw=(View)this.arg;
                way1.showExitDialog(waw);
                break;
            default:
                // Unlike kind 10, the listener is not checked for null here, and the listener gets
                // a new FileItem that carries only the type and path of the row's item.
                FolderSelectAdapter entryAdapter = (FolderSelectAdapter) this.target;
                FolderSelectAdapter.FolderViewHolder entryHolder = (FolderSelectAdapter.FolderViewHolder) this.arg;
                FileItem newItem = new FileItem();
                FileItem info = entryHolder.item;
                newItem.type = (int) info.type;
                newItem.path = info.path;
                entryAdapter.listener.onItemAction(newItem, v);
                break;
        }
    }
}
