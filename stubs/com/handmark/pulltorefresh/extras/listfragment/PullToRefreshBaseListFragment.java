/*
 * Stand-in for the ListFragment base of the pull-to-refresh library's "extras" module, which the
 * served apklib com.github.chrisbanes.pulltorefresh:library:2.1.1 does not hold. It is a support-v4
 * ListFragment whose list is swapped for a pull-to-refresh view once the fragment's view is made.
 */
package com.handmark.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

abstract class PullToRefreshBaseListFragment<T extends PullToRefreshBase<? extends AbsListView>> extends ListFragment {

	private T pullToRefreshListView;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);

		// The plain list of ListFragment is replaced at the same place and with the same layout.
		// The pull view's inner list keeps the id android.R.id.list, so getListView(),
		// setListAdapter() and onListItemClick() of ListFragment work on it.
		ListView plainList = (ListView) layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) plainList.getParent();
		int index = parent.indexOfChild(plainList);
		parent.removeViewAt(index);
		pullToRefreshListView = onCreatePullToRefreshListView(inflater, savedInstanceState);
		parent.addView(pullToRefreshListView, index, plainList.getLayoutParams());

		return layout;
	}

	/**
	 * The pull-to-refresh view that holds the list; null before onCreateView.
	 */
	public final T getPullToRefreshListView() {
		return pullToRefreshListView;
	}

	protected abstract T onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState);
}
