/*
 * Looks up and keeps every view of a group card. One item view contains both an expanded and a
 * collapsed layout. Those two layouts reuse the same ids for the seekbar and the brightness icons,
 * so these views are searched inside each layout, while all other views are searched from the
 * root. The presenter and binder read and write the public fields directly.
 */
package com.torvalix.norrimex.control.light_and_group;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalix.common.adapter.BaseRecyclerAdapter;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.views.BrightnessSeekbar;

public class GroupCardViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
    public SwitchCompat onOffSwitch;
    public SwitchCompat onOffSecondarySwitch;
    public BrightnessSeekbar expandedBrightnessSeekbar;
    public BrightnessSeekbar collapsedBrightnessSeekbar;
    public TextView primaryNameView;
    public TextView secondaryNameView;
    public TextView lightsCountView;
    public TextView faderView;
    public TextView colorView;
    public View detailsView;
    public View moreButton;
    public View lessButton;
    public View moodsView;
    public View expandedCard;
    public View collapsedCard;
    public ImageView iconView;
    public View expandedBrightnessLow;
    public View expandedBrightnessHigh;
    public View collapsedBrightnessLow;
    public View collapsedBrightnessHigh;
    public View colorIndicatorView;

    /**
     * bindViews runs from the constructor, so an override in a subclass runs before that
     * subclass's own field initializers.
     */
    public GroupCardViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    protected void bindViews() {
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        primaryNameView = (TextView) itemView.findViewById(R.id.name);
        secondaryNameView = (TextView) itemView.findViewById(R.id.name2);
        onOffSwitch = (SwitchCompat) itemView.findViewById(R.id.onOff);
        onOffSecondarySwitch = (SwitchCompat) itemView.findViewById(R.id.onOff2);
        // Both layout containers are found first because the seekbars and brightness icons are
        // searched inside them. If either is missing, the later lookups throw.
        expandedCard = itemView.findViewById(R.id.expanded_card);
        collapsedCard = itemView.findViewById(R.id.collapsed_card);
        // The same seek_bar id exists in both layouts. A search from itemView would return only
        // one of them.
        expandedBrightnessSeekbar = (BrightnessSeekbar) expandedCard.findViewById(R.id.seek_bar);
        collapsedBrightnessSeekbar = (BrightnessSeekbar) collapsedCard.findViewById(R.id.seek_bar);
        moodsView = itemView.findViewById(R.id.moods);
        lightsCountView = (TextView) itemView.findViewById(R.id.lights);
        faderView = (TextView) itemView.findViewById(R.id.fader);
        colorView = (TextView) itemView.findViewById(R.id.color);
        detailsView = itemView.findViewById(R.id.details);
        moreButton = itemView.findViewById(R.id.more);
        lessButton = itemView.findViewById(R.id.less);
        // As with the seekbars, brightness_low and brightness_high are resolved once per layout,
        // giving four distinct icon views.
        expandedBrightnessLow = expandedCard.findViewById(R.id.brightness_low);
        expandedBrightnessHigh = expandedCard.findViewById(R.id.brightness_high);
        collapsedBrightnessLow = collapsedCard.findViewById(R.id.brightness_low);
        collapsedBrightnessHigh = collapsedCard.findViewById(R.id.brightness_high);
        // The strip that DefaultGroupViewBinder fills with a flat color, a gradient or white.
        colorIndicatorView = itemView.findViewById(R.id.color_indicator);
    }
}
