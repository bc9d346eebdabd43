/*
 * Supplies the room-type grid for GroupIconPicker, with one cell per entry of
 * LightGroup.getRoomTypes(). Each cell inflates item_group_icon and shows one ValueItem's on-icon
 * and text. Each holder's item view has the adapter itself as its click listener, and clicks reach
 * GroupIconPicker through the OnItemClickListener it sets.
 */
package com.torvalix.norrimex.control.group.icon_picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalix.common.adapter.BaseRecyclerAdapter;
import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.hue.scene.ValueItem;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;

public class IconPickerAdapter extends BaseRecyclerAdapter {
    private final BaseHueActivity activity;
    /**
     * Read once when the adapter is built. Its indices are the positions GroupIconPicker looks up
     * again in getRoomTypes(), so both must see the same order.
     */
    private ValueItem[] icons = LightGroup.getRoomTypes();

    public IconPickerAdapter(BaseHueActivity activity, TorvalixRecyclerView recyclerView) {
        super(recyclerView);
        this.activity = activity;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createIconHolder(parent, viewType);
    }

    /**
     * Inflates without attaching to parent, so the RecyclerView adds the view itself. The click
     * listener is set once per holder rather than on every bind.
     */
    public IconViewHolder createIconHolder(ViewGroup parent, int viewType) {
        IconViewHolder viewHolder = new IconViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_group_icon, parent, false));
        viewHolder.itemView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, int position) {
        bindIcon((IconViewHolder) holder, position);
    }

    /**
     * The position must be below icons.length, the count getDataCount reports, so the array
     * lookups stay in range.
     */
    public void bindIcon(IconViewHolder holder, int position) {
        holder.icon.setImageResource(icons[position].getOnIconRes());
        holder.label.setText(icons[position].getText());
    }

    @Override
    public int getDataCount() {
        return icons.length;
    }

    /**
     * Looks up the icon and label views once per holder, so binding does no findViewById calls.
     */
    public static class IconViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        ImageView icon;
        TextView label;

        public IconViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            label = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
