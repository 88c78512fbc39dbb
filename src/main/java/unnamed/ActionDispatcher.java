/*
 * Routes several UI and export callbacks to one handler object, casting the stored target to the
 * type each callback expects. A bottom-bar selection on a FileCountFragment either opens a folder
 * selection list over the hidden data list or asks the user to confirm deleting all files. A file
 * picker result starts a background import and swaps in a folder list. An exported PDF page is
 * copied into MediaStore and announced by a notification with view and share buttons, and a path
 * click navigates a folder list or folder selection fragment. Only path clicks read kind, so each
 * instance must be built with the target type that its callback casts to.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.RemoteViews;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationBarView;
import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.DataDispatchActivity;
import com.melrovik.privatebox.file.pdf.PdfExport;
import com.melrovik.privatebox.layout.FileCountFragment;
import com.melrovik.privatebox.layout.FolderImportListFragment;
import com.melrovik.privatebox.layout.FolderListFragment;
import com.melrovik.privatebox.tools.CTools;
import com.melrovik.privatebox.view.PathNavigatorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class ActionDispatcher implements ActivityResultCallback,
                                               PdfExport.ExportListener,
                                               NavigationBarView.OnItemSelectedListener,
                                               PathNavigatorView.OnItemClickListener
{
  /**
   * Chooses the path-click behaviour: 16 drives a FolderSelectFragment and any other value drives
   * a FolderListFragment. The other callbacks ignore it.
   */
  public final int kind;
  /**
   * The object the callbacks act on. Each callback casts it to its own type, so a target that does
   * not match the callback in use throws ClassCastException.
   */
  public final Object target;

  @Override
  public final boolean onNavigationItemSelected(final MenuItem menuItem) {
    // Both handled items return false, just like unknown items, so NavigationBarView marks neither
    // of them as selected.
    switch (menuItem.getItemId()) {
      default: {
        return false;
      }
      case R.id.action_export_all: {
        // Export all shows a fresh folder selection list on top of the data list, built from the
        // fragment's totalSize and mode 1.
        final FragmentManager manager = ((FileCountFragment)this.target).requireActivity().getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        final Fragment dataList = manager.findFragmentByTag("folder_data_list");
        // The data list is only hidden when it is not hidden yet.
        if (dataList != null && !dataList.isHidden()) {
          transaction.hide(dataList);
        }
        // Any existing information_list is removed in the same transaction before the new one is
        // added under that tag, so root_main holds at most one of them.
        final Fragment information = manager.findFragmentByTag("information_list");
        final FolderSelectFragment informationList = FolderSelectFragment.newInstance(((FileCountFragment)this.target).totalSize, 1);
        if (information != null) {
          transaction.remove(information);
        }
        transaction.add(R.id.root_main, informationList, "information_list");
        transaction.commit();
        return false;
      }
      case R.id.action_clear_all: {
        // Clear all deletes only through the positive button's DialogClickListener in mode 3; the
        // cancel button just dismisses the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(((FileCountFragment)this.target).rootView.getContext());
        builder.setTitle(R.string.confirm_delete_files).setNegativeButton(R.string.button_cancel, CancelDialogListener.INSTANCE).setPositiveButton(R.string.view_confirm, new DialogClickListener((BaseActivity) ((FileCountFragment)this.target).requireActivity(), (FileCountFragment)this.target, 3));
        builder.show().getWindow().setBackgroundDrawableResource(R.drawable.background_d);
        return false;
      }
    }
  }

  @Override
  public final void onActivityResult(final Object value) {
    final List list = (List)value;
    final File file = new File(((FolderImportListFragment)this.target).folderPath);
    String s;
    // When folderPath names an existing file, its parent directory is listed instead; otherwise
    // the path is used as given.
    if (file.isFile()) {
      s = file.getParent();
    }
    else {
      s = ((FolderImportListFragment)this.target).folderPath;
    }
    final FolderListFragment folderList = FolderListFragment.newInstance(s, 1);
    if (list != null && list.size() != 0) {
      Logger2.Umeng.show("\u5f00\u59cb\u5bfc\u5165\u6587\u4ef6 ...");
      final FragmentActivity host = ((FolderImportListFragment)this.target).requireActivity();
      // The import runs on the background executor with the selected items, the new folder list
      // and mode 4, so this callback does not wait for the copy to finish.
      BackgroundExecutor.get().execute(new FileImportRunnable((FolderImportListFragment)this.target, host, list, folderList, 4));
    }
    else {
      Logger2.Umeng.show("\u6ca1\u6709\u9009\u62e9\u6587\u4ef6");
    }
    // The replace is committed at once, regardless of the import, under the folder_data_list tag
    // that the export-all action later hides.
    final FragmentManager manager = ((FolderImportListFragment)this.target).requireActivity().getSupportFragmentManager();
    final FragmentTransaction transaction = manager.beginTransaction();
    transaction.replace(R.id.root_main, folderList, "folder_data_list");
    transaction.commit();
  }

  @Override
  public final void onPageExported(final File file, final int page, final int pageCount) {
    String s;
    if (page == pageCount) {
      s = "PDF\u5df2\u5b8c\u6210";
    }
    else {
      s = "PDF\u5df2\u8f93\u51fa";
    }
    final Intent intent = new Intent();
    // Tapping the notification body opens DataDispatchActivity, with the MediaStore URI set as its
    // data further down.
    intent.setClassName(CTools.getPacketName(), DataDispatchActivity.class.getName());
    // Describes the MediaStore row for the PDF. The added and modified times share one timestamp.
    final ContentValues contentValues = new ContentValues();
    contentValues.put("title", file.getName());
    contentValues.put("_display_name", file.getName());
    contentValues.put("mime_type", "application/pdf");
    final long currentTimeMillis = System.currentTimeMillis();
    contentValues.put("date_modified", Long.valueOf(currentTimeMillis));
    contentValues.put("date_added", Long.valueOf(currentTimeMillis));
    try {
      // datetaken is added only on API 29 and up, and any failure here is ignored.
      if (Build.VERSION.SDK_INT >= 29) {
        contentValues.put("datetaken", Long.valueOf(currentTimeMillis));
      }
    }
    catch (Exception ex) {}
    // The size is read here because the source file is removed once it has been copied.
    contentValues.put("_size", Long.valueOf(file.length()));
    // insert can return null. In that case the copy fails inside the try, and no notification
    // is posted.
    final Uri insert = ((ExportNotifier)this.target).context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues);
    // Copies the PDF into the new entry and then removes the source through FileUtils.deleteFile.
    try {
      final OutputStream openOutputStream = ((ExportNotifier)this.target).context.getContentResolver().openOutputStream(insert);
      FileUtils.copyStream(new FileInputStream(file), openOutputStream);
      FileUtils.deleteFile(file);
    }
    catch (Exception ex3) {
      // On any copy failure, the MediaStore row created above is deleted and the method returns
      // without posting a notification.
      if (insert != null) {
        try {
          ((ExportNotifier)this.target).context.getContentResolver().delete(insert, null, null);
        }
        catch (Exception ex5) {}
      }
      return;
    }
    intent.setData(insert);
    final Context context = ((ExportNotifier)this.target).context;
    final String name = file.getName();
    // Chooser limited to the share targets that TtsUtils.containsVendorPackage accepts; null when there are none.
    Intent shareIntent = null;
    if (insert != null) {
      // This intent is used only to query activities and never carries the stream.
      final Intent sendIntent = new Intent();
      sendIntent.setAction("android.intent.action.SEND");
      final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypes.getExtension(name));
      sendIntent.setType(mimeType == null ? "*/*" : mimeType);
      // 268435456 is FLAG_ACTIVITY_NEW_TASK and 1 is FLAG_GRANT_READ_URI_PERMISSION.
      sendIntent.setFlags(268435456);
      sendIntent.addFlags(1);
      final List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(sendIntent, 0);
      if (!resolveInfos.isEmpty()) {
        final ArrayList<Intent> targets = new ArrayList<>();
        for (final ResolveInfo resolveInfo : resolveInfos) {
          final ActivityInfo activityInfo = resolveInfo.activityInfo;
          // Only activities whose lowercased package name passes TtsUtils.containsVendorPackage
          // become explicit targets. Each carries the URI as its stream and the file name as its
          // subject.
          if (TtsUtils.containsVendorPackage(activityInfo.packageName.toLowerCase())) {
            final Intent targetIntent = new Intent("android.intent.action.SEND");
            targetIntent.setPackage(activityInfo.packageName);
            targetIntent.setType(mimeType == null ? "*/*" : mimeType);
            targetIntent.putExtra("android.intent.extra.STREAM", insert);
            targetIntent.putExtra("android.intent.extra.SUBJECT", name);
            targetIntent.setClassName(activityInfo.packageName, activityInfo.name);
            targets.add(targetIntent);
          }
        }
        if (!targets.isEmpty()) {
          // The first target becomes the chooser's main intent and the rest are passed as initial
          // intents. With targets A, B and C, the chooser wraps A and offers B and C.
          shareIntent = Intent.createChooser(targets.remove(0), "\u5206\u4eab");
          shareIntent.putExtra("android.intent.extra.INITIAL_INTENTS", targets.toArray(new Parcelable[0]));
        }
      }
    }
    // Request codes are random offsets, so each notification tends to get its own PendingIntent
    // instead of cancelling an earlier one through FLAG_CANCEL_CURRENT. If the addition overflows,
    // it simply wraps.
    final Random secureRandom = new SecureRandom();
    PendingIntent pendingIntent;
    // 335544320 is FLAG_CANCEL_CURRENT plus FLAG_IMMUTABLE, a flag added in API 23; older releases
    // get FLAG_CANCEL_CURRENT alone.
    if (Build.VERSION.SDK_INT >= 23) {
      pendingIntent = PendingIntent.getActivity(((ExportNotifier)this.target).context, secureRandom.nextInt() + 2098, intent, 335544320);
    }
    else {
      pendingIntent = PendingIntent.getActivity(((ExportNotifier)this.target).context, secureRandom.nextInt() + 2098, intent, 268435456);
    }
    // Stays null when no share target matched, which leaves the share button with no click action.
    PendingIntent pendingIntent2 = null;
    if (shareIntent != null && Build.VERSION.SDK_INT >= 23) {
      pendingIntent2 = PendingIntent.getActivity(((ExportNotifier)this.target).context, secureRandom.nextInt() + 2099, shareIntent, 335544320);
    }
    else if (shareIntent != null) {
      pendingIntent2 = PendingIntent.getActivity(((ExportNotifier)this.target).context, secureRandom.nextInt() + 2099, shareIntent, 268435456);
    }
    final RemoteViews remoteViews = new RemoteViews(CTools.getPacketName(), R.layout.notification_pdf_exporter);
    remoteViews.setTextViewText(R.id.notification_title, s);
    remoteViews.setTextViewText(R.id.notification_content, file.getName());
    final long timeMillis = System.currentTimeMillis();
    // Formats the post time as 24-hour HH:mm, for example 14:05. If formatting fails, the time
    // text stays empty.
    final DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINESE);
    String time = "";
    try {
      time = timeFormat.format(new Date(timeMillis));
    }
    catch (Exception ex4) {}
    remoteViews.setTextViewText(R.id.notification_time, time);
    remoteViews.setOnClickPendingIntent(R.id.notification_view_content, pendingIntent);
    remoteViews.setOnClickPendingIntent(R.id.notification_share_content, pendingIntent2);
    // Builds the notification on the channel with id msg.
    final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(((ExportNotifier)this.target).context, "msg");
    notificationBuilder.setWhen(System.currentTimeMillis());
    Bitmap bitmap = BitmapFactory.decodeResource(((ExportNotifier)this.target).context.getResources(), R.mipmap.ic_launcher_round);
    if (bitmap != null && Build.VERSION.SDK_INT < 27) {
      // Scale the large icon down to the compat notification bounds.
      final Resources resources = ((ExportNotifier)this.target).context.getResources();
      final int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
      final int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
      if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
        // Example: a 128x96 icon with 64-pixel bounds gets a scale of min(0.5, 0.667) = 0.5 and
        // becomes 64x48. Math.max(1, ...) stops a zero dimension from causing a division by zero.
        final double scale = Math.min((double) maxWidth / Math.max(1, bitmap.getWidth()),
            (double) maxHeight / Math.max(1, bitmap.getHeight()));
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(bitmap.getWidth() * scale),
            (int) Math.ceil(bitmap.getHeight() * scale), true);
      }
    }
    notificationBuilder.setLargeIcon(bitmap);
    // DEFAULT_ALL, which includes the lights; auto-cancel on tap.
    notificationBuilder.setDefaults(-1);
    notificationBuilder.setContent(remoteViews);
    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_round);
    notificationBuilder.setAutoCancel(true);
    // Priority 1 is PRIORITY_HIGH.
    notificationBuilder.setPriority(1);
    final Notification build = notificationBuilder.build();
    // Because pageCount is the notification id, each later call for an export with the same page
    // count replaces the earlier notification.
    final NotificationManagerCompat poster = ((ExportNotifier)this.target).notificationManager;
    // The notification id is pageCount.
    poster.notify(pageCount, build);
  }

  @Override
  public final void onItemClick(final String path) {
    switch (this.kind) {
      default: {
        ((FolderListFragment)this.target).navigateTo(path);
        ((FolderListFragment)this.target).pathNavigator.refreshPath(path, true);
        return;
      }
      case 16: {
        ((FolderSelectFragment)this.target).navigateTo(path);
        ((FolderSelectFragment)this.target).pathNavigator.refreshPath(path, false);
        return;
      }
    }
  }

  public ActionDispatcher(final Object target, final int kind) {
    super();
    this.kind = kind;
    this.target = target;
  }
}
