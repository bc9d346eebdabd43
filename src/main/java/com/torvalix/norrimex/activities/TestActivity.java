/*
 * Shows a TestFragment inside the shared fragment holder layout, added to the content container
 * under the tag "ttt".
 */
package com.torvalix.norrimex.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torvalix.norrimex.R;
import com.torvalix.norrimex.fragments.TestFragment;

public class TestActivity extends BaseHueActivity {

    @Override protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);
        addFragment(R.id.content, new TestFragment(),"ttt");
    }
}
