/*
 * Sets up the drawer's theme swatches and applies the chosen theme by name. Each swatch background
 * is a LevelListDrawable whose level is set to the option's index, which selects which of its
 * drawables is drawn. A click closes the drawer, logs the theme through SystemEvents, stores it
 * with Connectivity.setTheme and refreshes all widgets.
 */
package com.torvalix.norrimex.activities.main;

import android.graphics.drawable.LevelListDrawable;
import android.view.View;

import com.torvalix.common.manager.Connectivity;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SystemEvents;
import com.torvalix.norrimex.pro.widget.WidgetProvider;

public class ThemeChooserController implements View.OnClickListener
{
    private BaseHueActivity activity;
    private NavigationCallback callback;
    private View themeChooser;

    public ThemeChooserController(View root, BaseHueActivity activity, NavigationCallback callback)
    {
        this.themeChooser = root.findViewById(R.id.themechooser);
        this.activity = activity;
        this.callback = callback;

        // The heading also gets level 0 and this listener, but onClick has no case for it, so
        // clicking it does nothing.
        setupThemeOption(R.id.heading, 0);
        setupThemeOption(R.id.theme_indigo, 1);
        setupThemeOption(R.id.theme_pink, 2);
        setupThemeOption(R.id.theme_brown, 3);
        setupThemeOption(R.id.theme_teal, 4);
        setupThemeOption(R.id.theme_grey, 5);
        setupThemeOption(R.id.theme_cyan, 6);
        setupThemeOption(R.id.theme_black, 7);
    }

    private void setupThemeOption(int id, int colorId)
    {
        View view = themeChooser.findViewById(id);
        view.setOnClickListener(this);
        // The cast throws ClassCastException if the layout gives the view another background type.
        LevelListDrawable background = (LevelListDrawable) view.getBackground();
        background.setLevel(colorId);
    }

    @Override public void onClick(View v)
    {
        // Each swatch id maps to a lowercase name that is used both for analytics and for storing
        // the theme.
        switch (v.getId())
        {
            case R.id.theme_black:
                applyTheme("black");
                break;
            case R.id.theme_brown:
                applyTheme("brown");
                break;
            case R.id.theme_cyan:
                applyTheme("cyan");
                break;
            case R.id.theme_grey:
                applyTheme("grey");
                break;
            case R.id.theme_indigo:
                applyTheme("indigo");
                break;
            case R.id.theme_pink:
                applyTheme("pink");
                break;
            case R.id.theme_teal:
                applyTheme("teal");
                break;
        }
    }

    private void applyTheme(String theme)
    {
        // The drawer is closed before the theme is stored.
        callback.closeDrawer();
        SystemEvents.themeUpdated(theme);
        Connectivity.setTheme(theme);
        // Widgets are refreshed after the new theme is stored, so each refresh happens after
        // setTheme.
        WidgetProvider.refreshAll();
    }

    public void hide()
    {
        themeChooser.setVisibility(View.GONE);
    }

    public void show()
    {
        themeChooser.setVisibility(View.VISIBLE);
    }
}
