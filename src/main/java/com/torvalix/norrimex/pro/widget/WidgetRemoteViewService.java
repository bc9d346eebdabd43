/*
 * Supplies the widget grid's rows: one shared factory reports twelve items and renders each with a
 * WidgetItemPresenter for that slot index. The same factory serves every onGetViewFactory call,
 * and its lifecycle callbacks only log.
 */
package com.torvalix.norrimex.pro.widget;

import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.torvalix.common.Logger;
import com.torvalix.norrimex.R;
import com.torvalix.norrimex.application.NorriMexApplication;

public class WidgetRemoteViewService extends RemoteViewsService {
	private RemoteViewsFactory viewsFactory = new RemoteViewsFactory() {
		@Override
		public void onCreate() {
			Logger.log("WidgetRemoteViewService", "factory created");
		}

		@Override
		public void onDataSetChanged() {
			Logger.log("WidgetRemoteViewService", "factory data set changed");
		}

		@Override
		public void onDestroy() {
			Logger.log("WidgetRemoteViewService", "factory destroyed");
		}

		@Override
		public int getCount() {
			// Twelve fixed slots, with positions 0 to 11 used directly as shortcut slot indexes.
			return 12;
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_text_view);
			// A new presenter per row reads the currently stored shortcut, so a reload after
			// notifyDataChanged shows saved changes.
			new WidgetItemPresenter(NorriMexApplication.getAppContext(), views, position).refresh();
			return views;
		}

		@Override
		public RemoteViews getLoadingView() {
			return null;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
	};

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return viewsFactory;
	}
}
