package com.melrovik.privatebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import unnamed.AppContextHolder;
import unnamed.FileCategoryStats;
import unnamed.FileCountAdapter;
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
}
