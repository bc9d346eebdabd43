/*
 * Wraps a support-library BottomSheetDialog that is built lazily on first show from a shared frame
 * (close button, heading, generic icon and a content container holding the subclass layout).
 * Showing goes show or showExpanded, then showDialog, which checks canShow, builds the dialog
 * once, registers the receiver and lifecycle observer, calls onBeforeShow and shows. Dismissing
 * runs onDismiss, which clears shown, unregisters both, then calls onDismissed and the Resettable.
 * Broadcasts reach onBroadcastReceived only while the dialog is showing, and view clicks are
 * routed through onClick to overridable hooks.
 */
package com.torvalix.norrimex.views;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalix.common.Logger;
import com.torvalix.common.manager.AppContext;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;

/**
 * Base for bottom-sheet dialogs. Each instance listens for the broadcast actions from getActions()
 * from construction, and again from each show, until unregister() runs. Subclasses supply the
 * layout and views, and can override the hooks.
 */
public abstract class BaseBottomSheetDialog implements LifecycleObserver, DialogInterface.OnDismissListener, View.OnClickListener {
    protected BaseHueActivity activity;
    /**
     * True from a successful showDialog until onDismiss or activity ON_DESTROY; dismissDialog
     * needs it, together with isShowing, before it calls dialog.dismiss.
     */
    private boolean shown;

    /**
     * When true, the sheet callback sets the sheet back to expanded as soon as a drag starts.
     */
    private boolean expandOnDrag = false;
    /**
     * Read only inside createDialog, so it has to be set before the first show to have any effect.
     */
    private boolean adjustSoftInput = false;

    protected FrameLayout bottomSheetLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    protected View contentView;
    private ImageView genericIcon;
    /**
     * Logs every matching action, but subclasses get it only while the sheet is visible; a
     * broadcast arriving between construction and first show is only logged.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug("BaseBottomSheetDialog", "Broadcast Received " + intent.getAction() + " in " + BaseBottomSheetDialog.this.getClass().getName());
            if (dialog != null && dialog.isShowing()) {
                onBroadcastReceived(intent);
            } else {
                Logger.info("BaseBottomSheetDialog", "broadcast received when dialog is not showing");
            }
        }
    };
    protected BottomSheetDialog dialog;
    private Resettable dismissListener;
    /**
     * Guards register so that the constructor and later shows never add the same receiver twice.
     */
    private boolean registered;

    public BaseBottomSheetDialog(BaseHueActivity activity) {
        this.activity = activity;
        // Registration happens here and again on each show after a dismiss. Only unregister()
        // undoes it, so every instance has to go through dismiss() or onDismiss().
        register();
    }

    private void register() {
        if (!registered) {
            AppContext.localBroadcast.registerReceiver(receiver, createIntentFilter());
            registered = true;
        }
    }

    public void show() {
        showDialog();
    }

    private void showDialog() {
        // A show while the sheet is already visible is refused, not repeated.
        if (!canShow() || isDialogShowing()) {
            Logger.error("BaseBottomSheetDialog", "Error! Can not show dialog, pre condition failed");
            return;
        }
        // Builds the dialog and views only once; later shows reuse them.
        createDialog();
        shown = true;
        // Re-registers when an earlier dismiss unregistered the receiver.
        register();
        // The observer lets ON_DESTROY clear shown; unregister removes it again.
        activity.getLifecycle().addObserver(this);
        // Views exist at this point but the dialog is not yet visible, so subclasses can bind data
        // here.
        onBeforeShow();
        dialog.show();
    }

    /**
     * With shown cleared, a later dismissDialog takes the unregister branch instead of calling
     * dialog.dismiss.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroyed() {
        shown = false;
    }

    protected void onBeforeShow() {
        //do nothing
    }

    protected boolean canShow() {
        return true;
    }

    /**
     * A null array from getActions gives a filter with no actions, so the receiver is registered
     * but matches nothing.
     */
    private IntentFilter createIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        String[] actions = getActions();
        if (actions != null) {
            for (String intentAction : actions) {
                intentFilter.addAction(intentAction);
            }
        }
        return intentFilter;
    }

    protected String[] getActions() {
        return null;
    }

    /**
     * expand runs even if showDialog refused: on a dialog never built it only logs, on one already
     * showing it expands that sheet.
     */
    public void showExpanded() {
        showDialog();
        expand();
    }

    /**
     * The sheet container design_bottom_sheet is looked up only after setContentView, because the
     * dialog provides it around the content from then on; initViews gets the inner content frame,
     * not the whole frame.
     */
    private void createDialog() {
        if (dialog == null) {
            dialog = new BottomSheetDialog(activity);
            if (adjustSoftInput) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
            dialog.setOnDismissListener(this);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            inflateContent();
            dialog.setContentView(contentView);
            bottomSheetLayout = dialog.findViewById(R.id.design_bottom_sheet);
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
            bottomSheetBehavior.setBottomSheetCallback(createSheetCallback());
            initViews(contentView.findViewById(R.id.content));
        }
    }

    private BottomSheetBehavior.BottomSheetCallback createSheetCallback() {
        return new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Forces expanded at drag start, so the user cannot pull the sheet down while this
                // is on.
                if (expandOnDrag && newState == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        };
    }

    /**
     * The generic icon starts hidden via setGenericIcon(0), the heading stays hidden until
     * setHeading or setHeadingWithIcon, and the subclass layout is inflated without a parent and
     * added to the content frame.
     */
    private void inflateContent() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_base_bottom_sheet, null);
        contentView.findViewById(R.id.close_dialog).setOnClickListener(this);
        genericIcon = contentView.findViewById(R.id.generic);
        genericIcon.setOnClickListener(this);
        setGenericIcon(0);
        contentView.findViewById(R.id.heading).setVisibility(View.GONE);//initially hide
        FrameLayout contentLayout = contentView.findViewById(R.id.content);
        contentLayout.addView(LayoutInflater.from(activity).inflate(getLayoutRes(), null));
    }

    protected abstract void initViews(View contentView);

    protected abstract int getLayoutRes();

    @Override
    public void onDismiss(DialogInterface dialog) {
        shown = false;
        unregister();
        onDismissed();
        if (dismissListener != null) {
            dismissListener.onReset();
        }
    }

    /**
     * Clearing registered lets the next show register the receiver again.
     */
    private void unregister() {
        activity.getLifecycle().removeObserver(this);
        AppContext.localBroadcast.unregisterReceiver(receiver);
        registered = false;
    }

    protected void onDismissed() {
        //do nothing
    }

    @Override
    public void onClick(View v) {
        // Ids not listed are ignored; subclasses can handle their own ids and fall back to this
        // method.
        switch (v.getId()) {
            case R.id.close_dialog:
                onCloseClick(v);
                break;
            case R.id.heading:
                onHeadingClick();
                break;
            case R.id.generic:
                onGenericClick();
                break;
        }
    }

    protected void onGenericClick() {
        //do nothing
    }

    protected void onCloseClick(View closeView) {
        dismissDialog();
    }

    protected void onHeadingClick() {
        //do nothing
    }

    /**
     * In the visible case, dialog.dismiss leads to onDismiss, which unregisters; otherwise
     * unregister runs directly, so an instance that was never shown still drops the receiver
     * registered in its constructor.
     */
    protected void dismissDialog() {
        if (dialog != null && dialog.isShowing() && isShown()) {
            dialog.dismiss();
        } else {
            unregister();
        }
    }

    protected final boolean isShown() {
        return shown;
    }

    /**
     * Does nothing if the behaviour is already expanded.
     */
    protected void expand() {
        Logger.info("BaseBottomSheetDialog", " expand called");
        if (bottomSheetBehavior == null) {
            Logger.info("BaseBottomSheetDialog", " bottom sheet is null");
        } else {
            if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /**
     * A value of 0 keeps the current text or drawable, and the drawable goes on the left;
     * contentView must exist, so call this from initViews or onBeforeShow.
     */
    protected void setCloseButton(@DrawableRes int resource, @StringRes int string) {
        TextView close = contentView.findViewById(R.id.close_dialog);
        if (string != 0) {
            close.setText(string);
        }
        if (resource != 0) {
            close.setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0);
        }
    }

    protected void setHeading(String string) {
        setHeadingWithIcon(string, 0);
    }

    /**
     * 0 hides the icon; any other resource shows it.
     */
    protected void setGenericIcon(@DrawableRes int resource) {
        if (resource == 0) {
            genericIcon.setVisibility(View.GONE);
        } else {
            genericIcon.setImageResource(resource);
            genericIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the heading visible and clickable, routing clicks to onHeadingClick; the drawable goes
     * on the right, and 0 clears it.
     */
    protected void setHeadingWithIcon(String heading, @DrawableRes int resource) {
        TextView header = contentView.findViewById(R.id.heading);
        header.setOnClickListener(this);
        header.setText(heading);
        header.setVisibility(View.VISIBLE);
        header.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);
    }

    protected void onBroadcastReceived(Intent intent) {
        //do nothing
    }

    protected boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        dismissDialog();
    }

    /**
     * Returns this so setters can be chained after construction.
     */
    public BaseBottomSheetDialog setExpandOnDrag(boolean expandOnDrag) {
        this.expandOnDrag = expandOnDrag;
        return this;
    }

    protected BaseBottomSheetDialog setAdjustSoftInput(boolean adjustSoftInput) {
        this.adjustSoftInput = adjustSoftInput;
        return this;
    }

    public BaseBottomSheetDialog setDismissListener(Resettable dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }
}
