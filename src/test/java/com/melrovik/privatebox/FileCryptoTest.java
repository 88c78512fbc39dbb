/*
 * Tests FileUtils' file encryption round trips under Robolectric. It also covers the import that
 * stores files encrypted under encoded names, and the dispatcher that routes files sent from other
 * apps. setUp stores a login record holding an encrypted file key, which the file cipher reads,
 * then writes a 2000-line text. Each test encrypts with one FileUtils method and reads back with
 * its pair: encryptFile with copyFile, and encryptGzipFile with exportVideoFile.
 */
package com.melrovik.privatebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.melrovik.privatebox.activity.AccessActivity;
import com.melrovik.privatebox.activity.DataDispatchActivity;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.tools.CTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import unnamed.AesCipher;
import unnamed.FileNameObfuscator;
import unnamed.FileUtils;
import unnamed.PermissionUtils;
import unnamed.RecordDatabase;
import unnamed.SettingsStore;
import unnamed.ThumbnailMaker;

/**
 * The box's file encryption as the import and export call it: what goes in comes out equal, and
 * the stored file is not the plain text.
 */
@RunWith(RobolectricTestRunner.class)
public class FileCryptoTest {
    private File dir;
    private File plain;
    private byte[] content;

    @Before
    public void setUp() throws Exception {
        // The stored login record whose key the file cipher uses (as the first sign-in stores it).
        long time = 1700000000000L;
        // The two key parts come from the left and right numbers of the same time value that
        // insertLoginRecord stores, so the record and its encrypted key match.
        AesCipher keyCipher = new AesCipher(
                PermissionUtils.preparePrivateKey("" + CTools.leftNumber(time)),
                PermissionUtils.preparePrivateKey("" + CTools.rightNumber(time)));
        String fileKey = new String(keyCipher.encrypt("0123456789abcdefFEDCBA9876543210".getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
        RecordDatabase.INSTANCE.insertLoginRecord(time, "code", fileKey);

        dir = RuntimeEnvironment.getApplication().getFilesDir();
        plain = new File(dir, "notes.txt");
        StringBuilder text = new StringBuilder();
        // 2000 repeated lines of mixed text make a file that gzip shrinks, which the gzip test's
        // size check relies on.
        for (int i = 0; i < 2000; i++) {
            text.append("第").append(i).append("行 line of the book\n");
        }
        content = text.toString().getBytes(StandardCharsets.UTF_8);
        Files.write(plain.toPath(), content);
    }

    @Test
    public void encryptThenDecryptGivesTheSameBytes() throws Exception {
        File stored = new File(dir, "stored.bin");
        FileUtils.encryptFile(plain, stored, null);
        byte[] enc = Files.readAllBytes(stored.toPath());
        // The encrypted output is at least as long as the input, and its first 64 bytes differ
        // from the plain ones.
        assertTrue(enc.length >= content.length);
        assertFalse(Arrays.equals(Arrays.copyOf(enc, 64), Arrays.copyOf(content, 64)));

        File out = new File(dir, "out.txt");
        // copyFile is the reverse of encryptFile here, so its output must equal the original
        // bytes.
        FileUtils.copyFile(stored, out, null);
        assertArrayEquals(content, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void gzipEncryptThenDecryptGivesTheSameBytes() throws Exception {
        File stored = new File(dir, "stored.txtz");
        FileUtils.encryptGzipFile(plain, stored, null);
        // Gzipping before encryption leaves the stored file smaller than the repetitive plain
        // text.
        assertTrue(stored.length() > 0 && stored.length() < content.length);

        File out = new File(dir, "out2.txt");
        FileUtils.exportVideoFile(stored, out, null);
        assertArrayEquals(content, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void encryptRefusesToOverwriteAnExistingFile() throws Exception {
        File stored = new File(dir, "exists.bin");
        Files.write(stored.toPath(), new byte[]{1, 2, 3});
        // The existing file is not replaced, and its three bytes stay as they were.
        FileUtils.encryptFile(plain, stored, null);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void importedFilesAreStoredEncryptedUnderEncodedNamesAndExportEqual() throws Exception {
        File photo = new File(dir, "photo.png");
        byte[] png = new byte[3000];
        // Random bytes from a fixed seed of 7 keep the content the same on every run.
        new java.util.Random(7).nextBytes(png);
        Files.write(photo.toPath(), png);
        File folder = new File(dir, "box");
        assertTrue(new ThumbnailMaker(RuntimeEnvironment.getApplication(), null)
                .copyFiles(Arrays.asList(plain.getPath(), photo.getPath()), folder.getPath()));

        File[] stored = folder.listFiles(File::isFile);
        assertEquals(2, stored.length);
        for (File f : stored) {
            // Every stored name ends in ".wpbf" and decodes to its source name, except the text,
            // which decodes to "notes.txtz". Each file is read back with the method that matches
            // how it was stored.
            assertTrue(f.getName(), f.getName().endsWith(".wpbf"));
            String name = FileNameObfuscator.getInstance().decodeIfEncoded(f.getName());
            File out = new File(dir, "export-" + name);
            if (name.equals("notes.txtz")) {
                FileUtils.exportVideoFile(f, out, null);
                assertArrayEquals(content, Files.readAllBytes(out.toPath()));
            } else {
                assertEquals("photo.png", name);
                FileUtils.copyFile(f, out, null);
                assertArrayEquals(png, Files.readAllBytes(out.toPath()));
            }
        }
    }

    @Test
    public void aFileSentFromAnotherAppGoesToTheImportOrFirstToTheLockScreen() {
        Intent send = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), DataDispatchActivity.class);
        send.setClipData(ClipData.newRawUri("notes", Uri.fromFile(plain)));

        // A current last-active time counts as signed in, so the dispatcher goes straight to
        // MainActivity with the path in IMPORT_THIS.
        SettingsStore.INSTANCE.setLastActiveTime(System.currentTimeMillis());
        Intent next = Shadows.shadowOf(Robolectric.buildActivity(DataDispatchActivity.class, send).setup().get())
                .getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(plain.getPath()), next.getStringArrayListExtra("IMPORT_THIS"));

        // A last-active time of zero counts as signed out, so the same path goes to AccessActivity
        // first.
        SettingsStore.INSTANCE.setLastActiveTime(0L);
        next = Shadows.shadowOf(Robolectric.buildActivity(DataDispatchActivity.class, send).setup().get())
                .getNextStartedActivity();
        assertEquals(AccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(plain.getPath()), next.getStringArrayListExtra("IMPORT_THIS"));
    }
}
