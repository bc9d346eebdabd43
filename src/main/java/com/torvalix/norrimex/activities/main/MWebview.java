/*
 * A WebView that catches any Exception thrown by the base detach handling and logs it through
 * AnalyticsTracker instead of letting it propagate.
 */
package com.torvalix.norrimex.activities.main;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.torvalix.norrimex.analytics.AnalyticsTracker;

/**
 * Catches and logs exceptions thrown while the webview is detached from its window
 */
public class MWebview extends WebView
{
    public MWebview(Context context)
    {
        super(context);
    }

    public MWebview(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MWebview(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public MWebview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MWebview(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing)
    {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * Errors that are not Exceptions still propagate; after a caught exception, the rest of the
     * base detach work may not have run.
     */
    @Override protected void onDetachedFromWindow()
    {
        try
        {
            super.onDetachedFromWindow();
        }
        catch (Exception e)
        {
            AnalyticsTracker.getInstance().logException(e);
        }
    }
}
