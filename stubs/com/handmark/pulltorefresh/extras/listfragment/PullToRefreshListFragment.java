/*
 * Stand-in for PullToRefreshListFragment of the pull-to-refresh library's "extras" module, which
 * the served apklib does not hold: a support-v4 ListFragment whose list view is a
 * PullToRefreshListView.
 */
package com.handmark.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullToRefreshListFragment extends PullToRefreshBaseListFragment<PullToRefreshListView> {

	@Override
	protected PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {
		return new PullToRefreshListView(getActivity());
	}
}
