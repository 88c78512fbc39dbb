package unnamed;

import android.view.View;

import com.melrovik.privatebox.view.PathNavigatorView;

/**
 * A Runnable posted or scheduled by several screens; kind picks the branch and the type target
 * must have. Kind 22 (PathNavigatorView) scrolls the rebuilt path bar to its right end, so the
 * current folder is in view.
 */
public final class FadeRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public FadeRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 12: {
                // CameraActivity: the camera provider is ready; bind the use cases to it.
                com.melrovik.privatebox.activity.CameraActivity cameraActivity = (com.melrovik.privatebox.activity.CameraActivity) target;
                try {
                    cameraActivity.bindCamera(cameraActivity.cameraProvider.get());
                } catch (java.util.concurrent.ExecutionException | InterruptedException e) {
                    // The provider could not start: the camera stays unbound.
                }
                break;
            }
            case 13:
                // AudioPlayFragment sleep timer: the player stops (216).
                if (((AudioPlayFragment) target).handler != null) {
                    ((AudioPlayFragment) target).handler.sendEmptyMessage(216);
                }
                break;
            case 14: {
                // AudioPlayFragment progress tick: the position text.
                AudioPlayFragment.PlayerHandler playerHandler = (AudioPlayFragment.PlayerHandler) target;
                playerHandler.outer.currentPositionView.setText(PermissionUtils.formatTime(GlobalState.audioState.positionMs));
                break;
            }
            case 15: {
                // FolderSelectFragment "export all": every file of the box is decrypted into
                // currentPath off the UI thread; TaskRunnable 19 then reports on the UI thread.
                FolderSelectFragment selectFragment = (FolderSelectFragment) target;
                selectFragment.exportFiles(new java.io.File(AppContextHolder.getInstance().basePath), selectFragment.currentPath);
                UiHelper.runOnUiThreadSafely(selectFragment.requireActivity(), new TaskRunnable(selectFragment, 19));
                break;
            }
            case 16: {
                // FolderImportListFragment (own picker list): the selected device files are
                // stored encrypted into folderPath, then the folder list is shown again.
                com.melrovik.privatebox.layout.FolderImportListFragment importFragment =
                        (com.melrovik.privatebox.layout.FolderImportListFragment) target;
                new ThumbnailMaker(importFragment.requireContext(), importFragment.progressView)
                        .copyFiles(new java.util.ArrayList<String>(importFragment.selectedPaths), importFragment.folderPath);
                UiHelper.runOnUiThreadSafely(importFragment.requireActivity(), () -> {
                    if (importFragment.progressDialog != null) {
                        importFragment.progressDialog.dismiss();
                    }
                    importFragment.menuItemListener.onNavigationItemSelected(
                            importFragment.operationBar.getMenu().findItem(com.melrovik.privatebox.R.id.nav_back));
                });
                break;
            }
            case 18:
                // ReaderFragment auto reading: the next page, as a forward turn.
                ReaderFragment.turnToNextPage((ReaderFragment) target, 0, 1);
                break;
            case 20: {
                // FileListFragment2: the list is scanned off the UI thread and shown on it.
                FileListFragment2 listFragment = (FileListFragment2) target;
                listFragment.fileSelection.reload();
                java.util.List<FileItem> items = new java.util.ArrayList<>();
                for (String path : listFragment.fileSelection.paths) {
                    FileItem item = listFragment.fileSelection.createItem(path);
                    if (item != null) {
                        items.add(item);
                    }
                }
                UiHelper.runOnUiThreadSafely(listFragment.requireActivity(), new DispatchRunnable(listFragment, items, 6));
                break;
            }
            case 22: {
                PathNavigatorView pathNavigatorView = (PathNavigatorView) target;
                pathNavigatorView.pathScrollView.fullScroll(View.FOCUS_RIGHT);
                break;
            }
            default:
                break;
        }
    }
}
