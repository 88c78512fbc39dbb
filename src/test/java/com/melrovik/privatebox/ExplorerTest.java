/*
 * Exercises the device file explorer under Robolectric. With SDK_INT forced to 29, the activity
 * shows its own FileListFragment, which the tests browse, search, copy, delete, import from and
 * rename in. At the default SDK level it instead starts the system GET_CONTENT picker. The tests
 * drive the fragment directly through its callback, views and bottom bars, then idle the main
 * looper or poll the file system, since copying finishes off the main thread. DataDispatchActivity
 * is also checked for passing a device file of unknown type on as a VIEW intent. SDK_INT is a
 * static shared by all tests, so restoreSdk puts it back after each one.
 */
package com.melrovik.privatebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melrovik.privatebox.activity.DataDispatchActivity;
import com.melrovik.privatebox.activity.FileExplorerActivity;
import com.melrovik.privatebox.view.BottomNavView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import unnamed.FileItem;
import unnamed.FileListAdapter2;
import unnamed.FileListFragment;
import unnamed.FolderSelectFragment2;

/** Device file explorer (J33): own list on API <= 29, system picker above. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerTest {
    /**
     * The SDK level the test started with, captured per test instance so that restoreSdk can undo
     * the static overrides below.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private static File write(File dir, String name) throws Exception {
        // Creates the folder if needed and writes the file's own name as its content, which the
        // dispatch test later reads back to tell which file arrived.
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(name);
        }
        return f;
    }

    private static FileItem find(FileListAdapter2 adapter, String name) {
        for (FileItem item : adapter.items) {
            // Skips items with a null path and compares only the last path segment, so the first
            // item with that file name wins.
            if (item.path != null && new File(item.path).getName().equals(name)) {
                return item;
            }
        }
        return null;
    }

    private static void waitFor(File f, boolean exists) throws Exception {
        // Polls up to 100 times at 30 ms, about 3 s, until the file reaches the wanted state. It
        // does not assert, so callers check the file afterwards.
        for (int i = 0; i < 100 && f.exists() != exists; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void ownListBrowseSearchCopyDeleteImport() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "explore");
        File docs = new File(root, "docs");
        write(docs, "alpha.txt");
        File beta = write(docs, "beta.txt");
        File other = new File(root, "other");
        other.mkdirs();
        // Set before the activity is built, because the activity already picks its own list or the
        // picker during setup.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        FileListFragment list = (FileListFragment) activity.getSupportFragmentManager().findFragmentByTag("file_explorer_fragment");
        assertNotNull(list);
        FileListAdapter2 adapter = (FileListAdapter2) list.recyclerView.getAdapter();

        // browse: it opens at the storage root; into root, then into docs, as a tap on the folder row does
        list.callback.onResult(find(adapter, "explore"));
        list.callback.onResult(find(adapter, "docs"));
        assertEquals(docs.getPath(), list.folderPath);
        assertNotNull(find(adapter, "alpha.txt"));
        // a file row's type icon gets its room (the wrap_content image view is as wide as it is high)
        View screen = activity.getWindow().getDecorView();
        // An explicit measure and layout at 1080x1920 gives the rows real sizes, so that a view
        // holder can be found and its icon compared.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        ImageView icon = list.recyclerView.findViewHolderForAdapterPosition(adapter.items.indexOf(find(adapter, "alpha.txt")))
                .itemView.findViewById(R.id.file_image);
        assertEquals(icon.getHeight(), icon.getWidth());

        // search by name from the root
        list.refreshList(root.getPath());
        ((EditText) list.getView().findViewById(R.id.search_name_key)).setText("beta");
        // The search runs over the root path set just above. After idling, the adapter holds only
        // matches, so beta.txt is present and alpha.txt is absent.
        list.getView().findViewById(R.id.search_file_exe).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(find(adapter, "beta.txt"));
        assertTrue(find(adapter, "alpha.txt") == null);

        // copy alpha.txt into other/
        list.refreshList(docs.getPath());
        // Copy mode comes first, then the row is marked selected and the continue bar's confirm
        // opens the folder chooser under the tag "folder_data_list".
        list.getView().findViewById(R.id.file_explorer_copy).performClick();
        find(adapter, "alpha.txt").selected = true;
        ((BottomNavView) list.getView().findViewById(R.id.main_operations_file_continues)).setSelectedItemId(R.id.operation_confirm);
        ShadowLooper.idleMainLooper();
        FolderSelectFragment2 select = (FolderSelectFragment2) activity.getSupportFragmentManager().findFragmentByTag("folder_data_list");
        FileItem target = new FileItem();
        target.path = other.getPath();
        target.isDirectory = true;
        // The chooser's selection callback receives a directory item for other/ as the target.
        // Confirming then starts a copy that finishes on another thread, hence the wait for the
        // file to appear.
        select.selectionCallback.onItemAction(target, new ImageView(activity));
        ((BottomNavigationView) select.getView().findViewById(R.id.folder_select_operation)).setSelectedItemId(R.id.nav_confirm);
        waitFor(new File(other, "alpha.txt"), true);
        assertTrue(new File(other, "alpha.txt").exists());
        // Copying leaves the source file in place.
        assertTrue(new File(docs, "alpha.txt").exists());

        // delete beta.txt after the confirmation dialog
        list = FileListFragment.newInstance(docs.getPath(), 1);
        // Replaces the list under the same tag with one opened at docs, so the adapter read below
        // belongs to the new fragment.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.root_main, list, "file_explorer_fragment").commitNow();
        adapter = (FileListAdapter2) list.recyclerView.getAdapter();
        list.getView().findViewById(R.id.file_explorer_delete).performClick();
        find(adapter, "beta.txt").selected = true;
        ((BottomNavView) list.getView().findViewById(R.id.main_operations_file_continues)).setSelectedItemId(R.id.operation_confirm);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion happens only after the dialog's positive button has been pressed.
        ShadowLooper.idleMainLooper();
        assertFalse(beta.exists());

        // import: signed out, so the paths go to the lock screen first
        list.getView().findViewById(R.id.file_explorer_import).performClick();
        find(adapter, "alpha.txt").selected = true;
        ((BottomNavView) list.getView().findViewById(R.id.main_operations_file_continues)).setSelectedItemId(R.id.operation_confirm);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        ArrayList<String> paths = next.getStringArrayListExtra("IMPORT_THIS");
        // The lock-screen intent carries the selected paths in the "IMPORT_THIS" string list.
        assertTrue(paths.contains(new File(docs, "alpha.txt").getPath()));
    }

    @Test
    public void unknownTypeGoesToAnotherAppWithItsType() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "other-types");
        File zip = write(dir, "pack.zip");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        FileListFragment list = (FileListFragment) activity.getSupportFragmentManager().findFragmentByTag("file_explorer_fragment");
        list.callback.onResult(find((FileListAdapter2) list.recyclerView.getAdapter(), "other-types"));
        list.callback.onResult(find((FileListAdapter2) list.recyclerView.getAdapter(), "pack.zip"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the VIEW intent in EXTRA_INTENT. Its data is the file URI and its MIME
        // type contains "zip".
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(zip), view.getData());
        assertTrue(view.getType().contains("zip"));
    }

    @Test
    public void deviceFileOfUnknownTypeSentWithViewGoesOutWithTheFile() throws Exception {
        File odd = write(new File(Environment.getExternalStorageDirectory(), "other-types"), "notes.qqz");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(odd)).setClass(RuntimeEnvironment.getApplication(), DataDispatchActivity.class);
        Intent out = shadowOf(Robolectric.buildActivity(DataDispatchActivity.class, view).setup().get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("*/*", out.getType());
        // the uri opens the file the app resolved (its own readable copy of it)
        assertEquals("notes.qqz", new String(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(out.getData()).readAllBytes(), "UTF-8"));
    }

    @Test
    public void pickerAboveApi29AsksWhatToDoWithPickedFiles() throws Exception {
        File picked = write(new File(Environment.getExternalStorageDirectory(), "pick"), "p.txt");
        FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        // At the default SDK level, setup itself starts a GET_CONTENT request that allows multiple
        // selection.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertTrue(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // Returning one picked file URI makes the activity show a dialog asking what to do with
        // it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void renamingABookLeavesTheRecordOfALikeNamedBookAlone() throws Exception {
        // ReaderTest writes and loads a book, which leaves a record under ab1.txt's path in
        // RecordDatabase.
        File kept = ReaderTest.writeBook("ab1.txt");
        ReaderTest.load(kept);
        // A neighbour named a_1.txt, which differs from ab1.txt only in its second character, is
        // the file that gets renamed.
        write(kept.getParentFile(), "a_1.txt");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
        FileListFragment list = (FileListFragment) activity.getSupportFragmentManager().findFragmentByTag("file_explorer_fragment");
        FileListAdapter2 adapter = (FileListAdapter2) list.recyclerView.getAdapter();
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        FileListAdapter2.FolderBrowserHolder row = (FileListAdapter2.FolderBrowserHolder)
                list.recyclerView.findViewHolderForAdapterPosition(adapter.items.indexOf(find(adapter, "a_1.txt")));
        // A long press on the name opens the edit field. Clearing its focus commits the new name,
        // and the extension is kept, so "c" becomes c.txt.
        assertTrue(row.nameText.performLongClick());
        row.nameEdit.setText("c");
        row.nameEdit.clearFocus();
        ShadowLooper.idleMainLooper();
        assertTrue(new File(kept.getParentFile(), "c.txt").exists());
        // The record stored under the untouched book's path must still be found after the rename.
        assertNotNull(unnamed.RecordDatabase.INSTANCE.findFileInfoByName(kept.getPath()));
    }
}
