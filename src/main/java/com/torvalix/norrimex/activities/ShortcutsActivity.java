/*
 * Fragment holder screen for managing shortcuts and widgets: it records an analytics event when
 * created and gives the base class fragment id 16 and the title string.
 */
package com.torvalix.norrimex.activities;

import android.os.Bundle;

import com.torvalix.norrimex.R;
import com.torvalix.norrimex.analytics.ShortcutTracker;

public class ShortcutsActivity extends FragmentHolderActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShortcutTracker.trackManageActivityOpened();
    }

    @Override protected int getFragmentId () {
        return 16;
    }

    @Override protected String getTitleFromIntent () {
        return getString(R.string.shortcut_and_widget);
    }
}
