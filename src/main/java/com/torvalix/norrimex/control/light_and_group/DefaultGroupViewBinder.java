/*
 * Fills a group card's views from plain values. Names go to both name labels, and the on/off state
 * and icon go to both switches and both icon spots. Brightness goes to both seekbars, and a color
 * array goes to the color indicator strip. Each method writes only to the holder it is given and
 * keeps no per-card state, so callers may call them in any order. Subclasses can raise or lower
 * the light-count threshold.
 */
package com.torvalix.norrimex.control.light_and_group;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.torvalix.common.util.StringFormatter;
import com.torvalix.norrimex.R;

public class DefaultGroupViewBinder implements GroupViewBinder
{
    /**
     * Shared by every instance and set as the indicator background whenever the color array is
     * empty.
     */
    public static final ColorDrawable WHITE_BACKGROUND = new ColorDrawable(Color.WHITE);

    public void setNames(GroupCardViewHolder holder, String name)
    {
        holder.primaryNameView.setText(name);
        holder.secondaryNameView.setText(name);
    }

    /**
     * The same icon is used twice: as the left compound drawable of the secondary name and as the
     * main icon image. Both switches always end in the same checked state.
     */
    @Override
    public void bindOnOff(GroupCardViewHolder holder, boolean isOn, int iconResId)
    {
        holder.secondaryNameView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        holder.iconView.setImageResource(iconResId);
        if (isOn)
        {
            holder.onOffSwitch.setChecked(true);
            holder.onOffSecondarySwitch.setChecked(true);
        }
        else
        {
            holder.onOffSwitch.setChecked(false);
            holder.onOffSecondarySwitch.setChecked(false);
        }
    }

    /**
     * Both seekbars are disabled while the group is off but still show its brightness. They are
     * set through setBrightnessNoCallback, so binding does not re-enter
     * GroupCardPresenter.onProgressChanged and push the value back to the device.
     */
    @Override
    public void bindBrightness(GroupCardViewHolder holder, boolean isOn, int brightness)
    {
        holder.expandedBrightnessSeekbar.setEnabled(isOn);
        holder.collapsedBrightnessSeekbar.setEnabled(isOn);
        holder.expandedBrightnessSeekbar.setBrightnessNoCallback(brightness);
        holder.collapsedBrightnessSeekbar.setBrightnessNoCallback(brightness);
    }

    /**
     * With the default threshold of 1, a count of 3 shows the plural label and a count of 0 or 1
     * hides it. INVISIBLE keeps the label's space, so the card layout does not shift.
     */
    public void setLightCount(GroupCardViewHolder holder, int count)
    {
        if (count > getLightThreshold())
        {
            holder.lightsCountView.setText(StringFormatter.getQuantityString2(R.plurals.light_count, count, count));
            holder.lightsCountView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.lightsCountView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Smallest count that still hides the label; override to change when the count appears.
     */
    protected int getLightThreshold()
    {
        return 1;
    }

    /**
     * Full opacity for the low and high brightness icons of both layouts; called while a
     * brightness seekbar is being dragged.
     */
    @Override
    public void setActive(GroupCardViewHolder holder)
    {
        holder.expandedBrightnessLow.setAlpha(1f);
        holder.expandedBrightnessHigh.setAlpha(1f);
        holder.collapsedBrightnessLow.setAlpha(1f);
        holder.collapsedBrightnessHigh.setAlpha(1f);
    }

    /**
     * Dims the same four icons to 10% opacity once dragging stops.
     */
    @Override
    public void setInactive(GroupCardViewHolder holder)
    {
        holder.expandedBrightnessLow.setAlpha(.1f);
        holder.expandedBrightnessHigh.setAlpha(.1f);
        holder.collapsedBrightnessLow.setAlpha(.1f);
        holder.collapsedBrightnessHigh.setAlpha(.1f);
    }

    /**
     * Two or more colors become a left-to-right gradient in array order, so {red, blue} fades from
     * red into blue. One color gets a flat fill, and an empty array falls back to white. A null
     * array throws on the length check.
     */
    public void setColors(GroupCardViewHolder holder, int[] colors)
    {
        if (colors.length > 1)
        {
            holder.colorIndicatorView
                .setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
        }
        else if (colors.length == 1)
        {
            setColor(holder, colors[0]);
        }
        else
        {
            holder.colorIndicatorView.setBackground(WHITE_BACKGROUND);
        }
    }

    /**
     * A new ColorDrawable is created on each call rather than reused.
     */
    public void setColor(GroupCardViewHolder holder, int color)
    {
        holder.colorIndicatorView.setBackground(new ColorDrawable(color));
    }
}
