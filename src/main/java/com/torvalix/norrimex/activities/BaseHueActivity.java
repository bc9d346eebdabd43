/*
 * Base activity whose lifecycle and broadcast-registration overrides only pass through to the
 * superclass.
 */
package com.torvalix.norrimex.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torvalix.common.BaseActivity;
import com.torvalix.norrimex.factory.NavigationManager;

public class BaseHueActivity extends BaseActivity {
    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart () {
        super.onStart();
    }

    @Override
    protected void registerLocalBroadcast (String... filters) {
        super.registerLocalBroadcast(filters);
    }

    /**
     * Opens the connection screen, passing this screen's simple class name as its source, then
     * finishes this activity with a fade, so the user cannot return here with back.
     */
    protected void exitToConnection () {
        NavigationManager.openConnectionActivity((Context) this, getScreenName());
        finishWithFade();
    }

    protected String getScreenName () {
        return getClass().getSimpleName();
    }

}
