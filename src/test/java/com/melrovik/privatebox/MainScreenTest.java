/*
 * Robolectric tests that drive the box's main screen the way a user would: each test signs in
 * through ReaderTest.signIn, finds the folder list fragment by its tag, waits until a folder's
 * listing has loaded, then clicks rows, bars, menus and dialogs. Results are checked both on the
 * views and on the files under the box root. The @Before method resets the static database and the
 * AppContextHolder singleton and reruns the app initializer, so each test starts from a freshly
 * created root. Every helper that waits does so by draining the paused main looper, so the posted
 * UI work and the results of background work can arrive.
 */
package com.melrovik.privatebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.layout.FolderListFragment;
import com.melrovik.privatebox.layout.FolderSelectListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.AppContextHolder;
import unnamed.FileItem;
import unnamed.FileListAdapter;
import unnamed.FileNameObfuscator;
import unnamed.FolderSelectAdapter;
import unnamed.RecordDatabase;

/**
 * The main screen as the lock screen opens it after sign-in (ReaderTest.signIn). Each test works
 * through the views of the box list.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The process start: androidx.startup's provider is not run under Robolectric, so the app's
     * initializer (database, box root and its five folders) is started here as it starts it,
     * after forgetting an earlier test's process.
     */
    @Before
    public void startProcess() {
        // The database is a static singleton. Closing and nulling it lets the initializer open a
        // fresh one for this test instead of reusing the previous test's instance.
        if (RecordDatabase.INSTANCE != null) {
            RecordDatabase.INSTANCE.close();
            RecordDatabase.INSTANCE = null;
        }
        // The holder's context and paths are cleared so that the initializer sets them again from
        // this test's application.
        AppContextHolder holder = AppContextHolder.getInstance();
        holder.context = null;
        holder.rootPath = null;
        holder.currentFolderPath = null;
        // Clearing androidx.startup's static instance yields a new AppInitializer with no record
        // of earlier runs, so initializeComponent really runs the app initializer again.
        ReflectionHelpers.setStaticField(androidx.startup.AppInitializer.class, "sInstance", null);
        androidx.startup.AppInitializer.getInstance(RuntimeEnvironment.getApplication())
                .initializeComponent(com.melrovik.privatebox.initializer.AppInitializer.class);
    }

    /**
     * Runs every task queued on the paused main looper, so posted clicks, adapter updates and
     * dialogs take effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 1500 times with a 10 ms sleep, about 15 seconds in total, idling the main looper
     * each round. A condition that is still false after the last round fails the test with an
     * assertion.
     */
    private static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * The same tag is later reused by the folder chooser during a move, so this cast only holds
     * while the list fragment is the one attached.
     */
    private static FolderListFragment list(MainActivity activity) {
        return (FolderListFragment) activity.getSupportFragmentManager().findFragmentByTag("folder_data_list");
    }

    /**
     * Rows with a negative type, such as the add row (-3), are skipped. An empty folder therefore
     * yields an empty list even though the adapter still holds items.
     */
    private static List<String> names(FolderListFragment fragment) {
        List<String> names = new ArrayList<>();
        FileListAdapter adapter = (FileListAdapter) fragment.fileRecyclerView.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            FileItem item = adapter.getItem(i);
            if (item.type >= 0) {
                names.add(item.name);
            }
        }
        return names;
    }

    private static void showing(FolderListFragment fragment, String folder) {
        // Besides folderPath, the first item's path must equal the folder. This ensures the
        // adapter has been refilled for that folder rather than still holding the previous
        // listing.
        waitUntil(() -> folder.equals(fragment.folderPath) && fragment.fileRecyclerView.getAdapter() != null
                && ((FileListAdapter) fragment.fileRecyclerView.getAdapter()).getItemCount() > 0
                && ((FileListAdapter) fragment.fileRecyclerView.getAdapter()).getItem(0).path.equals(folder));
    }

    /** The row holder of the item named name (the add row for null). */
    private static FileListAdapter.FileViewHolder row(FolderListFragment fragment, String name) {
        RecyclerView recyclerView = fragment.fileRecyclerView;
        FileListAdapter adapter = (FileListAdapter) recyclerView.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            FileItem item = adapter.getItem(i);
            // null selects the add row by its type -3; a name must also match a row of
            // non-negative type, so that non-entry rows are never returned.
            if (name == null ? item.type == -3 : name.equals(item.name) && item.type >= 0) {
                // A holder exists only for laid-out positions, so the list is scrolled and idled,
                // and then polled until the position is bound.
                recyclerView.scrollToPosition(i);
                idle();
                final int position = i;
                waitUntil(() -> recyclerView.findViewHolderForAdapterPosition(position) != null);
                return (FileListAdapter.FileViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            }
        }
        // The failure message lists the entry names that are present, to show what the listing
        // held instead.
        throw new AssertionError("no row " + name + " in " + names(fragment));
    }

    private static String root() {
        return AppContextHolder.getInstance().rootPath;
    }

    /** Types name into the add row's editor and leaves it, as a user creating a folder does. */
    private static void addFolder(FolderListFragment fragment, String name) {
        FileListAdapter.FileViewHolder add = row(fragment, null);
        // The first click opens the inline editor, which the following assertion checks; the
        // second click, with text entered, commits the name.
        add.itemView.performClick();
        assertEquals(View.VISIBLE, add.nameEdit.getVisibility());
        add.nameEdit.setText(name);
        add.itemView.performClick();
        // Lets the creation and the refreshed listing be posted before the caller checks the disk.
        idle();
    }

    @Test
    public void browseRootOpenFolderAndGoBackUp() {
        MainActivity activity = ReaderTest.signIn();
        FolderListFragment fragment = list(activity);
        assertNotNull(fragment);
        showing(fragment, root());
        // Hidden directories are excluded from the count below; the initializer's five folders
        // must all appear among the shown names.
        File[] folders = new File(root()).listFiles(File::isDirectory);
        assertNotNull(folders);
        List<String> shown = names(fragment);
        int visible = 0;
        for (File folder : folders) {
            if (!folder.isHidden()) {
                visible++;
                assertTrue(shown.contains(folder.getName()));
            }
        }
        assertEquals(5, visible);

        String first = shown.get(0);
        // Opening a freshly created box folder must show no entries.
        row(fragment, first).itemView.performClick();
        showing(fragment, new File(root(), first).getPath());
        assertTrue(names(fragment).isEmpty());

        // The path bar's root button navigates back and reloads the root listing.
        activity.findViewById(R.id.path_root).performClick();
        idle();
        showing(fragment, root());
        assertTrue(names(fragment).contains(first));
    }

    @Test
    public void createFolderAndRefuseEmptyOrTakenNames() {
        MainActivity activity = ReaderTest.signIn();
        FolderListFragment fragment = list(activity);
        showing(fragment, root());
        addFolder(fragment, "notes");
        File created = new File(root(), "notes");
        assertTrue(created.isDirectory());
        waitUntil(() -> names(fragment).contains("notes"));

        // a taken name: nothing new, a warning
        String[] before = new File(root()).list();
        addFolder(fragment, "notes");
        assertEquals(activity.getString(R.string.error_same_file), ShadowToast.getTextOfLatestToast());
        assertEquals(before.length, new File(root()).list().length);

        // an empty name: nothing is created and the editor closes
        FileListAdapter.FileViewHolder add = row(fragment, null);
        addFolder(fragment, "");
        assertEquals(before.length, new File(root()).list().length);
        assertEquals(View.GONE, add.nameEdit.getVisibility());
    }

    @Test
    public void renameFileInPlace() throws Exception {
        MainActivity activity = ReaderTest.signIn();
        FolderListFragment fragment = list(activity);
        showing(fragment, root());
        FileNameObfuscator names = FileNameObfuscator.getInstance();
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "old.pdf");
        assertTrue(source.createNewFile());
        // storeInBox returns the stored file inside the root under its encoded name.
        File file = ReaderTest.storeInBox(source);
        // Reloads the root so that the newly stored file is listed.
        activity.findViewById(R.id.path_root).performClick();
        // the list shows the name without its extension
        waitUntil(() -> names(fragment).contains("old"));

        FileListAdapter.FileViewHolder holder = row(fragment, "old");
        // A long click on the icon opens the rename editor; clearing focus on the next lines
        // commits the edit.
        assertTrue(holder.iconView.performLongClick());
        EditText edit = holder.nameEdit;
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.setText("new");
        edit.clearFocus();
        idle();

        // The file under its old encoded name must be gone after the rename.
        assertFalse(file.exists());
        // the new name is stored encoded (the encoding draws random letters, so it is decoded here)
        boolean renamed = false;
        for (String stored : new File(root()).list()) {
            renamed |= "new".equals(names.decodeDisplayName(stored)) && "pdf".equals(names.extensionOf(stored));
        }
        assertTrue(renamed);
        // The same holder shows the new name without the list being rebuilt.
        assertEquals("new", holder.nameText.getText().toString());
    }

    @Test
    public void deleteSelectedFile() throws Exception {
        MainActivity activity = ReaderTest.signIn();
        FolderListFragment fragment = list(activity);
        showing(fragment, root());
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.pdf");
        assertTrue(source.createNewFile());
        File file = ReaderTest.storeInBox(source);
        activity.findViewById(R.id.path_root).performClick();
        waitUntil(() -> names(fragment).contains("gone"));

        // Choosing delete shows the confirm bar and a check box on each entry row.
        fragment.mainOperationsView.setSelectedItemId(R.id.operation_delete);
        idle();
        assertEquals(View.VISIBLE, fragment.continueOperationsView.getVisibility());
        FileListAdapter.FileViewHolder holder = row(fragment, "gone");
        assertEquals(View.VISIBLE, holder.checkBox.getVisibility());
        // In this mode, a click on the icon toggles the row's check box instead of opening the
        // entry.
        holder.iconView.performClick();
        assertTrue(holder.checkBox.isChecked());
        fragment.continueOperationsView.setSelectedItemId(R.id.operation_confirm);
        idle();
        // Confirming raises a dialog whose positive button performs the deletion.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        waitUntil(() -> !names(fragment).contains("gone"));
    }

    @Test
    public void exitDialogExitsOrHides() {
        MainActivity activity = ReaderTest.signIn();
        activity.findViewById(R.id.main_exit_btn).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button only dismisses the exit dialog and keeps the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        // With the list showing, back raises the same exit dialog; its positive button finishes
        // the activity.
        activity.onBackPressed();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreMenuOpensSettingsAndAboutAndBackReturnsToTheList() {
        MainActivity activity = ReaderTest.signIn();
        activity.findViewById(R.id.more_btn).performClick();
        idle();
        assertTrue(activity.menuPopup.isShowing());
        // Choosing settings dismisses the popup and hides the list behind the settings fragment.
        activity.menuPopup.getContentView().findViewById(R.id.action_setting).performClick();
        idle();
        assertFalse(activity.menuPopup.isShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("information_list")
                instanceof com.melrovik.privatebox.layout.SettingFragment);
        assertTrue(list(activity).isHidden());

        // back closes the information list instead of asking to exit
        activity.onBackPressed();
        idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("information_list"));
        assertFalse(list(activity).isHidden());

        activity.findViewById(R.id.more_btn).performClick();
        // The popup shows on the click itself, so its content is reachable before the looper is
        // idled.
        activity.menuPopup.getContentView().findViewById(R.id.action_about).performClick();
        idle();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // the app's name and the manifest's version
        assertEquals(activity.getString(R.string.app_name) + " 1.0", shadowOf(about).getMessage().toString());
    }

    @Test
    public void columnCountFollowsTheSettings() {
        // commit() writes synchronously before sign-in, so the activity builds its grid from the
        // stored string "3".
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("main_items_count", "3").commit();
        MainActivity activity = ReaderTest.signIn();
        FolderListFragment fragment = list(activity);
        showing(fragment, root());
        RecyclerView.LayoutManager layout = fragment.fileRecyclerView.getLayoutManager();
        assertTrue(layout instanceof androidx.recyclerview.widget.GridLayoutManager);
        assertEquals(3, ((androidx.recyclerview.widget.GridLayoutManager) layout).getSpanCount());
        // the last row is filled up with placeholders
        assertEquals(0, fragment.fileRecyclerView.getAdapter().getItemCount() % 3);
    }

    /** Selects the entry named name for moving, picks the box folder target in the chooser and confirms. */
    private static void moveThroughBar(MainActivity activity, FolderListFragment fragment, String name, String target) {
        // Move mode is entered, the row is checked by clicking its icon, and confirming swaps the
        // chooser in under the list's tag.
        fragment.mainOperationsView.setSelectedItemId(R.id.operation_move);
        idle();
        row(fragment, name).iconView.performClick();
        fragment.continueOperationsView.setSelectedItemId(R.id.operation_confirm);
        idle();
        FolderSelectListFragment select = (FolderSelectListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("folder_data_list");
        RecyclerView folders = select.fileRecyclerView;
        FolderSelectAdapter adapter = (FolderSelectAdapter) folders.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A click on the matching item's text enters that folder in the chooser, which the
            // currentPath assertion confirms.
            if (target.equals(adapter.items.get(i).name)) {
                folders.scrollToPosition(i);
                idle();
                ((FolderSelectAdapter.FolderViewHolder) folders.findViewHolderForAdapterPosition(i)).contentText.performClick();
            }
        }
        assertEquals(new File(root(), target).getPath(), select.currentPath);
        ((com.google.android.material.bottomnavigation.BottomNavigationView) select.requireView()
                .findViewById(R.id.folder_select_operation)).setSelectedItemId(R.id.nav_confirm);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("folder_data_list")
                instanceof FolderListFragment);
    }

    @Test
    public void moveSelectedFileToAnotherBoxFolder() throws Exception {
        MainActivity activity = ReaderTest.signIn();
        showing(list(activity), root());
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "trip.pdf");
        // Writes four bytes so that the stored file has content to move.
        java.nio.file.Files.write(source.toPath(), "trip".getBytes("UTF-8"));
        File file = ReaderTest.storeInBox(source);
        // The target is one of the box folders, whose name comes from the resource file_etc.
        String target = activity.getString(R.string.file_etc);
        activity.findViewById(R.id.path_root).performClick();
        waitUntil(() -> names(list(activity)).contains("trip"));

        moveThroughBar(activity, list(activity), "trip", target);
        // A moved file keeps its stored name inside the target folder.
        File moved = new File(new File(root(), target), file.getName());
        waitUntil(moved::exists);
        assertFalse(file.exists());
        // The list fragment is fetched again because the chooser replaced it, so the earlier
        // reference may no longer be attached.
        FolderListFragment fragment = list(activity);
        showing(fragment, root());
        row(fragment, target).itemView.performClick();
        showing(fragment, new File(root(), target).getPath());
        assertTrue(names(fragment).contains("trip"));
    }

    @Test
    public void moveWithoutFreeSpaceIsRefused() throws Exception {
        MainActivity activity = ReaderTest.signIn();
        showing(list(activity), root());
        // placed here, not imported: the import refuses a file this size (it needs twice its size free)
        File file = new File(root(), FileNameObfuscator.getInstance().encodeFileName("huge.pdf"));
        // a sparse file larger than half the free space: the move needs twice its size free. The size
        // is read through a ParcelFileDescriptor, whose close needs --add-opens java.base/java.io on Java 17.
        try (RandomAccessFile huge = new RandomAccessFile(file, "rw")) {
            long free = new File(root()).getFreeSpace();
            // For example, with 100 GB free the length is 50 + 10 = 60 GB. The move would need 120
            // GB, more than is free, while the sparse file takes up almost no disk.
            huge.setLength(free / 2 + free / 10);
        }
        String target = activity.getString(R.string.file_etc);
        activity.findViewById(R.id.path_root).performClick();
        waitUntil(() -> names(list(activity)).contains("huge"));

        moveThroughBar(activity, list(activity), "huge", target);
        // The refusal shows the toast and leaves the file where it was, with no copy in the
        // target.
        assertEquals(activity.getString(R.string.error_space_not_full), ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists());
        assertFalse(new File(new File(root(), target), file.getName()).exists());
        showing(list(activity), root());
        // The sparse file is removed once the checks have passed.
        file.delete();
    }
}
