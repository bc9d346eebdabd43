/*
 * Drives one shortcut card. It draws the placeholder, no-connection or bound state chosen by
 * ShortcutPresenter.refresh, and routes taps: the card body goes to onTap, and the menu button
 * opens a popup with edit and delete. Editing opens a ShortcutSettingDialog with this presenter as
 * its listener. The slot is stored in position when the dialog opens, and onShortcutChanged saves
 * to that slot and redraws.
 */
package com.torvalix.norrimex.pro.shortcut.card_feature_ui;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.torvalix.common.util.Toaster;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.ShortcutTracker;
import com.torvalix.norrimex.pro.shortcut.ShortcutAction;
import com.torvalix.norrimex.pro.shortcut.ShortcutSettingDialog;

public class ShortcutCardPresenter extends ShortcutPresenter implements View.OnClickListener, ShortcutSettingDialog.ShortcutChangeListener {
    private final BaseHueActivity activity;
    private ShortcutCardViewHolder holder;
    private int position;

    public ShortcutCardPresenter(BaseHueActivity activity, ShortcutCardViewHolder holder) {
        super(activity, holder);
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    protected void attachListeners() {
        holder.menu.setOnClickListener(this);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    protected void bindShortcut(ShortcutAction shortcut, LightGroup group) {
        // showPlaceholder hides the menu and holders are reused, so it has to be shown again here.
        holder.menu.setVisibility(View.VISIBLE);
        holder.name.setText(shortcut.getName());

        // When the shortcut is not available for its group, the icon falls back to the room type's
        // icon and both icon and name are drawn deactivated.
        final boolean available = shortcut.isAvailableFor(group);
        holder.icon.setImageResource(available ? group.getOnIconRes() : group.getRoomType().getOnIconRes());
        holder.icon.setActivated(available);
        holder.name.setActivated(available);
    }

    @Override
    protected void showPlaceholder(int iconRes) {
        holder.menu.setVisibility(View.GONE);
        holder.icon.setImageResource(iconRes);
        holder.icon.setActivated(false);
        holder.name.setActivated(false);
        // With pro, every empty slot offers "create new"; without pro, only slot 0 does and the
        // others say unlock. This matches the icon picked by getPlaceholderIcon.
        if(isProUnlocked()) {
            holder.name.setText(R.string.create_new);
        } else {
            holder.name.setText((isFirstSlot()) ? R.string.create_new : R.string.unlock);
        }
    }

    @Override
    protected void showNoConnection() {
        holder.icon.setImageResource(R.drawable.ic_exclamation_gray);
        holder.name.setText(R.string.no_connection);
        holder.name.setActivated(false);
    }

    @Override
    public void onClick(View v) {
        // Compares view identity to tell the menu button from the card body, since both share this
        // listener.
        if (v == holder.menu) {
            ShortcutTracker.trackOverflowMenu();
            showOverflowMenu();
        } else if (v == holder.itemView) {
            onTap();
        }
    }

    @Override
    protected String getKey() {
        // Prefixes analytics keys and the payment source name, for example "card_shortcut".
        return "card";
    }

    @Override
    protected void editShortcut(ShortcutAction shortcut) {
        // The adapter position is stored now because the dialog answers later through
        // onShortcutChanged. A null shortcut means a new one is being created.
        position = holder.getShortcutPosition();
        new ShortcutSettingDialog(activity, shortcut, this, "card_shortcut").showExpanded();
    }

    private void showOverflowMenu() {
        PopupMenu popupMenu = Toaster.showPopupMenu(activity, R.menu.overflow_item_shortcut, holder.menu, createMenuListener());
        popupMenu.show();
    }

    private PopupMenu.OnMenuItemClickListener createMenuListener() {
        return new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        ShortcutTracker.trackOverflowMenuDelete();
                        removeShortcut();
                        break;

                    case R.id.edit:
                        ShortcutTracker.trackOverflowMenuEdit();
                        editShortcut(holder.getShortcut());
                        break;
                }
                // Returning false reports the menu click as not consumed.
                return false;
            }
        };
    }

    private void removeShortcut() {
        // Deletes by holder.slot, set on bind, while saving uses the adapter position; for a bound
        // card the two are equal.
        actionManager.deleteShortcut(holder.slot);
        refresh();
    }

    @Override
    public void onShortcutChanged(ShortcutAction action) {
        // Saves to the slot stored when the dialog was opened, not the card's current position.
        actionManager.saveShortcut(position, action);
        refresh();
    }
}
