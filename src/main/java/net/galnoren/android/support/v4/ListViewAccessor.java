/*
 * Offers one adapter and list-view interface over either a ListFragment or a plain ListView, and
 * each accessor forwards to the fragment when one was supplied and otherwise to the view.
 */
package net.galnoren.android.support.v4;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewAccessor
{
	private View       _view          = null;
	private ListView   _listView      = null;
	private ListFragment _listFragment = null;
	private boolean     _isListFragment = false;

	/**
	 * Marks the accessor as fragment-backed, so isListFragment reports true only for instances
	 * built here.
	 */
	public ListViewAccessor(ListFragment listFragment)
	{
		_listFragment = listFragment;
		_isListFragment = true;
	}
	public ListViewAccessor(ListView listView)
	{
		_listView = listView;
	}
	public boolean isListFragment()
	{
		return _isListFragment;
	}
	public ListFragment getListFragment()
	{
		return _listFragment;
	}
	public ListAdapter getListAdapter()
	{
		// The fragment wins whenever it is set, and the ListView constructor leaves it null, so
		// such instances use the view.
		return _listFragment != null ? _listFragment.getListAdapter() : _listView.getAdapter();

	}
	public void setListAdapter(ListAdapter adapter)
	{
		if (_listFragment != null)
		{
			_listFragment.setListAdapter(adapter);
		}
		else
		{
			_listView.setAdapter(adapter);
		}
	}
	public ListView getListView()
	{
		return _listFragment != null ? _listFragment.getListView() : _listView;
	}
}
