/*
 * Drives one group card: it listens to the card's switches, buttons and seekbars, switches between
 * the collapsed and expanded layouts, and opens color and mood pickers for its device. Brightness
 * changes from either seekbar go to the device, and the other seekbar is updated to match. Only
 * one card is expanded at a time. A static weak reference to the expanded holder is shared by all
 * presenters, and subclasses store the expanded adapter position, with -1 meaning none. setDevice
 * has to be called before brightness changes or pickers are used, because those read the device
 * field.
 */
package com.torvalix.norrimex.control.light_and_group;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torvalix.colorpicker.ColorPickerCallback;
import com.torvalix.common.util.ViewAnimations;
import com.torvalix.hue.scene.LightCommand;
import com.torvalix.hue.scene.LightGroup;
import com.torvalix.hue.scene2.LightingPreset;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.control.color_and_mood.MoodListener;
import com.torvalix.norrimex.control.color_and_mood.MoodPicker;
import com.torvalix.norrimex.factory.SharedPrefManager;
import com.torvalix.norrimex.views.BrightnessSeekbar;
import com.torvalix.norrimex.views.ColorPicker;
import com.torvalix.norrimex.views.GroupColorPicker;

import java.lang.ref.WeakReference;

public abstract class GroupCardPresenter
    implements View.OnClickListener, ColorPickerCallback, MoodListener, org.adw.library.widgets.discreteseekbar.DiscreteSeekBar.OnProgressChangeListener
{

    // Holder of the card that is currently shown expanded
    private static WeakReference<GroupCardViewHolder> expandedHolder;
    /**
     * Created on the first openColorPicker call and reused after that.
     */
    private ColorPicker colorPicker;
    protected BaseHueActivity activity;
    /**
     * Created on the first openMoodPicker call; it is given the current device before each show.
     */
    private MoodPicker moodPicker;
    private GroupCardViewHolder holder;
    /**
     * Receives setActive/setInactive while a brightness seekbar is being dragged.
     */
    private GroupViewBinder listener;
    /**
     * Null until setDevice is called.
     */
    private LightCommand device;

    public GroupCardPresenter(BaseHueActivity a, GroupCardViewHolder holder, GroupViewBinder listener)
    {
        this.activity = a;
        this.holder = holder;
        this.listener = listener;
        // Listeners are registered in the constructor, so the holder's views must already be
        // looked up.
        bindClickListeners();
    }

    protected final GroupCardPresenter setDevice(LightCommand device)
    {
        this.device = device;
        return this;
    }

    private void bindClickListeners()
    {
        holder.onOffSwitch.setOnClickListener(this);
        holder.onOffSecondarySwitch.setOnClickListener(this);
        holder.collapsedCard.setOnClickListener(this);
        holder.detailsView.setOnClickListener(this);
        holder.colorView.setOnClickListener(this);
        holder.moodsView.setOnClickListener(this);
        holder.lightsCountView.setOnClickListener(this);
        holder.moreButton.setOnClickListener(this);
        holder.lessButton.setOnClickListener(this);
        holder.expandedBrightnessSeekbar.setOnProgressChangeListener(this);
        holder.collapsedBrightnessSeekbar.setOnProgressChangeListener(this);
    }

    /**
     * Meant for binding a possibly recycled holder. If this holder's position is the stored
     * expanded one, it becomes the expanded holder and shows the expanded layout. Otherwise the
     * collapsed layout is forced, so a reused holder does not keep another card's expanded state.
     */
    public void updateExpandedState()
    {
        if (holder.position == getCurrentPosition())
        {
            expandedHolder = new WeakReference<>(holder);
            setCardVisibility(holder, true);

        }
        else
        {
            setCardVisibility(holder, false);
        }
    }

    protected final void openMoodPicker()
    {
        if (moodPicker == null)
        {
            moodPicker = new MoodPicker(activity, this);
        }
        moodPicker.setDevice(device);
        moodPicker.show();
    }

    protected final void openColorPicker()
    {
        if (colorPicker == null)
        {
            // The picker kind is chosen once, from the device present at first use: a LightGroup
            // gets a GroupColorPicker and anything else gets a ColorPicker.
            colorPicker = device instanceof LightGroup ? new GroupColorPicker(activity) : new ColorPicker(activity);
        }
        colorPicker.showWith(device, this);
    }

    public final void expand()
    {
        expandCard(true);
    }

    /**
     * Collapses the previously expanded card if it still exists, then makes this card the expanded
     * one. The hint is marked as shown only when the user triggered the expansion. The collapsed
     * layout fades out over 100 ms, the expanded layout is shown, the item animates to its new
     * height, and this position is stored.
     */
    public final void expandCard(boolean sourceIsUser)
    {
        if (expandedHolder != null)
        {
            GroupCardViewHolder expanded = expandedHolder.get();
            if (expanded != null)
            {
                // The weak reference can be cleared once that holder is collected. resetCard
                // writes -1 as the current position, which is overwritten with this card's
                // position at the end.
                resetCard(expanded);
            }
        }

        expandedHolder = new WeakReference<>(holder);

        if (sourceIsUser)
        {
            SharedPrefManager.getInstance().markExpandCollapseCardShown();
        }
        // The fade starts on the collapsed layout even though it is set GONE right afterwards.
        Animation outAnimation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        outAnimation.setDuration(100);
        holder.collapsedCard.startAnimation(outAnimation);

        setCardVisibility(holder, true);
        ViewAnimations.animateToWrapContent(holder.itemView);
        setCurrentPosition(holder.position);
    }

    private void setCardVisibility(GroupCardViewHolder holder, boolean expanded)
    {
        holder.collapsedCard.setVisibility(expanded ? View.GONE : View.VISIBLE);
        holder.expandedCard.setVisibility(!expanded ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the collapsed layout, animates the height back, and clears the stored position to -1,
     * so no card counts as expanded.
     */
    protected final void resetCard(GroupCardViewHolder holder)
    {
        setCardVisibility(holder, false);
        ViewAnimations.animateToWrapContent(holder.itemView);
        setCurrentPosition(-1);
    }


    /**
     * The progress argument is replaced by the BrightnessSeekbar's own brightness value, which is
     * sent to the device. The other seekbar is then set without a callback, so it does not
     * re-enter this method and send the same value again. A seekbar that is not a
     * BrightnessSeekbar fails the cast.
     */
    @Override
    public void onProgressChanged(org.adw.library.widgets.discreteseekbar.DiscreteSeekBar seekBar, int brightness, boolean isFromUser)
    {
        brightness = ((BrightnessSeekbar) seekBar).getBrightness();
        device.withBrightness(brightness);

        if (seekBar == holder.expandedBrightnessSeekbar)
        {
            holder.collapsedBrightnessSeekbar.setBrightnessNoCallback(brightness);
        }
        else
        {
            holder.expandedBrightnessSeekbar.setBrightnessNoCallback(brightness);
        }
    }

    @Override
    public void onStartTrackingTouch(org.adw.library.widgets.discreteseekbar.DiscreteSeekBar seekBar)
    {
        // onStartTrackingTouch brings the brightness icons to full opacity; onStopTrackingTouch
        // dims them again.
        listener.setActive(holder);
    }

    /**
     * Dims the brightness icons again through the binder.
     */
    @Override
    public void onStopTrackingTouch(org.adw.library.widgets.discreteseekbar.DiscreteSeekBar seekBar)
    {
        listener.setInactive(holder);
    }


    /**
     * Stores the adapter position of the expanded card, or -1 when none is expanded.
     */
    protected abstract void setCurrentPosition(int currentPosition);

    protected abstract int getCurrentPosition();


    /**
     * The color and mood callbacks below do nothing here; subclasses override them to act on the
     * device.
     */
    @Override
    public void onColorChanged(int r, int g, int b)
    {

    }

    @Override
    public void onTouchReleased()
    {

    }

    @Override
    public void onMoodSelected(LightingPreset data)
    {

    }


}
