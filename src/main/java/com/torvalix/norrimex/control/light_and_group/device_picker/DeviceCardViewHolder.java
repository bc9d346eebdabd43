/*
 * Holds a light picker card's views plus a back reference to the presenter that built it. The
 * adapter uses that reference to rebind a recycled card.
 */
package com.torvalix.norrimex.control.light_and_group.device_picker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalix.common.adapter.BaseRecyclerAdapter;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.views.CustomSmoothCheckbox;

public class DeviceCardViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
    public CustomSmoothCheckbox checkbox;
    public TextView lightNameView;
    public ImageView iconView;
    public TextView removeButton;
    public View cardView;
    public DeviceCardPresenter presenter;

    public DeviceCardViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The constructor leaves every view field null; only fromView fills them. The presenter field
     * is set by DeviceCardPresenter after this returns.
     */
    public static DeviceCardViewHolder fromView(View convertView) {
        DeviceCardViewHolder holder = new DeviceCardViewHolder(convertView);
        holder.checkbox = (CustomSmoothCheckbox) convertView.findViewById(R.id.checkbox);
        holder.removeButton = (TextView) convertView.findViewById(R.id.remove);
        holder.lightNameView = (TextView) convertView.findViewById(R.id.light_name);
        holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
        holder.cardView = convertView.findViewById(R.id.card);
        return holder;
    }
}
