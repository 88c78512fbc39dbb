/*
 * Collects the app's file helpers around one cache tree and one cipher. Cache paths come from
 * getCacheRoot, which uses the context held by AppContextHolder or falls back to
 * GlobalState.storageRoot, with getPbCacheDir's .pbcache folder holding named subcaches. The
 * copy-to-cache methods decrypt stored files, and also decompress them for gzipped types, into
 * those subcaches: they free space first, reuse an existing copy by name and turn text copies into
 * UTF-8. Every encrypt and decrypt method builds its AesCipher from the loaded login key, so a
 * file must be read back under the key it was written with. Other helpers copy picked URIs into
 * the cache and return local paths, read lines from a RandomAccessFile, build share choosers, show
 * a storage permission prompt gated by storagePromptCount, and look up MediaStore thumbnails.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.DataDispatchActivity;
import com.melrovik.privatebox.tools.CTools;
import com.melrovik.privatebox.view.ProgressView;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public final class FileUtils {

	/** 存储权限提示已弹出的次数 */
	public static final AtomicInteger storagePromptCount = new AtomicInteger(0);
	public static final AtomicInteger pendingCount = new AtomicInteger(0);

	/**
	 * Counts through a FileCounter built on the directory; a null directory or any exception while
	 * counting gives 0.
	 */
	public static int readFileCount(File dir) {
		int filecount = 0;
		if (dir == null) {
			return 0;
		}
		FileCounter counter = null;
		try {
			counter = new FileCounter(dir);
			return counter.getCount();
		} catch (Exception ex) {
		} finally {
			// Runs on every path, including after the successful return, so the counter is always
			// released once it was built.
			if (counter != null) {
				counter.release();
			}
		}
		return filecount;
	}

	/**
	 * Shared by the finally blocks below: a null stream is skipped and an IOException on close is
	 * dropped, so cleanup never throws.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException unused) {
			}
		}
	}

	/**
	 * Lives under getPbCacheDir, which may be the cache root itself when .pbcache could not be
	 * made; the File is returned even if creating it failed.
	 */
	public static File getTempCacheDir() {
		File tmpCacheDir;
		File pbCacheDir = getPbCacheDir();
		tmpCacheDir = new File(pbCacheDir, ".pbetmpcache");
		if (!tmpCacheDir.exists()) {
			ensureDirectory(tmpCacheDir);
		}
		return tmpCacheDir;
	}

	/**
	 * Without a context the share cache is storageRoot/.pbcache, the same folder getCacheRoot
	 * falls back to; with one it is a sharecache folder under the cache root. getFilePathFromUri
	 * copies picked content here.
	 */
	public static File getShareCacheDir() {
		File shareCacheDir;
		if (AppContextHolder.getInstance().context == null) {
			shareCacheDir = new File(GlobalState.storageRoot, ".pbcache");
		} else {
			File cacheDir = getCacheRoot();
			shareCacheDir = new File(cacheDir, "sharecache");
		}
		ensureDirectory(shareCacheDir);
		return shareCacheDir;
	}

	public static File getImageCacheDir() {
		File pbCacheDir = getPbCacheDir();
		File imageCacheDir = new File(pbCacheDir, ".pbimagecache");
		if (!imageCacheDir.exists()) {
			ensureDirectory(imageCacheDir);
		}
		return imageCacheDir;
	}

	/**
	 * 返回缓存根目录下的 .pbcache 目录，创建失败时返回缓存根目录。
	 */
	public static File getPbCacheDir() {
		// Uses mkdir, not mkdirs, so the cache root must already exist; if .pbcache cannot be
		// made, callers build their subcaches directly in the cache root.
		File cacheRoot = getCacheRoot();
		File pbCacheDir = new File(cacheRoot, ".pbcache");
		if (!pbCacheDir.exists()) {
			if (pbCacheDir.mkdir()) {
				return pbCacheDir;
			}
			return cacheRoot;
		}
		return pbCacheDir;
	}

	/**
	 * 检测文本文件编码，不是 UTF-8 时把文件转换为 UTF-8。
	 */
	public static void convertToUtf8(final File file) {
		// 读取文件，判断编码
		String charsetName = "UTF-8";
		// A null or missing file returns at once and nothing is converted.
		if (file != null && file.exists()) {
			// An empty canonical path means the file vanished or could not be resolved, so no
			// conversion is attempted.
			final String path = getCanonicalPathOrEmpty(file);
			if (TextUtils.isEmpty(path)) {
				return;
			}
			if (!TextUtils.isEmpty(path)) {
				File destinationFile = new File(path);
				if (destinationFile.exists()) {
					FileInputStream fileInputStream = null;
					BufferedInputStream bufferedInputStream = null;
					try {
						fileInputStream = new FileInputStream(destinationFile);
						bufferedInputStream = new BufferedInputStream(fileInputStream);

						// Holds the first three bytes, enough to recognise any of the three byte
						// order marks tested below.
						byte[] bs = new byte[3];
						// 判断文件的前三个字节（BOM）
						// UTF-8 BOM - UTF-8
						// FF FE - UTF-16LE
						// FE FF - UTF-16BE
						final int readCount = 3;
						int length = 0;
						int readCharCount = 0;
						// The mark lets reset go back to byte zero for the no-BOM scan; only three
						// bytes are read before the reset, well inside the 1000-byte limit.
						bufferedInputStream.mark(1000);
						boolean isUnicode = false;
						if ((length = bufferedInputStream.read(bs, 0, readCount)) != -1) {
							// Bytes are signed in Java, so -1 and -2 are 0xFF and 0xFE: FF FE
							// selects UTF-16LE and FE FF selects UTF-16BE.
							if (bs[0] == -1 && bs[1] == -2) {
								charsetName = "UTF-16LE";
								isUnicode = true;
							} else if (bs[0] == -2 && bs[1] == -1) {
								charsetName = "UTF-16BE";
								isUnicode = true;
							} else if (bs[0] == -17 && bs[1] == -69 && bs[2] == -65) {
								charsetName = "UTF-8";
								isUnicode = true;
							} else if (bs[0] == 10) {
								isUnicode = true;
							}
						}
						// Walks the bytes from the start. ASCII bytes below 0x80 pass, so a pure
						// ASCII file ends as UTF-8; the first malformed sequence picks GBK and the
						// first valid three-byte sequence ends the scan as UTF-8.
						if (!isUnicode) { // 无 BOM：文件编码可能是 GBK 或者是 UTF-8
							bufferedInputStream.reset();
							charsetName = "UTF-8";
							while ((readCharCount = bufferedInputStream.read()) != -1) {
								// A byte of 0xF0 or more, or a continuation byte 0x80–0xBF with no
								// lead byte before it, cannot start a sequence this scan accepts,
								// so the file is taken as GBK.
								if ((readCharCount >= 0xf0) || (0x80 <= readCharCount && readCharCount <= 0xbf)) {
									// 非 UTF-8 字符
									charsetName = "GBK";
									break;
								} else if (0xc0 <= readCharCount && readCharCount <= 0xdf) {
									readCharCount = bufferedInputStream.read();
									if (0x80 <= readCharCount && readCharCount <= 0xbf) {// 双字节 (0xC0 - 0xDF)
									} else {// 非 UTF-8 字符
										charsetName = "GBK";
										break;
									}
								} else if (0xe0 <= readCharCount && readCharCount <= 0xef) {
									readCharCount = bufferedInputStream.read();
									if (0x80 <= readCharCount && readCharCount <= 0xbf) {
										readCharCount = bufferedInputStream.read();
										if (0x80 <= readCharCount && readCharCount <= 0xbf) {
											//这才是utf8
											break;
										} else {
											// 非 UTF-8 字符
											charsetName = "GBK";
											break;
										}
									} else {
										// 非 UTF-8 字符
										charsetName = "GBK";
										break;
									}
								}
							}
						}
					} catch (Exception ex) {
					} finally {
						closeQuietly(bufferedInputStream);
						closeQuietly(fileInputStream);
					}
				}
			}
		} else {
			return;
		}
		// Only a UTF-16 or GBK result is rewritten; a file judged UTF-8 stays untouched.
		if (!"UTF-8".equals(charsetName)) {
			InputStreamReader inputStreamReader = null;
			OutputStreamWriter outputStreamWriter = null;
			FileOutputStream fileOutputStream = null;
			FileInputStream fileInputStream = null;
			// The original is moved aside to a sibling with a .tmp suffix, and the UTF-8 text is
			// then written under the original name, so the file keeps its path.
			File destinationFile = new File(file.getParent(), file.getName() + ".tmp");
			boolean success = file.renameTo(destinationFile);
			boolean converted = false;
			if (!success) {
				file.getName();
			}
			// Conversion runs only when the .tmp file exists, which is the case after the rename
			// succeeded.
			if (destinationFile.exists()) {
				try {
					fileInputStream = new FileInputStream(destinationFile);
					// Decodes with the detected charset and re-encodes through a UTF-8 writer in
					// 4096-char chunks.
					inputStreamReader = new InputStreamReader(fileInputStream, charsetName);
					if (!file.exists()) {
						boolean created = file.createNewFile();
						if (!created) {
							file.getName();
						}
					}
					// Opened in append mode on the file just created, which is empty at this
					// point.
					fileOutputStream = new FileOutputStream(file, true);
					outputStreamWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);
					char[] temp = new char[1024 * 4];
					int i = 0;
					while ((i = inputStreamReader.read(temp)) != -1) {
						//把前i个字符写入到targetFile中
						outputStreamWriter.write(temp, 0, i);
					}
					outputStreamWriter.flush();
					converted = true;
				} catch (Exception ignore) {
				} finally {
					//关闭输出，输入流
					closeQuietly(outputStreamWriter);
					closeQuietly(fileOutputStream);
					closeQuietly(inputStreamReader);
					closeQuietly(fileInputStream);
				}
				// On a failed conversion the partial UTF-8 output is deleted and the .tmp is
				// renamed back, restoring the original bytes.
				if (!converted) {
					deleteFile(file);
					boolean restored = destinationFile.renameTo(file);
					if (!restored) {
						file.getName();
					}
				} else if (destinationFile.exists()) {
					deleteFile(destinationFile);
				}
			}
		}
	}

	/**
	 * 解密文件到缓存子目录。
	 * @param file 文件。
	 * @param cacheSubdir 缓存子目录：向其中缓存文件，空间不足时，删除旧文件。
	 * @return 缓存区文件对象，失败时为 null。
	 */
	public static File copyToCache(File file, String cacheSubdir) {
		// Decrypts without decompressing; decryptGzipToCache is the variant for gzipped content.
		File pbCacheDir = getPbCacheDir();
		if (file == null || !file.exists() || pbCacheDir == null) {
			return null;
		}
		File destinationFile = null;
		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		CipherInputStream cipherInputStream = null;
		try {
			// The subfolder name is the caller's tag, such as .pbtextcache or .pbimagecache,
			// placed under the .pbcache folder.
			File cacheSubdirFile = new File(pbCacheDir, cacheSubdir);
			if (!ensureDirectory(cacheSubdirFile)) {
				return null;
			}
			destinationFile = new File(cacheSubdirFile, file.getName());
			// The cache is keyed by file name alone: an existing copy is returned without checking
			// its size, age or content.
			if (destinationFile.exists()) {
				return destinationFile;
			}
			// Frees space before writing: at most one older file in the subfolder is removed when
			// free space is below twice the source size.
			makeRoomForCopy(file, pbCacheDir, cacheSubdirFile);
			// If another caller created the file after the exists check, nothing is written and
			// that file is returned as it stands.
			boolean created = destinationFile.createNewFile();
			if (created) {
				// The two parts split from the stored login key feed AesCipher, the same
				// derivation encryptFile and the other methods here use, so the copy decrypts only
				// files written under the current key.
				byte[][] keyAndIv = CTools.split(RecordDatabase.INSTANCE.loadLoginKey());
				AesCipher aesCipher = new AesCipher(keyAndIv[0], keyAndIv[1]);
				fileInputStream = new FileInputStream(file);
				fileOutputStream = new FileOutputStream(destinationFile, true);
				// Decryption happens on read: plaintext flows from the cipher stream into the
				// cache file in 4096-byte chunks.
				cipherInputStream = new CipherInputStream(fileInputStream, aesCipher.getDecryptCipher());
				byte[] buffer = new byte[1024 * 4];
				int read = -1;
				while ((read = cipherInputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, read);
				}
			}
		} catch (Exception ex) {
			// Any failure, including a wrong key or a truncated source, deletes the partial copy
			// and returns null, so a broken copy is not kept under the name that later calls would
			// reuse.
			deleteFile(destinationFile);
			return null;
		} finally {
			closeQuietly(fileInputStream);
			closeQuietly(cipherInputStream);
			closeQuietly(fileOutputStream);
		}
		// Only the text and section caches are converted, because their readers need UTF-8; images
		// and audio stay byte for byte.
		if (".pbtextcache".equals(cacheSubdir) || ".pbsectioncache".equals(cacheSubdir)) {
			convertToUtf8(destinationFile);
		}
		if (destinationFile != null && destinationFile.exists()) {
			// The copy is registered for removal when the VM exits normally.
			destinationFile.deleteOnExit();
		}
		return destinationFile;
	}

	/**
	 * The extension comes from the decoded stored name. Types whose category MimeTypes marks as
	 * gzipped are decrypted and unpacked; all others are only decrypted. Both routes land in
	 * .pbtextcache and get UTF-8 conversion.
	 */
	public static File getCacheFileForPath(File file) {
		if (file != null && file.exists()) {
			MimeTypes.MimeEntry mimeEntry = MimeTypes.forExtension(FileNameObfuscator.getInstance().extensionOf(file.getName()));
			if (mimeEntry != null && MimeTypes.isGzipped(mimeEntry.category)) {
				File pbCacheDir = getPbCacheDir();
				return decryptGzipToCache(file, pbCacheDir);
			} else {
				return copyToCache(file, ".pbtextcache");
			}
		}
		return null;
	}

	public static File getAudioCacheFile(File file) {
		return copyToCache(file, ".pbaudiocache");
	}

	public static File getImageCacheFile(File file) {
		return copyToCache(file, ".pbimagecache");
	}

	/**
	 * 解密并解压文件到 .pbtextcache 缓存目录，并转换为 UTF-8。
	 * Synchronized: the reader and the chapter scan ask for the same copy at once, and a name-only
	 * hit must not hand one of them a copy the other is still writing.
	 */
	public static synchronized File decryptGzipToCache(File file, File pbCacheDir) {
		// Unlike copyToCache, the caller passes the cache root, and the subfolder is fixed to
		// .pbtextcache.
		if (file == null || !file.exists() || pbCacheDir == null) {
			return null;
		}
		File destinationFile = null;
		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		CipherInputStream cipherInputStream = null;
		GZIPInputStream gzipInputStream = null;
		try {
			if (!ensureDirectory(pbCacheDir)) {
				return null;
			}
			File subPbCacheDir = new File(pbCacheDir, ".pbtextcache");
			if (!ensureDirectory(subPbCacheDir)) {
				return null;
			}
			destinationFile = new File(subPbCacheDir, file.getName());
			// A copy found by name is returned as is; because the method is synchronized, that
			// copy is not one a concurrent call is still writing here.
			if (destinationFile.exists()) {
				return destinationFile;
			}

			// This variant picks at most one older file to delete when free space is below twice
			// the source size.
			makeRoomForCache(file, pbCacheDir, subPbCacheDir);
			boolean created = destinationFile.createNewFile();
			if (created) {
				byte[][] keyAndIv = CTools.split(RecordDatabase.INSTANCE.loadLoginKey());
				AesCipher aesCipher = new AesCipher(keyAndIv[0], keyAndIv[1]);
				fileInputStream = new FileInputStream(file);
				cipherInputStream = new CipherInputStream(fileInputStream, aesCipher.getDecryptCipher());
				// The layers undo encryptGzipFile in reverse: raw file, then decryption, then
				// gunzip. Swapping them would feed ciphertext to the gzip reader and fail.
				gzipInputStream = new GZIPInputStream(cipherInputStream);
				fileOutputStream = new FileOutputStream(destinationFile, true);
				byte[] buffer = new byte[1024 * 4];
				int read = -1;
				while ((read = gzipInputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, read);
				}
			}
		} catch (Exception ex) {
			deleteFile(destinationFile);
			return null;
		} finally {
			closeQuietly(fileInputStream);
			closeQuietly(cipherInputStream);
			closeQuietly(gzipInputStream);
			closeQuietly(fileOutputStream);
		}
		// Runs on every returned copy, including one reused by name, where the detection usually
		// finds UTF-8 and changes nothing.
		convertToUtf8(destinationFile);
		if (destinationFile != null && destinationFile.exists()) {
			destinationFile.deleteOnExit();
		}
		return destinationFile;
	}

	/**
	 * Deletes only the direct children of the subfolder; a child folder that still holds files
	 * stays, because File.delete removes only empty folders.
	 */
	public static void clearSubCache(String subName) {
		File cacheRoot = getPbCacheDir();
		if (cacheRoot == null) {
			return;
		}
		File subDir = new File(cacheRoot, subName);
		if (subDir.exists()) {
			File[] subFiles = subDir.listFiles();
			if (subFiles != null) {
				for (File subFile : subFiles) {
					deleteFile(subFile);
				}
			}
		}
	}

	public static void clearImageCache() {
		clearSubCache(".pbimagecache");
	}

	/**
	 * 返回缓存根目录。
	 *
	 * @return 没有应用上下文时返回 .pbcache 目录；外部存储为模拟存储时返回外部缓存目录，否则返回内部缓存目录。
	 */
	public static File getCacheRoot() {
		// Without a context, storageRoot/.pbcache is created and used instead.
		Context context = AppContextHolder.getInstance().context;
		if (context == null) {
			File pbCacheDir = new File(GlobalState.storageRoot, ".pbcache");
			FileUtils.ensureDirectory(pbCacheDir);
			return pbCacheDir;
		}
		// Emulated external storage selects the app's external cache folder, otherwise the
		// internal one.
		if (Environment.isExternalStorageEmulated()) {
			return context.getExternalCacheDir();
		} else {
			return context.getCacheDir();
		}
	}

	/**
	 * Empties a folder but keeps it. Only a folder that is already empty, at the top or further
	 * down, is deleted by its own call.
	 */
	public static void clearDirectory(File directory) {
		if (directory == null || !directory.exists() || !directory.isDirectory()) {
			return;
		}
		File[] files = directory.listFiles();
		if (files == null || files.length == 0) {
			deleteFile(directory);
			return;
		}
		// Each subfolder is emptied first so the deleteFile after it can remove it; with folder a
		// holding folder b with one file, b's file goes, then b, and a stays.
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isDirectory()) {
				clearDirectory(f);
			}
			deleteFile(f);
		}
	}

	/**
	 * Rewrites the raw policy resource into policy.txt in the cache root on every call and returns
	 * its canonical path; the stream is opened without append, so old content is replaced. Any
	 * failure returns null.
	 */
	public static String getPolicyFile(Context context) {
		File cacheRoot = FileUtils.getCacheRoot();
		File destinationFile = new File(cacheRoot, "policy.txt");
		FileOutputStream fileOutputStream = null;
		InputStream inputStream = null;
		try {
			inputStream = context.getResources().openRawResource(R.raw.policy);
			if (!destinationFile.exists()) {
				boolean success = destinationFile.createNewFile();
				if (!success) {
					destinationFile.getName();
				}
			}
			fileOutputStream = new FileOutputStream(destinationFile);
			// Closes both streams when done, so neither needs closing here.
			copyStreamOrThrow(inputStream, fileOutputStream);
		} catch (Exception ex) {
			return null;
		}
		return getCanonicalPathOrEmpty(destinationFile);
	}

	/**
	 * Returns a local path for the URI, copying the content into the app's cache when it is not
	 * already a plain local file.
	 */
	public static String resolveUriPath(Activity activity, Uri uri) {
		if (uri == null || activity == null) {
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String filePath = null;
			Cursor cursor = null;
			try {
				// Asks the provider for the display name to name the cached copy; if no name is
				// given, the last segment of the URI path is used.
				cursor = ContentQueries.queryCursor(activity.getContentResolver(), uri, new String[]{MediaStore.Files.FileColumns.DISPLAY_NAME}, null, null);
				String filename = null;
				if (cursor.moveToFirst()) {
					int colIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
					if (colIndex != -1) {
						filename = cursor.getString(colIndex);
					}
				}
				if (filename == null) {
					filename = getFileName(uri.getPath());
					if (ProgressionUtils.isBlank(filename)) {
						return null;
					}
				}
				// 只保留最后一段，防止显示名称中的路径写到缓存目录之外
				filename = filename.substring(filename.lastIndexOf(File.separator) + 1);
				// Copies into the cache root itself, not the share cache; an existing file of that
				// name is overwritten.
				try (ParcelFileDescriptor inputPFD = activity.getContentResolver().openFileDescriptor(uri, "r")) {
					FileDescriptor fd = inputPFD.getFileDescriptor();
					FileInputStream fileInputStream = new FileInputStream(fd);
					File sharedCacheDir = getCacheRoot();
					File outputFile = new File(sharedCacheDir, filename);
					if (!outputFile.exists()) {
						boolean ret = outputFile.createNewFile();
						if (!ret) {
							filename = outputFile.getName();
						}
					}
					copyStreamOrThrow(fileInputStream, new FileOutputStream(outputFile));
					filePath = getCanonicalPathOrEmpty(outputFile);
				} catch (Exception ex) {
				}
			} catch (Exception ex) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// When the copy failed, the URI's own path is returned even though for content URIs it
			// is not a file system path.
			if (filePath == null) {
				filePath = uri.getPath();
			}
			return filePath;
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			String p = uri.getPath();
			if (p == null) {
				return null;
			}
			String filePath;
			// Paths inside the app's own package folders are returned as they are, without
			// copying.
			if (p.contains("com.melrovik.privatebox")) {
				filePath = p;
				return filePath;
			}
			File destinationFile = null;
			try {
				File sourceFile = new File(p);
				String destinationFileName = sourceFile.getName();
				File cacheDir = FileUtils.getTempCacheDir();
				destinationFile = new File(cacheDir, destinationFileName);
				FileInputStream fileInputStream = new FileInputStream(sourceFile);
				// recreateFile empties any earlier copy of the same name before the stream writes
				// into it.
				FileUtils.recreateFile(destinationFile);
				copyStreamOrThrow(fileInputStream, new FileOutputStream(destinationFile));
			} catch (Exception ex) {
				// Any failure returns null; the permission check only decides whether a log line
				// is written.
				boolean hasExternalStoragePermission = PermissionUtils.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
				if (!hasExternalStoragePermission) {
					Logger2.Umeng.log("请先授予私盒存储权限");
				}
				return null;
			}
			filePath = getCanonicalPathOrEmpty(destinationFile);
			return filePath;
		} else if ("android.resource".equalsIgnoreCase(uri.getScheme())) {
			String p = FileUtils.getPolicyFile(activity);
			return p;
		}
		// Other schemes return the raw path unchanged.
		return uri.getPath();
	}

	/**
	 * 搜集文件信息
	 */
	public static void fillFileInfo(String fullFilePath, FileItem fileItem) {
		// An empty path leaves the item untouched.
		if (TextUtils.isEmpty(fullFilePath)) {
			return;
		}
		fileItem.fullPath = fullFilePath;
		// Thumbnails are kept in ".thumbfiles" under the stored (encoded) name.
		fileItem.thumbName = fullFilePath;
		// filePath and directory are copied from path and isDirectory, which the caller must fill
		// before calling.
		fileItem.filePath = fileItem.path;
		fileItem.directory = fileItem.isDirectory;
		// fileItem.path must already be set, since this check uses it and not fullFilePath.
		// Directories and hidden files get the full path as display name and no type.
		if (fileItem.isDirectory || new File(fileItem.path).isHidden()) {
			fileItem.displayName = fullFilePath;
			fileItem.name = fullFilePath;
		} else {
			// 显示名称
			String displayName = FileNameObfuscator.getInstance().decodeDisplayName(fullFilePath);
			fileItem.displayName = displayName;
			fileItem.name = displayName;
			// 文件类型
			fileItem.extension = FileNameObfuscator.getInstance().extensionOf(fullFilePath);
		}
	}

	/**
	 * Like clearDirectory, but also drops database records for deleted text, txtz and pdf files
	 * when isRecords is true; the top folder itself is kept unless it was empty from the start.
	 */
	public static void deleteFilesRecursive(final File dir, final boolean isRecords) {
		// 验证参数
		if (dir == null) {
			return;
		}
		// 验证目录合理性
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}
		final File[] fileList = dir.listFiles();
		// 验证文件列表合理性
		if (fileList == null || fileList.length == 0) {
			// 当前目录为空，删除
			deleteFile(dir);
			return;
		}
		// 遍历目录和文件
		for (int i = 0; i < fileList.length; i++) {
			final File file = fileList[i];
			// Subfolders are emptied first so the deleteFile at the end of the iteration can
			// remove them.
			if (file.isDirectory()) {
				// 删除文件夹，递归
				deleteFilesRecursive(file, isRecords);
			}
			final String extension = FileNameObfuscator.getInstance().extensionOf(file.getName());
			if (isRecords && (
					"txt".equalsIgnoreCase(extension) ||
					"txtz".equalsIgnoreCase(extension) ||
					"pdf".equalsIgnoreCase(extension)
			)) {
				// Records are looked up by the file's absolute path and removed by the offset
				// stored in the record.
				PdfRecord fileDataInfo = RecordDatabase.INSTANCE.findFileInfoByName(file.getAbsolutePath());
				if (fileDataInfo != null) {
					RecordDatabase.INSTANCE.deleteFileInfo(fileDataInfo.offset);
				}
			}
			deleteFile(file);
		}
	}

	/**
	 * 加密文件；出错时删除目标文件。
	 */
	public static void encryptFile(File source, File destination, ProgressListener listener) {
		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputstream = null;
		CipherOutputStream cipherOutputStream = null;
		try {
			// The destination must not exist yet: an existing file makes this return without
			// writing, and the existing file is kept.
			boolean isCreated = destination.createNewFile();
			if (!isCreated) {
				return;
			}
			byte[][] keyAndIv = CTools.split(RecordDatabase.INSTANCE.loadLoginKey());
			AesCipher aesCipher = new AesCipher(keyAndIv[0], keyAndIv[1]);
			fileInputStream = new FileInputStream(source);
			fileOutputstream = new FileOutputStream(destination, true);
			// Encryption happens on write; plaintext read in 4096-byte chunks goes through the
			// cipher stream into the file.
			cipherOutputStream = new CipherOutputStream(fileOutputstream, aesCipher.getEncryptCipher());
			byte[] buffer = new byte[1024 * 4];
			int read = -1;
			while ((read = fileInputStream.read(buffer)) != -1) {
				cipherOutputStream.write(buffer, 0, read);
				if (listener != null) {
					String fileName = source.getName();
					// Each report carries the bytes of this chunk, up to 4096, not a running
					// total, so the listener must add them up.
					listener.reportProgress(fileName, read);
				}
			}
		} catch (Exception ex) {
			// A failure deletes the partial output so a half-encrypted file is never left behind.
			deleteFile(destination);
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException ex) {
				}
			}
			// Closing the cipher stream finishes the cipher and writes its final block into the
			// file stream; closing the file stream first would lose that block.
			if (cipherOutputStream != null) {
				try {
					cipherOutputStream.close();
				} catch (IOException ex) {
				}
			}
			if (fileOutputstream != null) {
				try {
					fileOutputstream.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * 解密文件；出错时删除目标文件。
	 */
	public static void decryptFile(File source, File destination, ProgressListener listener) {
		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputstream = null;
		CipherInputStream cipherInputStream = null;
		try {
			// An existing destination is replaced, so it holds the decrypted data once.
			if (!destination.exists()) {
				boolean isCreated = destination.createNewFile();
				if (!isCreated) {
					return;
				}
			}
			byte[][] keyAndIv = CTools.split(RecordDatabase.INSTANCE.loadLoginKey());
			AesCipher aesCipher = new AesCipher(keyAndIv[0], keyAndIv[1]);
			fileInputStream = new FileInputStream(source);
			// Opened without append, so any old content is truncated.
			fileOutputstream = new FileOutputStream(destination);
			cipherInputStream = new CipherInputStream(fileInputStream, aesCipher.getDecryptCipher());
			byte[] buffer = new byte[1024 * 4];
			int read = -1;
			while ((read = cipherInputStream.read(buffer)) != -1) {
				fileOutputstream.write(buffer, 0, read);
				if (listener != null) {
					String fileName = source.getName();
					// Progress counts decrypted bytes per chunk, which can differ from the
					// encrypted size by the padding.
					listener.reportProgress(fileName, read);
				}
			}
		} catch (Exception ex) {
			// On failure the destination is deleted, including a file that existed before the
			// call.
			if (destination.exists()) {
				deleteFile(destination);
			}
		} finally {
			closeQuietly(fileInputStream);
			closeQuietly(cipherInputStream);
			closeQuietly(fileOutputstream);
		}
	}

	/**
	 * 解密并解压文件；出错时删除目标文件。
	 */
	public static void decryptGzipFile(File from, File to, ProgressListener listener) {
		AesCipher aesCipher;
		byte[][] keyAndIv;
		FileInputStream fis = null;
		FileOutputStream os = null;
		CipherInputStream cis = null;
		GZIPInputStream gsi = null;
		try {
			// As in decryptFile, an existing target is replaced.
			if (!to.exists()) {
				boolean created = to.createNewFile();
				if (!created) {
					return;
				}
			}
			keyAndIv = CTools.split(RecordDatabase.INSTANCE.loadLoginKey());
			aesCipher = new AesCipher(keyAndIv[0], keyAndIv[1]);
			fis = new FileInputStream(from);
			cis = new CipherInputStream(fis, aesCipher.getDecryptCipher());
			gsi = new GZIPInputStream(cis);
			os = new FileOutputStream(to);
			byte[] buf = new byte[1024 * 4];
			int length = -1;
			// Progress counts decompressed bytes, so the reported total can exceed the size of the
			// stored file.
			while ((length = gsi.read(buf)) != -1) {
				os.write(buf, 0, length);
				if (listener != null) {
					String folderName = from.getName();
					// The reported name drops a trailing z unless the name ends in .z: notes.txtz
					// is reported as notes.txt, while archive.z stays as it is.
					if (folderName.endsWith("z") && !folderName.endsWith(".z")) {
						folderName = folderName.substring(0, folderName.length() - 1);
					}
					listener.reportProgress(folderName, length);
				}
			}
		} catch (Exception ex) {
			if (to.exists()) {
				deleteFile(to);
			}
		} finally {
			closeQuietly(cis);
			closeQuietly(gsi);
			closeQuietly(fis);
			closeQuietly(os);
		}
	}

	/**
	 * 压缩并加密文件；出错时删除目标文件。
	 */
	public static void encryptGzipFile(File source, File dest, ProgressListener listener) {
		// A missing source returns before the destination is touched.
		if (!source.exists()) {
			return;
		}
		// Any old destination is deleted first, so the createNewFile below can succeed and the
		// output starts empty.
		if (dest.exists()) {
			boolean deleted = dest.delete();
			if (!deleted) {
				dest.getName();
			}
		}
		FileInputStream fis = null;
		FileOutputStream os = null;
		CipherOutputStream cis = null;
		GZIPOutputStream gos = null;
		try {
			boolean isCreated = dest.createNewFile();
			if (!isCreated) {
				return;
			}
			byte[][] keyAndIv = CTools.split(RecordDatabase.INSTANCE.loadLoginKey());
			AesCipher aesCipher = new AesCipher(keyAndIv[0], keyAndIv[1]);
			fis = new FileInputStream(source);
			os = new FileOutputStream(dest, true);
			cis = new CipherOutputStream(os, aesCipher.getEncryptCipher());
			// Data is compressed first and then encrypted, the order decryptGzipFile and
			// decryptGzipToCache unwind.
			gos = new GZIPOutputStream(cis);
			byte[] buffer = new byte[1024 * 4];
			int read = -1;
			while ((read = fis.read(buffer)) != -1) {
				// Progress counts uncompressed input bytes per chunk.
				gos.write(buffer, 0, read);
				if (listener != null) {
					String fileName = source.getName();
					listener.reportProgress(fileName, read);
				}
			}
		} catch (Exception ex) {
			deleteFile(dest);
		} finally {
			closeQuietly(fis);
			// Closing the gzip stream writes its trailer through the cipher; closing the cipher
			// stream after it writes the final cipher block. Reversing these closes would cut off
			// the end of the file.
			if (gos != null) {
				try {
					gos.close();
				} catch (IOException ex) {
				}
			}
			if (cis != null) {
				try {
					cis.close();
				} catch (IOException ex) {
				}
			}
			closeQuietly(os);
		}
	}

	/**
	 * Prefers the public Downloads folder; the empty string from getDownloadsDirPath means it is
	 * missing. Otherwise uses a downloadcache folder in the first external files folder; null when
	 * no context, no such folder, or it cannot be made.
	 */
	public static String getDownloadCacheDir(Context context) {
		String p = getDownloadsDirPath();
		if (!"".equals(p)) {
			return p;
		}
		if (context == null) {
			return null;
		}
		File[] externalFilesDirs = context.getExternalFilesDirs(null);
		if (externalFilesDirs == null || externalFilesDirs.length == 0) {
			return null;
		}
		File downloadsCacheDir = new File(externalFilesDirs[0], "downloadcache");
		if (downloadsCacheDir.exists() && downloadsCacheDir.isDirectory()) {
			return getCanonicalPathOrEmpty(downloadsCacheDir);
		}
		// A regular file already at that path makes mkdir fail, giving null.
		if (downloadsCacheDir.mkdir()) {
			return getCanonicalPathOrEmpty(downloadsCacheDir);
		}
		return null;
	}

	/**
	 * True for any existing path, even a regular file; otherwise creates the folder and any
	 * missing parents.
	 */
	public static boolean ensureDirectory(File dir) {
		if (dir == null) {
			return false;
		} else if (dir.exists()) {
			return true;
		}
		return dir.mkdirs();
	}

	/** Same as {@link #ensureDirectory(File)}. */
	public static boolean ensureDir(File dir) {
		return ensureDirectory(dir);
	}

	/** Same as {@link #ensureDirectory(File)}. */
	public static boolean makeDirs(File dir) {
		return ensureDirectory(dir);
	}

	/** An existing directory the app may write into. */
	public static boolean isWritableDir(File dir) {
		return dir != null && dir.isDirectory() && dir.canWrite();
	}

	/** Export of a gzip-wrapped box file: decrypted and decompressed into the target. */
	public static void exportVideoFile(File source, File target, ProgressListener listener) {
		decryptGzipFile(source, target, listener);
	}

	/** Export of a box file: decrypted into the target. */
	public static void copyFile(File source, File target, ProgressListener listener) {
		decryptFile(source, target, listener);
	}

	/**
	 * Reads bytes one at a time up to \n, \r or \r\n and decodes the whole line as UTF-8, so
	 * multibyte characters are never split. Returns null only at end of file with no bytes read.
	 */
	public static String readLine(RandomAccessFile file) throws IOException {
		boolean isFinished = false;
		byte[] buffer = new byte[512];
		int index = 0, ch = -1;
		do {
			ch = file.read();
			if (ch == -1 || ch == '\n') {
				isFinished = true;
				break;
			}
			// After \r, one byte is read ahead; if it is not \n the pointer is moved back, so for
			// a\rb this call returns a and the next returns b.
			if (ch == '\r') {
				long prevPosition = file.getFilePointer();
				if (file.read() != '\n') {
					file.seek(prevPosition);
				}
				break;
			}
			// The buffer grows by half each time it fills: 512, then 768, then 1152 bytes.
			if (index >= buffer.length) {
				byte[] newBuf = new byte[(int) (buffer.length * 1.5)];
				System.arraycopy(buffer, 0, newBuf, 0, buffer.length);
				buffer = newBuf;
			}
			buffer[index++] = (byte) ch;
		} while (!isFinished);
		if (ch == -1 && index == 0) {
			return null;
		}
		// An empty line, such as the second of a\n\n, returns the empty string, not null.
		if (index == 0) {
			return "";
		}
		return new String(buffer, 0, index, StandardCharsets.UTF_8);
	}

	/**
	 * Same line rules as readLine. With readText false, the line is consumed but discarded and the
	 * empty string is returned.
	 */
	public static String readOptionalLine(RandomAccessFile file, boolean readText) throws IOException {
		boolean isFinished = false;
		byte[] sb;
		if (readText) {
			sb = new byte[512];
		} else {
			sb = null;
		}
		int index = 0, ch = -1;
		do {
			ch = file.read();
			if (ch == -1 || ch == '\n') {
				isFinished = true;
				break;
			}
			if (ch == '\r') {
				long prevPosition = file.getFilePointer();
				if (file.read() != '\n') {
					file.seek(prevPosition);
				}
				break;
			}
			if (readText) {
				if (index >= sb.length) {
					byte[] newSb = new byte[(int) (sb.length * 1.5)];
					System.arraycopy(sb, 0, newSb, 0, sb.length);
					sb = newSb;
				}
				sb[index++] = (byte) ch;
			}
		} while (!isFinished);
		// With readText false the index stays 0, so a last line without a line break returns null
		// instead of the empty string.
		if (ch == -1 && index == 0) {
			return null;
		}
		if (readText && index > 0) {
			return new String(sb, 0, index, StandardCharsets.UTF_8);
		}
		return "";
	}

	/**
	 * Returns the raw bytes of a line. The buffer is allocated only once a byte arrives and holds
	 * at most 64 bytes; extra bytes are still consumed but dropped.
	 */
	public static byte[] readLineBytes(RandomAccessFile file) throws IOException  {
		boolean isFinished = false;
		byte[] sb = null;
		int index = 0, ch = -1;
		do {
			ch = file.read();
			if (ch == -1 || ch == '\n') {
				isFinished = true;
				break;
			}
			if (ch == '\r') {
				long prevPosition = file.getFilePointer();
				if (file.read() != '\n') {
					file.seek(prevPosition);
				}
				break;
			}
			if (sb == null) {
				sb = new byte[64];
			}
			if (index < sb.length) {
				sb[index++] = (byte) ch;
			}
		} while (!isFinished);
		if (ch == -1 && index == 0) {
			return null;
		}
		// Lines under 64 bytes come back trimmed to their length, so abc\n gives three bytes; a
		// line of 64 bytes or more, and an empty line, both give an empty array.
		if (index > 0) {
			if (index < 64) {
				byte[] buffer = new byte[index];
				System.arraycopy(sb, 0, buffer, 0, index);
				return buffer;
			} else {
				return new byte[]{};
			}
		} else {
			return new byte[]{};
		}
	}

	/**
	 * Only activities whose package name passes TtsUtils.containsVendorPackage get an explicit
	 * share intent; the first becomes the chooser's main intent and the rest are initial intents.
	 * If none match, nothing is launched.
	 */
	public static void shareFile(Context context, File file) {
		Uri u = null;
		if (file == null ||!file.exists()) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		String filePath = getCanonicalPathOrEmpty(file);
		String extensionName = MimeTypes.getExtension(filePath);
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String mimeType = mime.getMimeTypeFromExtension(extensionName);
		if (mimeType == null) {
			mimeType = "*/*";
		}
		intent.setType(mimeType);
		ArrayList<ComponentName> excludeComponents = new ArrayList<>();
		//排除自己的应用
		ComponentName excludeShareActivity = new ComponentName(context, DataDispatchActivity.class);
		excludeComponents.add(excludeShareActivity);
		// EXTRA_EXCLUDE_COMPONENTS, used to hide the app's own DataDispatchActivity, is added only
		// from API 24 on.
		if (Build.VERSION.SDK_INT >= 24) {
			intent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludeComponents);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
		if (!infos.isEmpty()) {
			final List<Intent> shareIntents = new ArrayList<>();
			for (final ResolveInfo info : infos) {
				final ActivityInfo activityInfo = info.activityInfo;
				String packagename = activityInfo.packageName.toLowerCase();
				if (TtsUtils.containsVendorPackage(packagename)) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setPackage(activityInfo.packageName);
					if (mimeType == null) {
						mimeType = "*/*";
					}
					shareIntent.setType(mimeType);
					// A FileProvider content URI is preferred; the file URI is only the fallback
					// when the provider rejects the file.
					u = getFileUri(context, file);
					if (u == null) {
						u = Uri.fromFile(file);
					}
					shareIntent.putExtra(Intent.EXTRA_STREAM, u);
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, getBaseName(file.getPath()));
					final ComponentName componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
					shareIntent.setClassName(componentName.getPackageName(), componentName.getClassName());
					shareIntents.add(shareIntent);
				}
			}
			if (!shareIntents.isEmpty()) {
				Intent mainIntent = shareIntents.remove(0);
				Intent chooserIntent = Intent.createChooser(mainIntent, "\u5206\u4eab");
				final Parcelable[] outIntent = shareIntents.toArray(new Parcelable[0]);
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, outIntent);
				ActivityLauncher.start(context, chooserIntent);
			}
		}
	}

	/**
	 * Files without a provider URI are skipped silently. When no activity resolves, the plain
	 * intent is launched directly; when some resolve but none pass the package filter, nothing is
	 * launched.
	 */
	public static void shareFiles(Context context, List<File> infolist) {
		if (infolist.isEmpty()) {
			return;
		}
		Intent it = new Intent();
		it.setAction(Intent.ACTION_SEND_MULTIPLE);
		final ArrayList<Uri> imageUris = new ArrayList<>();
		for (int i = 0; i < infolist.size(); i++) {
			final File object = infolist.get(i);
			Uri u = getFileUri(context, object);
			if (u == null) {
				continue;
			}
			imageUris.add(u);
		}
		it.setType("*/*");
		it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		ArrayList<ComponentName> excludeComponents = new ArrayList<>();
		//排除自己的应用
		ComponentName excludeShareActivity = new ComponentName(context, DataDispatchActivity.class);
		excludeComponents.add(excludeShareActivity);
		if (Build.VERSION.SDK_INT >= 24) {
			it.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludeComponents);
		}
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> infos = packageManager.queryIntentActivities(it, 0);
		if (!infos.isEmpty()) {
			final List<Intent> shareIntents = new ArrayList<>();
			for (final ResolveInfo info : infos) {
				final ActivityInfo activityInfo = info.activityInfo;
				String packagename = activityInfo.packageName.toLowerCase();
				if (TtsUtils.containsVendorPackage(packagename)) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					shareIntent.setPackage(activityInfo.packageName);
					shareIntent.setType("*/*");
					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
					shareIntents.add(shareIntent);
				}
			}
			if (!shareIntents.isEmpty()) {
				Intent mainIntent = shareIntents.remove(0);
				Intent chooserIntent = Intent.createChooser(mainIntent, "\u5206\u4eab");
				final Parcelable[] outIntent = shareIntents.toArray(new Parcelable[0]);
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, outIntent);
				ActivityLauncher.start(context, chooserIntent);
			}
		} else {
			ActivityLauncher.start(context, it);
		}
	}

	/**
	 * Shows the dialog only while storagePromptCount is below one and counts it; after that each
	 * call only shows a short toast. The counter is shared with requestStoragePermission, so
	 * whichever runs first uses the dialog.
	 */
	public static void showStoragePermissionDialog(Activity activity, DialogInterface.OnClickListener cancelListener) {
		if (storagePromptCount.get() < 1) {
			storagePromptCount.incrementAndGet();
			Context context = activity;
			PermissionRequestListener confirmListener = new PermissionRequestListener(activity, 2);
			int theme = UiHelper.startOffset;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("\u6ca1\u6709\u5b58\u50a8\u6743\u9650\uff0c\u53bb\u7533\u8bf7\u6743\u9650")
			.setPositiveButton(R.string.view_confirm,confirmListener)
			.setNegativeButton(R.string.button_cancel, cancelListener);
			final Dialog dialog = builder.show();
			dialog.closeOptionsMenu();
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.background_d);
		} else {
			Context context = activity;
			Toast.makeText(context, "\u6ca1\u6709\u5b58\u50a8\u6743\u9650.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true when the confirm dialog was shown and false when only the toast was shown,
	 * using the same counter as showStoragePermissionDialog.
	 */
	public static boolean requestStoragePermission(Activity activity) {
		if (storagePromptCount.get() < 1) {
			storagePromptCount.incrementAndGet();
			PermissionRequestListener confirmListener = new PermissionRequestListener(activity, 0);
			UiHelper.createConfirmDialog(activity, "\u6ca1\u6709\u5b58\u50a8\u6743\u9650\uff0c\u53bb\u7533\u8bf7\u6743\u9650", confirmListener);
			return true;
		} else {
			Context context = activity;
			Toast.makeText(context, "\u6ca1\u6709\u5b58\u50a8\u6743\u9650.", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Sorts in place by FileComparators.SORT_ORDER.
	 */
	public static void sortFiles(File[] files) {
		if (files.length != 0) {
			Arrays.sort(files, FileComparators.SORT_ORDER);
		}
	}

	/**
	 * The audio files beside the given one (itself included), in SORT_ORDER, for the music
	 * players' playlists; names are tested on their hashed form.
	 */
	public static List<String> listAudioFiles(File fullPathFile) {
		final List<String> files = new ArrayList<>();
		File dir = fullPathFile.getParentFile();
		File[] arrayOfFile = dir == null ? null : dir.listFiles(FileFilters.LIST_FILTER);
		if (arrayOfFile != null && arrayOfFile.length > 0) {
			sortFiles(arrayOfFile);
			for (File file : arrayOfFile) {
				String path = getCanonicalPathOrEmpty(file);
				// Files whose canonical path comes back empty are dropped from the list.
				if (FileTypes.isAudio(FileNameObfuscator.getInstance().extensionOf(file.getName())) && !TextUtils.isEmpty(path)) {
					files.add(path);
				}
			}
		}
		return files;
	}

	public static List<String> listTextFiles(File fullPathFile) {
		final List<String> files = new ArrayList<>();
		// Lists the siblings of the given file, itself included if it passes the filter, in
		// SORT_ORDER. Only names with a text extension are kept.
		File dir = fullPathFile.getParentFile();
		// A file with no parent folder gives an empty list.
		if (dir == null) {
			return files;
		}
		File[] arrayOfFile = dir.listFiles(FileFilters.LIST_FILTER);
		if (arrayOfFile != null && arrayOfFile.length > 0) {
			sortFiles(arrayOfFile);
			for (File file : arrayOfFile) {
				String extension = FileNameObfuscator.getInstance().extensionOf(file.getName());
				if (FileTypes.isText(extension)) {
					String path = getCanonicalPathOrEmpty(file);
					if (!TextUtils.isEmpty(path)) {
						files.add(path);
					}
				}
			}
		}
		return files;
	}

	/**
	 * Returns the empty string, never null, for a null or missing file or a failed resolve;
	 * callers test the result with TextUtils.isEmpty.
	 */
	public static String getCanonicalPathOrEmpty(File file) {
		if (file == null || !file.exists()) {
			return "";
		}
		try {
			return file.getCanonicalPath();
		} catch (IOException ex) {
			return "";
		}
	}

	public static String getCanonicalPathOf(String path) {
		if (path == null || path.length() == 0) {
			return "";
		}
		return getCanonicalPathOrEmpty(new File(path));
	}

	/**
	 * The authority must match the provider declared in the manifest; a file outside the
	 * provider's configured roots makes getUriForFile throw, which gives null here.
	 */
	public static Uri getFileUri(Context context, File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			return FileProvider.getUriForFile(context, "com.melrovik.privatebox.fileprovider", file);
		} catch (Throwable ex) {
			return null;
		}
	}

	/**
	 * Keeps the low 8 bits of each char and decodes the bytes as UTF-8, which undoes UTF-8 text
	 * that was read as Latin-1: the two chars 0xC3 0xA9 become é. Chars above 0xFF lose their high
	 * byte.
	 */
	public static String reencodeUtf8(String text) {
		if (!TextUtils.isEmpty(text)){
			char[] chars=new char[text.length()];
			byte[] bytes=new byte[chars.length];
			text.getChars(0,chars.length,chars,0);
			for(int i=0;i<bytes.length;i++){
				bytes[i]=(byte)chars[i];
			}
			try {
				text=new String(bytes,StandardCharsets.UTF_8);
			} catch (Exception ex) {}
		}
		return text;
	}

	/**
	 * Swallows every failure; both streams are closed either way.
	 */
	public static void copyStream(InputStream inputStream, OutputStream outputStream) {
		try {
			copyStreamOrThrow(inputStream, outputStream);
		} catch (Exception ex) {
		}
	}

	/**
	 * Always closes both streams, even on failure, so callers must not use either stream
	 * afterwards.
	 */
	private static void copyStreamOrThrow(InputStream inputStream, OutputStream outputStream) throws IOException {
		try {
			byte[] buffer = new byte[1024 * 4];
			int bytes;
			while ((bytes = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytes);
			}
			outputStream.flush();
		} finally {
			closeQuietly(inputStream);
			closeQuietly(outputStream);
		}
	}

	/**
	 * Creates an empty file only when none exists; creation failures are ignored.
	 */
	public static void touchFile(File file) {
		if (file == null) {
			return;
		}
		if (!file.exists()) {
			try {
				boolean b = file.createNewFile();
				if (!b) {
					file.getName();
				}
			} catch (IOException ex) {
				file.getName();
			}
		}
	}

	/**
	 * Ends with an empty file at the path: any old file is deleted and a new one created, with
	 * failures ignored.
	 */
	public static void recreateFile(File file) {
		if (file == null) {
			return;
		}
		if (file.exists()) {
			boolean deleted = file.delete();
			if (!deleted) {
				file.getName();
			}
		}
		try {
			boolean created = file.createNewFile();
			if (!created) {
				file.getName();
			}
		} catch (IOException ex) {
			file.getName();
		}
	}

	/**
	 * 删除文件。
	 * @param file 文件对象。
	 */
	public static void deleteFile(File file) {
		// Removes one file or one empty folder; a missing file is a no-op and a failed delete is
		// ignored.
		if (file == null) {
			return;
		}
		if (!file.exists()) {
			return;
		}
		boolean b = file.delete();
		if (!b) {
			file.getName();
		}
	}

	/**
	 * Returns the empty string when the public Downloads folder is missing or cannot be resolved.
	 */
	public static String getDownloadsDirPath() {
		String s = "";
		File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (directory != null && directory.exists()) {
			s = getCanonicalPathOrEmpty(directory);
		}
		return s;
	}

	/**
	 * 用于拷贝之前，剩余空间不足文件大小两倍时删除缓存目录中的一个旧文件。
	 * @param file 文件
	 * @param pbCacheDir 缓存根目录
	 * @param tmpCacheDir 缓存子目录
	 */
	public static void makeRoomForCopy(File file, File pbCacheDir, File tmpCacheDir) {
		// 只清理缓存区内存
		long need = file.length();
		// The copy needs twice the source size free. For a 100 MB file, free space below 200 MB
		// triggers one deletion.
		long half = need * 2L;
		long spare = pbCacheDir.getFreeSpace();
		if (half > spare) {
			File oldestFile = null;
			// The first listed file is the default; a later one replaces it only if it is older
			// and at least as large as the source. Only that one file is deleted, whether or not
			// this frees enough space.
			File[] files = tmpCacheDir.listFiles();
			if (files != null && files.length > 0) {
				for (File f : files) {
					if (oldestFile == null) {
						oldestFile = f;
					} else if (f.lastModified() < oldestFile.lastModified() && f.length() >= need) {
						oldestFile = f;
					}
				}
				deleteFile(oldestFile);
			}
		}
	}

	/**
	 * 用于缓存之前，剩余空间不足文件大小两倍时删除缓存目录中的一个旧文件，没有可选文件时清空该目录。
	 * @param file 文件
	 * @param pbCacheDir 缓存根目录
	 * @param tempCacheDir 缓存子目录
	 */
	public static void makeRoomForCache(File file, File pbCacheDir, File tempCacheDir) {
		// 只清理缓存区内存
		long need = file.length();
		// Same trigger as makeRoomForCopy: free space below twice the source size.
		long half = need * 2L;
		long spare = pbCacheDir.getFreeSpace();
		if (half > spare) {
			File[] files = tempCacheDir.listFiles();
			File oldestFile = null;
			if (files != null) {
				// Same choice as makeRoomForCopy: the first listed file unless a later file is
				// older and at least the source's size.
				for (File f : files) {
					if (oldestFile == null) {
						oldestFile = f;
					} else if (f.lastModified() < oldestFile.lastModified() && f.length() >= need) {
						oldestFile = f;
					}
				}
			}
			if (oldestFile != null) {
				deleteFile(oldestFile);
			} else if (files != null){
				for (File f : files) {
					deleteFile(f);
				}
			}
		}
	}

	/**
	 * Returns a local path for the URI. For content URIs this is the provider's DATA column if
	 * given; otherwise the content is copied into the share cache and the copy's path is returned.
	 * Returns null when nothing works.
	 */
	public static String getFilePathFromUri(Context context, Uri uri) {
		String filePath = null;
		if (context == null || uri == null) {
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			// 通过内容提供者选择过来的文件
			try (Cursor cursor = ContentQueries.queryCursor(context.getContentResolver(), uri, new String[]{MediaStore.Files.FileColumns.DATA}, null, null)) {
				if (cursor.moveToFirst()) {
					int colIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
					if (colIndex != -1) {
						filePath = cursor.getString(colIndex);
					}
				}
			} catch (Exception ex) {
			}
			if (filePath == null) {
				String path = uri.getPath();
				// Document URIs whose ID starts with raw: carry a path after the prefix; other
				// document URIs take the display name. Either way only the last segment names the
				// cached copy.
				if (DocumentsContract.isDocumentUri(context, uri)) {
					String docId = DocumentsContract.getDocumentId(uri);
					if (docId != null && docId.startsWith("raw:")) {
						path = docId.substring(4);
					} else {
						try (Cursor cursor = ContentQueries.queryCursor(context.getContentResolver(), uri, new String[]{MediaStore.Files.FileColumns.DISPLAY_NAME}, null, null)) {
							if (cursor.moveToFirst()) {
								int colIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
								if (colIndex != -1) {
									path = cursor.getString(colIndex);
								}
							}
						} catch (Exception ex) {
						}
					}
				}
				File outputFile = null;
				String filename = getFileName(path);
				try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r")) {
					FileDescriptor fd = pfd.getFileDescriptor();
					FileInputStream fileInputStream = new FileInputStream(fd);
					File shareCacheDir = getShareCacheDir();
					outputFile = new File(shareCacheDir, filename);
					// Stops when the canonical parent of the target is not the share cache, so a
					// name such as ../x cannot write outside it; filePath is still null here, so
					// null is returned.
					if (!shareCacheDir.getCanonicalFile().equals(outputFile.getCanonicalFile().getParentFile())) {
						closeQuietly(fileInputStream);
						return filePath;
					}
					if (!outputFile.exists()) {
						boolean ret = outputFile.createNewFile();
						if (!ret) {
							filename = outputFile.getName();
						}
					}
					// Opened without append, so an earlier copy with the same name is overwritten.
					FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
					copyStreamOrThrow(fileInputStream, fileOutputStream);
				} catch (Exception ex) {
					return filePath;
				}
				filePath = FileUtils.getCanonicalPathOrEmpty(outputFile);
			}
			return filePath;
		} else if ("file".equalsIgnoreCase(uri.getScheme()) || TextUtils.isEmpty(uri.getScheme())) { //开头不带 content 的协议
			String p = uri.getPath();
			if (p == null) {
				return null;
			}
			File filePathFile = new File(p);
			if (filePathFile.exists()) {
				filePath = FileUtils.getCanonicalPathOrEmpty(filePathFile);
				return filePath;
			}
		}
		return null;
	}

	/**
	 * Returns the text after the last separator, the whole string if there is none, and the empty
	 * string for null or blank input.
	 */
	public static String getFileName(String filePath) {
		String filename = "";
		if (filePath == null || filePath.trim().isEmpty()) {
			return filename;
		}
		int index = filePath.lastIndexOf(File.separator);
		if (index != -1) {
			filename = filePath.substring(index + 1);
		} else {
			filename = filePath;
		}
		return filename;
	}

	/**
	 * Takes the last path segment and cuts it at its last dot: /a/b.tar.gz gives b.tar.
	 */
	public static String getBaseName(String fullName) {
		String base = "";
		if (fullName == null || fullName.trim().isEmpty()) {
			return base;
		}
		int index = fullName.lastIndexOf(File.separator);
		if (index != -1) {
			base = fullName.substring(index + 1);
		} else {
			base = fullName;
		}
		index = base.lastIndexOf(".");
		if (index != -1) {
			base = base.substring(0, index);
		}
		return base;
	}

	/**
	 * Cuts at the last dot anywhere in the string, including in folder names: dir.v2/file gives
	 * dir.
	 */
	public static String stripExtension(String fullName) {
		String base = "";
		if (fullName == null || fullName.trim().isEmpty()) {
			return base;
		}
		int index = fullName.lastIndexOf('.');
		if (index != -1) {
			base = fullName.substring(0, index);
		} else {
			base = fullName;
		}
		return base;
	}

	/**
	 * Treats the last segment of an android.resource URI as a numeric resource ID and wraps the
	 * raw resource in a decrypting stream built from CTools.fontVendor and CTools.fontVersion. A
	 * non-numeric segment, a missing resource or another scheme gives null; the caller must close
	 * the stream.
	 */
	public static InputStream openEncryptedResource(Context context, Uri uri) {
		if ("android.resource".equalsIgnoreCase(uri.getScheme())) {
			try {
				String lastPathSegment = uri.getLastPathSegment();
				AesCipher aesCipher = new AesCipher(CTools.fontVendor(), CTools.fontVersion());
				if (lastPathSegment != null) {
					final Resources resources = context.getResources();
					Integer resIdTmp = Integer.parseInt(lastPathSegment);
					InputStream inputStream = resources.openRawResource(resIdTmp);
					CipherInputStream cipherInputStream = new CipherInputStream(inputStream, aesCipher.getDecryptCipher());
					return cipherInputStream;
				}
			} catch (Exception ex) {
			}
		}
		return null;
	}

	/**
	 * A URI without a scheme is rebuilt as a file URI from its path. The result is the
	 * descriptor's stat size, -1 when that size is unknown or on any failure.
	 */
	public static long getUriFileSize(Context context, Uri uri) {
		if (context == null || uri == null) {
			return -1;
		}
		if (TextUtils.isEmpty(uri.getScheme())) {
			uri = Uri.parse(new StringBuilder("file://").append(uri.getPath()).toString());
		}
		try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r")) {
			if (pfd == null) {
				return -1;
			}
			long fileSize = pfd.getStatSize();
			return fileSize;
		} catch (Exception ex) {
		}
		return -1;
	}

	public static String getThumbnailPath(Context context, String filePath) {
		if (filePath == null || filePath.trim().isEmpty()) {
			return null;
		}
		ContentResolver contentResolver = context.getContentResolver();
		String path = null;
		Cursor cursor = null;
		int id = 0;
		try {
			// With several matches the last row's ID wins. With none, the ID stays 0 and the
			// thumbnail queries below look up IMAGE_ID=0.
			cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?", new String[]{filePath}, null);
			if (cursor.moveToFirst()) {
				do {
					id = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		try {
			// The ID is spliced into the selection as an integer, which is why no selection
			// arguments are needed here.
			cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Thumbnails.DATA}, MediaStore.Images.Thumbnails.IMAGE_ID + "=" + id, null, null);
			if (cursor.moveToFirst()) {
				do {
					int thumbnailFilePathIndex = 0;
					path = cursor.getString(thumbnailFilePathIndex);
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The internal thumbnails table is asked only when the external one gave no path; with
		// several rows the last one wins.
		if (path == null) {
			try {
				cursor = contentResolver.query(MediaStore.Images.Thumbnails.INTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Thumbnails.DATA}, MediaStore.Images.Thumbnails.IMAGE_ID + "=" + id, null, null);
				if (cursor.moveToFirst()) {
					do {
						int thumbnailFilePathIndex = 0;
						path = cursor.getString(thumbnailFilePathIndex);
					} while (cursor.moveToNext());
				}
			} catch (Exception ex) {
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		return path;
	}

	/**
	 * The size comes from MediaStore when it has both dimensions, otherwise from the decoded
	 * bitmap. The image is scaled by the smaller ratio of the sides that exceed their limit,
	 * keeping its aspect.
	 */
	public static Bitmap loadThumbnail(Context context, String filePath, float maxWidth, float maxHeight) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		int outWidth = 0;
		int outHeight = 0;
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT}, MediaStore.Images.Media.DATA + " = ?", new String[]{filePath}, null);
			if (cursor.moveToFirst()) {
				outWidth = 0;
				outHeight = 0;
				do {
					outWidth = cursor.getInt(0);
					outHeight = cursor.getInt(1);
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The whole file is decoded first; a file that cannot be decoded gives null.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		if (bitmap == null) return null;
		int w = 0;
		int h = 0;
		if (outWidth > 0 && outHeight > 0){
			w = outWidth;
			h = outHeight;
		} else {
			w = bitmap.getWidth();
			h = bitmap.getHeight();
		}
		boolean shrinkX = w > maxWidth;
		boolean shrinkY = h > maxHeight;
		float shrinkRatio = 1f;
		// For 4000×3000 with limits 400×400: height gives 400/3000≈0.133, width gives
		// 400/4000=0.1, the smaller wins, and the thumbnail is 400×300. With neither side over the
		// limit the ratio stays 1 and the size is unchanged.
		if (shrinkY) {
			shrinkRatio = maxHeight / h;
		}
		if (shrinkX) {
			float tmp = maxWidth / w;
			if (shrinkRatio > tmp) { //取两个方向中更小的缩放比例
				shrinkRatio = tmp;
			}
		}
		Bitmap ret = ThumbnailUtils.extractThumbnail(bitmap, Math.round(w * shrinkRatio), Math.round(h * shrinkRatio), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		// OPTIONS_RECYCLE_INPUT may already have recycled the source; when nothing was scaled the
		// source itself is the result and is kept.
		if (ret != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return ret;
	}
}
