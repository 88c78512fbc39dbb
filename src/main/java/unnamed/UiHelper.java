/*
 * Groups static Android UI helpers. They open a stored file in a viewer matched to its type, end
 * the session when the last-active time fails the login check, and build buttons, dialogs and
 * progress views. They also draw a striped gradient, toggle window flags, measure the screen, and
 * set backgrounds, status bar color and titles. No state is kept besides startOffset, which
 * drawPattern reads; persisted data comes from the SettingsStore and RecordDatabase singletons.
 * createConfirmDialog shows its dialog, while createStopDialog and createProgressDialog return
 * theirs unshown.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melrovik.privatebox.R;
import com.melrovik.privatebox.activity.AudioPlayActivity;
import com.melrovik.privatebox.activity.DataDispatchActivity;
import com.melrovik.privatebox.activity.ImageShowActivity;
import com.melrovik.privatebox.activity.MainActivity;
import com.melrovik.privatebox.activity.PDFReaderActivity;
import com.melrovik.privatebox.activity.VideoPlayActivity;
import com.melrovik.privatebox.service.FileReaderServiceV2;
import com.melrovik.privatebox.tools.CTools;
import com.melrovik.privatebox.view.ProgressView;

import java.io.File;
import java.util.Calendar;

public final class UiHelper {
    /**
     * An empty path or an unknown extension or MIME type shows a toast; a file that no longer
     * exists has its record deleted by id, silently. The branches below are tried in order: images
     * by MIME substring, video and audio by extension, PDF by case-insensitive extension, text by
     * MIME substring, and anything else through an external ACTION_VIEW intent.
     */
    public static void openFile(Activity activity, FileItem fileItem) {
        String filePath = fileItem.path;
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(activity, R.string.info_unknown_meidatype, Toast.LENGTH_SHORT).show();
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            RecordDatabase.INSTANCE.deleteRecord(fileItem.id);
            return;
        }

        String fileExtension = MimeTypes.getExtension(fileItem.path);
        if (fileExtension == null || fileExtension.isEmpty()) {
            Toast.makeText(activity, R.string.info_unknown_meidatype, Toast.LENGTH_SHORT).show();
            return;
        }

        String mimeType = MimeTypes.getMimeType(fileExtension);
        if (mimeType == null) {
            Toast.makeText(activity, R.string.info_unknown_meidatype, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent;
        Uri fileUri;
        if (mimeType.contains("image")) {
            intent = new Intent(activity, ImageShowActivity.class);
            intent.setDataAndType(Uri.fromFile(file), mimeType);
        } else if (FileTypes.isVideo(fileExtension)) {
            intent = new Intent(activity, VideoPlayActivity.class);
            intent.setDataAndType(Uri.fromFile(file), mimeType);
        } else if (FileTypes.isAudio(fileExtension)) {
            intent = new Intent(activity, AudioPlayActivity.class);
            intent.setDataAndType(Uri.fromFile(file), mimeType);
        } else if ("pdf".equalsIgnoreCase(fileExtension)) {
            intent = new Intent(activity, PDFReaderActivity.class);
            intent.setDataAndType(Uri.fromFile(file), MimeTypes.getTypeInfo("pdf").mimeType);
        } else if (mimeType.contains("text")) {
            intent = new Intent(activity, DataDispatchActivity.class);

            if (filePath.contains("downloadcache") && ((fileUri = FileUtils.getFileUri(activity, file)) != null)) {
                intent.setDataAndType(fileUri, mimeType);
            } else {
                intent.setDataAndType(Uri.fromFile(file), mimeType);
            }
        } else {
            // Only this branch sits in the try, so a failure here shows the "no program found"
            // toast. The other branches launch through the call at the end, outside that catch.
            try {
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // Non-APK files under "downloadcache" need a Uri from FileUtils.getFileUri; if it
                // returns null the method stops without any message.
                if (filePath.contains("downloadcache") && !"apk".equalsIgnoreCase(fileExtension)) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    fileUri = FileUtils.getFileUri(activity, file);
                    if (fileUri == null) {
                        return;
                    }
                } else {
                    fileUri = Uri.fromFile(file);
                }

                intent.setDataAndType(fileUri, mimeType);
                ActivityLauncher.startActivity(activity, intent);
                return;
            } catch (Exception e) {
                Toast.makeText(activity, "没有找到可用的程序", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        ActivityLauncher.startActivity(activity, intent);
    }

    /**
     * When CTools.isLogin accepts the stored last-active time against now, the session continues,
     * and the time is rewritten only if CTools.differentLogin also returns true. Otherwise
     * ActivityLauncher.onLoginExpired runs and an Activity context is finished. A MainActivity
     * also logs and stops FileReaderServiceV2 before finishing.
     */
    public static void checkLoginTimeout(Context context) {
        SettingsStore settings = SettingsStore.INSTANCE;

        long loginTime = settings.getLastActiveTime();
        long currentTime = System.currentTimeMillis();

        if (CTools.isLogin(loginTime, currentTime)) {
            if (CTools.differentLogin(loginTime, currentTime)) {
                settings.setLastActiveTime(currentTime);
            }

            return;
        }

        ActivityLauncher.onLoginExpired(context, null);
        if (context instanceof Activity) {
            if (context instanceof MainActivity) {
                Logger2.Umeng.log("长时间没有操作，私盒关闭，请重新打开。");
                context.stopService(new Intent(context, FileReaderServiceV2.class));
                ((MainActivity) context).finish();
            } else {
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Width is in pixels, and text stays at 14dip because auto-sizing is off on O and later.
     * Zeroed minimum height and width let wrap_content shrink below the default button size. With
     * touch-mode focus off, the first tap fires the listener.
     */
    public static Button createButton(Context context, String buttonText, int width, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setFocusableInTouchMode(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            button.setAutoSizeTextTypeWithDefaults(Button.AUTO_SIZE_TEXT_TYPE_NONE);
        }

        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setText(buttonText);
        button.setWidth(width);
        button.setTypeface(Typeface.SANS_SERIF);
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        button.setMinHeight(0);
        button.setMinimumWidth(0);
        button.setAllCaps(false);
        button.setBackgroundResource(R.drawable.ic_button_circle_selector);
        button.setOnClickListener(listener);

        return button;
    }

    /**
     * The only button is a negative "停止" (stop) button that calls listener.
     */
    public static Dialog createStopDialog(View view, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setView(view);
        builder.setNegativeButton("停止", listener);

        Dialog dialog = builder.create();
        dialog.closeOptionsMenu();

        return dialog;
    }

    /**
     * The layout is inflated without a parent, so its root layout params are dropped. The
     * transparent window background leaves only that view visible.
     */
    public static Dialog createProgressDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_progress_bar, null);

        builder.setView(view);

        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.closeOptionsMenu();

        return dialog;
    }

    /**
     * The layout root must be a ProgressView or the cast throws. The bar is made VISIBLE from the
     * end callback of an animation lasting the platform short animation time.
     */
    public static ProgressView createImportProgressView(Context context, String title) {
        ProgressView view = (ProgressView) LayoutInflater.from(context).inflate(R.layout.progress_import, null);

        ProgressBar progressBar = view.findViewById(R.id.progress_import);
        int duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        progressBar.animate()
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });

        ((TextView) view.findViewById(R.id.progress_import_title)).setText(title);
        return view;
    }

    /**
     * Low three bits of the clock at class initialisation, so 0 to 7, fixed while the class stays
     * loaded.
     */
    public static final int startOffset = (((int) System.currentTimeMillis()) & 0x07);

    /**
     * Fills with diagonal stripes under a mirrored corner-to-corner gradient whose ends shift
     * idle_color's alpha byte by -0x09 and +0x10 while no carry crosses it. Sizes come from
     * bounds.right and bounds.bottom and paths start at x 0, so bounds are taken as starting at
     * the origin.
     */
    public static void drawPattern(Canvas canvas, Paint paint, Rect bounds, int idle_color) {
        LinearGradient gradient = new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.bottom, idle_color - 0x09000000, idle_color + 0x10000000, Shader.TileMode.MIRROR);
        paint.setShader(gradient);
        paint.setStyle(Paint.Style.FILL);

        // 随机起始值决定分段数和条纹数量；为 0 时使用默认值
        int divisor = startOffset;
        int line_count;
        if (divisor != 0) {
            // Divisors 1 to 7 give 1, 2, 2, 3, 3, 4 and 4 stripes; for example 7 / 2 + 1 = 4.
            line_count = (divisor / 2) + 1;
        } else {
            divisor = 10;
            line_count = 5;
        }

        // Bounds of 800 x 1600 with divisor 4 give density_w 200 and density_h 400.
        int density_h = bounds.bottom / divisor;
        int density_w = bounds.right / divisor;
        int xOffset = 0;
        int yOffset = 0;

        // Each stripe runs from (0, y + density_h) by a curve to the top edge, then along that
        // edge to the new xOffset, then by a curve back to (0, new yOffset). x and y keep the
        // offsets from before the increments. With 200/400 steps, stripe 1 reaches x 400, y 800,
        // and stripe 2 reaches 800, 1600.
        for (int i = 0; i < line_count; ++i) {
            Path path = new Path();
            path.moveTo(0, yOffset + density_h);

            float x = xOffset;
            float y = yOffset;
            path.cubicTo(density_w / 4f + x, density_h * 2 / 2f + y, density_w * 2 / 2f + x, density_h / 2f + y, density_w / 4f + x, 0f);
            xOffset += density_w * 2;
            path.lineTo(xOffset, 0f);
            yOffset += density_h * 2;
            path.cubicTo(density_w * 2 / 4f + x, density_h * 4 / 2f + y, density_w / 2f + x, density_h * 5 / 2f + y, 0f, yOffset);
            path.close();
            canvas.drawPath(path, paint);

            // Wrapping happens only past the edge, so an offset equal to right or bottom carries
            // into the next stripe.
            if (xOffset > bounds.right) {
                xOffset = 0;
            }

            if (yOffset > bounds.bottom) {
                yOffset = 0;
            }
        }
    }

    /**
     * FLAG_FULLSCREEN is set or cleared together with FLAG_LAYOUT_NO_LIMITS. Flags are saved
     * before the bitwise change. If they come out equal, the window already has the wanted state,
     * so nothing is pushed and the no-limits flag is left alone.
     */
    public static void setFullscreen(Activity activity, boolean fullScreen) {
        int flags;
        if (fullScreen) {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            flags = attrs.flags;
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

            if (flags == attrs.flags) {
                // 状态没有改变
                return;
            }

            activity.getWindow().setAttributes(attrs);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            flags = attrs.flags;
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (flags == attrs.flags) {
                // 状态没有改变
                return;
            }

            activity.getWindow().setAttributes(attrs);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * The view must already have layout params. Passing false fixes the size to getScreenSize
     * pixels, e.g. 1080 x 2250, rather than matching the parent.
     */
    public static void setFullSize(View view, boolean fullSize) {
        if (view == null) {
            return;
        }

        if (fullSize) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(params);
        } else {
            Point screenSize = getScreenSize(view.getContext());
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = screenSize.x;
            params.height = screenSize.y;
            view.setLayoutParams(params);
        }
    }

    /**
     * Relative to 160 dpi: 480 dpi gives 3.0.
     */
    public static float getDensity(Context context) {
        return context.getResources().getConfiguration().densityDpi / 160f;
    }

    public static Point getScreenSize(Context context) {
        Point point = new Point();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Above R, the maximum window bounds are used minus navigation-bar and cutout insets,
        // counted even while hidden. For example, 1080x2400 with top 100 and bottom 50 gives
        // 1080x2250. The window context is made for the display of the context's window manager.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            Context wContext = context.createWindowContext(manager.getDefaultDisplay(), WindowManager.LayoutParams.TYPE_APPLICATION, null);
            WindowManager wManager = wContext.getSystemService(WindowManager.class);
            WindowMetrics metrics = wManager.getMaximumWindowMetrics();

            WindowInsets windowInsets = metrics.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
            int insetsWidth = insets.right + insets.left;
            int insetsHeight = insets.top + insets.bottom;

            Rect rect = metrics.getBounds();
            point.x = rect.width() - insetsWidth;
            point.y = rect.height() - insetsHeight;
        } else {
            // Android R itself also takes this path.
            Display display = manager.getDefaultDisplay();
            display.getSize(point);
        }

        return point;
    }

    /**
     * Same compare-and-skip rule as setFullscreen. Entering adds FLAG_LAYOUT_IN_SCREEN only when
     * the saved flags lack it; leaving clears FLAG_FULLSCREEN but keeps FLAG_LAYOUT_IN_SCREEN.
     */
    public static void setImmersive(Activity activity, boolean immersive) {
        int flags;
        if (immersive) {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            flags = attrs.flags;
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

            if (flags == attrs.flags) {
                // 状态没有改变
                return;
            }

            activity.getWindow().setAttributes(attrs);
            if ((flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN) != flags) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            }
        } else {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            flags = attrs.flags;
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (flags == attrs.flags) {
                // 状态没有改变
                return;
            }

            activity.getWindow().setAttributes(attrs);
        }
    }

    /**
     * Any Throwable from runOnUiThread is swallowed. On the UI thread the action runs at once, so
     * its exceptions are swallowed as well. From another thread it is posted and runs outside this
     * try.
     */
    public static void runOnUiThreadSafely(Activity activity, Runnable action) {
        if (activity == null) {
            return;
        }

        try {
            activity.runOnUiThread(action);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Without a stored path the seasonal resource is used. Otherwise a MediaStore MINI_KIND
     * thumbnail is tried when an image id is found (-1 means none), and failing that the whole
     * file is decoded; if both give null the background is unchanged. Alpha 0x42 is 66 of 255,
     * about 26%.
     */
    public static void setBackgroundImage(View view) {
        if (view == null) {
            return;
        }

        String imagePath = SettingsStore.INSTANCE.getBackgroundPicturePath();

        if (TextUtils.isEmpty(imagePath)) {
            setSeasonalBackground(view);
        } else {
            Drawable drawable;
            int imageId = FileSelection.getImageId(view.getContext(), imagePath);
            Bitmap bitmap = imageId == -1 ? null : MediaStore.Images.Thumbnails.getThumbnail(view.getContext().getContentResolver(), imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);

            if (bitmap != null) {
                drawable = new BitmapDrawable(view.getContext().getResources(), bitmap);
            } else {
                drawable = Drawable.createFromPath(imagePath);
            }

            if (drawable != null) {
                drawable.setAlpha(0x42);
                view.setBackground(drawable);
            }
        }
    }

    /**
     * Months are zero-based. April to August pick ic_background_s_1; the second test then catches
     * only September to November; December to March fall to ic_dong3.
     */
    public static void setSeasonalBackground(View view) {
        Calendar calendar = Calendar.getInstance();

        int month = calendar.get(Calendar.MONTH);
        int resID;

        if (month >= Calendar.APRIL && month < Calendar.SEPTEMBER) {
            resID = R.drawable.ic_background_s_1;
        } else if (month < Calendar.DECEMBER && month > Calendar.MARCH) {
            resID = R.drawable.ic_background_s;
        } else {
            resID = R.drawable.ic_dong3;
        }

        view.setBackgroundResource(resID);
    }

    /**
     * The activity must contain main_bar; its absence is not checked.
     */
    public static void setMainBarBackground(Activity activity, int colorID) {
        View barLayout = activity.findViewById(R.id.main_bar);
        barLayout.setBackgroundResource(colorID);
    }

    /**
     * As signed ints, opaque colors order by RGB. White 0xffffffff (-1) exceeds 0xff808080 and
     * requests dark status icons on M and later. Black 0xff000000 does not, so it sets the system
     * UI visibility to 0, clearing every such flag.
     */
    public static void setStatusBarColor(Activity activity, int colorValue) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(colorValue);

        if (colorValue > 0xff808080) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = window.getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(0);
        }
    }

    /**
     * Does nothing without main_bar; otherwise the app title view is hidden and title is shown in
     * its place.
     */
    public static void setMainTitle(Activity activity, String title) {
        View barLayout = activity.findViewById(R.id.main_bar);
        if (barLayout != null) {
            barLayout.findViewById(R.id.privatebox_main_title).setVisibility(View.GONE);
            TextView titleBar = barLayout.findViewById(R.id.main_title_text);
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setText(title);
        }
    }

    /**
     * Reserves 162dp: a parent height of 2250 at density 3.0 gives 2250 - 486 = 1764 pixels. The
     * view must already have layout params.
     */
    public static void setViewHeight(Point parentSize, View view) {
        float density = UiHelper.getDensity(view.getContext());
        ViewGroup.LayoutParams viewLayout = view.getLayoutParams();
        viewLayout.height = (int) (parentSize.y - (162f * density));
        view.setLayoutParams(viewLayout);
    }

    /**
     * builder.show() displays the dialog before it is returned. Cancel uses the shared
     * CancelDialogListener.INSTANCE, and the window background is set after showing.
     */
    public static AlertDialog createConfirmDialog(Context context, String title, DialogInterface.OnClickListener confirmListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title)
                .setPositiveButton(R.string.view_confirm, confirmListener)
                .setNegativeButton(R.string.button_cancel, CancelDialogListener.INSTANCE);

        AlertDialog dialog = builder.show();
        dialog.closeOptionsMenu();

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.background_d);

        return dialog;
    }
}
