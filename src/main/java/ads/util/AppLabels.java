package ads.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Window;

import app.model.LanguageItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Small shared helpers: logging, app labels, the bitmap blur, the app's language and the
 * transparent launcher window.
 */
public class AppLabels {

    private static final String TAG = "mellevex";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    /**
     * The label the package's app shows, or the package name when it has none or is not installed.
     */
    public static String getAppLabel(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            CharSequence label = pm.getApplicationLabel(info);
            if (label != null && label.length() > 0) {
                return label.toString();
            }
        } catch (Exception e) {
            log("getAppLabel: " + e);
        }
        return packageName;
    }

    /**
     * Scales the bitmap down by scale, then box-blurs it with the given radius in both directions.
     * Returns a new bitmap.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, float scale, int radius) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        pixels = boxBlur(boxBlur(pixels, width, height, radius, true), width, height, radius, false);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int[] boxBlur(int[] in, int width, int height, int radius, boolean horizontal) {
        int[] out = new int[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = -radius; k <= radius; k++) {
                    int sx = horizontal ? x + k : x;
                    int sy = horizontal ? y : y + k;
                    if (sx < 0 || sy < 0 || sx >= width || sy >= height) continue;
                    int c = in[sy * width + sx];
                    a += Color.alpha(c);
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    n++;
                }
                out[y * width + x] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
        return out;
    }

    /**
     * The languages res/ holds strings for, each under its own name.
     */
    public static ArrayList<LanguageItem> getLanguages() {
        ArrayList<LanguageItem> languages = new ArrayList<>();
        languages.add(new LanguageItem("en", "English"));
        languages.add(new LanguageItem("vi", "Tiếng Việt"));
        return languages;
    }

    /**
     * Applies the stored "language" to the app's resources: "auto" follows the system.
     */
    public static void applyLanguage(Context context) {
        String code = context.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS).getString("language", "auto");
        Locale locale = "auto".equals(code) ? Resources.getSystem().getConfiguration().locale : new Locale(code);
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    public static boolean isAdsDisabled(Context context) {
        return PrefsHelper.getDefaultFlag(context, "ads_disabled");
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The transparent launcher's window: no title, transparent background.
     */
    public static void setupWindow(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
