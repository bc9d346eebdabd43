/*
 * ViewPager whose swiping can be switched off. While pagingEnabled is false, touch handling and
 * touch interception both return false without reaching ViewPager, so drags do not change pages
 * and are left to child views. Paging starts enabled.
 */
package com.torvalix.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e){
        return this.pagingEnabled && super.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e){
        return this.pagingEnabled && super.onInterceptTouchEvent(e);
    }

    public void setPagingEnabled(boolean enabled){
        this.pagingEnabled = enabled;
    }
}
