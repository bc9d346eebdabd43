/*
 * Feeds a grid of shortcut cards, optionally followed by one full-width quick tile card. The item
 * count is fixed at construction: TOTAL_SHORTCUTS, plus one when quickTile is true, and only index
 * TOTAL_SHORTCUTS maps to the quick tile view type. Each shortcut holder gets its own
 * ShortcutCardPresenter. Binding sets the holder's slot and calls that presenter's refresh, which
 * loads the slot's shortcut from ShortcutActionManager.
 */
package com.torvalix.norrimex.pro.shortcut.card_feature_ui;

import android.support.annotation.NonNull;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvalix.common.adapter.BaseRecyclerAdapter;
import com.torvalix.common.util.AndroidVersions;
import com.torvalix.common.util.Toaster;
import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.ShortcutTracker;
import com.torvalix.norrimex.analytics.SystemEvents;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.pro.shortcut.ShortcutAction;

import java.util.ArrayList;
import java.util.List;

public class ShortcutAdapter extends BaseRecyclerAdapter {
    private final int viewTypeShortcut = 0;
    private final int viewTypeQuickTile = 1;

    private List<ShortcutAction> shortcuts = new ArrayList<>();
    private BaseHueActivity activity;
    /**
     * Fixed at construction: 12, or 13 with the quick tile row.
     */
    private int itemCount;

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, int position) {
        // The cast holds because both createShortcutHolder and createQuickTileHolder build a
        // ShortcutCardViewHolder.
        bindShortcutHolder((ShortcutCardViewHolder) holder, position);
    }

    public ShortcutAdapter(BaseHueActivity activity, TorvalixRecyclerView recyclerView, boolean quickTile) {
        super(recyclerView);
        this.activity = activity;
        itemCount = ShortcutActionManager.TOTAL_SHORTCUTS;
        // The extra row sits at index 12, after slots 0 to 11.
        if (quickTile) itemCount++;
    }

    @Override
    public int getItemViewType(int position) {
        // With quickTile false the count is 12, so index 12 is never requested and every row is a
        // shortcut card.
        return position == ShortcutActionManager.TOTAL_SHORTCUTS ? viewTypeQuickTile : viewTypeShortcut;
    }

    public ShortcutCardViewHolder createCardHolder(ViewGroup parent, int viewType) {
        return viewType == viewTypeShortcut ? createShortcutHolder(parent) : createQuickTileHolder(parent);
    }

    @NonNull
    private ShortcutCardViewHolder createQuickTileHolder(ViewGroup parent) {
        ShortcutCardViewHolder holder = new ShortcutCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pro_quick_tile_card, parent, false));
        ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        // A tap outside the two buttons only pulses the call-to-action view.
        holder.itemView.setOnClickListener(view -> {
            Toaster.pulseView(holder.itemView.findViewById(R.id.cta), 100L);
        });
        holder.itemView.findViewById(R.id.quick_tile).setOnClickListener(createQuickTileListener());
        holder.itemView.findViewById(R.id.smart_notif).setOnClickListener(createSmartNotifListener());
        // The quick tile button is shown only on Nougat and later; the smart notification button
        // is always visible.
        holder.itemView.findViewById(R.id.quick_tile).setVisibility(AndroidVersions.isAtLeastNougat() ? View.VISIBLE : View.GONE);
        return holder;
    }

    @NonNull
    private View.OnClickListener createSmartNotifListener() {
        return view -> {
            SystemEvents.smartNotif();
            NavigationManager.openPermanentNotificationSettings(activity);
        };
    }

    private View.OnClickListener createQuickTileListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShortcutTracker.trackQuickTileCard();
                NavigationManager.openQuickTileManager(activity);
            }
        };
    }

    @NonNull
    private ShortcutCardViewHolder createShortcutHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shortcut_card, parent, false);
        ShortcutCardViewHolder holder = new ShortcutCardViewHolder(itemView);
        // Only shortcut holders get a presenter. Quick tile holders keep a null presenter, which
        // bindShortcutHolder never reaches because of its position guard.
        holder.presenter = new ShortcutCardPresenter(activity, holder);
        return holder;
    }


    public void bindShortcutHolder(ShortcutCardViewHolder holder, int position) {
        // Keeps the quick tile row (position 12) away from presenter.refresh.
        if (position < ShortcutActionManager.TOTAL_SHORTCUTS) {
            // The list is read only when it holds an entry for this position; otherwise the
            // holder's shortcut is left for refresh to set.
            if (shortcuts.size() > position) {
                holder.shortcut = shortcuts.get(position);
            }
            // The slot is what the presenter's delete action uses.
            holder.slot = position;
            holder.presenter.refresh();
        }
    }

    @Override
    public int getDataCount() {
        return itemCount;
    }
}
