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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationBarView;
import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.DataDispatchActivity;
import com.melrovik.privatebox.file.pdf.PdfExporter;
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

/**
 * Each instance serves one of several callback roles, chosen by kind. Most branches cast target to
 * the type that role expects, so a kind paired with the wrong target fails with
 * ClassCastException.
 */
public final class ActionDispatcher implements FutureAdapter.Resolver,
                                               FutureTransforms.Function,
                                               ResultCallback,
                                               PlaybackEvents.Poster,
                                               ValueObserver.Callback,
                                               com.google.android.exoplayer2.source.rtsp.b.a,
                                               DecoderBuffer.Owner,
                                               PdfExporter.ExportListener,
                                               NavigationBarView.OnItemSelectedListener,
                                               PathNavigatorView.OnPathSelectedListener,
                                               CloseCallback
{
  public final int kind;
  public final Object target;

  @Override
  public final boolean onNavigationItemSelected(final MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      default: {
        return false;
      }
      case R.id.action_export_all: {
        final FragmentManager manager = ((FileCountFragment)this.target).Y().o();
        final androidx.fragment.app.a transaction = new androidx.fragment.app.a(manager);
        final Fragment dataList = manager.F("folder_data_list");
        // The data list is only passed to the transaction when its E flag is false.
        if (dataList != null && !dataList.E) {
          transaction.l(dataList);
        }
        final Fragment information = manager.F("information_list");
        // A fresh list is always built for the current path, even when one with the same tag
        // already exists.
        final FolderSelectFragment informationList = FolderSelectFragment.newInstance(((FileCountFragment)this.target).currentPath, DisplayOptions.DEFAULT);
        if (information != null) {
          transaction.m(information);
        }
        transaction.d(R.id.root_main, informationList, "information_list", 1);
        transaction.g();
        return false;
      }
      case R.id.action_clear_all: {
        // Deletion only happens through the positive button, which hands the fragment to
        // DialogClickListener in mode 3.
        final AlertDialog.Builder builder = new AlertDialog.Builder(((FileCountFragment)this.target).rootView.getContext());
        builder.setTitle(R.string.confirm_delete_files).setNegativeButton(R.string.button_cancel, DialogActions.cancelListener).setPositiveButton(R.string.view_confirm, new DialogClickListener((FileCountFragment)this.target, 3));
        // The background is set on the dialog returned by show().
        builder.show().getWindow().setBackgroundDrawableResource(R.drawable.background_d);
        return false;
      }
    }
  }

  @Override
  public final Object apply(final Object value) {
    switch (this.kind) {
      default: {
        final Context context = (Context)this.target;
        final CameraRuntime runtime = (CameraRuntime)value;
        // This edits one shared provider object in place, so every caller gets the same object
        // with the latest runtime and context.
        final androidx.camera.lifecycle.b provider = androidx.camera.lifecycle.b.d_3;
        provider.b = runtime;
        provider.c_3 = ContextUtils.resolve(context);
        return provider;
      }
      case 3: {
        // Kind 3 ignores the incoming value and returns the stored runtime.
        return ((CameraRuntime)this.target);
      }
    }
  }

  /**
   * The event is not handled here; it is posted as task 17 to the controller's handler.
   */
  public final void postOnUi(final PlaybackEvents.Event event) {
    ((AndroidMessageHandler)((PlaybackController)this.target).messageHandler).handler.post(new TaskRunnable((PlaybackController)this.target, event, 17));
  }

  @Override
  public final void accept(final Object value) {
    final List list = (List)value;
    final File file = new File(((FolderImportListFragment)this.target).importPath);
    String s;
    // If importPath names a file, the folder list opens on its parent directory.
    if (file.isFile()) {
      s = file.getParent();
    }
    else {
      s = ((FolderImportListFragment)this.target).importPath;
    }
    final FolderListFragment folderList = FolderListFragment.newInstance(s, DisplayOptions.DEFAULT);
    // An empty or null selection only shows a message. The folder list below is shown in both
    // cases.
    if (list != null && list.size() != 0) {
      Logger2.Umeng.show("\u5f00\u59cb\u5bfc\u5165\u6587\u4ef6 ...");
      final HostActivity host = ((FolderImportListFragment)this.target).Y();
      // The import runs off the UI thread and receives the folder list it will update.
      BackgroundExecutor.get().execute(new DeferredTask((FolderImportListFragment)this.target, host, list, folderList, 4));
    }
    else {
      Logger2.Umeng.show("\u6ca1\u6709\u9009\u62e9\u6587\u4ef6");
    }
    final FragmentManager manager = ((FolderImportListFragment)this.target).Y().o();
    final androidx.fragment.app.a transaction = new androidx.fragment.app.a(manager);
    transaction.e(R.id.root_main, folderList, "folder_data_list");
    transaction.g();
  }

  @Override
  public final Object runAction(final FutureAdapter.Completer completer) {
    switch (this.kind) {
      default: {
        ((androidx.camera.view.e)this.target).j.set(completer);
        return "textureViewImpl_waitForNextFrame";
      }
      case 6: {
        FutureUtils.propagate(false, ((SessionResult)this.target), completer, CommonUtils.directExecutor());
        return "nonCancellationPropagating[" + ((SessionResult)this.target) + "]";
      }
      case 5: {
        // The completer is stored under the handle's lock so other code holding that lock sees it.
        synchronized (((SurfaceHandle)this.target).lock) {
          ((SurfaceHandle)this.target).terminationCompleter = completer;
        }
        return "DeferrableSurface-termination(" + ((SurfaceHandle)this.target) + ")";
      }
      case 4: {
        synchronized (((CameraRegistry)this.target).lock) {
          ((CameraRegistry)this.target).deinitCompleter = completer;
          return "CameraRepository-deinit";
        }
      }
      case 2: {
        ((ImageCaptureHandler)this.target).executor.execute(new TaskRunnable((ImageCaptureHandler)this.target, completer, 9));
        return "clearCaptureRequestOptions";
      }
      case 0: {
        ((CameraSession)this.target).executor.execute(new TaskRunnable((CameraSession)this.target, completer, 2));
        return "triggerAePrecapture";
      }
    }
  }

  /**
   * Called after pages are exported. On the last page (page == pageCount) the title switches to
   * the completed text. The notification id is pageCount, so a later export with the same page
   * count replaces this one.
   */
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
    intent.setClassName(CTools.getPacketName(), DataDispatchActivity.class.getName());
    final ContentValues contentValues = new ContentValues();
    contentValues.put("title", file.getName());
    contentValues.put("_display_name", file.getName());
    contentValues.put("mime_type", "application/pdf");
    final long currentTimeMillis = System.currentTimeMillis();
    contentValues.put("date_modified", Long.valueOf(currentTimeMillis));
    contentValues.put("date_added", Long.valueOf(currentTimeMillis));
    try {
      // The datetaken column is only written on API 29 and later.
      if (Build.VERSION.SDK_INT >= 29) {
        contentValues.put("datetaken", Long.valueOf(currentTimeMillis));
      }
    }
    catch (Exception ex) {}
    contentValues.put("_size", Long.valueOf(file.length()));
    // insert can return null. In that case the copy fails inside the try, and the share chooser
    // below is skipped.
    final Uri insert = ((ExportNotifier)this.target).context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues);
    try {
      final OutputStream openOutputStream = ((ExportNotifier)this.target).context.getContentResolver().openOutputStream(insert);
      try {
        FileUtils.copyStream(new FileInputStream(file), openOutputStream);
        // The source file is deleted only after copyStream returns. If the copy throws, the file
        // stays where it is.
        FileUtils.deleteFile(file);
      }
      catch (Exception ex2) {}
    }
    catch (Exception ex3) {}
    intent.setData(insert);
    final Context context = ((ExportNotifier)this.target).context;
    final String name = file.getName();
    // Chooser limited to the share targets that ShareTargets accepts; null when there are none.
    Intent shareIntent = null;
    if (insert != null) {
      final Intent sendIntent = new Intent();
      sendIntent.setAction("android.intent.action.SEND");
      final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(PathUtils.getExtension(name));
      sendIntent.setType(mimeType == null ? "*/*" : mimeType);
      // FLAG_ACTIVITY_NEW_TASK plus FLAG_GRANT_READ_URI_PERMISSION.
      sendIntent.setFlags(268435456);
      sendIntent.addFlags(1);
      final List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(sendIntent, 0);
      if (!resolveInfos.isEmpty()) {
        final ArrayList<Intent> targets = new ArrayList<>();
        for (final ResolveInfo resolveInfo : resolveInfos) {
          final ActivityInfo activityInfo = resolveInfo.activityInfo;
          if (ShareTargets.isAllowed(activityInfo.packageName.toLowerCase())) {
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
          // The first allowed target becomes the chooser's main intent. The remaining ones go in
          // EXTRA_INITIAL_INTENTS.
          shareIntent = Intent.createChooser(targets.remove(0), "\u5206\u4eab");
          shareIntent.putExtra("android.intent.extra.INITIAL_INTENTS", targets.toArray(new Parcelable[0]));
        }
      }
    }
    // Random request codes keep each notification's PendingIntents from matching earlier ones.
    // nextInt() + 2098 may wrap around, which is harmless because any int is a valid request code.
    final Random secureRandom = new SecureRandom();
    PendingIntent pendingIntent;
    if (Build.VERSION.SDK_INT >= 23) {
      // FLAG_CANCEL_CURRENT | FLAG_IMMUTABLE. API 23 and later accept the immutable flag.
      pendingIntent = PendingIntent.getActivity(((ExportNotifier)this.target).context, secureRandom.nextInt() + 2098, intent, 335544320);
    }
    else {
      pendingIntent = PendingIntent.getActivity(((ExportNotifier)this.target).context, secureRandom.nextInt() + 2098, intent, 268435456);
    }
    PendingIntent pendingIntent2;
    if (Build.VERSION.SDK_INT >= 23) {
      pendingIntent2 = PendingIntent.getActivity(((ExportNotifier)this.target).context, secureRandom.nextInt() + 2099, shareIntent, 335544320);
    }
    else {
      pendingIntent2 = PendingIntent.getActivity(((ExportNotifier)this.target).context, secureRandom.nextInt() + 2099, shareIntent, 268435456);
    }
    final RemoteViews remoteViews = new RemoteViews(CTools.getPacketName(), R.layout.notification_pdf_exporter);
    remoteViews.setTextViewText(R.id.notification_title, s);
    remoteViews.setTextViewText(R.id.notification_content, file.getName());
    final long timeMillis = System.currentTimeMillis();
    // 24-hour time, for example 14:05. If formatting fails, the time field is left empty.
    final DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINESE);
    String time = "";
    try {
      time = timeFormat.format(new Date(timeMillis));
    }
    catch (Exception ex4) {}
    remoteViews.setTextViewText(R.id.notification_time, time);
    remoteViews.setOnClickPendingIntent(R.id.notification_view_content, pendingIntent);
    remoteViews.setOnClickPendingIntent(R.id.notification_share_content, pendingIntent2);
    final NotificationBuilder notificationBuilder = new NotificationBuilder(((ExportNotifier)this.target).context);
    notificationBuilder.notification.when = System.currentTimeMillis();
    Bitmap bitmap = BitmapFactory.decodeResource(((ExportNotifier)this.target).context.getResources(), R.mipmap.ic_launcher_round);
    if (bitmap != null && Build.VERSION.SDK_INT < 27) {
      // Scale the large icon down to the compat notification bounds.
      final Resources resources = notificationBuilder.context.getResources();
      final int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
      final int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
      if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
        // Keeps the aspect ratio, and Math.max guards against dividing by zero. Example: a 192x128
        // bitmap with 64x64 bounds gives scale min(0.333, 0.5), so the result is 64x43 after ceil.
        final double scale = Math.min((double) maxWidth / Math.max(1, bitmap.getWidth()),
            (double) maxHeight / Math.max(1, bitmap.getHeight()));
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(bitmap.getWidth() * scale),
            (int) Math.ceil(bitmap.getHeight() * scale), true);
      }
    }
    notificationBuilder.largeIcon = bitmap;
    notificationBuilder.channelId = "msg";
    final Notification notification = notificationBuilder.notification;
    // DEFAULT_ALL. Flag 1 is FLAG_SHOW_LIGHTS and 0x10 is FLAG_AUTO_CANCEL.
    notification.defaults = -1;
    final int flags = notification.flags | 1;
    notification.contentView = remoteViews;
    notification.icon = R.mipmap.ic_launcher_round;
    notification.flags = flags | 0x10;
    notificationBuilder.priority = 1;
    final NotificationBuilderCompat builderCompat = new NotificationBuilderCompat(notificationBuilder);
    final int sdkInt = Build.VERSION.SDK_INT;
    // Extras are attached to the builder only below API 24.
    if (sdkInt < 26 && sdkInt < 24) {
      builderCompat.builder.setExtras(builderCompat.extras);
    }
    final Notification build = builderCompat.builder.build();
    final NotificationPoster poster = ((ExportNotifier)this.target).notificationManager;
    final Bundle extras = build.extras;
    // With the side channel, the notification is queued there and any copy posted directly under
    // the same id is cancelled.
    if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
      final NotificationPoster.NotifyTask notifyTask = new NotificationPoster.NotifyTask(poster.context.getPackageName(), pageCount, build);
      synchronized (NotificationPoster.LOCK) {
        if (NotificationPoster.sideChannel == null) {
          NotificationPoster.sideChannel = new NotificationPoster.SideChannelManager(poster.context.getApplicationContext());
        }
        NotificationPoster.sideChannel.handler.obtainMessage(0, notifyTask).sendToTarget();
      }
      poster.manager.cancel((String)null, pageCount);
    }
    else {
      poster.manager.notify((String)null, pageCount, build);
    }
  }

  public final void release(final DecoderBuffer buffer) {
    // Returns an output buffer to its decoder's free pool after clearing its contents.
    switch (this.kind) {
      default: {
        final CaptionDecoder.OutputBuffer outputBuffer = (CaptionDecoder.OutputBuffer)buffer;
        outputBuffer.flags = 0;
        outputBuffer.payload = null;
        ((CaptionDecoder)this.target).freeOutputBuffers.add(outputBuffer);
        return;
      }
      case 12: {
        final DecoderBase decoder = (TextDecoder)this.target;
        final TextOutputBuffer textBuffer = (TextOutputBuffer)buffer;
        synchronized (decoder.lock) {
          textBuffer.reset();
          // The free array only stays in bounds if each buffer is released once per use.
          decoder.freeOutputBuffers[decoder.freeOutputBufferCount] = textBuffer;
          ++decoder.freeOutputBufferCount;
          // Runs under the same lock as the push, so the decode loop can take the buffer that was
          // just freed.
          decoder.wakeDecodeLoop();
        }
        return;
      }
    }
  }
  
  @Override
  public final void onItemClick(final String path) {
    switch (this.kind) {
      default: {
        ((FolderListFragment)this.target).openFolder(path);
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

  public final void tryFinish() {
    // The state check and finish() happen under the controller's lock, so the state cannot change
    // in between for code that uses the same lock.
    synchronized (((CaptureController)this.target).lock) {
      if (((CaptureController)this.target).state == 5) {
        ((CaptureController)this.target).finish();
      }
    }
  }
}
