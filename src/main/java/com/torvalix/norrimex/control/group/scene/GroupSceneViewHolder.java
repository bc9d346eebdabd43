/*
 * Holds the views of one scene card, looked up once by id in the constructor so binding can reuse
 * them. Only the view fields are filled here; scene, sceneMenu, listener and sceneOptions start
 * null and are left for whoever binds the card.
 */
package com.torvalix.norrimex.control.group.scene;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalix.common.adapter.BaseRecyclerAdapter;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.views.GradientImageView;

public class GroupSceneViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

	public TextView nameText;
	public GradientImageView imageView;
	public ImageView animateButton;
	public View cardView;
	public View doneButton;
	public View menuButton;
	public View shuffleButton;
	public Scene2 scene;
	public SceneCardBinder sceneMenu;
	public SceneListener listener;
	public SceneCardClickHandler sceneOptions;

	public GroupSceneViewHolder(View itemView) {
		super(itemView);
		bindViews();
	}

	private void bindViews() {
		nameText = (TextView) itemView.findViewById(R.id.name);
		// The cast means the card layout must use a GradientImageView for R.id.image.
		imageView = (GradientImageView) itemView.findViewById(R.id.image);
		cardView = itemView.findViewById(R.id.card);
		shuffleButton = itemView.findViewById(R.id.shuffle_scene);
		animateButton = (ImageView) itemView.findViewById(R.id.animate_scene);
		menuButton = itemView.findViewById(R.id.menu);
		doneButton = itemView.findViewById(R.id.done);
	}
}
