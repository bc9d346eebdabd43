/*
 * Feeds the explore list with feature cards. The constructor picks the card list once from
 * listType: "plugin_items" gives only the config card, and any other value gives the full list,
 * whose order depends on pro status. bindViewHolder copies a card's text and icons into the holder
 * and sets the item view's id to the card id, which the listing fragment's click handler switches
 * on.
 */
package com.torvalix.norrimex.pro.explore;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.torvalix.common.adapter.BaseRecyclerAdapter;
import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.control.pro.PaymentManager;

import java.util.ArrayList;
import java.util.List;

public class ExploreAdapter extends BaseRecyclerAdapter<ExploreCardHolder>
{
    private List<ExploreCard> items;
    private final String listType;

    public ExploreAdapter(TorvalixRecyclerView recyclerView, String listType)
    {
        super(recyclerView);
        this.listType = listType;
        // Items are built here in the constructor, before any binding, so getDataCount always has
        // a list to count.
        updateEmptyState();
    }

    private void updateEmptyState()
    {
        if ("plugin_items".equals(listType))
        {
            populatePlugin();
        }
        else
        {
            populateDefault();
        }
    }

    private void populateDefault()
    {
        items = new ArrayList<>();
        // Pro status is read once here; the list is not rebuilt if it changes later.
        boolean isPro = PaymentManager.startSetup().createSkuDetailsListener();

        // Pro users see the benefits card last, everyone else sees it first
        if (!isPro)
        {
            items.add(ExploreCards.proBenefitsCard());
        }

        items.add(ExploreCards.smartNotificationCard());
        items.add(ExploreCards.crossfaderCard());
        items.add(ExploreCards.configCard());
        items.add(ExploreCards.buyMoreCard());

        if (isPro)
        {
            items.add(ExploreCards.proBenefitsCard());
        }
    }

    private void populatePlugin()
    {
        items = new ArrayList<>();
        items.add(ExploreCards.configCard());
    }

    @Override public ExploreCardHolder createItemViewHolder(ViewGroup parent, int type)
    {
        return new ExploreCardHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.explore_explainer_card, parent, false));
    }

    @Override public void bindViewHolder(ExploreCardHolder holder, int position)
    {
        ExploreCard card = items.get(position);
        holder.titleView.setText(card.title);
        holder.descriptionView.setText(card.description);
        holder.ctaView.setText(card.ctaText);
        holder.iconView.setImageResource(card.iconRes);
        holder.smallIconView.setImageResource(card.smallIconRes);
        // Reassigning the id lets click handling work by card rather than by position.
        holder.itemView.setId(card.id);
    }

    @Override public int getDataCount()
    {
        return items.size();
    }
}
