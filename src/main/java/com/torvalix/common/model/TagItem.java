/*
 * Immutable row model with a title, a subtitle and an arbitrary payload object, plus a listener
 * interface for row clicks.
 */
package com.torvalix.common.model;

import android.view.View;

public class TagItem {
    public final Object payload;
    public final String subtitle;
    public final String title;

    /**
     * The three overloads report a click with nothing extra, with an int, or with the clicked
     * View.
     */
    public interface TagListener {
        void onRowClick(TagItem tagItem);

        void onRowClick(TagItem tagItem, int i);

        void onRowClick(TagItem tagItem, View view);
    }

    public TagItem(String title, String subtitle, Object payload) {
        this.title = title;
        this.subtitle = subtitle;
        this.payload = payload;
    }
}
