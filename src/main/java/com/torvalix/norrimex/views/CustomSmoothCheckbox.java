/*
 * Checkbox that remembers its listener so that setCheckedNoCallBack can change the checked state
 * with the listener detached and then put the same listener back.
 */
package com.torvalix.norrimex.views;

import android.content.Context;
import android.util.AttributeSet;

import com.torvalix.common.view.checkbox.CheckboxView;

public class CustomSmoothCheckbox extends CheckboxView {
    public CustomSmoothCheckbox(Context context) {
        super(context);
    }

    public CustomSmoothCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSmoothCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomSmoothCheckbox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Copy of the listener last set, used to restore it after a silent change.
     */
    private CheckedChangeListener listener;

    @Override
    public void setOnCheckedChangeListener(CheckedChangeListener onCheckedChangeListener) {
        super.setOnCheckedChangeListener(onCheckedChangeListener);
        this.listener = onCheckedChangeListener;
    }

    /**
     * Detaches the listener, sets the state and reattaches the stored listener, so a programmatic
     * change does not fire a callback.
     */
    public void setCheckedNoCallBack(boolean isChecked) {
        super.setOnCheckedChangeListener(null);
        super.setChecked(isChecked);
        super.setOnCheckedChangeListener(listener);
    }
}
