package com.torvalix.norrimex.control.group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvalix.common.adapter.BaseRecyclerAdapter;
import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;

import java.util.List;

/**
 * Shows one card per LightGroup. The list is held by reference, and callers refresh after changing
 * it.
 */
public class GroupListAdapter extends BaseRecyclerAdapter {
    private List<LightGroup> groups;
    private final BaseHueActivity activity;
    private boolean animateFirstItem;
    private int initialBindCount;

    public GroupListAdapter(BaseHueActivity activity, TorvalixRecyclerView parentList, List<LightGroup> groups) {
        super(parentList);
        this.groups = groups;
        this.activity = activity;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.card_home_remote, parent, false);
        GroupCardViewHolder holder = new GroupCardViewHolder(view);
        // Each holder gets its own binder and presenter. The presenter starts with a null group,
        // and bindViewHolder sets the group on every bind.
        holder.cardCallbacks = new GroupCardBinder();
        holder.cardPresenter = new GroupCardPresenter(activity, holder, holder.cardCallbacks, null);
        return holder;
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, final int position) {
        final GroupCardViewHolder viewHolder = (GroupCardViewHolder) holder;
        final GroupCardListener callbacks = viewHolder.cardCallbacks;
        final LightGroup group = groups.get(position);

        // Order matters: reset the card for the new group, bind its data, toggle the expanded
        // state, then apply the first-item collapse.
        viewHolder.cardPresenter.setGroup(group);
        callbacks.bindGroupCard(group, viewHolder);
        viewHolder.cardPresenter.updateExpandedState();
        maybeCollapseFirst(position, viewHolder);
    }

    // Expands the top card only on its very first bind.
    private void maybeCollapseFirst(int position, GroupCardViewHolder viewHolder) {
        if (animateFirstItem && position == 0) {
            // The counter advances only while animateFirstItem is true. Enabling it later still
            // expands on the next bind of position 0.
            boolean firstBind = initialBindCount++ == 0;
            if (firstBind) {
                viewHolder.cardPresenter.expandCard(false);
            }
        }
    }

    @Override
    public int getDataCount() {
        return groups.size();
    }

    /**
     * Only swaps the reference. The view changes after the caller's refresh.
     */
    public void setGroups(List<LightGroup> groups) {
        this.groups = groups;
    }

    public GroupListAdapter setAnimateFirst(boolean animateFirstItem) {
        this.animateFirstItem = animateFirstItem;
        return this;
    }
}
