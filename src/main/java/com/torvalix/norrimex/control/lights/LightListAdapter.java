/*
 * Adapts a list of lights to recycler cards. Each created holder gets its own click handler, while
 * every card shares one LightCardPresenter. On bind the handler learns the light first and the
 * presenter then draws it. setLights swaps the list without refreshing, so callers such as
 * LightsFragment call refresh afterwards.
 */
package com.torvalix.norrimex.control.lights;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvalix.hue.scene.Light;
import com.torvalix.common.adapter.BaseRecyclerAdapter;
import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;

import java.util.List;

public class LightListAdapter extends BaseRecyclerAdapter {

    private final BaseHueActivity activity;
    /**
     * One presenter serves every card, which works because it keeps no per-card fields.
     */
    private LightCardCallback cardPresenter = new LightCardPresenter();
    private List<Light> lights;

    public LightListAdapter(BaseHueActivity activity,
                            TorvalixRecyclerView recyclerView, List<Light> lights) {
        super(recyclerView);
        this.activity = activity;
        this.lights = lights;
    }

    @Override
    public int getViewType(int position) {
        // Delegates unchanged, so every row uses the base adapter's view type.
        return super.getViewType(position);
    }

    @Override
    public BaseRecyclerAdapter.BaseViewHolder createItemViewHolder(ViewGroup parent,
                                                                   int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.card_light_remote, parent,
                false);

        LightViewHolder holder = new LightViewHolder(view);
        LightCardClickHandler handler = new LightCardClickHandler(activity, holder, cardPresenter);
        // The handler is stored on the holder so that bindViewHolder can reach it after the holder
        // is recycled.
        holder.handler = handler;
        return holder;
    }

    @Override
    public void bindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder,
                                   int position) {
        LightViewHolder viewHolder = (LightViewHolder) holder;
        Light light = lights.get(position);
        // The handler gets the light before drawing, so any tap after the bind acts on this row's
        // light.
        viewHolder.handler.bindLight(light);
        cardPresenter.bindLight(viewHolder, light);
    }

    @Override
    public int getDataCount() {
        // Counts the current list; after setLights the count changes only once the adapter is
        // refreshed.
        return lights.size();
    }

    public void setLights(List<Light> lights) {
        this.lights = lights;
    }
}
