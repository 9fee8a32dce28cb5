/*
 * Serves pull-to-refresh on the search list by rerunning the stored tag and query with readMore
 * -1, maxId -1 and pull set, so the spinner is ended.
 */
package net.galnoren.android.tweecha.core.profile;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class SearchRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	final SearchFragment fragment;
	final View view;
	
	SearchRefreshListener(SearchFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment.search(view, null, null, null, -1, -1, true);
	}
};
