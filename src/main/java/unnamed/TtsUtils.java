/*
 * Helpers for choosing and checking Android text-to-speech engines. getDefaultTtsEngine first
 * reads the system default through a short-lived TextToSpeech instance. It returns that default
 * only if it starts with one of four engine prefixes; otherwise it scans installed TTS services
 * for the same names. Other helpers create an engine without letting construction errors escape,
 * test a package name against a fixed marker set, and check whether a service class is running.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class TtsUtils {
    /**
     * Substrings used by containsVendorPackage, filled once in the static block. HashSet iteration
     * order is undefined, but that only changes which marker is tested first, not the result.
     */
    public static final HashSet vendorPackageMarkers = new HashSet();

    static {
        vendorPackageMarkers.add(".tencent");
        vendorPackageMarkers.add(".huawei");
        vendorPackageMarkers.add(".alibaba");
        vendorPackageMarkers.add(".baidu");
        vendorPackageMarkers.add(".android");
        vendorPackageMarkers.add(".meizu");
        vendorPackageMarkers.add(".qq");
        vendorPackageMarkers.add(".sina");
        vendorPackageMarkers.add(".qzone");
        vendorPackageMarkers.add(".colors");
        vendorPackageMarkers.add(".xiaomi");
        vendorPackageMarkers.add(".miui");
    }

    public static String getDefaultTtsEngine(Context context) {
        TextToSpeech tts = null;
        try {
            // Any Throwable from construction is swallowed and leaves tts null, so the lookup
            // falls through to the service query.
            tts = new TextToSpeech(context, TtsInitListener.INSTANCE);
        } catch (Throwable t) {
        }

        if (tts != null) {
            String engine = tts.getDefaultEngine();
            // The probe instance is only used to read the default engine.
            tts.shutdown();
            if (engine != null) {
                // Only defaults starting with one of these four prefixes are returned. Any other
                // default, or a null one, falls through to the service scan.
                if (engine.startsWith("com.google.android.tts") || engine.startsWith("com.baidu.duersdk")
                        || engine.startsWith("com.iflytek") || engine.startsWith("com.xiaomi.mibrain.speech")) {
                    return engine;
                }
            }

        }

        // Lists services that answer the TTS_SERVICE intent action, passing the 131072 flag to the
        // query.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(new Intent("android.intent.action.TTS_SERVICE"), 131072);
        if (services != null && !services.isEmpty()) {
            Iterator iterator = services.iterator();
            ResolveInfo resolveInfo;
            ServiceInfo serviceInfo;
            // Each service is tested against the four names in this order, and the first service
            // in the list that matches any of them wins. The match is made on the service class
            // name, but the package name is what gets returned.
            while (iterator.hasNext()) {
                resolveInfo = (ResolveInfo) iterator.next();
                serviceInfo = resolveInfo.serviceInfo;

                if (serviceInfo.name.contains("com.iflytek")) {
                    return serviceInfo.packageName;
                }
                if (serviceInfo.name.contains("com.baidu.duersdk")) {
                    return serviceInfo.packageName;
                }
                if (serviceInfo.name.contains("com.google.android.tts")) {
                    return serviceInfo.packageName;
                }
                if (serviceInfo.name.contains("com.xiaomi.mibrain.speech")) {
                    return serviceInfo.packageName;
                }
            }
        }
        // Null when neither the default engine nor any listed service matched.
        return null;
    }

    public static TextToSpeech createTextToSpeech(Context context, TextToSpeech.OnInitListener listener, String engine) {
        try {
            // Returns null instead of throwing if construction fails. The listener is passed
            // straight to TextToSpeech.
            return new TextToSpeech(context, listener, engine);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns true when the name contains any marker as a substring, and false for null or empty
     * names. The test is loose: for example, com.android.x contains .android and matches.
     */
    public static boolean containsVendorPackage(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        } else {
            Iterator iterator = vendorPackageMarkers.iterator();
            String marker;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }
                marker = (String) iterator.next();
            } while (!pkgName.contains(marker));

            return true;
        }
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            return false;
        } else {
            boolean isRunning = false;
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // Only the first 100 running services reported by ActivityManager are examined.
            List<ActivityManager.RunningServiceInfo> runningService = am.getRunningServices(100);
            if (runningService != null && runningService.size() > 0) {
                Iterator iterator = runningService.iterator();

                while (iterator.hasNext()) {
                    ActivityManager.RunningServiceInfo serviceInfo = (ActivityManager.RunningServiceInfo) iterator.next();
                    // The name is compared exactly against the component's class name, not its
                    // package. The loop keeps going after a match, so the result only says whether
                    // any entry matched.
                    if (serviceName.equals(serviceInfo.service.getClassName())) {
                        isRunning = true;
                    }
                }
            }

            return isRunning;
        }
    }
}
