/*
 * Lets code get and set a list adapter and reach the ListView, whether it holds a ListFragment or
 * a plain ListView.
 */
package net.galnoren.android.image.view;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListAdapter を持つコンポーネントを問わず扱うためのコンポーネント
 * 
 */
public class ListAdapterTarget {
	private View anchorView = null;
	private ListView listView = null;
	private ListFragment fragment = null;
	private boolean usesFragment = false;

	public ListAdapterTarget(ListFragment fragment) {
		this.fragment = fragment;
		
		usesFragment = true;
	}
	
	public ListAdapterTarget(ListView listView) {
		this.listView = listView;
	}
	
	public ListAdapter getAdapter() {
		// Each accessor goes to the fragment when one was given, else to the ListView; each
		// constructor sets only one of them.
		return (fragment != null) ? fragment.getListAdapter() : listView.getAdapter();
	}
	
	public void setAdapter(ListAdapter newAdapter) {
		if (fragment != null)
			fragment.setListAdapter(newAdapter);
		else
			listView.setAdapter(newAdapter);
	}
	
	public ListView getListView() {
		return (fragment != null ? fragment.getListView() : listView);
	}
	
}
