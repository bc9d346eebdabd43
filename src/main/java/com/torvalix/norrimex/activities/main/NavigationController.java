/*
 * Owns the main activity's start-side drawer and its three tabs, the main menu, the blog and the
 * theme chooser, each run by its own controller that gets this object as its NavigationCallback.
 * Switching tabs dims the two other icons, highlights the chosen one, hides the other controllers'
 * views and shows the pro label only on the menu tab. Opening the drawer refreshes the pro label
 * and starts the gradient cycling; closing it stops the cycling and resets to the menu tab. One
 * boolean from PaymentManager.startSetup().createSkuDetailsListener() picks both the label text
 * and what a click on the label opens.
 */
package com.torvalix.norrimex.activities.main;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.MainActivity;
import com.torvalix.norrimex.analytics.SystemEvents;
import com.torvalix.norrimex.control.pro.PaymentManager;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.pro.payment.PaymentSuccessDialog;
import com.torvalix.norrimex.views.GradientView;

public class NavigationController implements View.OnClickListener, NavigationCallback
{
    private MainActivity activity;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private final TextView becomeProLabel;
    private MainMenuController mainMenuController;
    private BlogController blogController;
    private GradientView gradientView;
    private ThemeChooserController themeController;
    private ImageView menuTab, blogTab, themeTab;

    public NavigationController(MainActivity activity)
    {
        this.drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        this.blogController = new BlogController(drawerLayout, activity, this);

        this.activity = activity;
        final View navigationView = activity.findViewById(R.id.navigation);

        gradientView = (GradientView) navigationView.findViewById(R.id.gradientView);
        becomeProLabel = (TextView) navigationView.findViewById(R.id.become_pro_user);
        updateProLabel();
        becomeProLabel.setOnClickListener(this);

        this.mainMenuController = new MainMenuController(drawerLayout, activity, this);
        this.themeController = new ThemeChooserController(drawerLayout, activity, this);
        // The tab icons and all three controllers must exist before showMainMenuTab, which dims,
        // highlights, shows and hides them.
        bindTabs();
        showMainMenuTab();

        setupDrawer(activity);
    }

    private void bindTabs()
    {
        menuTab = (ImageView) drawerLayout.findViewById(R.id.tab_main_menu);
        blogTab = (ImageView) drawerLayout.findViewById(R.id.tab_blog);
        themeTab = (ImageView) drawerLayout.findViewById(R.id.tab_theme);

        menuTab.setOnClickListener(this);
        blogTab.setOnClickListener(this);
        themeTab.setOnClickListener(this);
    }

    private void setupDrawer(MainActivity activity)
    {
        drawerToggle = new ActionBarDrawerToggle(
                activity,
                drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close
        )
        {
            @Override public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
                gradientView.stopCycling();
                // Because the blog view is hidden here, the next visit to the blog tab reloads the
                // page and tracks it again.
                showMainMenuTab();
            }

            @Override public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                // The label is re-read on every open, so a change made while the drawer was closed
                // shows up.
                updateProLabel();
                gradientView.startCycling(50);
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
    }

    private void updateProLabel()
    {
        becomeProLabel.setText(
                PaymentManager.startSetup().createSkuDetailsListener() ? R.string.you_are_pro_user : R.string.become_pro
        );
    }

    public void toggleDrawer()
    {
        if (drawerLayout.isDrawerOpen(Gravity.START))
        {
            closeDrawer();
        }
        else
        {
            openDrawer();
        }
    }

    public void openDrawer()
    {
        drawerLayout.openDrawer(Gravity.START);
    }

    @Override public void onClick(View v)
    {
        // Returns end each case, so ids without a case fall through and do nothing.
        switch (v.getId())
        {
            case R.id.become_pro_user:
                onProClicked();
                return;
            case R.id.tab_blog:
                showBlogTab();
                return;
            case R.id.tab_main_menu:
                showMainMenuTab();
                return;
            case R.id.tab_theme:
                showThemeTab();
                return;
        }
    }

    private void showThemeTab()
    {
        SystemEvents.openThemeTab();

        dimTab(menuTab);
        dimTab(blogTab);
        highlightTab(themeTab);

        mainMenuController.hide();
        blogController.hide();
        themeController.show();
        // The pro label is visible only on the menu tab.
        becomeProLabel.setVisibility(View.GONE);
    }

    private void showBlogTab()
    {
        dimTab(menuTab);
        dimTab(themeTab);
        highlightTab(blogTab);

        // The blog view is shown before the others are hidden; BlogController reloads only when
        // its view was gone.
        blogController.show();
        mainMenuController.hide();
        themeController.hide();
        becomeProLabel.setVisibility(View.GONE);
    }

    private void dimTab(ImageView view)
    {
        // Dimmed tabs are half transparent at 80% size; highlightTab brings them back to full
        // opacity and size.
        view.setAlpha(0.5f);
        view.animate().scaleX(0.8f).scaleY(0.8f).start();
    }

    private void highlightTab(ImageView tab)
    {
        tab.setAlpha(1f);
        tab.animate().scaleX(1f).scaleY(1f).start();
    }

    private void showMainMenuTab()
    {
        // Runs before the tab views change so the blog icon shows the new-post marker whenever the
        // stored and remote counts differ.
        updateBlogIcon();
        dimTab(blogTab);
        dimTab(themeTab);

        highlightTab(menuTab);

        mainMenuController.show();
        themeController.hide();
        blogController.hide();
        becomeProLabel.setVisibility(View.VISIBLE);
    }

    private void updateBlogIcon()
    {
        // The red-circle icon marks a new post as judged by BlogController.hasNewPost.
        if (blogController.hasNewPost())
        {
            blogTab.setImageResource(R.drawable.ic_blog_pencil_with_red_circle);
            blogTab.setAlpha(1);
        }
        else
        {
            blogTab.setImageResource(R.drawable.ic_blog_pencil);
            blogTab.setAlpha(0.5f);
        }
    }

    private void onProClicked()
    {
        // The drawer closes before either the dialog or the payment screen opens.
        closeDrawer();

        SystemEvents.becomePro();
        if (PaymentManager.startSetup().createSkuDetailsListener())
        {
            new PaymentSuccessDialog(activity, "nav_bar_pro_row").show(null);
        }
        else
        {
            NavigationManager.openProPayment(activity, "nav_bar_become_pro");
        }
    }

    @Override public void closeDrawer()
    {
        drawerLayout.closeDrawer(Gravity.START);
    }

    public void refreshMenu()
    {
        mainMenuController.refresh();
    }

    /**
     * Returns true only when the drawer was open at the start side and a close was requested.
     */
    public boolean closeDrawerIfOpen()
    {
        if (drawerLayout.isDrawerOpen(Gravity.START))
        {
            closeDrawer();
            return true;
        }

        return false;
    }

    /**
     * Opening the drawer does not reset the tab (only closing does), so the theme tab stays
     * selected.
     */
    public void openThemes()
    {
        openDrawer();
        showThemeTab();
    }
}
