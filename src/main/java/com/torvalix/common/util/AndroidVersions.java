/*
 * Static device and app helpers. init caches display metrics and the package version, and the
 * other methods cover version and build checks, bit operations, system services, intent launching,
 * file reading and list reordering. Failures are mostly printed and turned into a default value or
 * a toast, but readFirstLine, sendEmail and hexToRgb let exceptions reach the caller.
 */
package com.torvalix.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.util.TypedValue;

import com.torvalix.common.AppResources;
import com.torvalix.common.BaseActivity;
import com.torvalix.common.BaseApplication;
import com.torvalix.common.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

public class AndroidVersions {

    private static float density;
    private static int screenWidth;
    private static int screenHeight, versionCode;
    private static String versionName;


    /**
     * Must run before getVersionName is used; until then the version name is null.
     */
    public static void init(Context context) {
        AndroidVersions.density = context.getResources().getDisplayMetrics().density;
        AndroidVersions.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        AndroidVersions.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // If the package lookup fails, the exception is printed and the version fields keep their
        // previous values.
        try {
            AndroidVersions.versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            AndroidVersions.versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    public static String getVersionName(){
        return versionName;
    }

    /**
     * True when the app is built debuggable.
     */
    public static boolean isDebug() {
        return (BaseApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }


    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAtLeastNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAtLeastOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Tests bit j of i. For example, isBitSet(5, 2) shifts 5 (binary 101) right by 2, giving 1, so
     * it returns true. Java masks the shift distance to 0–31.
     */
    public static boolean isBitSet(int i, int j) {
        return ((i >> j) & 1) != 0;
    }

    /**
     * For example, setBit(4, 0) gives 4 | 1 = 5.
     */
    public static int setBit(int i, int j) {
        return i | (1 << j);
    }

    /**
     * For example, clearBit(5, 2) gives 5 & ~4 = 1.
     */
    public static int clearBit(int i, int j) {
        return i & (~(1 << j));
    }

    /**
     * Vibrates for 100 ms if the device has a vibrator. Any exception, including a missing
     * service, is printed and ignored.
     */
    public static void vibrate(Context context) {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator.hasVibrator()) {
                vibrator.vibrate(100);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks WifiManager for the SSID of the current connection.
     */
    public static String getWifiSsid() {
        String ssid = "";
        try {
            WifiManager wifiManager = (WifiManager) BaseApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ssid = wifiManager.getConnectionInfo().getSSID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "" if the lookup throws; otherwise the value is whatever getSSID reported.
        return ssid;
    }


    /**
     * True only when the calling thread's Looper is the main Looper; a thread without a Looper
     * gets false.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();

    }


    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Expects "#RRGGBB" and reads only the six characters after the first. For example, "#FF8000"
     * gives [255, 128, 0]. A shorter string throws StringIndexOutOfBoundsException, and non-hex
     * digits throw NumberFormatException.
     */
    public static int[] hexToRgb(String hexColor) {
        return new int[]{
                Integer.valueOf(hexColor.substring(1, 3), 16),
                Integer.valueOf(hexColor.substring(3, 5), 16),
                Integer.valueOf(hexColor.substring(5, 7), 16)
        };

    }


    /**
     * Read the first line of a given file.
     *
     */
    public static String readFirstLine(Context context, String filename) {
        // The file is opened from the app's private files directory through openFileInput.
        String result = "";

        try {
            FileInputStream inputStream = context.openFileInput(filename);

            Scanner scanner = new Scanner(inputStream);
            try {
                // An empty file makes nextLine throw NoSuchElementException, which is printed and
                // rethrown by the outer catch.
                result = scanner.nextLine();
            } finally {
                try {
                    scanner.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException fne) {
            // A missing file is only logged, and the method returns "".
            Logger.warn("Util", "File Not Found " + filename);
        } catch (Exception exception) {
            exception.printStackTrace();
            // Any other exception is printed and then passed on to the caller.
            throw exception;
        }

        return result;
    }


    @ColorInt
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Passing true resolves references, so an attribute that points to a color resource yields
        // the final color value.
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.data;
        }
        // 0, which is fully transparent, signals that the attribute is not defined in the
        // context's theme.
        return 0;
    }


    /**
     * Rotates in place by moving the last element to the front, once per step. For example, [1, 2,
     * 3, 4] with rotate 2 becomes [3, 4, 1, 2]. A rotate of 0 or less leaves the list as it is.
     * The list must be modifiable, and it is returned for chaining.
     */
    public static <T> List<T> rotateList(List<T> list, int rotate) {
        if (list.size() != 0) {
            for (int i = 0; i < rotate; i++) {
                list.add(0, list.remove(list.size() - 1));
            }
        }
        return list;
    }

    /**
     * Swaps neighbours in place: [a, b, c, d, e] becomes [b, a, d, c, e], and an odd last element
     * stays where it is.
     */
    public static <T> List<T> swapPairs(List<T> list) {
        int size = list.size();
        for (int i = 0; i + 1 < size; i = i + 2) {
            Collections.swap(list, i, i + 1);
        }
        return list;
    }


    /**
     * Shows a chooser for an ACTION_SEND mail intent addressed to one recipient.
     */
    public static void sendEmail(BaseActivity activity, String email, String subject, String body) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.setType("vnd.android.cursor.item/email");
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        // Given the application context, which is not a BaseActivity, this ORs in
        // FLAG_ACTIVITY_NEW_TASK.
        AndroidVersions.setNewTaskFlag(activity.getApplicationContext(), sendIntent);
        try {
            activity.startActivity(Intent.createChooser(sendIntent, "Send mail using..."));
        } catch (Exception e) {
            Toaster.showToast(activity, AppResources.Strings.some_error);
            // After showing the error toast, the exception is rethrown, so callers must be ready
            // for it.
            throw e;
        }
    }


    /**
     * Starting an activity from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK.
     * Returns true when the flag was added and false for a BaseActivity.
     */
    private static boolean setNewTaskFlag(Context activity, Intent intent) {
        if (activity instanceof BaseActivity) {
            return false;
        } else {
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            return true;
        }
    }


    /**
     * Opens the launcher entry of another installed package.
     */
    public static boolean launchApp(String packageName, BaseActivity activity) {
        Intent intent = null;
        boolean success = false;
        try {

            intent = activity.getPackageManager()
                    .getLaunchIntentForPackage(packageName);

            // Any exception from looking up or starting the intent is printed and reported as a
            // false return.
            activity.startActivity(intent);
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        return success;
    }

    /**
     * Opens the Play Store web details URL for the package through ACTION_VIEW, so whichever app
     * handles that URL shows it.
     */
    public static void openPlayStore(String packageName, Context context) {
        try {
            String url = "https://play.google.com/store/apps/details?id=" + packageName;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            // NEW_TASK is added because the context may not be an activity.
            i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.showToast(context,AppResources.Strings.some_error);
        }
    }

    /**
     * Opens the system battery optimization settings.
     */
    public static void requestIgnoreBatteryOptimization(BaseActivity activity) {
        // If no activity handles the settings action, the exception is caught and an error toast
        // is shown instead.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toaster.showToast(activity,AppResources.Strings.some_error);
        }
    }

}
