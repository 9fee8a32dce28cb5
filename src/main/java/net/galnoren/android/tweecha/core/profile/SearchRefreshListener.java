package net.galnoren.android.tweecha.core.profile;

import android.view.View;

import com.handmark.pulltorefresh.library.g;
import com.handmark.pulltorefresh.library.o;

class SearchRefreshListener implements o {
	final SearchFragment fragment;
	final View view;
	
	SearchRefreshListener(SearchFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}
	
	@Override
	public void a(g refreshView) {
		// Null mode and query reuse the last search; true makes search hand the pull view to the
		// task.
		fragment.search(view, null, null, null, -1, -1, true);
	}
};
