/*
 * Lists scenes as cards, optionally followed by one trailing add card. updateEmptyState keeps
 * itemCount equal to the scene count, plus one when the add card is on, and the add card sits at
 * position scenes.size(). Each scene holder gets a SceneCardBinder for display and a
 * SceneCardClickHandler for taps. bindViewHolder points both at the scene for that position.
 */
package com.torvalix.norrimex.control.group.scene;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvalix.common.adapter.BaseRecyclerAdapter;
import com.torvalix.common.view.TorvalixRecyclerView;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;

import java.util.List;

public class ScenePickerAdapter extends BaseRecyclerAdapter {

    private final BaseHueActivity activity;
    /**
     * Copied into each scene holder when it is created, so setListener must run before holders
     * exist. Holders made earlier keep the old value.
     */
    private SceneListener listener;
    private List<Scene2> scenes;
    private int cardLayout = R.layout.card_item_scene_picker;

    private boolean showAddCard;
    /**
     * Reported by getDataCount. updateEmptyState keeps it in step with scenes and showAddCard, so
     * changes to the list made outside setScenes do not update it.
     */
    private int itemCount;
    private View.OnClickListener clickListener;

    public ScenePickerAdapter(BaseHueActivity activity, TorvalixRecyclerView recyclerView, List<Scene2> scenes) {
        super(recyclerView);
        this.scenes = scenes;
        this.activity = activity;
        this.showAddCard = showAddCard;
        updateEmptyState();
    }

    public ScenePickerAdapter setAddCard(boolean showAddCard, View.OnClickListener listener) {
        this.showAddCard = showAddCard;
        this.clickListener = listener;
        updateEmptyState();
        // Refreshes because the item count can change by one.
        refresh();
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 4 scenes with the add card give 5 items, and position 4 has type 1. Without the
        // add card, position 4 never occurs.
        return position == scenes.size() && showAddCard ? 1 : 0;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return createAddHolder(parent);
        }
        return createSceneHolder(parent);
    }

    private BaseViewHolder createAddHolder(ViewGroup parent) {
        // A tap on the add card goes straight to the click listener from setAddCard, which may be
        // null.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pro_scene_pallette_card, parent, false);
        view.setOnClickListener(clickListener);
        return new BaseViewHolder(view);
    }

    @NonNull
    private BaseViewHolder createSceneHolder(ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(cardLayout, parent, false);
        final GroupSceneViewHolder holder = new GroupSceneViewHolder(view);
        holder.sceneMenu = new SceneCardBinder();
        holder.sceneOptions = new SceneCardClickHandler(activity, holder);
        holder.listener = listener;
        return holder;
    }

    @Override
    public void bindViewHolder(BaseViewHolder holder, int position) {
        // Skips the add-card position, which has nothing to bind.
        if (position != scenes.size()) {
            GroupSceneViewHolder sceneHolder = (GroupSceneViewHolder) holder;
            Scene2 scene = scenes.get(position);
            sceneHolder.sceneOptions.setHolder(sceneHolder);
            // Set before bind because SceneCardBinder reads holder.scene for the shuffle button.
            sceneHolder.scene = scene;
            sceneHolder.sceneMenu.scene = scene;
            sceneHolder.sceneMenu.bind(scene, sceneHolder);
        }
    }

    @Override
    public int getDataCount() {
        return itemCount;
    }

    public ScenePickerAdapter setListener(SceneListener listener) {
        this.listener = listener;
        return this;
    }

    public ScenePickerAdapter setCardLayout(int res) {
        this.cardLayout = res;
        return this;
    }

    /**
     * Does not refresh the list, so callers that need the new rows shown must trigger a refresh.
     */
    public ScenePickerAdapter setScenes(List<Scene2> scenes) {
        this.scenes = scenes;
        updateEmptyState();
        return this;
    }

    private void updateEmptyState() {
        int count = scenes.size();
        int addCard = showAddCard ? 1 : 0;
        itemCount = count + addCard;
    }

}
