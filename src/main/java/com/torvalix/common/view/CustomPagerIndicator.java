/*
 * Horizontal, centered row of indicator views that follows a ViewPager's current page. setPager
 * inflates one indicator per adapter page, registers a page-change listener, and then marks the
 * pager's current item. selectPage clears the child at the previously selected index before
 * activating the new one, so the activated state moves along with the pager. The pager must
 * already have its adapter set when setPager is called, because the indicator count is read from
 * it.
 */
package com.torvalix.common.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.torvalix.common.AppResources;

public class CustomPagerIndicator extends LinearLayout {

    private int selectedIndex;
    public CustomPagerIndicator(Context context) {
        super(context);
        init();
    }

    public CustomPagerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomPagerIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
    }

    /**
     * The indicator count is taken from the adapter count at this moment, and each call appends
     * another set of indicators and another listener.
     */
    public void setPager(ViewPager viewpager) {
        PagerAdapter pagerAdapter = viewpager.getAdapter();
        addIndicators(pagerAdapter.getCount());

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
               selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Needed because onPageSelected does not fire for the page already showing, so without
        // this call no indicator would start activated.
        selectPage(viewpager.getCurrentItem());

    }

    /**
     * selectedIndex starts at 0, so the first call clears child 0 before activating the current
     * item; position must be below the number of indicators, since getChildAt returns null outside
     * that range.
     */
    private void selectPage(int position) {
        getChildAt(selectedIndex).setActivated(false);
        selectedIndex = position;
        getChildAt(position).setActivated(true);
    }

    private void addIndicators(int size){
        for (int i = 0; i < size; i++){
            addView(LayoutInflater.from(getContext()).inflate(AppResources.Layout2.util_pager_indicator_on_primary, this, false));
        }
    }
}
