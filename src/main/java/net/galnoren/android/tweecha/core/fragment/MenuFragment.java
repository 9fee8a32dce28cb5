/*
 * Shows the side menu of the main screen: a list of columns taken from the activity's menu list,
 * and a strip of five account icons on the left or right edge, or no strip, as a preference
 * chooses. onActivityCreated sets up the list and fills the account strip from the database. It
 * then waits for the activity's menu list before attaching a MenuAdapter, which it also hands back
 * to the activity. Tapping a column row moves the activity's pager to that column. Tapping an
 * account icon switches accounts by saving that user to preferences and restarting the activity,
 * while the adapter draws spacer, category and column rows and handles the list-icon and
 * refresh-icon taps.
 */
package net.galnoren.android.tweecha.core.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.graphics.ImageUtils;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.core.util.TweechaCore;
import net.galnoren.android.tweecha.core.util.TweechaPreference;
import net.galnoren.android.tweecha.core.util.TweechaPrimeUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;

public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	// Context
	static public final int CONTEXT_ITEM_LIST_MEMBER = 1;
	static public final int CONTEXT_ITEM_LIST_EDIT = 2;

	static public final int CONTEXT_ITEM_LIST_DELETE = 3;

	/**
	 * Set in onActivityCreated and null before that, so setAccounts, selectAccount and the click
	 * handlers that read it must run after it.
	 */
	public Activity _activity = null;

	// Variables
	public MenuAdapter _menuAdapter = null;

	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	/**
	 * The account-list preference picks the strip: "invisible" hides both strips, "left" uses the
	 * left strip, and any other value uses the right-side set of image views.
	 */
	public void setAccounts() {
		String showAccountList = TweechaPreference.getShowAccontList(_activity);

		// Needs the fragment view to exist, so this only works after onCreateView has returned.
		View v = this.getView();

		if ("invisible".equals(showAccountList)) {
			v.findViewById(R.id.accountLayoutLeft).setVisibility(View.GONE);
			v.findViewById(R.id.accountLayoutRight).setVisibility(View.GONE);
		} else {
			List<ImageView> imageViewList = new ArrayList<ImageView>();
			if ("left".equals(showAccountList)) {
				v.findViewById(R.id.accountLayoutRight).setVisibility(View.GONE);

				imageViewList.add((ImageView) v.findViewById(R.id.accountImageViewLeft1));
				imageViewList.add((ImageView) v.findViewById(R.id.accountImageViewLeft2));
				imageViewList.add((ImageView) v.findViewById(R.id.accountImageViewLeft3));
				imageViewList.add((ImageView) v.findViewById(R.id.accountImageViewLeft4));
				imageViewList.add((ImageView) v.findViewById(R.id.accountImageViewLeft5));
			} else {
				v.findViewById(R.id.accountLayoutLeft).setVisibility(View.GONE);

				imageViewList.add((ImageView) v.findViewById(R.id.accountImageView1));
				imageViewList.add((ImageView) v.findViewById(R.id.accountImageView2));
				imageViewList.add((ImageView) v.findViewById(R.id.accountImageView3));
				imageViewList.add((ImageView) v.findViewById(R.id.accountImageView4));
				imageViewList.add((ImageView) v.findViewById(R.id.accountImageView5));
			}

			List<AccountData> accounts = new ArrayList<AccountData>();
			try {
				// A null filter is passed and the accounts are collected into the list; on a
				// database error the error dialog is shown and the icons keep their current state.
				TweechaSQLiteOpenHelper.getInstance(_activity).selectAccount(null, accounts);
			} catch (Exception e) {
				DialogUtils.showError(_activity, e, null);
				return;
			}

			// All five slots are hidden first so that slots past the account count stay hidden;
			// for example, with two accounts only slots 0 and 1 are shown again below.
			for (ImageView iv : imageViewList) {
				iv.setVisibility(View.GONE);
			}
			for (int i = 0; i < accounts.size(); i++) {
				ImageView iv = imageViewList.get(i);

				AccountData a = accounts.get(i);
				iv.setImageBitmap(ImageUtils.toBitmap(a.getIcon()));
				iv.setVisibility(View.VISIBLE);
				// The AccountData tag is what onClick reads to know which account was tapped.
				iv.setTag(a);
				iv.setOnClickListener(this);
			}
		}
	}

	public ListView getListView() {
		return (ListView) this.getView().findViewById(R.id.menuListView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		_activity = getActivity();

		ListView lv = this.getListView();
		lv.setOnItemClickListener(this);

		this.setAccounts();

		// Registering the list for context menus lets list rows show their context menu, including
		// when the adapter opens it from a list icon.
		getActivity().registerForContextMenu(lv);

		// 読み込み完了を待つ
		if (lv.getAdapter() == null) {
			// Polls for the activity's menu list up to 50 times with a 100 ms sleep each, about
			// five seconds in all, then gives up with a warning; an empty list counts as not
			// ready.
			int count = 0;
			while (true) {
				count++;
				try {
					if (50 < count) {
						DialogUtils.showWarning2(getMainActivity(), "MenuFragment", "onActivityCreated", "MenuList is not initialized. Please contact info@contact.example");
						break;
					} else {
						Thread.sleep(100);
						if (getMainActivity().getMenuList() != null && 0 != getMainActivity().getMenuList().size()) {

							_menuAdapter = new MenuAdapter(getActivity(), R.layout.row_menu, getMainActivity().getMenuList());
							lv.setAdapter(_menuAdapter);
							// The activity keeps the same adapter so it can refresh the menu
							// itself.
							getMainActivity()._menuAdapter = _menuAdapter;
							break;
						}
					}
				} catch (Exception e) {
					// An interrupted sleep or any other error is only logged, and the loop keeps
					// counting toward its limit.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_menu, container, false);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row items come from the adapter, so spacer rows give null here.
		TweetList tl = (TweetList) this.getListView().getAdapter().getItem(position);

		// Spacer rows and category header rows are not columns, so tapping them does nothing.
		if (tl == null || tl.getKey().contains(TweechaCore.MenuCategory._category_.name())) {
			return;
		}

		// The pager position is the index of the row's key in the activity's item id list.
		getMainActivity().setCurrentPagerItem(getMainActivity().getItemIds().indexOf(tl.getKey()), false);
	}

	public void selectAccount(AccountData account) {
		final String screenName = account.getScreenName();

		// Tapping the account already in use does not restart anything; it only opens the profile
		// column.
		if (screenName.equals(TweechaPreference.getScreenName(_activity))) {
			((MainActivity) _activity).setCurrentPagerItem("sys:profile", false);
			return;
		}

		// Records the login time for the chosen account, stores its id and screen name as the
		// current user, then restarts the activity so it runs under the new account.
		TweechaSQLiteOpenHelper.getInstance(_activity).updateAccountLoggedInAt(account.getKey());

		TweechaPreference.setUserId(_activity, account.getUserId());
		TweechaPreference.setScreenName(_activity, screenName);

		AndroidUtils.restartActivity(_activity, false, getString(R.string.info_restarting));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Maps each strip's five image view ids to slots 0 to 4, so the left and right slots share
	 * indexes; any other id gives -1.
	 */
	public Integer getAccountIndex(int id) {
		return id == R.id.accountImageView1 ? 0
				: id == R.id.accountImageView2 ? 1
				: id == R.id.accountImageView3 ? 2
						: id == R.id.accountImageView4 ? 3
								: id == R.id.accountImageView5 ? 4
										: id == R.id.accountImageViewLeft1 ? 0
												: id == R.id.accountImageViewLeft2 ? 1
														: id == R.id.accountImageViewLeft3 ? 2
																: id == R.id.accountImageViewLeft4 ? 3
																		: id == R.id.accountImageViewLeft5 ? 4
																				: -1;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Integer accountIndex = getAccountIndex(id);
		// Only account slots reach the limit check; any other clicked view shows the
		// not-implemented toast.
		if (0 <= accountIndex) {
			int accountCount = TweechaPrimeUtils.getMaxAccountCount(getActivity());
			// Slots at or past the allowed account count show an upgrade message instead; for
			// example, with a maximum of 3, tapping slot 3 (the fourth icon) shows the message
			// with 3 and the extra count from getPrimePlusAccountCount.
			if (accountCount <= accountIndex) {
				int inc = TweechaPrimeUtils.getPrimePlusAccountCount(getActivity());
				DialogUtils.showInfo(getActivity(), getString(R.string.message_gradeup, accountCount, inc));
				return;
			}
			Object tag = v.getTag();
			// A slot with no AccountData in its tag does nothing.
			if (null != tag && tag instanceof AccountData) {
				selectAccount((AccountData) tag);
			}
		} else {
			DialogUtils.showNotImplementedToast(_activity);
		}
	}

	public void notifyDataSetChanged() {
		if (_menuAdapter != null) {
			_menuAdapter.notifyDataSetChanged();
		}
	}

	///////////////////////////////////////////////
	// MenuList Adapter
	///////////////////////////////////////////////
	public class MenuAdapter extends ArrayAdapter<TweetList> implements View.OnClickListener {

		private LayoutInflater _inflater;
		private int _layout;
		/**
		 * Holds the list passed in; getView reads rows from it directly by position.
		 */
		private List<TweetList> _items;
		private Context _context;

		public List<TweetList> getData() {
			return _items;
		}

		public MenuAdapter(Context context, int textViewResourceId, List<TweetList> objects) {
			super(context, textViewResourceId, objects);
			_context = context;
			_layout = textViewResourceId;
			_items = objects;
			_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setVisibleAccountSpacer(View convertView) {
			// The spacer inside a row stays only when the account strip is on the left.
			if (!"left".equals(TweechaPreference.getShowAccontList(_context))) {
				convertView.findViewById(R.id.accountListSpaceLayout).setVisibility(View.GONE);
			}
		}

		///////////////////////////////////////////
		// public View
		///////////////////////////////////////////
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TweetList tl = _items.get(position);

			// A null item stands for a spacer row.
			if (tl == null) {
				convertView = _inflater.inflate(R.layout.row_spacer_old, null);
			} else {
				// Names that contain the category marker become header rows; only the lists header
				// gets a refresh icon, tagged with its name so onClick can check it.
				if (tl.getName().contains(TweechaCore.MenuCategory._category_.name())) {
					convertView = _inflater.inflate(R.layout.row_menu_category, null);

					View refreshIv = convertView.findViewById(R.id.refreshImageView);
					if (tl.getName().contains(TweechaCore.MenuCategory._category_lists.name())) {
						refreshIv.setTag(tl.getName());
						refreshIv.setVisibility(View.VISIBLE);
						refreshIv.setOnClickListener(this);
					} else {
						refreshIv.setVisibility(View.GONE);
					}

					((TextView) convertView.findViewById(R.id.titleTextView)).setText(tl.getTitle());

					setVisibleAccountSpacer(convertView);
				} else {
					convertView = _inflater.inflate(_layout, null);
					ImageView iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
					TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
					ImageView lockImageView = (ImageView) convertView.findViewById(R.id.lockImageView);

					setVisibleAccountSpacer(convertView);

					boolean showsLock = false;
					// The profile row shows the current account's icon, which needs the adapter's
					// context to be the MainActivity.
					if (tl.getName().contains("sys:profile")) { // Myself
						iconImageView.setImageBitmap(ImageUtils.toBitmap(((MainActivity) _context).getAccount().getIcon()));

						titleTextView.setText(tl.getTitle());
					} else {
						// List columns make their icon open the row's context menu, and lists that
						// are not public show the lock icon.
						if (tl.getName().contains("@lists:")) {
							iconImageView.setOnClickListener(this);
							iconImageView.setTag(tl);
							if (!tl._twitterUserList._isPublic) {
								showsLock = true;
							}
						}
						iconImageView.setImageResource(tl.getIconId());

						titleTextView.setText(tl.getTitleWithStatus(false, TweechaPreference.showsScrollPositionInColumnMenu(_context)));
					}
					// The lock is set on every column row, so rows that are not private lists
					// always hide it.
					lockImageView.setVisibility(showsLock ? View.VISIBLE : View.GONE);

				}
			}

			return convertView;
		}

		///////////////////////////////////////////
		// OnClickListener
		///////////////////////////////////////////
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The list icon's tag is the TweetList set in getView; the context menu opens on a
			// plain tap rather than waiting for a long press.
			if (id == R.id.iconImageView) {
				TweetList tl = (TweetList) v.getTag();

				if (tl != null) {
					AndroidUtils.openContextMenuWithoutLongClick(MenuFragment.this.getActivity(), v);
				}
			} else if (R.id.refreshImageView == id) {
				String key = String.valueOf(v.getTag());
				// Only the lists header asks for confirmation; on yes the saved user lists for the
				// current user are cleared and the activity is restarted.
				if (key.contains(TweechaCore.MenuCategory._category_lists.name())) {
					DialogUtils.showConfirmYesNo(getActivity(), getString(R.string.conf_refresh_lists), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (DialogInterface.BUTTON_POSITIVE == which) { // remove
								TweechaPreference.setTwitterUserLists(getActivity(), getMainActivity()._account.getUserId(), null);
								AndroidUtils.restartActivity(getMainActivity(), false, getString(R.string.info_restarting));
							}
						}
					});
				}
			} else {
				// Any other view gets the not-implemented toast.
				DialogUtils.showNotImplementedToast(getContext());
			}
		}

	}
}
