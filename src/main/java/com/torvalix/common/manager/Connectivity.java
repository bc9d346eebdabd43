/*
 * Maps a stored theme name to a style resource id, caches that id in a static field, and persists
 * changes through ThemePrefs. A change is announced as a local broadcast through EventLogger.
 * ThemePrefs.init must have run before any method here that reads preferences, because getInstance
 * returns null until then.
 */
package com.torvalix.common.manager;

import com.torvalix.common.AppResources;

public class Connectivity {

    /**
     * A value of 0 means the theme has not been resolved yet. getCurrentTheme fills it lazily, and
     * setTheme overwrites it.
     */
    private static int currentTheme = 0;
    private static Runnable themeRunnable;


    public static int getCurrentTheme() {
        // If no theme is stored, "black" is used as the default, so the first resolution without a
        // saved choice gives ThemeBlack.
        if (currentTheme == 0) {
            currentTheme = getThemeResId(ThemePrefs.getInstance().getSelectedTheme("black"));
        }
        return currentTheme;
    }

    public static String getCurrentThemeName() {
        return ThemePrefs.getInstance().getSelectedTheme("");
    }


    /**
     * Names are matched exactly and are case sensitive. A null name throws, because switch on a
     * String dereferences it.
     */
    public static int getThemeResId(String userSelectedTheme) {
        switch (userSelectedTheme) {
            case "pink":
                return AppResources.Themes.ThemePink;
            case "black":
                return AppResources.Themes.ThemeBlack;
            case "indigo":
                return AppResources.Themes.ThemeIndigo;
            case "teal":
                return AppResources.Themes.ThemeTeal;
            case "grey":
                return AppResources.Themes.ThemeGrey;
            case "brown":
                return AppResources.Themes.ThemeBrown;
            case "cyan":
                return AppResources.Themes.ThemeCyan;
            // Unknown names, such as "Pink" or "", fall back to black. So
            // isDifferentTheme("purple") is false while the black theme is current.
            default:
                return AppResources.Themes.ThemeBlack;
        }
    }

    /**
     * The preference is written on every call, but the cache update and the broadcast happen only
     * when the new name resolves to a different resource id.
     */
    public static void setTheme(String selectedColor) {
        ThemePrefs.getInstance().setSelectedTheme(selectedColor);
        if (isDifferentTheme(selectedColor)) {
            currentTheme = Connectivity.getThemeResId(selectedColor);
            notifyThemeChanged();
            broadcastThemeChanged();
        }
    }

    private static void notifyThemeChanged() {
        // Cancels a pending themeRunnable on the scheduler, if one was set.
        if (themeRunnable != null) {
            AppContext.scheduler.cancel(themeRunnable);
        }
    }

    private static void broadcastThemeChanged() {
        EventLogger.sendBroadcast("common_broadcast_app_themel", "theme_manager");
    }

    /**
     * Compares resource ids rather than names, so two names that map to the same style count as
     * the same theme.
     */
    public static boolean isDifferentTheme(String themeName) {
        return getCurrentTheme() != Connectivity.getThemeResId(themeName);
    }

    public static boolean hasUserSelectedTheme() {
        // The sentinel is returned only when the key is absent, so this is true exactly when some
        // value has been stored, unless the stored value is the sentinel itself.
        return !"xxaaxx".equals(ThemePrefs.getInstance().getSelectedTheme("xxaaxx"));
    }


    /**
     * Dialog style for the light themes; with the black theme callers use the device default.
     */
    public static int getDialogTheme() {
        return AppResources.Style.DialogTheme;
    }

    /**
     * Reads the cached id directly without loading it, so it returns false until getCurrentTheme
     * or setTheme has filled the cache.
     */
    public static boolean isBlackTheme() {
        return currentTheme == AppResources.Themes.ThemeBlack;
    }
}
