/*
 * Keeps references to the five views of one card inflated from explore_explainer_card, so binding
 * never repeats findViewById lookups.
 */
package com.torvalix.norrimex.pro.explore;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalix.common.adapter.BaseRecyclerAdapter;
import com.torvalix.norrimex.R;

public class ExploreCardHolder extends BaseRecyclerAdapter.BaseViewHolder
{
    public final TextView titleView;
    public final TextView descriptionView;
    public final TextView ctaView;
    public final ImageView iconView;
    public final ImageView smallIconView;

    public ExploreCardHolder(View itemView)
    {
        super(itemView);

        // The card title goes into the view with id heading.
        titleView = (TextView) itemView.findViewById(R.id.heading);
        descriptionView = (TextView) itemView.findViewById(R.id.description);
        ctaView = (TextView) itemView.findViewById(R.id.cta_tv);
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        smallIconView = (ImageView) itemView.findViewById(R.id.small_icon);
    }
}
