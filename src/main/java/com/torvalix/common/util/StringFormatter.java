/*
 * Static shortcuts to string, plural and color resources through a Context stored by init. init
 * has to be called before any other method, or they throw NullPointerException.
 */
package com.torvalix.common.util;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;

public class StringFormatter {

    private static Context appContext;

    /**
     * The stored context is kept for the life of the process, so passing an application context
     * avoids holding an activity.
     */
    public static void init(Context context){
        StringFormatter.appContext=context;
    }

    public static String getString(int resId, Object... formatArgs) {
        // Formats with the varargs the way Context.getString does, using the current locale's
        // resources.
        return StringFormatter.appContext.getString(resId, formatArgs);
    }

    public static String getQuantityString2(int resId, int quantity, Object... formatArgs) {
        return StringFormatter.appContext.getResources().getQuantityString(resId, quantity, formatArgs);
    }

    @ColorInt
    public static int getColor(int colorRes){
        return  ContextCompat.getColor(appContext,colorRes);
    }


}
