/*
 * Handles every tap on a scene card with one listener that dispatches by view id. Card and done
 * taps report the scene to the holder's SceneListener and play a scale animation. The shuffle
 * button spins and reports the scene with a tag, and the animate button opens the animated-scene
 * creator. The menu button offers edit and delete; delete asks for confirmation, then removes the
 * scene through SceneManager behind a progress dialog. Every action reads the scene and listener
 * from the current holder at click time.
 */
package com.torvalix.norrimex.control.group.scene;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.torvalix.common.DialogHelper;
import com.torvalix.common.util.Toaster;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.activities.BaseHueActivity;
import com.torvalix.norrimex.analytics.SceneEvents;
import com.torvalix.norrimex.factory.NavigationManager;
import com.torvalix.norrimex.factory.ResultCallback;
import com.torvalix.norrimex.factory.SceneManager;

public class SceneCardClickHandler implements View.OnClickListener {
    /**
     * Static, so all handlers share it for the shuffle spin.
     */
    private static final DecelerateInterpolator interpolator = new DecelerateInterpolator();
    private GroupSceneViewHolder holder;
    private BaseHueActivity activity;

    public SceneCardClickHandler(BaseHueActivity activity, GroupSceneViewHolder holder) {
        this.activity = activity;
        this.holder = holder;
        // Listeners are set once, here. Optional buttons that the card layout lacks are null and
        // skipped.
        bindClicks();
    }

    private void bindClicks() {
        holder.cardView.setOnClickListener(this);
        if (holder.shuffleButton != null)
            holder.shuffleButton.setOnClickListener(this);
        if (holder.animateButton != null)
            holder.animateButton.setOnClickListener(this);
        if (holder.menuButton != null)
            holder.menuButton.setOnClickListener(this);
        if (holder.doneButton != null)
            holder.doneButton.setOnClickListener(this);
    }

    /**
     * Points the handler at the holder being bound, since every action reads holder.scene when it
     * runs.
     */
    public SceneCardClickHandler setHolder(GroupSceneViewHolder holder) {
        this.holder = holder;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.done:
            case R.id.card:
                onCardClick();
                break;
            case R.id.animate_scene:
                launchScene();
                break;
            case R.id.shuffle_scene:
                onShuffleClick(view);
                break;
            case R.id.menu:
                showOverflowMenu();
                break;
        }
    }

    private void onCardClick() {
        if (holder.listener != null) {
            holder.listener.onSceneSelected(holder.scene);
        }
        // The animation plays even when there is no listener.
        holder.itemView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.scale_up_down));
    }

    private void showOverflowMenu() {
        Toaster.showPopupMenu(activity, R.menu.overflow_item_shortcut, holder.menuButton, createMenuListener()).show();
    }

    private PopupMenu.OnMenuItemClickListener createMenuListener() {
        return new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete:
                        confirmDelete();
                        break;
                    case R.id.edit:
                        NavigationManager.openSceneEditor(activity, holder.scene.getId());
                        break;
                }
                // Returns true for every item, so the menu treats each click as handled.
                return true;
            }
        };
    }

    private void confirmDelete() {
        DialogHelper.showAlertDialog(new DialogHelper.DialogConfig(1, activity.getString(R.string.delete_scene), activity.getString(R.string.are_you_sure), activity.getString(R.string.yes), activity.getString(R.string.cancel), null, createDeleteCallback()), activity);
    }

    private DialogHelper.DialogClickListener createDeleteCallback() {
        return new DialogHelper.DialogClickListener() {
            @Override
            public void onPositiveClick(int dialogId, Object object) {
                SceneManager.getInstance().removeScene(holder.scene, new ResultCallback() {
                    @Override
                    public void onComplete(boolean result) {
                        SceneEvents.customScene(result ? "deleted" : "delete_failed");
                        activity.hideProgressDialog();
                        Toaster.showToast(activity, result ? R.string.deleted_successfully : R.string.some_error);
                    }

                    @Override
                    public void onBegin() {
                        activity.showProgressDialog(R.string.please_wait);
                    }
                });
            }

            @Override
            public void onNegativeClick(int dialogId, Object object) {

            }
        };
    }

    private void launchScene() {
        SceneEvents.animateScene();
        // The listener's getGroupId becomes the parent dialog id. It is null when there is no
        // listener or the listener has no group.
        String parentDialogId = holder.listener != null ? holder.listener.getGroupId() : null;
        NavigationManager.openAnimatedSceneCreator(holder.nameText, holder.imageView, activity, holder.scene.getId(), parentDialogId);
    }

    private void onShuffleClick(View view) {
        // With no listener, the tap does nothing: no event, no animation and no selection.
        if (holder.listener != null) {
            SceneEvents.shuffle("scene_card");
            // Adds 360 to the current rotation so repeated taps keep spinning forward over 700 ms
            // instead of snapping back.
            view.animate().rotation(view.getRotation() + 360).setInterpolator(interpolator).setDuration(700).start();
            holder.listener.onSceneSelectedWithTag(holder.scene, "shuffle_icon_scene_card");
        }
    }

}
