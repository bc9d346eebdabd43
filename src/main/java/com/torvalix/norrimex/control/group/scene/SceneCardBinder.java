/*
 * Fills a scene card's holder from a Scene2. It sets the name, with an animating placeholder while
 * AnimatedSceneManager reports the scene running, the icon or gradient, and which buttons are
 * visible.
 */
package com.torvalix.norrimex.control.group.scene;

import android.view.View;

import com.torvalix.common.util.StringFormatter;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.pro.scene.AnimatedSceneManager;

public class SceneCardBinder {
    public Scene2 scene;

    public void bind(Scene2 scene, GroupSceneViewHolder holder) {
        bindName(scene, holder);
        bindIcon(scene, holder);
        bindVisibility(scene, holder);
    }

    private void bindVisibility(Scene2 scene, GroupSceneViewHolder holder) {
        if (holder.menuButton != null) {
            holder.menuButton.setVisibility(scene.isCustom() ? View.VISIBLE : View.GONE);
        }
        // Reads holder.scene, not the scene argument, so holder.scene must be set before bind is
        // called.
        if (holder.shuffleButton != null)
            holder.shuffleButton.setVisibility(holder.scene.isPreset() ? View.VISIBLE : View.GONE);
    }

    private void bindIcon(Scene2 scene, GroupSceneViewHolder holder) {
        // An icon id of 0 means the scene has no icon, so the gradient shader is drawn. Otherwise
        // the shader is cleared before the image resource is set.
        if (scene.getIconRes() == 0) {
            holder.imageView.setShader(scene.getShader());
        } else {
            holder.imageView.setShader(null);
            holder.imageView.setImageResource(scene.getIconRes());
        }
    }

    public void bindName(Scene2 scene, GroupSceneViewHolder holder) {
        holder.nameText.setText(AnimatedSceneManager.isSceneAnimating(scene.getId()) ? StringFormatter.getString(R.string.animating_placeholder, scene.getName()) : scene.getName());
    }
}
