/*
 * Handles clicks for many unrelated views by switching on kind and casting target to the type each
 * case expects. The largest case takes a photo with CameraX, writing either to a cache file or to
 * a new MediaStore image depending on a preference. The other cases dismiss popups, forward clicks
 * to icon views, select a page, clear a background setting and broadcast the change, or notify
 * path and PDF listeners. Any kind without its own case treats target as a TouchScaleImageView.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.CameraActivity;
import com.melrovik.privatebox.activity.HTMLExplorerActivity;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.activity.PDFReaderActivity;
import com.melrovik.privatebox.tools.CTools;
import com.melrovik.privatebox.view.PathNavigatorView;
import com.melrovik.privatebox.view.TouchScaleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Objects;

public final class ViewClickListener2 implements View.OnClickListener {
    /**
     * Values 0 to 10 have their own case; any other value falls to the default.
     */
    public final int kind;
    public final Object target;
    public ViewClickListener2(Object target_, int kind_) {
        kind = kind_;
        target = target_;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
			case 0:
				final CameraActivity cameraActivity = (CameraActivity) target;

                final SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(cameraActivity);
                final String saveDir = cameraActivity.getString(R.string.camera_save_to_path);
                // The preference key is a string resource. When it is unset, the default true
                // sends the photo to a file instead of MediaStore.
                final boolean isSaveToCacheDir = preferences.getBoolean(saveDir, true);

                if (isSaveToCacheDir) 
                {
                    // The fallback location is a JPEG in the app cache dir named 'pb' plus the low
                    // 16 bits of the current milliseconds, e.g. 'pb16960.jpg'. It is used whenever
                    // the shared cache folder below cannot be prepared.
                    final File file = new File(cameraActivity.getCacheDir(), "pb" + (System.currentTimeMillis() &
                                                                        (long)0xffff) + ".jpg");
                    File t = file;
                    final File privateCacheDir = new File(FileUtils.getCacheRoot(), "pbetccache");

                    try {
                        // 防护性判断
                        if (privateCacheDir.exists() && privateCacheDir.isFile()) {
                            // 删除同名文件
                            FileUtils.deleteFile(privateCacheDir);
                        }

                        // Uses the folder if it already exists or mkdir creates it now. mkdir
                        // makes only one level, so a missing cache root leaves t in the app cache
                        // dir.
                        if (privateCacheDir.exists() && privateCacheDir.isDirectory()) {
                            // 目录已经存在
                            t = new File(privateCacheDir, "pb" + (System.currentTimeMillis() &
                                                                  (long) 0xffff) + ".jpg");
                        } else {
                            if (privateCacheDir.mkdir()) {
                                t = new File(privateCacheDir, "pb" + (System.currentTimeMillis() &
                                                                      (long) 0xffff) + ".jpg");
                            }
                        }
                    } catch (Exception e) {
                        // 进入设备内部的目录失败的话还是放入应用内部缓存目录吧
                    }

                    // The capture runs on BackgroundExecutor, and PhotoCaptureTask is handed the
                    // same file t that the capture writes to.
                    final androidx.camera.core.ImageCapture.OutputFileOptions outputFileOptions = new androidx.camera.core.ImageCapture.OutputFileOptions.Builder(t).build();

                    cameraActivity.imageCapture.takePicture(outputFileOptions,
                                              BackgroundExecutor.instance(),
                                              new PhotoCaptureTask(t));
                } else {
                    // MediaStore path: the row is inserted first to get a URI, and the capture is
                    // then streamed into that URI.
                    final String title = "pb" + (System.currentTimeMillis() & (long)0xffff);

                    final ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, title);
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    final long currentTime = System.currentTimeMillis();
                    values.put(MediaStore.Images.Media.DATE_MODIFIED, currentTime);
                    values.put(MediaStore.Images.Media.DATE_ADDED, currentTime);

                    try {
                        // DATE_TAKEN is written only on Android 10 (API 29) and later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            values.put(MediaStore.Images.Media.DATE_TAKEN, currentTime);
                        }
                    } catch (final Exception c) {
                    }

                    final ContentResolver contentResolver = cameraActivity.getContentResolver();
                    final Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    try {
                        // The stream stays open until the capture ends. Each callback closes it
                        // before delegating to MediaStoreCaptureTask, so the data is complete when
                        // the task sees the result.
                        final OutputStream os = contentResolver.openOutputStream(uri);
                        final androidx.camera.core.ImageCapture.OutputFileOptions outputFileOptions = new androidx.camera.core.ImageCapture.OutputFileOptions.Builder(os).build();

                        final MediaStoreCaptureTask mediaStoreCaptureTask = new MediaStoreCaptureTask(contentResolver,
                                                                          uri);
                        cameraActivity.imageCapture.takePicture(outputFileOptions,
                                                  BackgroundExecutor.instance(),
                                                  new androidx.camera.core.ImageCapture.OnImageSavedCallback() {
                                                      @Override
                                                      public void onImageSaved(androidx.camera.core.ImageCapture.OutputFileResults outputFileResults) {
                                                          FileUtils.closeQuietly(os);
                                                          mediaStoreCaptureTask.onImageSaved(outputFileResults);
                                                      }

                                                      @Override
                                                      public void onError(androidx.camera.core.ImageCaptureException exception) {
                                                          FileUtils.closeQuietly(os);
                                                          mediaStoreCaptureTask.onError(exception);
                                                      }
                                                  });
                    } catch (FileNotFoundException e) {
                    }
                }
				break;
			case 1:
				HTMLExplorerActivity htmlExplorerActivity = (HTMLExplorerActivity) target;

                // Stops any page load and drops the reference before finishing the activity.
                if (htmlExplorerActivity.webView != null) {
                    htmlExplorerActivity.webView.stopLoading();
                    htmlExplorerActivity.webView = null;
                }
                htmlExplorerActivity.finish();
				break;
			case 2:
				MainActivity mainActivity = (MainActivity) target;
				
				// Anchors the popup below the clicked view, shifted 20 pixels to the left.
				mainActivity.menuPopup.showAsDropDown(view, -20, 0);
				break;
			case 3:
				final PDFReaderActivity.SectionListClickListener sectionListClickListener = (PDFReaderActivity.SectionListClickListener) target;

                // Cases 3 and 4 only dismiss the owning screen's section popup.
                sectionListClickListener.outer.sectionPopup.dismiss();
				break;
			case 4:
				final PdfExplorerFragment.SectionClickListener sectionClickListener = (PdfExplorerFragment.SectionClickListener) target;

                sectionClickListener.outer.sectionPopup.dismiss();
				break;
			case 5:
				final FileListAdapter.FileViewHolder fileViewHolder = (FileListAdapter.FileViewHolder) target;

                // Cases 5, 6 and 8 forward the click to the holder's icon or image view, reusing
                // that view's own click listener.
                fileViewHolder.iconView.callOnClick();
				break;
			case 6:
				final FolderSelectAdapter.FolderViewHolder folderViewHolder = (FolderSelectAdapter.FolderViewHolder) target;

				folderViewHolder.iconView.callOnClick();
				break;
			case 7:
				final PageAdapter.PageViewHolder pageViewHolder = (PageAdapter.PageViewHolder) target;

                if (pageViewHolder.outer.pageListener != null) {
                    // Strips two fixed characters from the label to leave the page number text,
                    // which the listener gets as is. A remainder of '12' selects zero-based page
                    // 11; a remainder that is not a decimal integer makes parseInt throw after
                    // onInput has already run.
                    final String page = pageViewHolder.pageLabel.replace("\u7b2c", "").replace("\u9875", "");
                    pageViewHolder.outer.pageListener.onInput(page);

                    final int pageNum = Integer.parseInt(page) - 1;
                    pageViewHolder.outer.selectPage(pageNum);
                }
				break;
			case 8:
				final FileListAdapter2.FolderBrowserHolder documentViewHolder = (FileListAdapter2.FolderBrowserHolder) target;

                documentViewHolder.imageView.callOnClick();
				break;
			case 9:
				final BackgroundImagesFragment backgroundImagesFragment = (BackgroundImagesFragment) target;

                final SettingsStore settingsStore = SettingsStore.INSTANCE;
                Objects.requireNonNull(settingsStore);
                try {
                    // Removes the stored background picture entry. Any preference error is
                    // swallowed, and the broadcast is still sent.
                    final SharedPreferences.Editor editor = settingsStore.prefs.edit();
                    editor.remove(AppContextHolder.get().context.getString(R.string.background_picture_files));
                    editor.apply();
                } catch (Exception e) {
                }

                final Intent intent = new Intent();
                final String packageName = CTools.getPacketName();
                // setPackage limits delivery to receivers in this package; the action and the
                // extra, set to 1, share one string.
                intent.setPackage(packageName);
                intent.setAction("BACKGROUND_IMAGE_CHANGE");
                intent.putExtra("BACKGROUND_IMAGE_CHANGE", 1);
                backgroundImagesFragment.requireContext().sendBroadcast(intent);
				break;
			case 10:
				final PathNavigatorView pathNavigatorView = (PathNavigatorView) target;

                if (pathNavigatorView.itemClickListener != null) {
                    // The listener gets the root path before currentPath changes, and currentPath
                    // is reset even when no listener is set.
                    pathNavigatorView.itemClickListener.onItemClick(pathNavigatorView.rootPath);
                }
                pathNavigatorView.currentPath = pathNavigatorView.rootPath;
				break;
			default:
				final TouchScaleImageView touchScaleImageView = (TouchScaleImageView)target;

				// Default case: notifies the view's PDF read listener only when one is set.
				if (touchScaleImageView.pdfReadListener != null) {
					touchScaleImageView.pdfReadListener.onPdfRead();
				}
				break;
			
        }
    }
}
