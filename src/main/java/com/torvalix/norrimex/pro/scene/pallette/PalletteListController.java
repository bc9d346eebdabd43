/*
 * Sets up the view's recycler_view as a vertical list backed by a PalletteAdapter and sends the
 * adapter's swatch taps on to the given listener. refresh and setShuffle only push state into that
 * adapter.
 */
package com.torvalix.norrimex.pro.scene.pallette;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SceneEvents;
import com.torvalix.norrimex.factory.SceneManager;

public class PalletteListController {
    View view;
    BaseHueActivity activity;
    private PalletteAdapter adapter;
    private PalletteColorListener listener;

    public PalletteListController(BaseHueActivity activity, View view, PalletteColorListener listener) {
        this.activity = activity;
        this.view = view;
        this.listener = listener;
        // The recycler is built at once, so view must already contain recycler_view.
        setupRecycler();
    }

    private void setupRecycler() {
        TorvalixRecyclerView recyclerView = (TorvalixRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext()));
        // The rows come from SceneManager.getPalettesJson().
        adapter = new PalletteAdapter(activity, SceneManager.getInstance().getPalettesJson(), recyclerView, listener);
        recyclerView.attachAdapter(adapter);
    }

    public void refresh() {
        // Re-reads the unlock state so the lock overlays update.
        adapter.updateEmptyState();
    }

    public void setShuffle(boolean shuffle) {
        // Logs the toggle first; the refresh is needed because the adapter's setShuffle only
        // stores the flag.
        SceneEvents.palletteShuffle(shuffle);
        adapter.setShuffle(shuffle);
        adapter.refresh();
    }
}
