/*
 * Home screen of four swipeable pages held in a ViewPager and kept in step with a bottom
 * navigation bar. Positions 0 to 3 map to the shortcut, home, scene and explore items. Selecting a
 * page updates the bar and tapping an item moves the pager, so both listeners must match the
 * adapter's getItem order. The home icon and an out-of-home indicator are refreshed from the
 * connection state on start, on bridge connect and on connection switch. A NavigationController
 * handles the drawer, the menu refresh and the themes screen.
 */
package com.torvalix.norrimex.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.torvalix.common.manager.AppContext;
import com.torvalix.common.fragment.TorvalixFragment;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.main.NavigationController;
import com.torvalix.norrimex.analytics.SystemTracker;
import com.torvalix.norrimex.control.group.Refreshable;
import com.torvalix.norrimex.factory.SharedPrefManager;

public class MainActivity extends ConnectionAwareActivity implements Refreshable {

    private ViewPager pager;
    private MainPagerAdapter pagerAdapter;
    /**
     * Must equal the number of positions getItem returns a fragment for, since the pager asks for
     * every position below this count.
     */
    private int pageCount = 4;
    private BottomNavigationView bottomNav;
    /**
     * Used for drawer, menu and theme actions from broadcasts, back presses and refresh.
     */
    private NavigationController mainController;


    public MainActivity() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SystemTracker.trackHomeScreenShown();
        setContentView(R.layout.activity_main_drawer);

        // Created before bindViews so it exists before any broadcast or back press can call it.
        mainController = new NavigationController(this);
        // Binds the pager and bottom navigation. It must run before setupPager and
        // refreshConnectionState, which use them.
        bindViews();
        hideActionBar();
        setupPager();
    }

    /**
     * Sets up the pager and shows the home page
     */
    private void setupPager() {
        // Opens on position 1, the home page, rather than the first page.
        pager.setAdapter(pagerAdapter = new MainPagerAdapter(getSupportFragmentManager()));
        pager.setCurrentItem(1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes on every start, so the icon and indicator reflect changes made while the
        // activity was stopped.
        refreshConnectionState();
    }

    @Override
    protected void onBridgeConnected() {
        super.onBridgeConnected();
        // Makes the pager visible whenever a bridge connects, then refreshes the home icon and
        // indicator.
        pager.setVisibility(View.VISIBLE);
        refreshConnectionState();
    }

    @Override
    protected void onConnectionSwitched() {
        super.onConnectionSwitched();
        refreshConnectionState();
    }

    private void bindViews() {

        pager = (ViewPager) findViewById(R.id.pager);

        bottomNav = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        // Taps on the bar move the pager, and page changes select the bar item, keeping both in
        // sync.
        bottomNav.setOnNavigationItemSelectedListener(createNavigationListener());

        pager.addOnPageChangeListener(createPageChangeListener());
    }

    private void refreshConnectionState() {
        // connection is inherited from the superclass.
        boolean isRemoteConnected = connection.isRemoteConnected();

        // The home item shows a cloud icon while remote connected, otherwise the small home icon.
        bottomNav.getMenu().findItem(R.id.action_home).setIcon(isRemoteConnected ? R.drawable.ic_cloud
                : R.drawable.ic_home_small);

        // Visible only when the connection is remote-only and the preference allows it; for
        // example, remote-only with the preference off gives GONE.
        findViewById(R.id.important_info_indicator).setVisibility(
                connection.isRemoteOnly() && SharedPrefManager.getInstance().isShowOutOfHomeIndicator()
                        ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void registerLocalBroadcast(String... actions) {
        super.registerLocalBroadcast(actions);
        // Adds groups, theme, pro state and quota broadcasts to the caller's list; only the first
        // two are handled in this class.
        super.registerLocalBroadcast(new String[]{"groups_updated", "app_explore_app_theme",
                "app_pro_user_state_pro", "remote_quota_exceeded"});
    }

    @Override
    protected void onBroadcastReceived(String action, Bundle bundle) {

        // Handles its own actions first; every action, handled or not, is then passed to the
        // superclass.
        switch (action) {
            case "groups_updated":
                mainController.refreshMenu();
                break;
            case "app_explore_app_theme":
                mainController.openThemes();
                break;
            default:
                break;
        }
        super.onBroadcastReceived(action, bundle);
    }

    @Override
    protected void onBroadcastReceivedWhenActivityisBackground(String event, Bundle data) {
        super.onBroadcastReceivedWhenActivityisBackground(event, data);
    }


    /**
     * Creates all four page fragments once in its constructor and hands back the same instances
     * from getItem.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        private TorvalixFragment shortcutFragment;
        TorvalixFragment homeFragment;
        TorvalixFragment sceneFragment;
        TorvalixFragment exploreFragment;

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
            initFragments();
        }

        private void initFragments() {
            // Fragments are built eagerly here, before the pager asks for any position.
            homeFragment = AppContext.fragmentFactory.create(4, null, null);
            sceneFragment = AppContext.fragmentFactory.create(17, null, null);
            shortcutFragment = AppContext.fragmentFactory.create(16, null, null);
            exploreFragment = AppContext.fragmentFactory.create(30, null, null);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: return shortcutFragment;
                case 1: return homeFragment;
                case 2: return sceneFragment;
                case 3: return exploreFragment;
                // Positions outside 0 to 3 return null; getCount keeps the pager inside that
                // range.
                default: return null;
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

    }

    private ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionPixelOffset) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors page to bar: positions 0, 1, 2 and 3 select shortcut, home, scene and
                // explore.
                switch (position) {
                    case 0: bottomNav.setSelectedItemId(R.id.action_shortcut); break;
                    case 1: bottomNav.setSelectedItemId(R.id.action_home); break;
                    case 2: bottomNav.setSelectedItemId(R.id.action_scene); break;
                    case 3: bottomNav.setSelectedItemId(R.id.action_explore); break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    private BottomNavigationView.OnNavigationItemSelectedListener createNavigationListener() {
        return new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The reverse mapping from item to page; returning true shows the tapped item as
                // selected.
                switch (item.getItemId()) {
                    case R.id.action_explore: pager.setCurrentItem(3); break;
                    case R.id.action_home: pager.setCurrentItem(1); break;
                    case R.id.action_scene: pager.setCurrentItem(2); break;
                    case R.id.action_shortcut: pager.setCurrentItem(0); break;
                }
                return true;
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Close drawer when open, then change to home screen, before finally closing the activity when the home screen has
     * been displayed
     */
    @Override
    public void onBackPressed() {
        //close drawer when back is pressed
        if (!mainController.closeDrawerIfOpen()) {
            // When closeDrawerIfOpen reports that nothing was closed, a non-home page returns to
            // home. For example, back on explore (3) goes to page 1, and a second back reaches the
            // default handling.
            if (pager.getCurrentItem() != 1) {
                pager.setCurrentItem(1);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void refresh() {
        // Refreshable is served by toggling the drawer.
        mainController.toggleDrawer();
    }

}
