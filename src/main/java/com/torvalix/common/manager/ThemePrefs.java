/*
 * Singleton wrapper around the private "common_pref" SharedPreferences file that stores the
 * selected theme name. init must be called once with a Context before getInstance returns anything
 * other than null.
 */
package com.torvalix.common.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.UiThread;

public class ThemePrefs {
    private static ThemePrefs instance;
    private Context context;
    private final SharedPreferences prefs;

    /**
     * Later calls are ignored, so the context passed first is the one kept.
     */
    @UiThread
    public static void init(Context context) {
        if (instance == null) {
            instance = new ThemePrefs(context);
        }
    }

    public static ThemePrefs getInstance() {
        return instance;
    }

    private ThemePrefs(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = this.context.getSharedPreferences("common_pref", 0);
    }


    private void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously, so a read right after setSelectedTheme sees the new value.
        editor.commit();
    }

    public String getSelectedTheme(String defaultTheme) {
        return prefs.getString("common_user_selected_theme", defaultTheme);
    }

    public void setSelectedTheme(String theme) {
        putString("common_user_selected_theme", theme);
    }
}
