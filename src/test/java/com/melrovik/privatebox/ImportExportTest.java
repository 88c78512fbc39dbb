/*
 * Runs the box's import, move, export, share, overview and clear-all flows from a signed-in
 * MainActivity and checks the files on disk. openFolder taps the root path and then a folder row
 * found through holder, which waits for that row to appear. pickAndImport presses the folder's
 * import button, answers the GET_CONTENT request with ClipData and waits for the completion toast;
 * storeInBox uses it, or ReaderTest.storeInBox for the root. confirmSelect and exportSelection
 * drive the select screen and the export bar, while dispatch and importInto carry another app's
 * SEND through DataDispatchActivity into MainActivity. Storage work finishes off the main thread,
 * so steps end in idle or a waitUntil poll.
 */
package com.melrovik.privatebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melrovik.privatebox.activity.AccessActivity;
import com.melrovik.privatebox.activity.CameraActivity;
import com.melrovik.privatebox.activity.DataDispatchActivity;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.layout.FileCountFragment;
import com.melrovik.privatebox.layout.FolderListFragment;
import com.melrovik.privatebox.layout.FolderSelectListFragment;
import com.melrovik.privatebox.stubs.ShadowDeviceImages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import unnamed.AppContextHolder;
import unnamed.FileCategoryStats;
import unnamed.FileCountAdapter;
import unnamed.FileItem;
import unnamed.FileListAdapter;
import unnamed.FolderSelectAdapter;
import unnamed.FolderSelectFragment;
import unnamed.RecordDatabase;
import unnamed.FileNameObfuscator;
import unnamed.FileUtils;
import unnamed.SettingsStore;

/**
 * Import into the box through the picker (J15), move within the box (J12) and export out of it
 * (J13), each started from the main screen as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    /**
     * Set fresh before every test by signIn. The helpers read it for the fragment shown and for
     * the activities it starts.
     */
    private MainActivity activity;

    @Before
    public void signIn() {
        activity = ReaderTest.signIn();
    }

    private static void idle() {
        // Runs only what is already queued on the main looper, so work still running on other
        // threads needs waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(BooleanSupplier condition) {
        // Runs up to 1500 rounds of a 10 ms sleep followed by idle, about 15 s, before the
        // assertion fails.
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

    private Fragment shown() {
        // The folder list and the select screen are both placed under "folder_data_list", so
        // callers cast the result to the fragment they expect.
        return activity.getSupportFragmentManager().findFragmentByTag("folder_data_list");
    }

    private static File[] boxFiles(File folder) {
        File[] files = folder.listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    /**
     * Imports a file of the bytes into the box folder: into a folder through its import button, into
     * the root (which has none) as another app's SEND (ReaderTest.storeInBox).
     */
    private File storeInBox(File folder, String name, byte[] plain) throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(source.toPath(), plain);
        // The root has no import button, so a root target goes through ReaderTest.storeInBox
        // instead.
        if (folder.getPath().equals(AppContextHolder.getInstance().rootPath)) {
            return ReaderTest.storeInBox(source);
        }
        pickAndImport(openFolder(folder.getName()), source);
        return stored(folder, name);
    }

    /** Picks the sources in the import button's picker of the shown folder and waits for the import. */
    private void pickAndImport(FolderListFragment list, File... sources) {
        // Reset so that the wait below matches this import's completion toast and not an earlier
        // one.
        ShadowToast.reset();
        // The list fills in its current path asynchronously, and the import button is pressed only
        // after that.
        waitUntil(() -> !android.text.TextUtils.isEmpty(list.pathNavigator.getCurrentPath()));
        list.requireView().findViewById(R.id.import_btn).performClick();
        idle();
        Intent picker = shadowOf((Activity) activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The first source creates the ClipData and each further one is added as an item. The
        // whole clip is delivered as the picker's result.
        ClipData picked = ClipData.newRawUri(null, Uri.fromFile(sources[0]));
        for (int i = 1; i < sources.length; i++) {
            picked.addItem(new ClipData.Item(Uri.fromFile(sources[i])));
        }
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf((Activity) activity).receiveResult(picker, Activity.RESULT_OK, result);
        waitUntil(() -> "导入文件完毕".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void importThroughPickerStoresEncryptedCopy() throws Exception {
        // Import is offered inside a folder of the box (not at its root): the folder for other files.
        File folder = new File(AppContextHolder.getInstance().rootPath, activity.getString(R.string.file_etc));
        byte[] plain = "private notes 123".getBytes("UTF-8");
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.bin");
        Files.write(source.toPath(), plain);
        // Counted first because the folder may already hold files before this import.
        int before = boxFiles(folder).length;

        pickAndImport(openFolder(folder.getName()), source);
        assertEquals(before + 1, boxFiles(folder).length);

        File stored = null;
        for (File f : boxFiles(folder)) {
            // The stored copy is found by decoding each name, and its raw name must differ from
            // "notes.bin".
            if ("notes.bin".equals(FileNameObfuscator.getInstance().decodeIfEncoded(f.getName()))) {
                stored = f;
            }
        }
        assertTrue("no encoded copy", stored != null && !stored.getName().equals("notes.bin"));
        assertFalse(Arrays.equals(plain, Files.readAllBytes(stored.toPath())));
        assertTrue("original kept", source.exists());
        File back = new File(RuntimeEnvironment.getApplication().getCacheDir(), "back.bin");
        FileUtils.decryptFile(stored, back, null);
        assertArrayEquals(plain, Files.readAllBytes(back.toPath()));
    }

    /** Opens the box folder named name from the root of the main screen's list. */
    private FolderListFragment openFolder(String name) {
        // Starting from the root every time means the row lookup does not depend on which folder
        // was shown before.
        activity.findViewById(R.id.path_root).performClick();
        idle();
        FolderListFragment list = (FolderListFragment) shown();
        holder(list, name).itemView.performClick();
        String path = new File(AppContextHolder.getInstance().rootPath, name).getPath();
        // The folder counts as open once the navigator reports its path.
        waitUntil(() -> path.equals(list.pathNavigator.getCurrentPath()));
        return list;
    }

    /** A row shows its thumbnail: drawn from its entry in ".thumbfiles", which is not empty. */
    private static void assertThumbnail(FolderListFragment list, String name, int width) {
        FileListAdapter.FileViewHolder row = holder(list, name);
        File stored = new File(row.item.path);
        assertTrue(name, new File(new File(stored.getParent(), ".thumbfiles"), stored.getName()).length() > 16);
        // The row's drawable must be a bitmap exactly the expected thumbnail width wide.
        assertEquals(name, width, ((BitmapDrawable) row.iconView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    @Config(shadows = {ShadowDeviceImages.class, ShadowDeviceImages.RecycledBitmap.class})
    public void importedPicturesAndVideoShowTheirThumbnails() throws Exception {
        File small = new File(app.getFilesDir(), "small.png");
        File large = new File(app.getFilesDir(), "large.jpg");
        try (OutputStream one = new FileOutputStream(small); OutputStream two = new FileOutputStream(large)) {
            // The 40x40 PNG keeps its size. The 200x150 JPEG is wider than 120 px, so its
            // thumbnail width is 120.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, one);
            Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, two);
        }
        // the device's decoder sees a 2 s clip of 64x48; its middle frame becomes the thumbnail
        File clip = new File(app.getFilesDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[64]);
        // The retriever shadow looks metadata up by path, so everything below is registered under
        // the canonical path the import will read.
        String path = clip.getCanonicalPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // A frame at 1,000,000 µs is at 1 s, half of the 2000 ms duration.
        ShadowMediaMetadataRetriever.addFrame(path, 1000000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        String pictures = activity.getString(R.string.file_image);
        String videos = activity.getString(R.string.file_video);

        pickAndImport(openFolder(pictures), small, large);
        pickAndImport(openFolder(videos), clip);

        FolderListFragment list = openFolder(pictures);
        assertThumbnail(list, "small", 40);
        // larger pictures are cut down to the 120 px bound
        assertThumbnail(list, "large", 120);
        // The video row's thumbnail keeps the frame's 64 px width.
        assertThumbnail(openFolder(videos), "clip", 64);
    }

    /** Opens the select screen as PopupActionListener / FolderListFragment do and confirms it. */
    private void confirmSelect(int operation, String folderPath, String targetPath, ArrayList<String> paths) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_main, FolderSelectListFragment.newInstance(folderPath, operation, paths, 1),
                        "folder_data_list").commit();
        idle();
        FolderSelectListFragment select = (FolderSelectListFragment) shown();
        // The target is set straight on the field instead of by browsing in the select screen.
        select.currentPath = targetPath;
        BottomNavigationView bar = select.requireView().findViewById(R.id.folder_select_operation);
        select.navListener.onNavigationItemSelected(bar.getMenu().findItem(R.id.nav_confirm));
        // The list fragment coming back under the shared tag marks the end of the operation.
        waitUntil(() -> shown() instanceof FolderListFragment);
    }

    @Test
    public void exportDecryptsByteForByte() throws Exception {
        File root = new File(AppContextHolder.getInstance().rootPath);
        byte[] plain = new byte[5000];
        for (int i = 0; i < plain.length; i++) {
            // i * 31 cut to a byte gives a repeating non-text pattern; for example, i = 9 gives
            // 279, stored as 23.
            plain[i] = (byte) (i * 31);
        }
        File stored = storeInBox(root, "data.bin", plain);
        File out = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "export");
        assertTrue(out.mkdirs() || out.isDirectory());

        // The export is run on the stored path from the root into an external folder. The file
        // must come out under its plain name with the original bytes.
        confirmSelect(3, root.getPath(), out.getPath(), new ArrayList<>(Arrays.asList(stored.getPath())));

        assertArrayEquals(plain, Files.readAllBytes(new File(out, "data.bin").toPath()));
        assertTrue("box copy stays", stored.exists());
    }

    @Test
    public void moveWithinBoxRenamesIntoTarget() throws Exception {
        File root = new File(AppContextHolder.getInstance().rootPath);
        File target = new File(root, "moved");
        assertTrue(target.mkdirs() || target.isDirectory());
        File stored = storeInBox(root, "m.bin", "move me".getBytes("UTF-8"));

        confirmSelect(2, root.getPath(), target.getPath(), new ArrayList<>(Arrays.asList(stored.getPath())));

        assertFalse(stored.exists());
        // The moved file keeps its encoded name in the target folder.
        assertTrue(new File(target, stored.getName()).exists());
    }

    /** Opens the overview from the more menu, as a user does, once its scan has shown. */
    private FileCountFragment openOverview() {
        activity.findViewById(R.id.more_btn).performClick();
        // The more button opens a popup whose content view holds the overview entry.
        activity.menuPopup.getContentView().findViewById(R.id.action_file_count).performClick();
        idle();
        FileCountFragment overview = (FileCountFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("information_list");
        // The adapter is set once the overview's scan finishes, which is when its counts can be
        // read.
        waitUntil(() -> overview.countList.getAdapter() instanceof FileCountAdapter);
        return overview;
    }

    private static int count(FileCountFragment overview, int category) {
        // Returns the count of the matching category, or -1 if the overview has no row for it.
        for (FileCategoryStats stats : ((FileCountAdapter) overview.countList.getAdapter()).items) {
            if (stats.category == category) {
                return stats.count;
            }
        }
        return -1;
    }

    @Test
    @Config(shadows = {ShadowDeviceImages.class, ShadowDeviceImages.RecycledBitmap.class})
    public void overviewCountsTheBoxAndExportsAllOfIt() throws Exception {
        File root = new File(AppContextHolder.getInstance().rootPath);
        byte[] photo = new byte[700];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) (i * 13);
        }
        byte[] other = "other data".getBytes("UTF-8");
        File a = storeInBox(new File(root, activity.getString(R.string.file_image)), "a.jpg", photo);
        File b = storeInBox(root, "b.bin", other);
        // text is stored gzipped under "txtz", as the import stores it
        byte[] text = "a page of text, a page of text, a page of text".getBytes("UTF-8");
        File c = storeInBox(new File(root, activity.getString(R.string.file_txt)), "n.txt", text);

        FileCountFragment overview = openOverview();
        // Each of the three stored files falls into its own category, for a total of "3".
        assertEquals(1, count(overview, 1));
        assertEquals(1, count(overview, 2));
        assertEquals(1, count(overview, 5));
        assertEquals("3", ((android.widget.TextView) overview.requireView().findViewById(R.id.file_count_total)).getText());
        // the space export needs: a "txtz" entry counts twice
        assertEquals(a.length() + b.length() + 2 * c.length(), overview.totalSize);
        // the camera link opens the camera screen (CameraTest works it)
        overview.requireView().findViewById(R.id.count_to_camera).performClick();
        assertEquals(CameraActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // "export all": pick a device folder in the chooser, which opens at the storage root, and confirm
        File out = new File(Environment.getExternalStorageDirectory(), "Exported");
        assertTrue(out.mkdirs() || out.isDirectory());
        BottomNavigationView bar = overview.requireView().findViewById(R.id.operations_refresh);
        // Export-all replaces the overview with a FolderSelectFragment under the same
        // "information_list" tag.
        bar.setSelectedItemId(R.id.action_export_all);
        idle();
        FolderSelectFragment chooser = (FolderSelectFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("information_list");
        FolderSelectAdapter adapter = (FolderSelectAdapter) chooser.fileList.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Finds the chooser row for out; position stays -1 if it is not listed, and a later
            // match would replace an earlier one.
            if (out.getPath().equals(adapter.items.get(i).path)) {
                position = i;
            }
        }
        // Scrolling makes the RecyclerView bind a holder at that position, and tapping its icon
        // sets the chooser's currentPath.
        chooser.fileList.scrollToPosition(position);
        idle();
        ((FolderSelectAdapter.FolderViewHolder) chooser.fileList.findViewHolderForAdapterPosition(position))
                .iconView.performClick();
        assertEquals(out.getPath(), chooser.currentPath);
        ((BottomNavigationView) chooser.requireView().findViewById(R.id.folder_select_operation))
                .setSelectedItemId(R.id.nav_confirm);
        // The overview returning under the tag marks the end of the export, which shows the
        // success toast.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("information_list")
                instanceof FileCountFragment);
        assertEquals(activity.getString(R.string.oper_success), ShadowToast.getTextOfLatestToast());

        // each file comes out as it went in, in the folder it has in the box
        assertArrayEquals(photo, Files.readAllBytes(
                new File(new File(out, activity.getString(R.string.file_image)), "a.jpg").toPath()));
        assertArrayEquals(other, Files.readAllBytes(new File(out, "b.bin").toPath()));
        assertArrayEquals(text, Files.readAllBytes(
                new File(new File(out, activity.getString(R.string.file_txt)), "n.txt").toPath()));
        assertTrue("box copies stay", a.exists() && b.exists());
    }

    @Test
    @Config(shadows = {ShadowDeviceImages.class, ShadowDeviceImages.RecycledBitmap.class})
    public void clearAllEmptiesTheBoxOnlyWhenConfirmed() throws Exception {
        File root = new File(AppContextHolder.getInstance().rootPath);
        File images = new File(root, activity.getString(R.string.file_image));
        // The import writes a thumbnail for a picture, which the clear-all step must remove along
        // with the file.
        File photo = storeInBox(images, "p.jpg", new byte[200]);
        File thumbs = new File(images, ".thumbfiles");
        assertTrue("the import made its thumbnail", new File(thumbs, photo.getName()).exists());
        File book = storeInBox(new File(root, activity.getString(R.string.file_txt)), "book.txt", new byte[50]);
        RecordDatabase.INSTANCE.insertFileInfo(book.getAbsolutePath(), "");  // as the reader keeps its place
        assertTrue(RecordDatabase.INSTANCE.findFileInfoByName(book.getAbsolutePath()) != null);
        File loose = storeInBox(root, "loose.bin", new byte[10]);
        FileCountFragment overview = openOverview();
        BottomNavigationView bar = overview.requireView().findViewById(R.id.operations_refresh);

        bar.setSelectedItemId(R.id.action_clear_all);
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button cancels the dialog, and nothing is deleted.
        idle();
        assertTrue("cancel keeps the box", photo.exists() && book.exists() && loose.exists());

        bar.setSelectedItemId(R.id.action_clear_all);
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        android.widget.TextView total = overview.requireView().findViewById(R.id.file_count_total);
        // The total drops to "0" once the clear has finished in the background.
        waitUntil(() -> "0".equals(total.getText().toString()));

        // The files, the thumbnail folder and the reader's record all go, while the type folders
        // themselves remain.
        assertFalse(photo.exists() || book.exists() || loose.exists() || thumbs.exists());
        assertEquals(null, RecordDatabase.INSTANCE.findFileInfoByName(book.getAbsolutePath()));
        assertTrue("the type folders stay", images.isDirectory() && book.getParentFile().isDirectory());
        assertEquals(0, count(overview, 2));
    }

    static final String PROVIDER = "com.melrovik.privatebox.fileprovider";

    /**
     * Initialised for each test instance; the tests above read it too.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Hands a SEND intent to DataDispatchActivity as the system delivers it: the streams as ClipData. */
    static Intent dispatch(Intent send) {
        Context app = RuntimeEnvironment.getApplication();
        send.setClass(app, DataDispatchActivity.class);
        // Moves EXTRA_STREAM into ClipData through Intent's hidden method, called reflectively
        // before the dispatcher is built.
        ReflectionHelpers.callInstanceMethod(send, "migrateExtraStreamToClipData",
                ReflectionHelpers.ClassParameter.from(Context.class, app));
        Activity dispatcher = Robolectric.buildActivity(DataDispatchActivity.class, send).setup().get();
        idle();
        assertTrue(dispatcher.isFinishing());
        // The dispatcher must finish in every case. The result is the activity it started, or null
        // if it started none.
        return shadowOf(dispatcher).getNextStartedActivity();
    }

    /** Starts the main screen with the received files and confirms the import into the folder it opens. */
    static File importInto(Intent main) {
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity built with the received paths opens the select screen at the folder the
        // files will go into.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        FolderSelectListFragment select = (FolderSelectListFragment) activity.getSupportFragmentManager().findFragmentByTag("folder_data_list");
        // The target path is read before confirming, because confirming replaces the select
        // fragment.
        File target = new File(select.currentPath);
        BottomNavigationView bar = select.requireView().findViewById(R.id.folder_select_operation);
        bar.setSelectedItemId(R.id.nav_confirm);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("folder_data_list") instanceof FolderListFragment);
        return target;
    }

    /** The box file stored for the file named name (a text under name + "z"), or null. */
    static File stored(File folder, String name) {
        for (File f : boxFiles(folder)) {
            String decoded = FileNameObfuscator.getInstance().decodeIfEncoded(f.getName());
            // Text is stored gzipped under name + "z", so "n.txt" is found as "n.txtz".
            if (name.equals(decoded) || (name + "z").equals(decoded)) {
                return f;
            }
        }
        return null;
    }

    private void assertInBox(File folder, String name, byte[] plain) throws Exception {
        File stored = stored(folder, name);
        assertTrue(name + " not in the box", stored != null);
        // The stored bytes must differ from the plain ones, and decryptFile must give the plain
        // bytes back.
        assertFalse(Arrays.equals(plain, Files.readAllBytes(stored.toPath())));
        File back = new File(app.getCacheDir(), "back-" + name);
        FileUtils.decryptFile(stored, back, null);
        assertArrayEquals(plain, Files.readAllBytes(back.toPath()));
    }

    @Test
    public void fileSentFromAnotherAppIsImportedWhileSignedIn() throws Exception {
        // the sending app's provider: a content:// Uri with a display name and a readable stream
        Robolectric.setupContentProvider(FileProvider.class);
        byte[] plain = "sent from a chat app".getBytes("UTF-8");
        File source = new File(app.getFilesDir(), "chat.bin");
        Files.write(source.toPath(), plain);
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(app, PROVIDER, source));

        // While signed in, the dispatcher goes straight to MainActivity, which importInto then
        // confirms.
        File target = importInto(dispatch(send));
        assertInBox(target, "chat.bin", plain);
    }

    @Test
    public void filesSentWhileSignedOutAreImportedAfterSignIn() throws Exception {
        // A last-active time of zero makes the dispatcher treat the user as signed out.
        SettingsStore.INSTANCE.setLastActiveTime(0L);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertTrue(downloads.mkdirs() || downloads.isDirectory());
        byte[] one = "first".getBytes("UTF-8");
        byte[] two = new byte[3000];
        Files.write(new File(downloads, "one.bin").toPath(), one);
        Files.write(new File(downloads, "two.dat").toPath(), two);
        ArrayList<Uri> streams = new ArrayList<>(Arrays.asList(
                Uri.fromFile(new File(downloads, "one.bin")), Uri.fromFile(new File(downloads, "two.dat"))));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);

        Intent lock = dispatch(send);
        // Signed out, the two streams go to the lock screen first.
        assertEquals(AccessActivity.class.getName(), lock.getComponent().getClassName());
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class, lock).setup().get();
        idle();
        AccessActivityTest.type(access, AccessActivityTest.PASSWORD);
        access.findViewById(R.id.sign_in_button).performClick();
        Intent[] main = new Intent[1];
        // Polls the activities started after sign-in and keeps the first one that names a
        // component.
        waitUntil(() -> {
            Intent next = shadowOf(access).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                main[0] = next;
            }
            return main[0] != null;
        });

        File target = importInto(main[0]);
        assertInBox(target, "one.bin", one);
        assertInBox(target, "two.dat", two);
    }

    /** Selects the box entry named name on the export bar and confirms, as the user does. */
    private FolderListFragment exportSelection(String name) {
        FolderListFragment list = (FolderListFragment) shown();
        // Switches the main bar to export. A tap on the named row's icon selects that row, and a
        // null name selects nothing.
        list.mainOperationsView.setSelectedItemId(R.id.operation_export);
        idle();
        if (name != null) {
            holder(list, name).iconView.performClick();
        }
        list.continueOperationsView.setSelectedItemId(R.id.operation_confirm);
        idle();
        return list;
    }

    private static int row(FolderListFragment list, String name) {
        FileListAdapter adapter = (FileListAdapter) list.fileRecyclerView.getAdapter();
        // A missing adapter gives -1. Only items with type >= 0 are matched by name.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            FileItem item = adapter.getItem(i);
            if (item.type >= 0 && name.equals(item.name)) {
                return i;
            }
        }
        return -1;
    }

    /** The row holder of the entry named name, once the list shows it. */
    private static FileListAdapter.FileViewHolder holder(FolderListFragment list, String name) {
        waitUntil(() -> row(list, name) >= 0);
        int position = row(list, name);
        // Scrolling makes the RecyclerView bind the row, and the wait below ends once its holder
        // can be found.
        list.fileRecyclerView.scrollToPosition(position);
        idle();
        waitUntil(() -> list.fileRecyclerView.findViewHolderForAdapterPosition(position) != null);
        return (FileListAdapter.FileViewHolder) list.fileRecyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void shareSendsDecryptedCopyEachTime() throws Exception {
        Robolectric.setupContentProvider(FileProvider.class);
        // A share target is registered with the package manager, with a SEND filter in the DEFAULT
        // category for any type, so the chooser's SEND resolves to it.
        ComponentName chat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        packages.addIntentFilterForActivity(chat, filter);
        byte[] plain = new byte[4000];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) (i * 7);
        }
        File source = new File(app.getFilesDir(), "photo.bin");
        Files.write(source.toPath(), plain);
        pickAndImport(openFolder(activity.getString(R.string.file_etc)), source);

        // shared twice in one session: the second copy holds the bytes once, as the first
        for (int time = 0; time < 2; time++) {
            FolderListFragment list = exportSelection("photo");
            // The popup's share entry starts a chooser that wraps a SEND intent addressed to the
            // registered component.
            list.exportPopup.getContentView().findViewById(R.id.export_target_share).performClick();
            Intent[] started = new Intent[1];
            // Keeps the first started intent in started[0]; once it is set, the || skips further
            // polling.
            waitUntil(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);

            assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
            Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(chat, send.getComponent());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            try (java.io.InputStream in = app.getContentResolver().openInputStream(stream)) {
                // Each time, the shared stream reads back as exactly the plain bytes.
                assertArrayEquals(plain, in.readAllBytes());
            }
        }
        // Sharing leaves the box's encrypted copy as it was.
        assertInBox(new File(AppContextHolder.getInstance().rootPath, activity.getString(R.string.file_etc)), "photo.bin", plain);
    }

    @Test
    public void refusalsLeaveEverythingInPlace() throws Exception {
        // export pressed with nothing selected: the message, and the selection bar stays
        FolderListFragment list = exportSelection(null);
        assertEquals(activity.getString(R.string.select_again), ShadowToast.getTextOfLatestToast());
        // With nothing selected, the continue bar stays visible so the user can select again.
        assertEquals(android.view.View.VISIBLE, list.continueOperationsView.getVisibility());

        // a sent file that cannot be read (no storage permission) resolves to no path: the
        // message shows and nothing is started
        Intent send = new Intent(Intent.ACTION_SEND).setType("*/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("/sdcard/gone.bin")));
        // The file does not exist, so the stream resolves to no path, dispatch returns null and
        // only the message is shown.
        assertEquals(null, dispatch(send));
        assertEquals("请先授予私盒存储权限", ShadowToast.getTextOfLatestToast());
    }
}


