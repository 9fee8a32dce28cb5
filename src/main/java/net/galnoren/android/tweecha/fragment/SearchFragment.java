/*
 * Runs the search tab: a text field with autocomplete from saved keywords, search and sub-action
 * buttons, and a pull-to-refresh list of tweets. Every search goes through the seven-argument
 * search, which stores the target and keyword in fields so refresh and read-more calls can pass
 * null and reuse them. It clears the list for a new search (pageNo -2), adjusts the query, saves
 * the keyword, and runs UpdateSearchTask on the TweetList that MainActivity keeps under this
 * fragment's itemName argument. Sub-actions either add a search option to the typed text or open
 * the advanced search or history activities, whose results come back through onActivityResult.
 */
package net.galnoren.android.tweecha.fragment;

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

import com.markupartist.android.widget.PullToRefreshListView;

import net.galnoren.android.support.v4.AndroidV4Utils;
import net.galnoren.android.tweecha.TwitterViewInfo;
import net.galnoren.android.tweecha.activity.AdvancedSearchActivity;
import net.galnoren.android.tweecha.activity.KeywordsActivity;
import net.galnoren.android.tweecha.activity.MainActivity;
import net.galnoren.android.tweecha.adapter.TweetAdapter;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.data.KeywordData;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.task.UpdateSearchTask;
import net.galnoren.android.tweecha.task.UpdateTweetTask;
import net.galnoren.android.tweecha.util.Arrays;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaListUtils;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterCursor;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.android.util.PreferenceUtils;
import net.galnoren.util.StringUtils;
import net.galnoren.util.TwitterCoreUtils;

public class SearchFragment extends Fragment
	implements View.OnClickListener, TweechaListUtils.OnRefreshListListener, View.OnLongClickListener
{
	public static final boolean SWITCH_COMBINE_KEYWORD = false;
	/** 検索履歴Activityのリクエストコード */
	public static final int REQUEST_CODE_KEYWORD = 0;
	/** 詳細検索Activityのリクエストコード */
	public static final int REQUEST_CODE_ADVANCED_SEARCH = 1;
	/** 詳細検索Activityを開く */
	public static final int CONTEXT_ITEM_OPEN_ADVANCED_SEARCH = 12001;
	/** 検索履歴Activityを開く */
	public static final int CONTEXT_ITEM_OPEN_SEARCH_HISTORY = 12002;
	/** ユーザーを検索する */
	public static final int CONTEXT_ITEM_SEARCH_USERS = 12003;
	/** 画像付きツイートを検索する */
	public static final int CONTEXT_ITEM_SEARCH_CONTAINING_IMAGES = 12004;
	/** リンクを含むツイートを検索する */
	public static final int CONTEXT_ITEM_SEARCH_CONTAINING_LINKS = 12005;
	/** 公式リツイートを含むツイートを検索する */
	public static final int CONTEXT_ITEM_SEARCH_INCLUDE_RETWEETS = 12006;
	/** 疑問文のつぶやきを検索する */
	public static final int CONTEXT_ITEM_SEARCH_QUESTION = 12007;
	/** ポジティブなつぶやきを検索する */
	public static final int CONTEXT_ITEM_SEARCH_POSITIVE = 12008;
	/** ネガティブなつぶやきを検索する */
	public static final int CONTEXT_ITEM_SEARCH_NEGATIVE = 12009;
	/**
	 * Set only when onActivityCreated finds the list view without an adapter; it is built over the
	 * TweetList item ids that search clears before notifying the adapter.
	 */
	private TweetAdapter _tweetAdapter = null;
	public MainActivity getMainActivity()
	{
		return (MainActivity)getActivity();
	}
	/**
	 * Reads the "itemName" argument, so arguments must be set before the fragment is used; the
	 * value is the key of this fragment's TweetList in MainActivity and is passed to the list
	 * context menu helpers.
	 */
	public String getItemName()
	{
		return getArguments().getString("itemName");
	}
	public ListView getListView()
	{
		return (ListView)getView().findViewById(R.id.searchListView);
	}
	public ListAdapter getListAdapter(ListView listView)
	{
		return AndroidUtils.getListAdapter(getListView());
	}
	public ListAdapter getListAdapter()
	{
		return getListAdapter(getListView());
	}
	/**
	 * The list lives in the activity's items map, not in the fragment; the entry under
	 * getItemName() must be a TweetList or the cast fails.
	 */
	public TweetList getTweetList()
	{
		return (TweetList)getMainActivity().getItems().get(getItemName());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_search, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		final View view = getView();
		final Activity activity = getActivity();

		// ユーザー検索ボタン表示設定
		view.findViewById(R.id.searchUserImageButton).setVisibility(TweechaPreference.usesSearchUsersButton(activity) ? View.VISIBLE : View.GONE);
		// リスナーの設定
		view.findViewById(R.id.searchUserImageButton).setOnClickListener(this);
		// The keyword button gets both listeners: a short click runs the sub-action chosen in
		// preferences, a long click always opens the menu.
		view.findViewById(R.id.searchImageButton).setOnClickListener(this);
		view.findViewById(R.id.keywordImageButton).setOnClickListener(this);
		view.findViewById(R.id.keywordImageButton).setOnLongClickListener(this);
		// アダプタの設定
		final AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)view.findViewById(R.id.searchAutoCompleteTextView);
		// Suggestions are read from TweechaCore once, when the view is set up.
		final ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(),
			android.R.layout.simple_dropdown_item_1line, TweechaCore.getKeywords((MainActivity)getActivity()));
		autoCompleteTextView.setAdapter(aa);

		// ListViewの設定
		final ListView listView = getListView();
		// コンテキストメニューの登録
		registerForContextMenu(listView);

		// Fast scroll follows the "show_fast_scroll" preference and is off when it is unset.
		listView.setFastScrollEnabled(PreferenceUtils.getBoolean(getActivity(), "show_fast_scroll", false));
		((PullToRefreshListView)listView).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Null target and keyword make search reuse the last ones; pageNo -1 is not the -2
				// "new search" marker, so the list is not cleared, and true lets search end the
				// spinner itself if no task starts.
				search(view, null, null, null, -1, -1, true);
			}
		});

		final TweetList tweetList = getTweetList();
		// キーボードの Enter キーまたは実行アクションで検索する
		autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Both an Enter key-down and the IME "Go" action start a new search; returning
				// true consumes every editor action, including ones that start nothing.
				if (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())
				{
					search(getView(), "search_keyword", v.getText().toString(), null, -2, -2, false);
				}
				else if (EditorInfo.IME_ACTION_GO == actionId)
				{
					search(getView(), "search_keyword", v.getText().toString(), null, -2, -2, false);
				}
				return true;
			}
		});

		final String screenName = ((MainActivity)activity).getAccount().getScreenName();
		// Read-more rows report their page number and max id; the clicked row is passed on as v so
		// a failed search can clear its processing state.
		final TweechaUtils.ItemClickData itemData = new TweechaUtils.ItemClickData(screenName, activity, view, listView);
		itemData.setOnTweechaItemClickListener(new TweechaUtils.OnReadMoreItemClickListener()
		{
			@Override
			public void onReadMoreItemClick(View v, int pageNo, long maxId)
			{
				search(view, null, null, v, pageNo, maxId, false);
			}
		});

		// Reuses an adapter the list already has rather than replacing it.
		if (null == getListAdapter(listView))
		{
			_tweetAdapter = new TweetAdapter(getActivity(), ((MainActivity)getActivity()).getAccount(),
				R.layout.rowset_timeline, TwitterViewInfo.ItemType.Timeline,
				tweetList.getItemIds(), TwitterViewInfo.MuteCategory.Search);
			listView.setAdapter(_tweetAdapter);
		}
		// 通知をキャンセルする
		if (getMainActivity()._isSearch)
		{
			// The activity's _isSearch flag is used up here: it and _notifyColumnName are reset
			// before the refresh, so a later recreation of the view does not refresh again.
			getMainActivity()._isSearch = false;
			getMainActivity()._notifyColumnName = null;
			update(true);
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// A keyword handed over by the activity is shown and searched, then reset to "" so the
		// next onResume does not search again.
		final String keyword = ((MainActivity)getActivity()).getKeyword();
		if (!StringUtils.isNullOrEmpty(keyword))
		{
			final AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)getView().findViewById(R.id.searchAutoCompleteTextView);
			autoCompleteTextView.setText(keyword);
			search(getView(), "search_keyword", keyword, null, -2, -2, false);
			((MainActivity)getActivity()).setKeyword("");
		}
	};

	/**
	 * Last non-null target passed to search, such as "search_keyword" or "search_user"; reused
	 * when a call passes null.
	 */
	private String _searchTarget = "";
	/**
	 * Last non-null keyword as given by the caller, before any retweet suffix or image expansion;
	 * this is also the text saved to history.
	 */
	private String _keyword = "";
	/**
	 * Set only by search(String); reused by searchText and therefore by onRefreshList.
	 */
	private String _searchText = "";
	/** キーワード */
	public void searchText()
	{
		search(getView(), "search_keyword", _searchText, null, -2, -2, false);
	}
	public void search(String searchText)
	{
		// Stores the text first so searchText reads it, then shows it in the field before
		// searching.
		_searchText = searchText;
		final AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)getView().findViewById(R.id.searchAutoCompleteTextView);
		autoCompleteTextView.setText(_searchText);
		searchText();
	}
	/** ユーザー */
	public void searchUsers(String name)
	{
		search(getView(), "search_user", name, null, -2, -2, false);
	}
	/**
	 * 検索サブコマンド実行
	 * <br><br>
	 * 一部のキーワードは本メソッド内部で加工される。
	 */
	public void executeSearchSubAction(View v, TweechaPreference.SearchSubAction searchSubAction)
	{
		final AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)getView().findViewById(R.id.searchAutoCompleteTextView);
		// Options are appended after a space; for example "cats" becomes "cats " plus the
		// FilterImages text, which search later expands. Going through search(String) also puts
		// the full text in the field.
		final String keyword = autoCompleteTextView.getText().toString();
		switch (searchSubAction)
		{
			case search_users:
				this.searchUsers(keyword);
				break;
			case search_tweets_containing_images:
				this.search(keyword + " " + TwitterCoreUtils.SearchOption.FilterImages._text);
				break;
			case search_tweets_containing_links:
				this.search(keyword + " " + TwitterCoreUtils.SearchOption.FilterLinks._text);
				break;
			case search_tweets_including_retweets:
				// With include_retweets present in the text, search does not append
				// exclude_retweets.
				this.search(keyword + " " + Arrays.SearchRetweetsValue.include_retweets._keyword);
				break;
			case search_tweets_question:
				this.search(keyword + " " + TwitterCoreUtils.SearchOption.Question._text);
				break;
			case search_tweets_positive:
				this.search(keyword + " " + TwitterCoreUtils.SearchOption.Positive._text);
				break;
			case search_tweets_negative:
				this.search(keyword + " " + TwitterCoreUtils.SearchOption.Negative._text);
				break;
			case open_advanced_search:
			{
				// 詳細検索画面を開く
				final Intent i = new Intent(getActivity(), AdvancedSearchActivity.class);
				// The advanced search screen starts from the current text; its result returns
				// under REQUEST_CODE_ADVANCED_SEARCH.
				i.putExtra("keyword", keyword);
				startActivityForResult(i, REQUEST_CODE_ADVANCED_SEARCH);
			}
				break;
			case open_search_history:
			{
				final Intent i = new Intent(getActivity(), KeywordsActivity.class);
				i.putExtra("category", "keywords");
				startActivityForResult(i, REQUEST_CODE_KEYWORD);
			}
				break;
			// Opens the context menu for v without a long click; the context-menu callers pass a
			// null view but never choose this case.
			case open_menu:
			default:
				AndroidV4Utils.openContextMenuWithoutLongClickOnFragment(this, v);
				break;
		}
	}
	/** 設定されたサブコマンドを実行する */
	public void executeSearchSubAction(View v)
	{
		// The preference decides what a short click on the keyword button does.
		final TweechaPreference.SearchSubAction searchSubAction = TweechaPreference.getSearchSubAction(getActivity());
		executeSearchSubAction(v, searchSubAction);
	}
	@Override
	public void onClick(View v)
	{
		final AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)getView().findViewById(R.id.searchAutoCompleteTextView);
		final String keyword = autoCompleteTextView.getText().toString();
		final int id = v.getId();
		if (id == R.id.searchUserImageButton)
		{
			this.searchUsers(keyword);
		}
		else if (id == R.id.searchImageButton)
		{
			this.search(getView(), "search_keyword", keyword, null, -2, -2, false);
		}
		else if (id == R.id.keywordImageButton)
		{
			executeSearchSubAction(v);
		}
		else
		{
			// Any other view wired to this listener only gets a not-implemented toast.
			DialogUtils.showNotImplementedToast(getActivity());
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		final AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)getView().findViewById(R.id.searchAutoCompleteTextView);
		String keyword = "";
		switch (requestCode)
		{
			case REQUEST_CODE_KEYWORD:
				// A canceled history screen leaves the field untouched; on OK the cursor goes to
				// the end of the chosen keyword.
				if (Activity.RESULT_OK == resultCode)
				{
					final Bundle bundle = data.getExtras();
					keyword = bundle.getString("keyword");
					final boolean searchNow = bundle.getBoolean("search_now");
					autoCompleteTextView.setText(keyword);
					autoCompleteTextView.setSelection(keyword.length());
					// Clicking the search button goes through onClick, so this is a new keyword
					// search that clears the list.
					if (searchNow)
					{
						((ImageButton)getView().findViewById(R.id.searchImageButton)).performClick();
					}
				}
				break;
			case REQUEST_CODE_ADVANCED_SEARCH:
				if (Activity.RESULT_OK == resultCode)
				{
					// An OK from advanced search always searches at once, unlike history, which
					// depends on "search_now".
					keyword = data.getStringExtra("keyword");
					autoCompleteTextView.setText(keyword);
					autoCompleteTextView.setSelection(keyword.length());
					((ImageButton)getView().findViewById(R.id.searchImageButton)).performClick();
				}
				break;
		}
	}
	/**
	 * 検索を実行し、結果をリストに読み込む。
	 */
	public void search(final View view, String searchTarget, String keyword, final View v, int pageNo, long minId, final Boolean pullToRefresh)
	{
		if (null == view)
		{
			getView();
		}
		final AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)getView().findViewById(R.id.searchAutoCompleteTextView);
		final ListView listView = getListView();
		PullToRefreshListView ptrListView = null;
		try
		{
			// Null means "use the last value"; non-null replaces it. After searching "cats", a
			// pull-to-refresh with nulls searches "cats" again.
			if (null == searchTarget)
			{
				searchTarget = _searchTarget;
			}
			else
			{
				_searchTarget = searchTarget;
			}
			if (null == keyword)
			{
				keyword = _keyword;
			}
			else
			{
				_keyword = keyword;
			}
			if (pullToRefresh)
			{
				ptrListView = (PullToRefreshListView)listView;
			}
			// pageNo -2 marks a new search: the shared id list is emptied and the adapter told
			// before the request. Any other pageNo continues the current list, and with zero or
			// one rows it returns early; the finally block still ends a pull-to-refresh spinner.
			if (-2 == pageNo)
			{
				final TweetAdapter adapter = (TweetAdapter)this.getListAdapter(listView);
				if (null != adapter)
				{
					getTweetList().getItemIds().clear();
					adapter.notifyDataSetChanged();
				}
			}
			else if (1 >= listView.getCount())
			{
				return;
			}

			// 入力メソッドマネージャを取得
			final InputMethodManager inputMethodManager    = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// 格納したキーボードを、隠す処理
			inputMethodManager.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			// キーワードが未入力ならば検索自体を行わない
			if (StringUtils.isNullOrEmpty(keyword))
			{
				// The keyboard is hidden even when nothing is searched, and for a new search the
				// list has already been cleared.
				return;
			}

			// 公式リツイートへの設定
			if (!keyword.contains(Arrays.SearchRetweetsValue.include_retweets._keyword))
			{
				// Retweets are excluded by default: "cats" becomes "cats " plus the
				// exclude_retweets keyword, unless the include keyword is already in the text.
				keyword += " " + Arrays.SearchRetweetsValue.exclude_retweets._keyword;
			}
			// An OR group of image-hosting domains, padded with spaces and parentheses.
			final String rx = " ( pic.twitter.com OR twimg.com OR twitpic.com OR flickr.com OR flic.kr OR moby.to OR yfrog.com OR movapic.com OR f.hatena.ne.jp OR img.ly OR twitgoo.com OR imgur.com OR youtube.com OR youtu.be OR ow.ly/i OR instagram.com OR instagr.am OR photozou.jp/photo OR p.twipple.jp) ";
			// String.replace is literal, not a regex, and replaces every occurrence of the
			// FilterImages option with the group.
			keyword = keyword.replace(TwitterCoreUtils.SearchOption.FilterImages._text, rx);

			// The "searching" toast is shown only for new searches, not for refresh or read-more.
			if (-2 == pageNo)
			{
				DialogUtils.showInfoToast(getActivity(), getActivity().getString(R.string.info_searching));
			}
			// 検索キーワードを保存する
			final KeywordData keywordData = new KeywordData("keywords", _keyword);
			TweechaSQLiteOpenHelper.getInstance(getActivity()).insertOrReplaceKeyword(keywordData);

			final TwitterCursor cursor = TweechaUtils.createTwitterCursor(getActivity(), listView, pageNo, searchTarget, keyword);
			// The PullToRefreshListView is non-null only for pull-to-refresh calls.
			final UpdateSearchTask task = new UpdateSearchTask(getMainActivity().isOwner(), getActivity(), getMainActivity().getAccount(), null, listView, v, R.layout.rowset_timeline, keyword, pageNo, minId, cursor, ptrListView);
			task.execute(getTweetList());
			// Once a task has started, clearing this keeps the finally block from ending the
			// refresh indicator; the finally block ends it only when no task was started.
			ptrListView = null;
		}
		catch (final Exception ex)
		{
			// On failure the read-more row's processing state is cleared before the error is
			// shown.
			UpdateTweetTask.setProcessing(v, false);
			TweechaUtils.showError(getActivity(), ex, null);
			ex.printStackTrace();
		}
		finally
		{
			// 読み込みアイコン解除
			if (null != ptrListView)
			{
				ptrListView.onRefreshComplete(true);
			}
		}
	}
	/**
	 * リストを更新する
	 * @param showMessage
	 */
	public boolean update(boolean showMessage)
	{
		final ListView listView;
		try
		{
			// getListView throws when the fragment has no view yet; update then reports false
			// instead of refreshing.
			listView = (ListView)getListView();
		}
		catch (Exception ex)
		{
			// NOP
			return false;
		}
		// The list from the layout must be a PullToRefreshListView for this cast.
		return MainActivity.refreshListView(getActivity(), showMessage, (PullToRefreshListView)listView);
	}
	/**
	 * エントリ毎のコンテキストメニューを作成する。
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		// 既に項目があるときは追加しない
		if (menu.size() > 0)
		{
			return;
		}
		// The keyword button gets the search sub-action items; any other view, such as a list row,
		// gets the tweet menu from TweechaListUtils.
		if (view.getId() == R.id.keywordImageButton)
		{
				menu.add(0, CONTEXT_ITEM_OPEN_ADVANCED_SEARCH      , 0, getString(R.string.label_open_advanced_search));
				menu.add(0, CONTEXT_ITEM_OPEN_SEARCH_HISTORY       , 0, getString(R.string.label_open_search_history));
				menu.add(0, CONTEXT_ITEM_SEARCH_USERS              , 0, getString(R.string.label_search_users));
				menu.add(0, CONTEXT_ITEM_SEARCH_CONTAINING_IMAGES  , 0, getString(R.string.label_search_tweets_containing_images));
				menu.add(0, CONTEXT_ITEM_SEARCH_CONTAINING_LINKS   , 0, getString(R.string.label_search_tweets_containing_links));
				menu.add(0, CONTEXT_ITEM_SEARCH_QUESTION           , 0, getString(R.string.label_search_tweets_question));
				menu.add(0, CONTEXT_ITEM_SEARCH_POSITIVE           , 0, getString(R.string.label_search_tweets_positive));
				menu.add(0, CONTEXT_ITEM_SEARCH_NEGATIVE           , 0, getString(R.string.label_search_tweets_negative));
				menu.add(0, CONTEXT_ITEM_SEARCH_INCLUDE_RETWEETS   , 0, getString(R.string.label_search_tweets_including_retweets));
		}
		else
		{
			TweechaListUtils.onCreateContextMenu(getMainActivity(), menu, getListView(), getItemName(), view, menuInfo);
		}
	}
	@Override
	public void onRefreshList()
	{
		// Reruns _searchText as a new search. Searches started from the button, the Enter key or
		// onResume do not change that text.
		searchText();
	}
	public boolean onContextItemSelected(MenuItem item)
	{
		// 表示中のフラグメントでのみ処理する
		if (!getUserVisibleHint())
		{
			return false;
		}
		switch (item.getItemId())
		{
			case CONTEXT_ITEM_OPEN_ADVANCED_SEARCH:
				// These calls pass a null view; none of them reaches the open_menu case that needs
				// one.
				executeSearchSubAction(null, TweechaPreference.SearchSubAction.open_advanced_search);
				break;
			case CONTEXT_ITEM_OPEN_SEARCH_HISTORY:
				executeSearchSubAction(null, TweechaPreference.SearchSubAction.open_search_history);
				break;
			case CONTEXT_ITEM_SEARCH_USERS:
				executeSearchSubAction(null, TweechaPreference.SearchSubAction.search_users);
				break;
			case CONTEXT_ITEM_SEARCH_CONTAINING_IMAGES:
				executeSearchSubAction(null, TweechaPreference.SearchSubAction.search_tweets_containing_images);
				break;
			case CONTEXT_ITEM_SEARCH_CONTAINING_LINKS:
				executeSearchSubAction(null, TweechaPreference.SearchSubAction.search_tweets_containing_links);
				break;
			case CONTEXT_ITEM_SEARCH_INCLUDE_RETWEETS:
				executeSearchSubAction(null, TweechaPreference.SearchSubAction.search_tweets_including_retweets);
				break;
			case CONTEXT_ITEM_SEARCH_QUESTION:
				executeSearchSubAction(null, TweechaPreference.SearchSubAction.search_tweets_question);
				break;
			case CONTEXT_ITEM_SEARCH_POSITIVE:
				executeSearchSubAction(null, TweechaPreference.SearchSubAction.search_tweets_positive);
				break;
			case CONTEXT_ITEM_SEARCH_NEGATIVE:
				executeSearchSubAction(null, TweechaPreference.SearchSubAction.search_tweets_negative);
				break;
			default:
				// Items not added by this class are handled as tweet list items.
				return TweechaListUtils.onContextItemSelected(getMainActivity(),
					getListView(), getListAdapter(), getItemName(), getTweetList(), this, item);
		}
		return true;
	}
	@Override
	public boolean onLongClick(View v)
	{
		// A long click on the keyword button always opens the menu, whatever the preference says,
		// and returns true to consume the click; other views are left alone.
		if (v.getId() == R.id.keywordImageButton)
		{
			executeSearchSubAction(v, TweechaPreference.SearchSubAction.open_menu);
			return true;
		}
		else
		{
			return false;
		}
	}
}
