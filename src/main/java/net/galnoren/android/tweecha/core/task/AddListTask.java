/*
 * Loads the current account's saved Twitter lists off the UI thread and, on success, adds a lists
 * heading plus one TweetList per list into the collections held by AddListData. doInBackground
 * reads the lists from TweechaPreference by the account's user id. Any of the four caught
 * exceptions is stored in _e and gives false. onPostExecute shows a warning for a stored exception
 * and adds each list to all four collections in the same order. It then calls the listener and
 * finally appends a null end marker to the menu list.
 */
package net.galnoren.android.tweecha.core.task;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.galnoren.android.task.AsyncTaskOnExecutor;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.util.TweechaCore;
import net.galnoren.android.tweecha.core.util.TweechaPreference;
import net.galnoren.android.tweecha.core.util.TweechaUtils;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterUserList;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * リストを追加するタスク
 *
 */
public class AddListTask extends AsyncTaskOnExecutor<Void, Void, Boolean> {

	/*-
	 * 例外
	 */
	private Exception _e = null;

	/*-
	 * コンテキスト
	 */
	private Context _context = null;

	/*-
	 * リストデータ
	 */
	private AddListData _addListData = null;

	/*-
	 * Twitterリストデータ
	 */
	List<TwitterUserList> _twitterLists = new ArrayList<TwitterUserList>();

	/**
	 * リスト追加リスナー
	 *
	 */
	public interface OnPostExecuteListener {

		/**
		 * 実行後
		 */
		public void onPostExecute();

	}

	/*-
	 * リスト追加リスナー
	 */
	OnPostExecuteListener _listener = null;

	/**
	 * リストデータ
	 *
	 */
	public static class AddListData {

		/*-
		 * リスト
		 */
		public List<TweetList> _lists = null;

		/*-
		 * スクリーン名
		 */
		public String _screenName = null;

		/*-
		 * アイテムキー
		 */
		public ArrayList<String> _itemIds = null;

		/*-
		 * アイテム
		 */
		public HashMap<String, TweetList> _items = null;

		/*-
		 * メニューリスト
		 */
		public List<TweetList> _menuList = null;

		/**
		 * コンストラクタ
		 * @param lists
		 * @param screenName
		 * @param itemIds
		 * @param items
		 * @param menuList
		 */
		public AddListData(List<TweetList> lists,
				String screenName,
				ArrayList<String> itemIds,
				HashMap<String, TweetList> items,
				List<TweetList> menuList) {
			// Stores the caller's collection references, not copies, so the additions made in
			// onPostExecute land in the caller's own lists and map.
			_lists = lists;
			_screenName = screenName;
			_itemIds = itemIds;
			_items = items;
			_menuList = menuList;
		}
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param addListData リストデータ
	 * @param listener リスナー
	 */
	public AddListTask(Context context, AddListData addListData, OnPostExecuteListener listener) {
		_context = context;
		_addListData = addListData;
		_listener = listener;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Boolean doInBackground(Void... params) {

		// With no Twitter instance the task returns false without setting _e, so no warning is
		// shown and the menu only gets the null end marker.
		Twitter twitter = TweechaUtils.getTwitterInfo(_context).getTwitter();

		if (twitter == null) {
			return false;
		}

		// 登録済みのリストデータ
		try {

			// Lists are read from saved preferences for this user id rather than fetched here; the
			// four catch blocks below all end the same way: store, log, return false.
			long userId = TweechaCore.getAccountData(_context).getUserId();
			_twitterLists = TweechaPreference.getTwitterUserLists(_context, userId);
		}
		catch (IllegalStateException e) {

			_e = e;
			e.printStackTrace();
			return false;
		}
		catch (TwitterException e) {

			_e = e;
			e.printStackTrace();
			return false;
		}
		catch (ClassNotFoundException e) {

			_e = e;
			e.printStackTrace();
			return false;
		}
		catch (IOException e) {

			_e = e;
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		// The finally block appends the null end marker on every path, including the early return
		// on failure and an exception from the listener.
		try {

			if (_e != null) {

				TweechaUtils.showWarningToast(_context, _e, null);
			}

			if (!result) {

				return;
			}

			// The heading goes in before the loop, so the menu shows it above the list entries it
			// introduces.
			_addListData._menuList.add(new TweetList(_addListData._screenName, "category:LISTS", _context.getString(R.string.label_category_lists)));

			// リストを登録
			for (TwitterUserList twitterUserList : _twitterLists) {

				// The second argument is "@lists:" plus the list id, so list id 42 gives
				// "@lists:42"; item.getKey() is then used for both the map and the id list so the
				// two stay in step.
				TweetList item = new TweetList(_context, _addListData._screenName,
						"@lists:" + Long.toString(twitterUserList._id),
						twitterUserList._name, R.drawable.btn_lists2, 1L, _context.getString(R.string.twitter_lists) + ":" + twitterUserList._name, twitterUserList, null);
				_addListData._lists.add(item);
				_addListData._items.put(item.getKey(), item);
				_addListData._itemIds.add(item.getKey());
				_addListData._menuList.add(item);
			}

			// リスナーを実行
			_listener.onPostExecute();
		}
		finally {

			// リストの末尾
			_addListData._menuList.add(null);
		}
	}
}
