/*
 * Reads the asset color_pallette.txt, parses its first line as a JSON array, keeps the result in
 * colors and returns it.
 */
package com.torvalix.norrimex.pro.scene.pallette;

import android.content.Context;

import com.torvalix.norrimex.analytics.AnalyticsTracker;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;

/**
 * Loads the colour pallettes from the bundled asset file
 */
public class ColorPalletteLoader {
    Context context;

    private JSONArray colors;

    public ColorPalletteLoader(Context context) {
        this.context = context;
    }

    /**
     * This method will return packs for color pallette.
     */
    public JSONArray load() {
        // Any failure is logged to AnalyticsTracker and yields an empty array, so a non-null array
        // is always returned. Failures include a missing asset, an empty file that makes nextLine
        // throw, or malformed JSON.
        try {
            InputStream is = context.getAssets().open("color_pallette.txt");
            Scanner scanner = new Scanner(is);
            try {
                // Only the first line is read, so the whole JSON must sit on one line.
                String json = scanner.nextLine();
                return colors = new JSONArray(json);
            } finally {
                try {
                    // Closing the Scanner also closes the asset stream it wraps.
                    scanner.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            AnalyticsTracker.getInstance().logException(e);
            e.printStackTrace();
            return colors = new JSONArray();
        }
    }

}
