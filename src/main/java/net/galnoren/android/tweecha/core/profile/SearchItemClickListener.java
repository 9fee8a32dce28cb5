/*
 * Serves read-more taps in the search list by rerunning the stored tag and query with the row's
 * readMore value and maxId.
 */
package net.galnoren.android.tweecha.core.profile;

import android.view.View;

import net.galnoren.android.tweecha.core.action.ReadMoreListener;

class SearchItemClickListener implements ReadMoreListener {
	final SearchFragment fragment;
	final View view;
	
	SearchItemClickListener(SearchFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}
	
	@Override
	public void onReadMore(View readMoreView, int readMore, long maxId) {
		fragment.search(view, null, null, readMoreView, readMore, maxId, false);
	}
};
