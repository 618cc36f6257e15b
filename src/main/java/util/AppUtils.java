/*
 * Small app-wide helpers. They cover analytics events through MobclickAgent, readable byte sizes,
 * the package's version and channel, and image URLs with a resize parameter. Every helper uses
 * App.getContext() rather than a caller's context.
 */
package util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.umeng.analytics.MobclickAgent;
import com.valdazo.kooping.R;
import com.valdazo.kooping.common.App;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public class AppUtils {

    public static void logEvent(String eventId) {
        // null params sends the event with no attributes.
        trackEvent(eventId, null);
    }

    public static void trackPage(String pageName) {
        // All page views share one event id, page_view, with the page name as the only attribute.
        trackEvent("page_view", Collections.singletonMap("page", pageName));
    }

    /**
     * Every analytics event goes through this one call.
     */
    public static void trackEvent(String eventId, Map<String, Object> params) {
        MobclickAgent.onEventObject(App.getContext(), eventId, params);
    }

    /**
     * For example 512 gives "512B", 1536 gives "1.50KB" and 3 221 225 472 gives "3.00GB".
     */
    public static String formatSize(long bytes) {
        String[] units = {"KB", "MB", "GB", "TB"};
        if (bytes < 1024) {
            return bytes + "B";
        }
        // Division starts at KB, and each loop step moves one unit up, stopping at TB. So 2^50
        // bytes gives "1024.00TB" instead of a larger unit.
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.CHINESE gives a dot as the decimal sign whatever the device locale is.
        return String.format(Locale.CHINESE, "%.2f%s", size, units[unit]);
    }

    private static PackageInfo packageInfo() {
        Context context = App.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package always resolves, so the checked exception is wrapped rather
            // than declared.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    public static int getVersionCode() {
        return packageInfo().versionCode;
    }

    public static String getChannel() {
        return App.getContext().getString(R.string.channel);
    }

    /**
     * The image service's resized copy, width w.
     */
    public static String thumbnailUrl(String url, int width) {
        // Appends the query directly to url. For example, thumbnailUrl("a.jpg", 300) gives
        // "a.jpg?x-oss-process=image/resize,w_300".
        return url + "?x-oss-process=image/resize,w_" + width;
    }

    /**
     * The full-screen copy of an image.
     */
    public static String toImageUrl(String url) {
        return thumbnailUrl(url, 1920);
    }
}
