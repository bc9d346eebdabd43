/*
 * Bottom sheet that creates or edits a shortcut through a ShortcutSettingController, which
 * supplies the layout, binds the views and calls back here on save. Showing always expands the
 * sheet, and a null starting shortcut makes the controller prepare a new one. A save stores the
 * result, closes the sheet and passes it to the change listener; a close with nothing saved is
 * tracked instead.
 */
package com.torvalix.norrimex.pro.shortcut;

import android.view.View;

import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.ShortcutTracker;
import com.torvalix.norrimex.views.BaseBottomSheetDialog;

public class ShortcutSettingDialog extends BaseBottomSheetDialog implements ShortcutSettingController.ShortcutSavedListener {

    private String source;
    private int titleRes = R.string.shortcut_and_widget;
    /**
     * Null means a new shortcut is being created; checked on every showExpanded.
     */
    private final ShortcutAction initialShortcut;

    public interface ShortcutChangeListener {
        void onShortcutChanged(ShortcutAction shortcut);
    }

    ShortcutSettingController presenter;
    /**
     * Set only by onShortcutSaved; still null on dismiss means the sheet closed without a save.
     */
    private ShortcutAction shortcut;

    ShortcutChangeListener listener;

    public ShortcutSettingDialog(BaseHueActivity context,
                                 ShortcutAction shortcut,
                                 ShortcutChangeListener listener,
                                 String source) {

        super(context);
        setAdjustSoftInput(true);


        this.initialShortcut = shortcut;

        this.listener = listener;
        this.presenter = new ShortcutSettingController(context, this, source, shortcut);
        this.source = source;
        setExpandOnDrag(true);
    }

    public void showDialog() {
        // Default actions are hidden before showing, which calling show directly does not do.
        presenter.hideDefaultActions();
        show();
    }

    @Override
    protected void onBeforeShow() {
        super.onBeforeShow();
        ShortcutTracker.trackDialogOpened(source);
    }

    @Override
    public void show() {
        showExpanded();
    }

    @Override
    public void showExpanded() {
        super.showExpanded();

        if (initialShortcut == null)
            presenter.prepareNewShortcut();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (shortcut == null)
            ShortcutTracker.trackCloseNoSave(source);
    }

    @Override
    protected void initViews(View v) {
        setHeading(activity.getString(titleRes));
        presenter.bindView(v);
    }

    @Override
    protected int getLayoutRes() {
        return presenter.getLayout();
    }

    @Override
    public void onShortcutSaved(ShortcutAction shortcut) {
        // Stored before dismiss so that onDismissed, if dismiss triggers it, sees the save and
        // skips the close-without-save event.
        this.shortcut = shortcut;
        dismiss();

        listener.onShortcutChanged(shortcut);
    }

    /**
     * Must be called before the views are initialised, since initViews reads titleRes for the
     * heading; returns this for chaining.
     */
    public ShortcutSettingDialog setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }
}
