package com.melrovik.privatebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melrovik.privatebox.activity.AccessActivity;
import com.melrovik.privatebox.activity.DataDispatchActivity;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.layout.FileCountFragment;
import com.melrovik.privatebox.layout.FolderListFragment;
import com.melrovik.privatebox.layout.FolderSelectListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import unnamed.AppContextHolder;
import unnamed.FileCategoryStats;
import unnamed.FileCountAdapter;
import unnamed.FileItem;
import unnamed.FileListAdapter;
import unnamed.LoginViewModel;
import unnamed.PopupActionClickListener;
import unnamed.FileNameObfuscator;
import unnamed.FileUtils;
import unnamed.SettingsStore;

/**
 * Import into the box through the picker (J15), move within the box (J12) and export out of it
 * (J13), each started from the main screen as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    private MainActivity activity;

    @Before
    public void signIn() {
        SettingsStore.Preferences.setLastAccessTime(System.currentTimeMillis());
        activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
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
        return activity.getSupportFragmentManager().findFragmentByTag("folder_data_list");
    }

    private static File[] boxFiles(File folder) {
        File[] files = folder.listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    /** A box file made as the import makes it: encrypted under an encoded name. */
    private static File storeInBox(File folder, String name, byte[] plain) throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(source.toPath(), plain);
        File target = new File(folder, FileNameObfuscator.getInstance().encodeFileName(name));
        FileUtils.encryptFile(source, target, null);
        return target;
    }

    @Test
    public void importThroughPickerStoresEncryptedCopy() throws Exception {
        // Import is offered inside a folder of the box (not at its root): the folder for other files.
        File folder = new File(AppContextHolder.getInstance().rootPath, activity.getString(R.string.file_etc));
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_main, FolderListFragment.newInstance(folder.getPath(), 1), "folder_data_list").commit();
        idle();
        FolderListFragment list = (FolderListFragment) shown();
        byte[] plain = "private notes 123".getBytes("UTF-8");
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.bin");
        Files.write(source.toPath(), plain);
        int before = boxFiles(folder).length;

        waitUntil(() -> !android.text.TextUtils.isEmpty(list.pathNavigator.getCurrentPath()));
        list.requireView().findViewById(R.id.import_btn).performClick();
        idle();
        Intent picker = shadowOf((Activity) activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf((Activity) activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(source)));
        waitUntil(() -> boxFiles(folder).length == before + 1);
        waitUntil(() -> "导入文件完毕".equals(ShadowToast.getTextOfLatestToast()));

        File stored = null;
        for (File f : boxFiles(folder)) {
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

    /** Opens the select screen as PopupActionListener / FolderListFragment do and confirms it. */
    private void confirmSelect(int operation, String folderPath, String targetPath, ArrayList<String> paths) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_main, FolderSelectListFragment.newInstance(folderPath, operation, paths, 1),
                        "folder_data_list").commit();
        idle();
        FolderSelectListFragment select = (FolderSelectListFragment) shown();
        select.currentPath = targetPath;
        BottomNavigationView bar = select.requireView().findViewById(R.id.folder_select_operation);
        select.navListener.onNavigationItemSelected(bar.getMenu().findItem(R.id.nav_confirm));
        waitUntil(() -> shown() instanceof FolderListFragment);
    }

    @Test
    public void exportDecryptsByteForByte() throws Exception {
        File root = new File(AppContextHolder.getInstance().rootPath);
        byte[] plain = new byte[5000];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) (i * 31);
        }
        File stored = storeInBox(root, "data.bin", plain);
        File out = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "export");
        assertTrue(out.mkdirs() || out.isDirectory());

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
        assertTrue(new File(target, stored.getName()).exists());
    }

    @Test
    public void overviewCountsTheBoxFiles() throws Exception {
        File root = new File(AppContextHolder.getInstance().rootPath);
        File a = storeInBox(root, "a.bin", new byte[100]);
        File b = storeInBox(new File(root, activity.getString(R.string.file_etc)), "b.bin", new byte[300]);

        FileCountFragment overview = new FileCountFragment();
        PopupActionClickListener.showInformation(activity, "folder_data_list", overview);
        idle();
        waitUntil(() -> overview.countList.getAdapter() instanceof FileCountAdapter);

        int files = 0;
        for (FileCategoryStats stats : ((FileCountAdapter) overview.countList.getAdapter()).items) {
            files += stats.count;
        }
        assertEquals(2, files);
        assertEquals(a.length() + b.length(), overview.totalSize);
    }

    private static final String PROVIDER = "com.melrovik.privatebox.fileprovider";

    private final Context app = RuntimeEnvironment.getApplication();

    /** Hands a SEND intent to DataDispatchActivity as the system delivers it: the streams as ClipData. */
    private Intent dispatch(Intent send) {
        send.setClass(app, DataDispatchActivity.class);
        ReflectionHelpers.callInstanceMethod(send, "migrateExtraStreamToClipData",
                ReflectionHelpers.ClassParameter.from(Context.class, app));
        Activity dispatcher = Robolectric.buildActivity(DataDispatchActivity.class, send).setup().get();
        idle();
        assertTrue(dispatcher.isFinishing());
        return shadowOf(dispatcher).getNextStartedActivity();
    }

    /** Starts the main screen with the received files and confirms the import into the folder it opens. */
    private File importInto(Intent main) {
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        FolderSelectListFragment select = (FolderSelectListFragment) shown();
        File target = new File(select.currentPath);
        BottomNavigationView bar = select.requireView().findViewById(R.id.folder_select_operation);
        bar.setSelectedItemId(R.id.nav_confirm);
        waitUntil(() -> shown() instanceof FolderListFragment);
        return target;
    }

    private static File stored(File folder, String name) {
        for (File f : boxFiles(folder)) {
            if (name.equals(FileNameObfuscator.getInstance().decodeIfEncoded(f.getName()))) {
                return f;
            }
        }
        return null;
    }

    private void assertInBox(File folder, String name, byte[] plain) throws Exception {
        File stored = stored(folder, name);
        assertTrue(name + " not in the box", stored != null);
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

        File target = importInto(dispatch(send));
        assertInBox(target, "chat.bin", plain);
    }

    @Test
    public void filesSentWhileSignedOutAreImportedAfterSignIn() throws Exception {
        LoginViewModel.checkOrStore(app, "secret12");
        SettingsStore.INSTANCE.setLoginTime(0L);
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
        assertEquals(AccessActivity.class.getName(), lock.getComponent().getClassName());
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class, lock).setup().get();
        idle();
        access.password.setText("secret12");
        access.findViewById(R.id.sign_in_button).performClick();
        Intent[] main = new Intent[1];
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
        list.mainOperationsView.setSelectedItemId(R.id.operation_export);
        idle();
        if (name != null) {
            waitUntil(() -> row(list, name) >= 0);
            int position = row(list, name);
            list.fileRecyclerView.scrollToPosition(position);
            idle();
            waitUntil(() -> list.fileRecyclerView.findViewHolderForAdapterPosition(position) != null);
            ((FileListAdapter.FileViewHolder) list.fileRecyclerView.findViewHolderForAdapterPosition(position))
                    .iconView.performClick();
        }
        list.continueOperationsView.setSelectedItemId(R.id.operation_confirm);
        idle();
        return list;
    }

    private static int row(FolderListFragment list, String name) {
        FileListAdapter adapter = (FileListAdapter) list.fileRecyclerView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            FileItem item = adapter.getItem(i);
            if (item.type >= 0 && name.equals(item.name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void shareSendsDecryptedCopy() throws Exception {
        Robolectric.setupContentProvider(FileProvider.class);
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
        FolderListFragment shown = (FolderListFragment) shown();
        waitUntil(() -> shown.fileRecyclerView.getAdapter().getItemCount() > 0);
        File stored = storeInBox(new File(AppContextHolder.getInstance().rootPath), "photo.bin", plain);
        activity.findViewById(R.id.path_root).performClick();

        FolderListFragment list = exportSelection("photo");
        list.exportPopup.getContentView().findViewById(R.id.export_target_share).performClick();
        Intent[] started = new Intent[1];
        waitUntil(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(chat, send.getComponent());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (java.io.InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(plain, in.readAllBytes());
        }
        assertTrue("box copy stays encrypted", stored.exists());
    }

    @Test
    public void refusalsLeaveEverythingInPlace() throws Exception {
        // export pressed with nothing selected: the message, and the selection bar stays
        FolderListFragment list = exportSelection(null);
        assertEquals(activity.getString(R.string.select_again), ShadowToast.getTextOfLatestToast());
        assertEquals(android.view.View.VISIBLE, list.continueOperationsView.getVisibility());

        // a sent file that cannot be read (no storage permission) resolves to no path: the
        // message shows and nothing is started
        Intent send = new Intent(Intent.ACTION_SEND).setType("*/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("/sdcard/gone.bin")));
        assertEquals(null, dispatch(send));
        assertEquals("请先授予私盒存储权限", ShadowToast.getTextOfLatestToast());
    }
}


