/*
 * Hosts the crossfader editor. With the action bar hidden, it inflates the layout, hands the
 * content view to CrossFaderCreatorView and acts as that view's callback. onFinish only calls
 * finishWithFade; it does not stop the scene through the scene manager.
 */
package com.torvalix.norrimex.pro.scene.crossfader;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.ConnectionAwareActivity;

public class SceneCrossFaderCreatorActivity extends ConnectionAwareActivity implements CrossFaderCreatorView.CrossFaderCreatorCallback {
    CrossFaderCreatorView presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        setContentView(R.layout.scene_crossfader_creator_layout);
        presenter = new CrossFaderCreatorView(findViewById(R.id.content), this, this);
    }

    @Override
    public void onFinish() {
        finishWithFade();
    }
}
