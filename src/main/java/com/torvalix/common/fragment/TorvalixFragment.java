package com.torvalix.common.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvalix.common.manager.AppContext;
import com.torvalix.common.util.Toaster;

/**
 * Base of the app's screens. Subclasses build their view in inflateView. The actions from
 * getBroadcastActions are received on the local broadcast bus while the view exists, and
 * delivered to onBroadcastReceived.
 */
public abstract class TorvalixFragment extends Fragment implements View.OnClickListener {

	/**
	 * Told when the screen is done or picks a value; the host activity sets it.
	 */
	protected PickListener fragmentListener;
	protected ProgressDialog progressDialog;
	private BroadcastReceiver receiver;

	public abstract View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		String[] actions = getBroadcastActions();
		if (actions != null && actions.length > 0) {
			IntentFilter filter = new IntentFilter();
			for (String action : actions) {
				filter.addAction(action);
			}
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onBroadcastReceived(context, intent);
				}
			};
			AppContext.localBroadcast.registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroyView() {
		dismissProgressDialog();
		if (receiver != null) {
			AppContext.localBroadcast.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroyView();
	}

	/**
	 * Actions to listen for on the local broadcast bus; null for none.
	 */
	protected String[] getBroadcastActions() {
		return null;
	}

	protected void onBroadcastReceived(Context context, Intent intent) {
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * @return true if the fragment handled the back press
	 */
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * @return true if the fragment handled the up navigation
	 */
	public boolean onUpPressed() {
		return false;
	}

	public void onNewIntent(Intent intent) {
	}

	public String getName() {
		return getClass().getSimpleName();
	}

	/**
	 * Called by the host activity when it takes over a fragment restored after a recreation.
	 */
	public void setFragmentListener(PickListener fragmentListener) {
		this.fragmentListener = fragmentListener;
		onReattachedAfterActivityRecreate();
	}

	protected void onReattachedAfterActivityRecreate() {
	}

	/**
	 * True once the fragment is no longer in a live activity, so late results must not touch it.
	 */
	public boolean isDead() {
		return !isAdded() || getActivity() == null || getActivity().isFinishing();
	}

	protected void setClickListener(int... viewIds) {
		for (int id : viewIds) {
			getView().findViewById(id).setOnClickListener(this);
		}
	}

	protected void viewGone(int viewId) {
		getView().findViewById(viewId).setVisibility(View.GONE);
	}

	protected void viewVisible(int viewId) {
		getView().findViewById(viewId).setVisibility(View.VISIBLE);
	}

	protected void showShortToast(String text) {
		Toaster.showToast(getActivity(), text);
	}

	protected void initProgressDialog(int resId) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(getString(resId));
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
