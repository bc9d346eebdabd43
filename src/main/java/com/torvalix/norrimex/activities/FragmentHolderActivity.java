package com.torvalix.norrimex.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.common.manager.AppContext;
import com.torvalix.common.util.AndroidVersions;
import com.torvalix.norrimex.R;

/**
 * Activity where fragments can be fit in (Content view has to have View(id=@content)
 */

public class FragmentHolderActivity extends ConnectionAwareActivity implements PickListener {

    private TorvalixFragment currentFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // setStatusBarColor exists only from Lollipop on, and 0 keeps the theme color.
        if (AndroidVersions.isAtLeastLollipop() && getStatusBarColor() != 0) {
            getWindow().setStatusBarColor(getStatusBarColor());
        }
        boolean useOverlayAb = isOverlayActionBar();
        if (useOverlayAb) {
            //need to set before calling super oncreate
            setTheme(R.style.ActionBarOverlay);
        }

        //region setup actionbar (padding should be set in layout if no actionbar present)
        if (isFullScreenNoActionBar()) {
            // Full screen is applied before super.onCreate, and all action bar setup below is
            // skipped.
            makeFullScreenNoActionBar();
            super.onCreate(savedInstanceState);
        } else {
            super.onCreate(savedInstanceState);

            String title = getTitleFromIntent();
            // Without a title, the action bar stays only in overlay or transparent mode, with an
            // up button on a transparent background. Otherwise it is hidden.
            if (TextUtils.isEmpty(title)) {
                setTitle("");
                if (useOverlayAb || isTransparentActionBar()) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                } else {
                    getSupportActionBar().hide(); //no actionbar (content view should have margin on respective areas)
                }
            } else {
                setTitle(title);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // 0 keeps the theme's toolbar background.
                if (getToolbarBackgroundColor() != 0) {
                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getToolbarBackgroundColor()));
                }
            }
        }
        //endregion
        setContentView(R.layout.activity_fragment_holder);
        // Runs after setContentView so R.id.content exists.
        loadFragment();
    }

    /**
     * Optionally color the status bar
     * @return 0 by default, to not set a color
     */
    protected int getStatusBarColor() {
        return 0;
    }

    protected String getTitleFromIntent() {
        // The cast assumes a String. Other CharSequence types throw ClassCastException; null
        // passes through.
        return (String) getIntent().getCharSequenceExtra("title");
    }

    /**
     * Optionally color the toolbar background
     * @return 0 by default, to not set a color
     */
    protected int getToolbarBackgroundColor() {
        return 0;
    }


    protected boolean isTransparentActionBar() {
        // True keeps an up button on a transparent action bar when no title is given.
        return getIntent().getBooleanExtra("ab_transparent", false);
    }

    private boolean isFullScreenNoActionBar() {
        return getIntent().getBooleanExtra("full_screen_no_ab", false);
    }

    /**
     * @return whether opening activity wants an overlay actionbar (false by default)
     */
    protected boolean isOverlayActionBar() {
        return getIntent().getBooleanExtra("ab_overlay", false);
    }

    private void loadFragment() {

        // A fragment the manager restored under "fragment_" plus the id is reused, with only its
        // listener reattached. Otherwise a new one is built from the id and the intent bundle.
        if ((currentFragment = (TorvalixFragment) getSupportFragmentManager().findFragmentByTag("fragment_" + getFragmentId())) == null) {
            Bundle args = getFragmentArguments();
            currentFragment = AppContext.fragmentFactory.create(getFragmentId(), this, args);
            addFragment(R.id.content, currentFragment, "fragment_" + getFragmentId());
        } else {
            currentFragment.setFragmentListener(this);
        }
    }

    protected Bundle getFragmentArguments() {
        return getIntent().getBundleExtra("bundle");
    }

    protected int getFragmentId() {
        // Returns -1 when the intent has no "which" extra.
        return getIntent().getIntExtra("which", -1);
    }


    @Override
    public void onPick(String result) {
        // Any pick result closes the activity; the result value is not used.
        finish();
    }

    @Override
    protected String getScreenName() {
        // Falls back to super until a fragment has been loaded.
        return currentFragment != null ? currentFragment.getName() : super.getScreenName();
    }

}
