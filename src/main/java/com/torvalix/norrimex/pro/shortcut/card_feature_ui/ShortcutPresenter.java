/*
 * Shared logic for a shortcut view. refresh picks one of three drawings: no connection,
 * placeholder, or bound shortcut. onTap chooses between creating, running and opening the pro
 * upgrade. Slot 0 is usable without pro; the other slots need isProUnlocked. Subclasses supply the
 * drawing, the edit flow and the key, while the host supplies the slot and holds the current
 * shortcut, which refresh resets from ShortcutActionManager on each connected refresh.
 */
package com.torvalix.norrimex.pro.shortcut.card_feature_ui;

import android.content.Context;
import android.view.View;

import com.torvalix.common.manager.AppContext;
import com.torvalix.bridge2.BridgeConnectionManager;
import com.torvalix.bridge2.BridgeDataManager;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.analytics.ShortcutTracker;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.pro.shortcut.ShortcutAction;
import com.torvalix.norrimex.pro.shortcut.ShortcutRunnable;

public abstract class ShortcutPresenter implements View.OnClickListener {
    protected final Context context;
    protected final ShortcutActionManager actionManager = ShortcutActionManager.getInstance();
    protected final ShortcutHost host;
    protected final BridgeDataManager dataManager;
    protected final BridgeConnectionManager bridge = BridgeConnectionManager.getInstance();

    public ShortcutPresenter(Context activity, ShortcutHost host) {
        this.context = activity;
        this.host = host;
        // The resource store is captured once here, whereas runShortcut fetches it again at tap
        // time.
        this.dataManager = BridgeConnectionManager.getInstance().getResourceStore();
    }

    public void refresh() {
        // Listeners are attached here and not in the constructor, because subclass fields such as
        // ShortcutCardPresenter.holder are assigned only after this constructor returns.
        attachListeners();
        if (bridge.isConnected()) {
            // The host's shortcut is always overwritten, with null for an empty slot.
            ShortcutAction shortcut = actionManager.getShortcut(host.getShortcutPosition());
            host.setShortcut(shortcut);
            if (host.getShortcut() == null) {
                showPlaceholder(getPlaceholderIcon());
            } else {
                LightGroup group = dataManager.getGroup(shortcut.getGroupId());
                // A shortcut whose group no longer exists is dropped from the host only; the
                // manager and storage still keep it.
                if (group == null) {
                    // group must have been deleted under shortcut
                    host.setShortcut(null);
                    showPlaceholder(getPlaceholderIcon());
                } else {
                    bindShortcut(shortcut, group);
                }
            }
        } else {
            showNoConnection();
        }
    }

    private int getPlaceholderIcon() {
        // Example: slot 3 without pro gets the unlock icon; slot 0, or any slot with pro, gets the
        // add icon.
        return isFirstSlot() || isProUnlocked() ? R.drawable.ic_add_light_gray : getUnlockIcon();
    }

    protected int getUnlockIcon() {
        return R.drawable.ic_lock_open_blue_24dp;
    }

    protected boolean isFirstSlot() {
        return host.getShortcutPosition() == 0;
    }

    protected boolean isProUnlocked() {
        // Queried on every call, with no caching in this class.
        return PaymentManager.startSetup().createSkuDetailsListener();
    }

    protected abstract void attachListeners();

    protected abstract void showPlaceholder(int placeholderIcon);

    protected abstract void bindShortcut(ShortcutAction shortcut, LightGroup group);

    protected abstract void showNoConnection();

    @Override
    public void onClick(View v) {

    }

    /**
     * Empty and unlocked opens the editor to create; empty and locked opens the upgrade. Filled
     * and unlocked runs the shortcut; filled and locked opens the upgrade. The tracked flag is
     * true only for the locked empty case.
     */
    public final void onTap() {
        if (host.getShortcut() == null) {
            if (isSlotUnlocked()) {
                ShortcutTracker.trackClickState(getKey(), false);
                editShortcut(null);
            } else {
                ShortcutTracker.trackClickState(getKey(), true);
                showProUpgrade();
            }
        } else if(isSlotUnlocked()){
            runShortcut();
        } else {
            ShortcutTracker.trackActionClickNoPro(getKey());
            showProUpgrade();
        }
    }

    private void runShortcut() {
        // The group is checked again at tap time, since it may have been removed after the last
        // refresh. If it is gone, the shortcut is deleted from storage and cache and the create
        // flow opens in its place.
        if (BridgeConnectionManager.getInstance().getResourceStore().getGroup(host.getShortcut().getGroupId()) == null) {
            ShortcutTracker.trackClickActionNoGroup(getKey());
            actionManager.deleteShortcut(host.getShortcutPosition());
            host.setShortcut(null);
            editShortcut(null);
        } else {
            // Runs on AppContext.scheduler rather than in the click handler.
            AppContext.scheduler.execute(new ShortcutRunnable(host.getShortcut(), context, getKey() + "_shortcut"));
        }
    }

    protected final boolean isSlotUnlocked() {
        return isFirstSlot() || isProUnlocked();
    }

    private void showProUpgrade() {
        // The source name is the key plus "_shortcut", for example "card_shortcut".
        NavigationManager.openProPayment(context, getKey() + "_shortcut");
    }

    protected abstract String getKey();

    protected abstract void editShortcut(ShortcutAction shortcut);
}
