package com.torvalix.common;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.torvalix.common.AppResources.Id;
import com.torvalix.common.AppResources.Layout2;
import com.torvalix.common.AppResources.Style;
import com.torvalix.common.manager.AppContext;
import com.torvalix.common.fragment.PickListener;
import com.torvalix.common.fragment.TorvalixFragment;

/**
 * An Activity which holds fragment. <br>
 * This activity supports passing argument in intent to get the index of the fragment which it to be displayed in Bundle. <br>
 * Pass it in {@link #getFragmentIndex()} function if you know the architecture of this class
 *
 */
public class FragmentHolderActivity extends BaseActivity implements PickListener {

	/**
	 * Fragment which is being shown in the activity
	 */
	protected TorvalixFragment fragment;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The overlay theme has to be set before super.onCreate, since the window decor is built
		// from the theme in effect at that point.
		boolean showActionBarOverlay = getIntent().getBooleanExtra("ab_overlay", false);
		if(showActionBarOverlay) {
			setTheme(Style.ActionBarOverlay);
		}
		super.onCreate(savedInstanceState);

		final boolean isFullScreenNoAB = isFullScreenNoActionBar();
		if(isFullScreenNoAB) {
			// The requestWindowFeature inside this call only works before setContentView, which
			// runs further down.
			makeFullScreenNoActionBar();
		}

		if(!isFullScreenNoAB) {
			// The cast requires the "title" extra to be a String or absent; any other CharSequence
			// type throws ClassCastException.
			String title = (String) getIntent().getCharSequenceExtra("title");
			if(TextUtils.isEmpty(title)) {
				// With an empty title and an overlay, the bar stays but turns transparent, showing
				// only the up arrow. Without an overlay the bar is hidden.
				setTitle("");
				if(showActionBarOverlay) {
					// "up_arrow" defaults to true, so the arrow shows unless the caller turns it
					// off.
					getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("up_arrow", true));
					getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				} else {
					getSupportActionBar().hide();
				}
			} else {
				setTitle(title);
				getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("up_arrow", true));
			}
		}

		setContentView(getLayoutResId());
		setupFragment();
	}

	/**
	 * @return true if this activity should make a full screen no action bar view
	 */
	protected boolean isFullScreenNoActionBar() {
		return getIntent().getBooleanExtra("full_screen_no_ab", false);
	}

	/**
	 * Called in onCreate of FragmentHolderActivity to get the layout resource to use, can be overriden in extended classes
	 * @return Layout res id for this Activity
	 */
	protected int getLayoutResId() {
		return Layout2.activity_fragment_holder;
	}

	@Override
	public void onPick(String value) {
		finish();
	}


	/**
	 * Setup to show fragment and add it
	 */
	private void setupFragment() {
		int which = getFragmentIndex();
		// After a recreation, the fragment manager has already restored the fragment under this
		// tag. Reusing it avoids adding a second copy, and its listener is pointed at this new
		// activity instance.
		fragment = (TorvalixFragment) getSupportFragmentManager().findFragmentByTag("fragment_" + which);
		if (fragment == null) {
			fragment = AppContext.fragmentFactory.create(which, this, getIntent().getBundleExtra("bundle"));
			addFragment(Id.content, fragment, "fragment_" + which);
		} else {
			fragment.setFragmentListener(this);
		}
		Logger.info("FragmentHolderActivity", "Added fragment " + fragment.getName());
	}

	/**
	 * Gets the index of fragment to show from extras
	 * @return Index of the fragment to show
	 */
	protected int getFragmentIndex() {
		// Returns -1 when the caller sent no "which" extra; the factory then receives -1.
		return getIntent().getIntExtra("which", -1);
	}

	/**
	 * On New Intent
	 */
	@Override
	protected void onNewIntent(Intent newDefaultIntent) {
		if (fragment != null) {
			fragment.onNewIntent(newDefaultIntent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		if (item.getItemId() == android.R.id.home) {
			// Up goes to the fragment first, instead of BaseActivity's unconditional finish.
			handleUpNavigation();
			returnValue = true;
		} else {
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	/**
	 * During navigation we check give the Fragment first preference whether To finish in case of task stack, if its has task stack to pop, pop it
	 */
	private void handleUpNavigation() {
		// true means the fragment consumed the press; only otherwise is the activity finished.
		boolean poped = fragment.onUpPressed();
		if (!poped) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// false lets the default back handling run.
		boolean returnVal = fragment.onBackPressed();
			if (!returnVal) {
				super.onBackPressed();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(fragment != null)
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public String toString() {
		// Logs show which fragment is hosted instead of a generic activity name.
		return fragment != null ? fragment.getClass().getName() : super.toString();
	}
}
