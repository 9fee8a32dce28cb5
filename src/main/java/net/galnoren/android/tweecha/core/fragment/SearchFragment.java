/*
 * Runs the search tab: a query typed into an autocomplete box, entered from the buttons, from menu
 * items or from another activity's result, ends up in search(View, ...). That method keeps the
 * last target and keyword in fields, clears the shown rows or checks that there are rows to
 * continue from, rewrites the query text, saves the keyword to history and starts an
 * UpdateSearchTask. The task fills the TweetList that MainActivity keeps under this fragment's
 * item name, and the TweetAdapter built over that list's ids displays it. Pull-to-refresh and
 * "read more" rows call search with null target and keyword, so the remembered values are reused.
 * Most methods call getView(), so they must run while the view exists, and onActivityCreated must
 * have run so the list has its adapter.
 */
package net.galnoren.android.tweecha.core.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.support.v4.AndroidV4Utils;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.TwitterViewInfo;
import net.galnoren.android.tweecha.core.activity.AdvancedSearchActivity;
import net.galnoren.android.tweecha.core.activity.KeywordsActivity;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.adapter.TweetAdapter;
import net.galnoren.android.tweecha.core.data.KeywordData;
import net.galnoren.android.tweecha.core.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.core.task.UpdateSearchTask;
import net.galnoren.android.tweecha.core.task.UpdateTweetTask;
import net.galnoren.android.tweecha.core.util.Arrays;
import net.galnoren.android.tweecha.core.util.TweechaColorUtils;
import net.galnoren.android.tweecha.core.util.TweechaCore;
import net.galnoren.android.tweecha.core.util.TweechaListUtils;
import net.galnoren.android.tweecha.core.util.TweechaPreference;
import net.galnoren.android.tweecha.core.util.TweechaUtils;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterCursor;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.android.util.PreferenceUtils;
import net.galnoren.util.StringUtils;
import net.galnoren.util.TwitterCoreUtils;

/**
 * Serves as the click, long-click and refresh-list listener for its own buttons. The keyword
 * button gets a click (the action chosen in preferences) and a long click (always the context
 * menu).
 */
public class SearchFragment extends Fragment implements
		View.OnClickListener,
		TweechaListUtils.OnRefreshListListener,
		View.OnLongClickListener {

	/** キーワード選択リクエスト */
	public static final int REQUEST_CODE_KEYWORD = 0;

	/** アドバンスド検索選択リクエスト */
	public static final int REQUEST_CODE_ADVANCED_SEARCH = 1;

	/**
	 * Item ids for the keyword button's context menu. onContextItemSelected maps each one to
	 * exactly one SearchSubAction; any other id goes to the shared list handling.
	 */
	public static final int CONTEXT_ITEM_OPEN_ADVANCED_SEARCH = 12001;
	public static final int CONTEXT_ITEM_OPEN_SEARCH_HISTORY = 12002;
	public static final int CONTEXT_ITEM_SEARCH_USERS = 12003;
	public static final int CONTEXT_ITEM_SEARCH_CONTAINING_IMAGES = 12004;
	public static final int CONTEXT_ITEM_SEARCH_CONTAINING_LINKS = 12005;
	public static final int CONTEXT_ITEM_SEARCH_INCLUDE_RETWEETS = 12006;
	public static final int CONTEXT_ITEM_SEARCH_QUESTION = 12007;
	public static final int CONTEXT_ITEM_SEARCH_POSITIVE = 12008;
	public static final int CONTEXT_ITEM_SEARCH_NEGATIVE = 12009;

	public static final boolean SWITCH_COMBINE_KEYWORD = false;

	public MainActivity getMainActivity() {
		return (MainActivity)getActivity();
	}

	/**
	 * Key under which MainActivity stores this fragment's TweetList, so the fragment arguments
	 * must contain "itemName".
	 */
	public String getItemName() {
		return getArguments().getString("itemName");
	}

	public PullToRefreshListView getPullToRefreshListView() {
		return (PullToRefreshListView)getView().findViewById(R.id.searchListView);
	}

	/**
	 * Unwraps the plain ListView from the pull-to-refresh wrapper. It throws when getView() is
	 * null, and update() depends on catching that.
	 */
	public ListView getListView() {
		PullToRefreshListView lv = getPullToRefreshListView();
		return lv.getRefreshableView();
	}
	public ListAdapter getListAdapter() {
		return AndroidUtils.getListAdapter(getListView());
	}

	/**
	 * The id list shared with MainActivity. The adapter is built over its getItemIds(), so
	 * clearing that list empties the shown rows.
	 */
	public TweetList getTweetList() {
		return (TweetList)getMainActivity().getItems().get(getItemName());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Kept final so the listeners below can pass the same root view into search later.
		final View view = getView();

		//
		// Build Views
		//
		view.findViewById(R.id.searchUserImageButton).setVisibility(TweechaPreference.usesSearchUsersButton(getActivity()) ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.searchUserImageButton).setOnClickListener(this);
		view.findViewById(R.id.searchImageButton).setOnClickListener(this);
		view.findViewById(R.id.keywordImageButton).setOnClickListener(this);
		view.findViewById(R.id.keywordImageButton).setOnLongClickListener(this);
		//   AutoCompleteTextView
		final AutoCompleteTextView editText = (AutoCompleteTextView)view.findViewById(R.id.searchAutoCompleteTextView);
		// Suggestions are built once, here, from TweechaCore.getKeywords.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_dropdown_item_1line,
				TweechaCore.getKeywords((MainActivity)getActivity()));
		editText.setAdapter(adapter);

		// Both the list and the keyword button use onCreateContextMenu, which tells them apart by
		// view id.
		registerForContextMenu(getListView());
		getListView().setFastScrollEnabled(PreferenceUtils.getBoolean(getActivity(), "show_fast_scroll", false));


		// Null target and keyword make search reuse the last ones. Position -1 marks a refresh,
		// and true makes search fetch the PullToRefreshListView so the indicator can be completed.
		getPullToRefreshListView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				search(view, null, null, null, -1, -1, true);
			}
		});
		final TweetList dataItem = getTweetList();

		//   リスナーの登録
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter key sends both down and up events, and only ACTION_DOWN
				// searches, so one press runs one search. With a null event (soft keyboard),
				// IME_ACTION_GO triggers instead. Returning true consumes every editor action.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						search(getView(), "search_keyword", v.getText().toString(), null, -2, -2, false);
					}
				} else if (EditorInfo.IME_ACTION_GO == actionId) {
					search(getView(), "search_keyword", v.getText().toString(), null, -2, -2, false);
				}
				return true;
			}
		});

		//
		//   クリックイベントのセットアップ
		//
		final Activity context = getActivity();
		String screenName = ((MainActivity)getActivity()).getAccount().getScreenName();
		TweechaUtils.ItemClickData itemClickData = new TweechaUtils.ItemClickData(screenName, context, view, getListView());
		// A click on a "read more" row continues the last search from that row's position and id.
		itemClickData.setOnTweechaItemClickListener(new TweechaUtils.OnReadMoreItemClickListener() {
			@Override
			public void onReadMoreItemClick(View v, final int position, long id) {
				search(view, null, null, v, position, id, false);
			}
		});



		// The adapter is created only when the list has none yet. If an adapter is already set,
		// _tweetAdapter stays null.
		if (null == getListAdapter()) {
			_tweetAdapter = (new TweetAdapter(getActivity()
					, ((MainActivity)(getActivity())).getAccount(), R.layout.rowset_timeline,
					TwitterViewInfo.ItemType.Timeline,
					dataItem.getItemIds(),
					TwitterViewInfo.MuteTargetCategory.Search));
			getListView().setAdapter(_tweetAdapter);
		}

		// MainActivity sets this flag to ask for a refresh on creation. The flag and the column
		// name are reset first, so the refresh happens once per request.
		if (getMainActivity()._isSearch) {
			getMainActivity()._isSearch = false;
			getMainActivity()._notifyColumnName = null;
			update(true, true);
		}


	}

	@Override
	public void onResume() {
		super.onResume();
		// A keyword handed over by MainActivity is searched right away. It is then reset to "" so
		// the next resume does not search it again.
		String keyword = ((MainActivity)getActivity()).getKeyword();
		if (!StringUtils.isNullOrEmpty(keyword)) {
			AutoCompleteTextView editText = (AutoCompleteTextView)getView().findViewById(R.id.searchAutoCompleteTextView);
			editText.setText(keyword);
			//検索処理
			search(getView(), "search_keyword", keyword, null, -2, -2, false);
			((MainActivity)getActivity()).setKeyword("");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false; the fragment machinery adds the returned view to container.
		final View view = inflater.inflate(R.layout.fragment_search, container, false);


		//
		// 色の設定
		//
		TweechaColorUtils.setBackgroundAndTextColorByIds(getActivity(), true, true, view);


		return view;


	}

	/**
	 * Set only when onActivityCreated creates a new adapter; search() reads the adapter back from
	 * the list instead.
	 */
	private TweetAdapter _tweetAdapter = null;

	/**
	 * Last search target ("search_keyword" or "search_user"). search() overwrites it when given a
	 * non-null value and falls back to it on null.
	 */
	private String _searchTarget = "";
	/**
	 * Last keyword as the user entered it, before search() appends the retweet marker or expands
	 * the image filter.
	 */
	private String _keyword = "";
	/**
	 * Text used by searchText(), set only by search(String). It can therefore differ from what the
	 * box currently shows.
	 */
	private String _searchText = "";

	/**
	 * 検索
	 */
	public void searchText() {
		// Position -2 marks a new search, which clears the list before fetching.
		search(getView(), "search_keyword", _searchText, null, -2, -2, false);
	}


	/**
	 * 検索
	 *
	 * @param keyword 検索キーワード
	 */
	public void search(String keyword) {
		// Puts the text into the box as well as searching it, so the box shows what was searched.
		// For example, the image option with box text "cat" shows and searches "cat " followed by
		// the image filter token.
		_searchText = keyword;
		AutoCompleteTextView actv = (AutoCompleteTextView)getView().findViewById(R.id.searchAutoCompleteTextView);
		actv.setText(_searchText);
		searchText();
	}

	/**
	 * 検索（ユーザー）
	 *
	 * @param keyword 検索キーワード
	 */
	public void searchUsers(final String keyword) {
		search(getView(), "search_user", keyword, null, -2, -2, false);
	}

	/**
	 * サブアクションの実行
	 *
	 * @param actionType action type
	 */
	public void executeSearchSubAction(View v, TweechaPreference.SearchSubAction actionType) {
		// The current box text is read once. Every search option appends a search-option token to
		// it after a space; the two activity options pass it along or ignore it.
		final String text = getSearchText();

		switch (actionType) {
			case open_advanced_search :
				Intent intentAdvancedSearchActivity = new Intent(getActivity(), AdvancedSearchActivity.class);
				intentAdvancedSearchActivity.putExtra("keyword", text);
				startActivityForResult(intentAdvancedSearchActivity, REQUEST_CODE_ADVANCED_SEARCH);
				break;
			case open_search_history :
				Intent keywordsIntent = new Intent(getActivity(), KeywordsActivity.class);
				keywordsIntent.putExtra("category", "keywords");
				startActivityForResult(keywordsIntent, REQUEST_CODE_KEYWORD);
				break;
			case search_users :
				searchUsers(text);
				break;
			case search_tweets_containing_images :
				search(text + " " + TwitterCoreUtils.SearchOption.FilterImages._text);
				break;
			case search_tweets_containing_links :
				search(text + " " + TwitterCoreUtils.SearchOption.FilterLinks._text);
				break;
			case search_tweets_question :
				search(text + " " + TwitterCoreUtils.SearchOption.Question._text);
				break;
			case search_tweets_positive :
				search(text + " " + TwitterCoreUtils.SearchOption.Positive._text);
				break;
			case search_tweets_negative :
				search(text + " " + TwitterCoreUtils.SearchOption.Negative._text);
				break;
			case search_tweets_including_retweets :
				// Adding the include marker keeps search() from appending the exclude marker.
				search(text + " " + Arrays.SearchRetweetsValue.include_retweets._keyword);
				break;
			default :
				// open_menu, and any action not listed above, opens the keyword button's context
				// menu on v. The calls from onContextItemSelected pass null for v but never reach
				// this branch, because each passes a listed action.
				AndroidV4Utils.openContextMenuWithoutLongClickOnFragment(this, v);
				break;
		}
	}

	/**
	 * サブアクションの実行（設定で選ばれたもの）
	 */
	public void executeSearchSubAction(View v) {
		// The preference decides what a plain tap on the keyword button does.
		TweechaPreference.SearchSubAction actionType = TweechaPreference.getSearchSubAction(getActivity());

		executeSearchSubAction(v, actionType);
	}

	@Override
	public void onClick(View v) {
		final String text = getSearchText();

		int id = v.getId();
		if (id == R.id.searchUserImageButton) {
			searchUsers(text);
		} else if (id == R.id.searchImageButton) {
			search(getView(), "search_keyword", text, null, -2, -2, false);
		} else if (id == R.id.keywordImageButton) {
			executeSearchSubAction(v);
		} else {
			DialogUtils.showNotImplementedToast(getActivity());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result puts the chosen keyword in the box with the cursor at its end. Advanced search
		// then always searches by clicking the search button, which reads the box through onClick.
		// The history screen searches only when "search_now" is true. Results other than RESULT_OK
		// leave the box unchanged.
		final AutoCompleteTextView textView = (AutoCompleteTextView)getView().findViewById(R.id.searchAutoCompleteTextView);

		switch (requestCode) {
			case REQUEST_CODE_ADVANCED_SEARCH :
				if (Activity.RESULT_OK == resultCode) {
					String keyword = data.getStringExtra("keyword");
					textView.setText(keyword);
					textView.setSelection(keyword.length());
					((ImageButton)getView().findViewById(R.id.searchImageButton)).performClick();
				}
				break;
			case REQUEST_CODE_KEYWORD :
				if (Activity.RESULT_OK == resultCode) {
					Bundle bundle = data.getExtras();
					String keyword = bundle.getString("keyword");
					boolean isSearchNow = bundle.getBoolean("search_now");
					textView.setText(keyword);
					textView.setSelection(keyword.length());
					if (isSearchNow) {
						((ImageButton)getView().findViewById(R.id.searchImageButton)).performClick();
					}
					
				}
				break;
			default :
				break;
		}
	}

	/**
	 * 検索
	 *
	 * @param searchTarget
	 * @param keyword
	 * @param clickedPosition 続きを読むリストアイテムが押された場合はそのポジション、新規検索は-2、引っ張って更新は-1
	 */
	public void search(View view, String searchTarget, String keyword, View clickedView, int clickedPosition, long itemId, Boolean doesUpdatePullToRefresh) {
		// Steps, in order: resolve target and keyword, clear or check the list, hide the keyboard,
		// stop on an empty keyword, rewrite the query, show a toast, save history, build the
		// cursor, start the task.
		LogUtilsAndroid.d("SearchFragment#search", " >> begin");
		AutoCompleteTextView actv = (AutoCompleteTextView)getView().findViewById(R.id.searchAutoCompleteTextView);
		final ListView listView = getListView();


		try {
			PullToRefreshListView lv = null;
			// History and the stored fields hold the text before rewriting, so repeating a query
			// never duplicates the appended markers.
			if (null == searchTarget) {
				searchTarget = _searchTarget;
			} else {
				_searchTarget = searchTarget;
			}
			if (null == keyword) {
				keyword = _keyword;
			} else {
				_keyword = keyword;
			}
			// lv is non-null only for pull-to-refresh. Each early return below calls
			// onRefreshComplete on it so the spinner stops.
			if (doesUpdatePullToRefresh) {
				lv = getPullToRefreshListView();
				LogUtilsAndroid.d("SearchFragment#search", "listview has got.");
			}

			if (-2 == clickedPosition) {
				TweetAdapter adapter = (TweetAdapter)getListAdapter();
				if (null != adapter) {
					getTweetList().getItemIds().clear();
					adapter.notifyDataSetChanged();
				}
			} else {
				// For refresh (-1) or read more, a list with one row or fewer has nothing to
				// continue from, so the method returns without fetching.
				if (1 >= listView.getCount()) {
					if (null != lv) {
						lv.onRefreshComplete();
					}
					return;
				}
			}


			final InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(actv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			// An empty query, including an empty remembered one on refresh, stops here. The list
			// may already have been cleared by then.
			if (StringUtils.isNullOrEmpty(keyword)) {
				if (null != lv) {
					lv.onRefreshComplete();
				}
				return;
			} else {

				// Example: "rain" becomes "rain" plus a space and the exclude marker, while text
				// that already has the include marker is left alone.
				if (!keyword.contains(Arrays.SearchRetweetsValue.include_retweets._keyword)) {
					keyword += " " + Arrays.SearchRetweetsValue.exclude_retweets._keyword;
				}
				// The image filter token is swapped for a parenthesized OR group of host names, so
				// the query matches tweets linking to any of those hosts.
				keyword = keyword.replace(TwitterCoreUtils.SearchOption.FilterImages._text, " ( pic.twitter.com OR twimg.com OR twitpic.com OR flickr.com OR flic.kr OR moby.to OR yfrog.com OR movapic.com OR f.hatena.ne.jp OR img.ly OR twitgoo.com OR imgur.com OR youtube.com OR youtu.be OR ow.ly/i OR instagram.com OR instagr.am OR photozou.jp/photo OR p.twipple.jp) ");
			}



			// The toast appears only for new searches, not for refresh or read more.
			if (-2 == clickedPosition) {
				//トーストで更新中のお知らせ
				DialogUtils.showInfoToast(getActivity(),
						getActivity().getString(R.string.info_searching));
			}

			// Saved under category "keywords", the same category passed to KeywordsActivity for
			// the history screen.
			KeywordData keywordData = new KeywordData("keywords", _keyword);
			TweechaSQLiteOpenHelper helper = TweechaSQLiteOpenHelper.getInstance(getActivity());
			helper.insertOrReplaceKeyword(keywordData);

			// The cursor is built from the list and the clicked position, so it sees the list as
			// left by the clearing step above.
			TwitterCursor twitterCursor = TweechaUtils.createTwitterCursor(getActivity(), listView, clickedPosition, searchTarget, keyword);


			// The task receives lv, which is null unless this is a pull-to-refresh. On the success
			// path search does not call onRefreshComplete itself.
			UpdateSearchTask updateTweetTask = new UpdateSearchTask(
					getMainActivity().isOwner(),
					getActivity(),
					getMainActivity().getAccount(),
					null,
					listView,
					clickedView,
					R.layout.rowset_timeline,
					keyword,
					clickedPosition,
					itemId,
					twitterCursor,
					lv
			);


			// Results go into the shared TweetList that the adapter displays.
			updateTweetTask.execute2(getTweetList());
			doesUpdatePullToRefresh = false;

		} catch (Exception e) {
			// Resets the processing state of clickedView, which is null for new searches, then
			// shows the error.
			UpdateTweetTask.setProcessing(clickedView, false);
			TweechaUtils.showError(getActivity(), e, null);
			e.printStackTrace();
			return;
		} finally {
			LogUtilsAndroid.d("SearchFragment#search#finally", " >> begin");

			LogUtilsAndroid.d("SearchFragment#search#finally", "<< end");
		}
		LogUtilsAndroid.d("SearchFragment#search", " << end");
	}

	/**
	 * Returns false when the view is not available, because getListView throws; otherwise returns
	 * what MainActivity.refreshListView reports.
	 */
	public boolean update(boolean showUpdatingToast, boolean doScroll) {
		ListView listView;
		try {
			listView = getListView();
		} catch (Exception e) {
			return false;
		}

		boolean isUpdated = MainActivity.refreshListView(getActivity(), showUpdatingToast, doScroll, listView, getPullToRefreshListView());
		return isUpdated;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Items are added only when the menu is still empty, so items already present are kept and
		// nothing is added twice.
		if (0 >= menu.size()) {
			int id = v.getId();
			if (id == R.id.keywordImageButton) {
				menu.add(0, CONTEXT_ITEM_OPEN_ADVANCED_SEARCH, 0, getString(R.string.label_open_advanced_search));
				menu.add(0, CONTEXT_ITEM_OPEN_SEARCH_HISTORY, 0, getString(R.string.label_open_search_history));
				menu.add(0, CONTEXT_ITEM_SEARCH_USERS, 0, getString(R.string.label_search_users));
				menu.add(0, CONTEXT_ITEM_SEARCH_CONTAINING_IMAGES, 0, getString(R.string.label_search_tweets_containing_images));
				menu.add(0, CONTEXT_ITEM_SEARCH_CONTAINING_LINKS, 0, getString(R.string.label_search_tweets_containing_links));
				menu.add(0, CONTEXT_ITEM_SEARCH_QUESTION, 0, getString(R.string.label_search_tweets_question));
				menu.add(0, CONTEXT_ITEM_SEARCH_POSITIVE, 0, getString(R.string.label_search_tweets_positive));
				menu.add(0, CONTEXT_ITEM_SEARCH_NEGATIVE, 0, getString(R.string.label_search_tweets_negative));
				menu.add(0, CONTEXT_ITEM_SEARCH_INCLUDE_RETWEETS, 0, getString(R.string.label_search_tweets_including_retweets));
			} else {
				// List rows get the shared list context menu, keyed by this fragment's item name.
				TweechaListUtils.onCreateContextMenu(getMainActivity(), menu, getListView(), getItemName(), v, menuInfo);
			}
		}
	}

	@Override
	public void onRefreshList() {
		// Repeats the search with _searchText, the text last passed to search(String), not the
		// current box text.
		searchText();
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		boolean result = false;
		// Context item callbacks go to every attached fragment. The visibility hint lets only the
		// visible tab act on them and return true.
		if (!getUserVisibleHint()) {
			return result;
		}
		switch(menuItem.getItemId()) {
			case CONTEXT_ITEM_OPEN_ADVANCED_SEARCH :
				executeSearchSubAction(null, TweechaPreference.SearchSubAction.open_advanced_search);
				result = true;
				break;
			case CONTEXT_ITEM_OPEN_SEARCH_HISTORY :
				executeSearchSubAction(null, TweechaPreference.SearchSubAction.open_search_history);
				result = true;
				break;
			case CONTEXT_ITEM_SEARCH_USERS :
				executeSearchSubAction(null, TweechaPreference.SearchSubAction.search_users);
				result = true;
				break;
			case CONTEXT_ITEM_SEARCH_CONTAINING_IMAGES :
				executeSearchSubAction(null, TweechaPreference.SearchSubAction.search_tweets_containing_images);
				result = true;
				break;
			case CONTEXT_ITEM_SEARCH_CONTAINING_LINKS :
				executeSearchSubAction(null, TweechaPreference.SearchSubAction.search_tweets_containing_links);
				result = true;
				break;
			case CONTEXT_ITEM_SEARCH_INCLUDE_RETWEETS :
				executeSearchSubAction(null, TweechaPreference.SearchSubAction.search_tweets_including_retweets);
				result = true;
				break;
			case CONTEXT_ITEM_SEARCH_QUESTION :
				executeSearchSubAction(null, TweechaPreference.SearchSubAction.search_tweets_question);
				result = true;
				break;
			case CONTEXT_ITEM_SEARCH_POSITIVE :
				executeSearchSubAction(null, TweechaPreference.SearchSubAction.search_tweets_positive);
				result = true;
				break;
			case CONTEXT_ITEM_SEARCH_NEGATIVE :
				executeSearchSubAction(null, TweechaPreference.SearchSubAction.search_tweets_negative);
				result = true;
				break;
			default :
				// Ids that do not belong to the keyword menu go to the shared list handling, and
				// its result is returned.
				return TweechaListUtils.onContextItemSelected(getMainActivity(), getListView(), getListAdapter(), getItemName(), getTweetList(), this, menuItem);
		}
		return result;
	}


	@Override
	public boolean onLongClick(View v) {
		// The long click is consumed only for the keyword button. open_menu reaches the default
		// branch of executeSearchSubAction, which opens the context menu.
		boolean result = true;
		int id = v.getId();
		if (id == R.id.keywordImageButton) {
			executeSearchSubAction(v, TweechaPreference.SearchSubAction.open_menu);
		} else {
			result = false;
		}
		return result;
	}

	public String getSearchText() {
		// Reads the live box text; needs the view to exist.
		AutoCompleteTextView searchEditText = (AutoCompleteTextView)getView().findViewById(R.id.searchAutoCompleteTextView);
		return searchEditText.getText().toString();
	}
}
