/*
 * Holds one shortcut card's views along with its slot, current shortcut and presenter, and acts as
 * that presenter's ShortcutHost. The position it reports to the presenter is the live adapter
 * position, not the slot field.
 */
package com.torvalix.norrimex.pro.shortcut.card_feature_ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalix.common.adapter.BaseRecyclerAdapter;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.pro.shortcut.ShortcutAction;

public class ShortcutCardViewHolder extends BaseRecyclerAdapter.BaseViewHolder implements ShortcutHost {
    public final ImageView icon;
    public final TextView name;
    public final View menu;
    public ShortcutPresenter presenter;
    public int slot;
    public ShortcutAction shortcut;


    public ShortcutCardViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        name = (TextView) itemView.findViewById(R.id.name);
        menu = itemView.findViewById(R.id.menu);
    }

    @Override
    public ShortcutAction getShortcut() {
        return shortcut;
    }

    @Override
    public int getShortcutPosition() {
        // RecyclerView returns NO_POSITION (-1) here while the holder is not bound to a position.
        return getAdapterPosition();
    }

    @Override
    public void setShortcut(ShortcutAction shortcut) {
        this.shortcut = shortcut;
    }
}
