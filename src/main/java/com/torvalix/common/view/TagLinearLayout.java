/*
 * Linear layout that shows TagItems as inflated tag views and reports adds, removals and clicks to
 * a TagListener. Each tag view is keyed by a view id derived from its title's hash. Either setup
 * or the separate setters must supply the listener and the empty-state view before add, remove or
 * toggle runs, since those methods use both. toggle adds a tag that is not yet shown and otherwise
 * removes it. Clicking a tag either removes it or forwards the click, depending on removeOnClick.
 */
package com.torvalix.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalix.common.AppResources;
import com.torvalix.common.model.TagItem;
import com.torvalix.common.model.TagItem.TagListener;

public class TagLinearLayout extends LinearLayout implements View.OnClickListener{

	private LayoutInflater inflater;
	private int layoutId = AppResources.Layout2.tag;
	private int textId = AppResources.Id.tagTV;
	private boolean removeOnClick;
	TagListener listener;
	View emptyView;

	public TagLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TagLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint("NewApi")
	public TagLinearLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context);
	}

	public TagLinearLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setup(TagListener listener, boolean removeOnClick, View emptyView) {
		this.listener = listener;
		this.removeOnClick = removeOnClick;
		this.emptyView = emptyView;
	}

	public void toggle(TagItem tagItem) {
		// Tags are found by a view id taken from the absolute hash of the title. Titles whose hashes
		// have equal absolute values share one id.
		View child = findViewById(Math.abs(tagItem.title.hashCode()));
		if (child == null){
			add(tagItem);
		} else {
			remove(tagItem, 2);
		}

	}

	/**
	 * The action code is passed to the listener unchanged: toggle passes 2 and a click passes 1.
	 * The listener is told only when a view with the matching id was found.
	 */
	public void remove(TagItem tagItem, int action) {
		View child = findViewById(Math.abs(tagItem.title.hashCode()));
		if (child != null){
			removeView(child);
			listener.onRowClick(tagItem, action);
		}
		// The empty view is shown once the child count reaches 1, and this check runs even when no
		// matching tag was removed.
		if (getChildCount() == 1){
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	public void add(TagItem tagItem) {
		View child = inflater.inflate(layoutId, this, false);
		TextView tagTV = (TextView)child.findViewById(textId);
		tagTV.setText(tagItem.title);
		child.setId(Math.abs(tagItem.title.hashCode()));
		child.setTag(tagItem);
		// Index 0 places the newest tag first.
		addView(child, 0);
		listener.onRowClick(tagItem, child);
		child.setOnClickListener(this);
		emptyView.setVisibility(View.GONE);
	}

	public void setRemoveOnCLick(boolean removeOnClick) {
		this.removeOnClick = removeOnClick;
	}

	@Override
	public void onClick(View view) {
		TagItem tagItem = (TagItem)view.getTag();
		if (removeOnClick){
			remove(tagItem, 1);
		} else {
			listener.onRowClick(tagItem);
		}
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	public void setTextId(int textId) {
		this.textId = textId;
	}

	public void setListener(TagListener listener) {
		this.listener = listener;
	}

	public void setEmpty(View emptyView) {
		this.emptyView = emptyView;
	}
}
