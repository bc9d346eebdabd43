/*
 * Runs the drawer's blog tab, a web view that opens on one fixed address and sends every other
 * link to NavigationManager.openCustomTab, then closes the drawer through the callback. show loads
 * the page only when the view was hidden. It decides whether a new post exists by comparing the
 * stored blog count with the remote config count, then stores the remote count. A progress bar is
 * shown when a page starts and hidden when it finishes, unless the activity has been destroyed by
 * then.
 */
package com.torvalix.norrimex.activities.main;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvalix.common.util.AndroidVersions;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.remoteconfig.RemoteConfigValues;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.factory.SharedPrefManager;

/**
 * Controls webview
 */
public class BlogController
{
    private WebView webView;
    private BaseHueActivity activity;
    private NavigationCallback callback;
    private View rootView, progressBar;
    /**
     * Whether the current showing of the tab found a new post; it is passed to both the shown and
     * the article-opened tracking calls.
     */
    private boolean firstLoad;

    public BlogController(View drawerLayout, BaseHueActivity activity, NavigationCallback callback)
    {
        rootView = drawerLayout;
        progressBar = drawerLayout.findViewById(R.id.webview_progressbar);
        this.activity = activity;
        this.callback = callback;

        setupWebView(drawerLayout);
    }

    private void setupWebView(View drawerLayout)
    {
        webView = (WebView) drawerLayout.findViewById(R.id.blog_webview);
        webView.setWebViewClient(new BlogWebViewClient());

        webView.getSettings();

        // Newer versions need third-party cookies allowed per web view; older ones only get the
        // global cookie switch.
        if (AndroidVersions.isAtLeastLollipop())
        {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        else
        {
            CookieManager.getInstance().setAcceptCookie(true);
        }
    }

    public void loadBlog()
    {
        webView.loadUrl("https://medium.com/hue-hello-for-philips-hue-lights");
    }

    public void hide()
    {
        webView.setVisibility(View.GONE);
    }

    public void show()
    {
        // Only a hidden view is reloaded and tracked, so repeated show calls while visible do
        // nothing.
        if (webView.getVisibility() == View.GONE)
        {
            // Read before markPostSeen runs; in the other order this would always be false.
            firstLoad = hasNewPost();
            SystemTracker.trackBlogsShown(firstLoad);
            loadBlog();
            webView.setVisibility(View.VISIBLE);
            markPostSeen();
        }
    }

    private void onPageLoaded()
    {
        // A page can finish after the activity is gone, so the progress bar is left alone and only
        // a dev stat is sent.
        if (activity.isDestroyed())
        {
            SystemTracker.trackDevStat("blog_webview_activity_destroyed");
        }
        else
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    public boolean hasNewPost()
    {
        // Any difference counts as new, not just an increase; e.g. stored 12 against remote 11 is
        // still true.
        return SharedPrefManager.getInstance().getLastBlogsCount() != RemoteConfigValues.mediumBlogCount();
    }

    private void markPostSeen()
    {
        SharedPrefManager.getInstance().setLastBlogsCount(RemoteConfigValues.mediumBlogCount());
    }

    private class BlogWebViewClient extends WebViewClient
    {
        /**
         * The request-based overload is used from API N and the string one before it; both go
         * through handleUrl.
         */
        @RequiresApi(Build.VERSION_CODES.N)
        @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            return handleUrl(request.getUrl().toString());
        }

        @Override public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return handleUrl(url);
        }

        private boolean handleUrl(String url)
        {
            // Returning false lets the web view load the blog page itself; true means the web view
            // does not load the link.
            if (url.equals("https://medium.com/hue-hello-for-philips-hue-lights"))
            {
                return false;
            }
            else
            {
                SystemTracker.trackBlogArticleOpened(firstLoad);
                NavigationManager.openCustomTab(url, activity, "blog_article");
                callback.closeDrawer();
                return true;
            }
        }

        @Override public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            onPageLoaded();
        }
    }
}
