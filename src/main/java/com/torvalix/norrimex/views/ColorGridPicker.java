/*
 * Builds a grid of color swatches once, from parallel resource arrays of hex codes and icon ids.
 * It reports a tapped swatch to a ColorPickerCallback as separate red, green and blue values.
 * getView2 inflates lazily and caches the view, so later calls reuse it and only replace the
 * stored activity. The adapter is attached during the grid's first pre-draw pass rather than at
 * build time. By then the grid has a measured height, so cell heights can be set to split that
 * height evenly across the rows.
 */
package com.torvalix.norrimex.views;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.torvalix.colorpicker.ColorPickerCallback;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;

public class ColorGridPicker implements AdapterView.OnItemClickListener {
    /**
     * Entries are read as "#RRGGBB": onItemClick parses characters 1–2, 3–4 and 5–6 as hex pairs,
     * and a position here matches the same position in iconIds.
     */
    private String[] hexValues;
    private int[]            iconIds;
    private String[]         names;
    private GridView         grid;
    private BaseHueActivity  activity;
    private ColorPickerCallback listener;
    /**
     * Stays zero until the first pre-draw, and the adapter only exists after that pass, so cells
     * are normally sized from it.
     */
    private int cellHeight;
    private View view;

    public ColorGridPicker(ColorPickerCallback listener) {
        this.listener = listener;
    }

    /**
     * The activity is stored on every call because adapter creation and the click animation read
     * the field, not the first caller's activity.
     */
    public View getView2(BaseHueActivity activity) {
        this.activity = activity;
        if (view == null)
            buildView(activity);
        return view;
    }

    private void buildView(BaseHueActivity activity) {
        view = LayoutInflater.from(activity).inflate(R.layout.color_picker_grid_of_colors, null);
        grid = (GridView) view.findViewById(R.id.grid);
        loadResources(activity);
        grid.setOnItemClickListener(this);
        sizeCells();
    }

    private void loadResources(BaseHueActivity activity) {
        hexValues = activity.getResources().getStringArray(R.array.color_code_values);
        names = activity.getResources().getStringArray(R.array.color_code_names);
        loadIcons(activity);
    }

    private void loadIcons(BaseHueActivity activity) {
        TypedArray icons = activity.getResources().obtainTypedArray(R.array.color_code_icons);
        iconIds = new int[icons.length()];
        for (int i = 0; i < icons.length(); i++)
            iconIds[i] = icons.getResourceId(i, R.drawable.a19_stroke_white);
        icons.recycle();
    }

    private void sizeCells() {
        grid.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Integer division gives the row count, e.g. 12 colors in 4 columns gives 3 rows,
                // so a 600-pixel grid gets 200-pixel cells.
                int displayRows = hexValues.length / grid.getNumColumns();
                cellHeight = grid.getHeight() / displayRows;
                grid.getViewTreeObserver().removeOnPreDrawListener(this);
                grid.setAdapter(createAdapter(activity));
                // Removing the listener first keeps the sizing and the adapter setup to one run.
                // Returning false cancels this frame, and the next draw already has the adapter.
                return false;
            }
        });
    }

    private ListAdapter createAdapter(BaseHueActivity activity) {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return hexValues.length;
            }

            @Override
            public Object getItem(int i) {
                return hexValues[i];
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_picker_square_item, parent,
                            false);
                    // Only freshly inflated cells get the height; recycled convertViews keep the
                    // height they were given when inflated.
                    if (cellHeight != 0) {
                        android.view.ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                        layoutParams.height = cellHeight;
                    }
                }
                convertView.setBackgroundColor(Color.parseColor(hexValues[position]));
                ImageView textView = (ImageView) convertView.findViewById(R.id.text);
                textView.setImageResource(iconIds[position]);
                return convertView;
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.scale_up_down));
        String hex = (String) adapterView.getAdapter().getItem(position);
        // Each pair is parsed as base 16, e.g. "#FF8000" gives red 255, green 128, blue 0.
        int red = Integer.valueOf(hex.substring(1, 3), 16);
        int green = Integer.valueOf(hex.substring(3, 5), 16);
        int blue = Integer.valueOf(hex.substring(5, 7), 16);
        listener.onColorChanged(red, green, blue);
    }
}
