package com.torvalix.common;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torvalix.common.manager.AppContext;
import com.torvalix.common.manager.Connectivity;
import com.torvalix.common.fragment.TorvalixFragment;

/**
 * Base for other activities of any app, overrides OnBackPressed and other methods to give a basic App features
 *
 */
public class BaseActivity extends AppCompatActivity {

	private final static String tag = "CommonBaseActivity";

	/**
	 * States are compared with <, so the values must stay in lifecycle order. 0 means onCreate has
	 * not run yet.
	 */
	protected static final int STATE_CREATED = 1;
	protected static final int STATE_VISIBLE = 2;
	protected static final int STATE_INTERACTIVE = 3;
	protected static final int STATE_HIDDEN = 4;
	protected static final int STATE_DESTROYED = 5;

	private boolean isFinishing;

	private int state = 0;

	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(getCustomTheme());
		// Every BaseActivity listens for the poison pill and the theme change on the local
		// broadcast bus.
		registerBroadcasts("common_broadcast_poison_pill", "common_broadcast_app_themel");
		state = STATE_CREATED;
		// With no actions this registers the same receiver once more with an empty filter.
		// Subclasses can call it with their own actions.
		registerLocalBroadcast();
	}

	/**
	 * Gets the theme of the {@link BaseActivity}
	 * @return
	 */
	protected int getCustomTheme() {
		return Connectivity.getCurrentTheme();
	}

	/**
	 * <p> If home screen is clicked, this method calls finish()
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				returnVal = true;
				break;
			default:
				returnVal = super.onOptionsItemSelected(item);
		}
		return returnVal;
	}

	protected void makeFullScreenNoActionBar() {
		// This has to run before any content view is set, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hideActionBar();
	}

	/**
	 * Hides the navigation bar in immersive mode
	 */
	protected final void requestFlagsHideNavigationView() {
		// Any failure is only printed; the call never throws.
		try {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		state = STATE_VISIBLE;
		// activeCounter is optional. When it is set, it is told of every start here and every stop
		// in onStop, so the two calls must stay paired.
		if(AppContext.activeCounter != null) {
			AppContext.activeCounter.increment();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing drops back from STATE_INTERACTIVE to STATE_VISIBLE, since the activity can still
		// be on screen.
		state = STATE_VISIBLE;
	}

	@Override
	protected void onResume() {
		super.onResume();
		state = STATE_INTERACTIVE;
	}

	@Override
	protected void onStop() {
		super.onStop();
		state = STATE_HIDDEN;

		if(AppContext.activeCounter != null) {
			AppContext.activeCounter.decrement();
		}
	}

	protected void onAppGoingBackground() {
		Logger.debug(tag, "onAppGoingBackground");
	}

	@Override
	protected void onDestroy() {
		Logger.debug(tag, "Destroying " + this.getClass().getName());
		hideProgressDialog();
		super.onDestroy();
		// This is also called from finish, so it runs at least twice per activity and must
		// tolerate a receiver that is already removed.
		unregisterReceiver();
		state = STATE_DESTROYED;
	}

	protected int getState() {
		return state;
	}

	/**
	 * Add a fragment to the activity
	 *
	 * @param containerViewId id of the container where the fragment is to be added
	 * @param fragment        the actual fragment to be added
	 * @param tagTX             the tagTX to attach to the fragment
	 */
	protected TorvalixFragment addFragment(int containerViewId, TorvalixFragment fragment, String tagTX) {
		// Adds without a back stack and with a normal commit, which throws IllegalStateException
		// once the activity state has been saved.
		return addFragment(containerViewId, fragment, tagTX, false, false);
	}


	/**
	 * Add a fragment to the activity
	 * @param containerViewId id of the container where the fragment is to be added
	 * @param fragment        the actual fragment to be added
	 * @param tagTX           the tagTX to attach to the fragment
	 * @param addToBackStack  whether the fragment is to be added to the backstack or not
	 * @param allowStateLoss  whether the fragment addition is to be done allowing the state loss of the activity
	 */
	protected TorvalixFragment addFragment(int containerViewId, TorvalixFragment fragment, String tagTX, boolean addToBackStack, boolean allowStateLoss) {
		Logger.debug(tagTX, "Adding fragment " + fragment);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The tag doubles as the back stack entry name, so popping by name uses the same string.
		transaction.add(containerViewId, fragment, tagTX);
		if(addToBackStack) {
			transaction.addToBackStack(tagTX);
		}
		if (allowStateLoss) {
			// This does not throw after onSaveInstanceState, but the change can be lost if the
			// activity is restored.
			transaction.commitAllowingStateLoss();
		} else {
			transaction.commit();
		}
		return fragment;
	}

	/**
	 * Checks whether a fragment exists with given tagTX in the activity
	 * @param tagTX tagTX of the fragment
	 * @return Whether the fragment exists with given tagTX
	 */
	protected boolean isFragmentExists(String tagTX) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment savedFragment = fragmentManager.findFragmentByTag(tagTX);
		return savedFragment != null;
	}

	protected TorvalixFragment replaceFragment(int containerViewId, TorvalixFragment fragment, String tagTX) {
		return replaceFragment(containerViewId, fragment, tagTX, false, false);
	}

	/**
	 * Replaces a fragment to the activity with another fragement
	 * @param containerViewId id of the container where the fragment is to be added
	 * @param fragment        the actual fragment to be added
	 * @param tagTX           the tagTX to attach to the fragment
	 * @param addToBackStack  whether the fragment is to be added to the backstack or not
	 * @param allowStateLoss  whether the fragment addition is to be done allowing the state loss of the activity
	 */
	protected TorvalixFragment replaceFragment(int containerViewId, TorvalixFragment fragment, String tagTX, boolean addToBackStack, boolean allowStateLoss) {
		Logger.debug(tagTX, "Replacing fragment and adding new : " + fragment);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(containerViewId, fragment, tagTX);
		if(addToBackStack) {
			transaction.addToBackStack(tagTX);
		}
		if (allowStateLoss) {
			transaction.commitAllowingStateLoss();
		} else {
			transaction.commit();
		}
		return fragment;
	}

	protected void registerLocalBroadcast(String... intentAction) {
		registerBroadcasts(intentAction);
	}

	private final void registerBroadcasts(String... intentAction) {
		IntentFilter mFilter = new IntentFilter();
		int size = intentAction.length;
		for (int i = 0; i < size; i++) {
			mFilter.addAction(intentAction[i]);
		}
		// Registering the same receiver again adds another filter rather than replacing one; a
		// single unregister removes them all.
		AppContext.localBroadcast.registerReceiver(broadcastReceiver, mFilter);
	}

	protected void exitApp() {
		isFinishing = true;
		// The broadcast is delivered asynchronously to every registered BaseActivity, this one
		// included. isFinishing is set first, so this activity drops other broadcasts in the
		// meantime.
		AppContext.localBroadcast.sendBroadcast(new Intent("common_broadcast_poison_pill"));
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.debug(tag, "BroadcastReceived in class " + BaseActivity.this.getClass().getName() + " :: " + intent.getAction() + " With Data " + (intent.getBundleExtra("data") != null ? intent.getBundleExtra("data").toString() : "None"));
			// Control broadcasts are checked before the isFinishing test, so a finishing activity
			// still reacts to them.
			if("common_broadcast_poison_pill".equals(intent.getAction())) {
				// finish is skipped once onDestroy has run.
				if (getState() < STATE_DESTROYED) {
					finish();
				}
			} else if("common_broadcast_app_themel".equals(intent.getAction())) {
				handleThemeChange();
			} else if(BaseActivity.this.isFinishing()) {
				Logger.debug(tag, "BroadcastReceived but activity finishing, so not delivering");
			} else {
				// Created, visible and interactive activities count as foreground; hidden ones get
				// the background callback instead.
				if(getState() < STATE_HIDDEN) {
					onBroadcastReceived(intent.getAction(), intent.getBundleExtra("data"));
				} else {
					Logger.info(tag, "broadcast received after hidden");
					onBroadcastReceivedWhenActivityisBackground(intent.getAction(), intent.getBundleExtra("data"));
				}
			}
		}
	};

	protected void handleThemeChange() {
		// recreate rebuilds the activity, which reruns onCreate and applies the current theme.
		recreate();
	}

	protected void onBroadcastReceivedWhenActivityisBackground(String action, Bundle intentBundle) {

	}

	protected void onBroadcastReceived(String action, Bundle intentBundle) {

	}

	@Override
	public void finish() {
		// Set before super.finish so isFinishing reports true at once and the receiver stops
		// delivering.
		isFinishing = true;
		unregisterReceiver();
		super.finish();
		Logger.debug(tag, "Finish Activity was called " + this.getClass().getName());
	}

	protected void finishWithFade() {
		unregisterReceiver();
		finish();
		// The transition override has to follow finish directly to apply to this exit.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void unregisterReceiver() {
		try {
			AppContext.localBroadcast.unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	protected void hideActionBar() {
		if(getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
	}

	protected void initProgressDialog(int resId) {
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			// There is one dialog per activity, reused by later calls, and back cannot dismiss it.
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(getString(resId));
	}

	public void showProgressDialog(int resId) {
		initProgressDialog(resId);
		// Dismiss then show, so a dialog already on screen is shown again with the new message.
		if(progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog.show();
	}

	public void hideProgressDialog() {
		if(progressDialog != null) {
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	protected boolean isActivityOnTop() {
		return getState() == STATE_INTERACTIVE;
	}

	@Override
	public boolean isFinishing() {
		// Returns true from the moment exitApp sets the flag, before any finish call.
		return isFinishing || super.isFinishing();
	}
}
