/*
 * Shows the main activity's menu entries as a list and switches the main pager when an entry is
 * tapped. onActivityCreated polls until the activity's menu list is non-empty, then wraps it in
 * FragmentAdapter, which draws spacer, category-header and normal icon rows. A tap on a normal row
 * looks up the row's key in the activity's item ids to choose the page.
 */
package net.galnoren.android.tweecha;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.galnoren.android.DialogUtils;
import net.galnoren.android.graphics.ImageUtils;
import net.galnoren.android.twitter.TweetList;

public class MenuFragment extends ListFragment {

	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// An adapter already set means the list was built before, so polling is skipped.
		if (getListAdapter() != null) {
			return;
		}

		// Wait until the main activity has built its menu list
		int count = 0;
		for (;;) {
			try {
				// count is incremented before the test, so 50 attempts of 100 ms each (about five
				// seconds) run before the warning; any exception in an attempt is swallowed and
				// the loop tries again.
				if (50 < ++count) {
					DialogUtils
							.showWarning2(getMainActivity(), "MenuFragment", "onActivityCreated",
									"MenuList is not initialized. Please contact support@mail.example");
					return;
				}
				Thread.sleep(100);
				if (getMainActivity().getMenuList() == null
						|| getMainActivity().getMenuList().size() == 0) {
					continue;
				}
				FragmentAdapter adapter = new FragmentAdapter(getActivity(),
						R.layout.row_menu, getMainActivity().getMenuList());
				setListAdapter(adapter);
				return;
			} catch (Exception e) {
			}
		}
	}

	public class FragmentAdapter extends ArrayAdapter<TweetList> {
		private Context _context;
		private int _layout;
		private List<TweetList> _items;
		private LayoutInflater _inflater;

		public List<TweetList> getData() {
			return _items;
		}

		public FragmentAdapter(Context context, int textViewResourceId, List<TweetList> objects) {
			super(context, textViewResourceId, objects);
			_context = context;
			_layout = textViewResourceId;
			_items = objects;
			_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TweetList item = this._items.get(position);
			View view = null;
			// A null entry is drawn as a spacer row; onListItemClick ignores taps on it.
			if (item == null) {
				view = this._inflater.inflate(R.layout.row_spacer, null);

			} else if (item.getName().contains("category")) {
				view = this._inflater.inflate(R.layout.row_menu_category, null);

				TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);

				titleTextView.setText(item.getTitle());
			} else {
				view = this._inflater.inflate(_layout, null);

				ImageView iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
				TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);

				// True when the name is contained in "sys:profile"; that row shows the account
				// icon from the main activity instead of a resource icon.
				if ("sys:profile".contains(item.getName())) {
					iconImageView.setImageBitmap(ImageUtils.toBitmap(((MainActivity) _context)
							.getAccount().getIcon()));
					titleTextView.setText(item.getTitle());
				} else {
					iconImageView.setImageResource(item.getIconId());
					titleTextView.setText(item.getTitle());
				}
			}

			return view;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		TweetList item = (TweetList) this.getListAdapter().getItem(position);
		if (item == null) {
			return;
		}

		// Header rows are skipped; other rows move the main pager, without animation, to the index
		// of the item's key in getItemIds().
		if (!item.getKey().contains("category")) {
			this.getMainActivity()
					.getViewPager()
					.setCurrentItem(this.getMainActivity().getItemIds().indexOf(item.getKey()),
							false);
		}
	}

}
