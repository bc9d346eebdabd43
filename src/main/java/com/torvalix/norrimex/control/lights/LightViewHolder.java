/*
 * Holds one light card's views on top of the group card views, plus the click handler the adapter
 * attaches after creation.
 */
package com.torvalix.norrimex.control.lights;

import android.view.View;
import android.widget.TextView;

import com.torvalix.norrimex.R;
import com.torvalix.norrimex.control.light_and_group.GroupCardViewHolder;

public class LightViewHolder extends GroupCardViewHolder {

    public View bulbLayout;
    public View unreachableView;
    public View blinkView;
    /**
     * Null until LightListAdapter sets it right after construction.
     */
    public LightCardClickHandler handler;

    public LightViewHolder(View itemView) {
        super(itemView);
        bindViews();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        bulbLayout = itemView.findViewById(R.id.bulb_ll);
        unreachableView = itemView.findViewById(R.id.unreachable);
        blinkView = itemView.findViewById(R.id.blink);
        // Reassigns the superclass's lightsCountView to this layout's lights view after
        // super.bindViews has run.
        lightsCountView = (TextView) itemView.findViewById(R.id.lights);
    }
}
