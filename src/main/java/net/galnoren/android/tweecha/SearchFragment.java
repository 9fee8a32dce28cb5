/*
 * Runs Twitter keyword or user searches typed into an autocomplete box and shows the results in a
 * pull-to-refresh list whose ids live in a TweetList shared through the main activity. Every entry
 * point (the keyboard action, the two search buttons, a keyword left by the activity on resume,
 * the keyword picker result, pull-to-refresh and tapping a "read_more" row) ends in search(View,
 * ...). That method remembers the last target and keyword in fields, so callers passing null reuse
 * them. An index of -2 starts a new search that empties the list, while other indices keep the
 * existing rows, and the request runs in an UpdateSearchTask that fills the shared TweetList.
 */
package net.galnoren.android.tweecha;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;

import net.galnoren.StringUtils;
import net.galnoren.android.AndroidUtils;
import net.galnoren.android.DialogUtils;
import net.galnoren.android.PreferenceUtils;
import net.galnoren.android.twitter.KeywordData;
import net.galnoren.android.twitter.TweetAdapter;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetDataCache;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterCursor;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.twitter.TwitterViewInfo;
import net.galnoren.android.twitter.UpdateSearchTask;
import net.galnoren.android.twitter.UpdateTweetTask;

public class SearchFragment extends Fragment implements View.OnClickListener {

	/**
	 * Request code for KeywordsActivity; onActivityResult matches on it.
	 */
	public static final int REQUEST_KEYWORD = 0;
	public static final boolean SWITCH_COMBINE_KEYWORD = false;

	private TweetAdapter _tweetAdapter = null;

	/**
	 * Last search target and keyword, reused when search() gets null for them. They start empty,
	 * so a pull-to-refresh before any search stops at the empty-keyword check.
	 */
	private String _searchTarget = "";
	private String _keyword = "";

	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	public String getItemName() {
		return getArguments().getString("itemName");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final View view = getView();

		view.findViewById(R.id.searchUserImageButton).setOnClickListener(this);
		view.findViewById(R.id.searchImageButton).setOnClickListener(this);
		view.findViewById(R.id.keywordImageButton).setOnClickListener(this);

		// オートコンプリート
		AutoCompleteTextView textView = (AutoCompleteTextView) view
				.findViewById(R.id.searchAutoCompleteTextView);
		// Suggestions for the search box come from Program.getKeywords.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_dropdown_item_1line, Program
						.getKeywords((MainActivity) getActivity()));
		textView.setAdapter(adapter);

		final ListView searchListView = (ListView) view
				.findViewById(R.id.searchListView);
		searchListView.setFastScrollEnabled(PreferenceUtils.getBoolean(
				getActivity(), "show_fast_scroll", false));
		((PullToRefreshListView) searchListView)
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Null target and keyword reuse the last search, index -1 keeps the
						// current rows, and true lets search() close the refresh indicator unless
						// a task takes it over.
						search(view, null,
								null, null, -1,
								-1,
								true);
					}
				});

		final TweetList dataItem = (TweetList) getMainActivity().getItems()
				.get(getItemName());

		// キーボードの検索ボタンで検索
		textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A hardware Enter only searches on ACTION_DOWN; the up event is consumed without
				// searching, so one key press gives one search.
				if (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() != KeyEvent.ACTION_DOWN)
						return true;
					search(getView(), "search_keyword", v.getText()
							.toString(),
							null, -2,
							-2, false);
				} else if (EditorInfo.IME_ACTION_GO == actionId) {
					search(getView(), "search_keyword", v.getText().toString(),
							null, -2,
							-2, false);
				}
				// The action is always reported as handled.
				return true;
			}
		});

		((ListView) view.findViewById(R.id.searchListView))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// The adapter index is one less than the clicked position, e.g. tapping
						// position 3 reads item 2.
						final int index = position - 1;

						String itemId = (String) AndroidUtils.getListAdapter(
								(ListView) parent).getItem(index);
						TweetData item = TweetDataCache.getAndShowError(
								getActivity(), itemId);
						if (item != null) {
							// A "read_more" row asks search() to load more around that index,
							// using the remembered target and keyword. It only does so when
							// setProcessing(v, true) returns true, and search() clears that flag
							// again if it fails.
							if (itemId.contains("read_more")) {
								if (UpdateTweetTask.setProcessing(v, true))
									search(getView(), null,
											null, v, index,
											id, false);
							} else if (TweetData.TweetDataType.Status == item.getType()) {
								Intent intent = new Intent(getActivity(),
										ItemDetailActivity.class);
								intent.putExtra("tweet_data", itemId);
								startActivity(intent);
							} else if (TweetData.TweetDataType.User == item.getType()) {
								// A user row opens SubActivity for that screen name, except for
								// the signed-in account's own name, where the tap does nothing.
								if (!((MainActivity) getActivity()).getAccount()
										.getScreenName()
										.equals(item.getScreenName())) {
									Intent detailIntent = new Intent(
											getActivity(), SubActivity.class);
									detailIntent.putExtra("screen_name",
											item.getScreenName());
									startActivity(detailIntent);
								}
							}
						}
					}
				});

        // The adapter is built only when the list has none, over the same id list that search()
        // clears and UpdateSearchTask fills, so both see one collection.
        if (AndroidUtils.getListAdapter(searchListView) == null) {
			_tweetAdapter = new TweetAdapter(getActivity(),
					((MainActivity) getActivity()).getAccount(),
                    searchListView, R.layout.row_tweet, dataItem.getItemIds(),
					TwitterViewInfo.TimelineCategory.Search , ((MainActivity) getActivity()).getMuteItems());
            searchListView.setAdapter(_tweetAdapter);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// A keyword left on the activity starts one fresh search. It is then reset to "", so the
		// next resume does not repeat it.
		final String keyword = ((MainActivity) getActivity()).getKeyword();
		if (!StringUtils.isNullOrEmpty(keyword)) {
			AutoCompleteTextView textView = (AutoCompleteTextView) getView()
					.findViewById(R.id.searchAutoCompleteTextView);
			textView.setText(keyword);
			search(getView(), "search_keyword", keyword, null, -2,
					-2, false);
			((MainActivity) getActivity()).setKeyword("");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container,
				false);
		return view;
	}

	/**
	 * Fills the search box and starts a fresh keyword search, as if the user had typed the text
	 * and searched.
	 */
	public void search(final String keyword) {
		AutoCompleteTextView textView = (AutoCompleteTextView) getView()
				.findViewById(R.id.searchAutoCompleteTextView);
		textView.setText(keyword);
		search(getView(), "search_keyword", keyword, null, -2,
				-2, false);
	}

	@Override
	public void onClick(View v) {
		AutoCompleteTextView textView = (AutoCompleteTextView) getView()
				.findViewById(R.id.searchAutoCompleteTextView);
		String str = textView.getText().toString();

		// Both search buttons read the box text and differ only in target ("search_user" or
		// "search_keyword"). The keyword button opens KeywordsActivity and waits for its result.
		switch (v.getId()) {
		case R.id.searchUserImageButton:
			search(getView(), "search_user", str, null, -2,
					-2, false);
			break;
		case R.id.searchImageButton:
			search(getView(), "search_keyword", str, null, -2,
					-2, false);
			break;
		case R.id.keywordImageButton:
			Intent intent = new Intent(getActivity(), KeywordsActivity.class);
			intent.putExtra("category", "keywords");
			startActivityForResult(intent, REQUEST_KEYWORD);
			break;
		default:
			DialogUtils.showNotImplementedToast(getActivity());
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_KEYWORD:
			if (Activity.RESULT_OK == resultCode) {
				// The result carries "keyword" and "search_now". The caret goes to the end of the
				// text, and when search_now is set the search button is clicked, so the search
				// runs through onClick with the box text.
				Bundle extras = data.getExtras();
				String keyword = extras.getString("keyword");
				boolean searchNow = extras.getBoolean("search_now");
				AutoCompleteTextView textView = (AutoCompleteTextView) getView()
						.findViewById(R.id.searchAutoCompleteTextView);
				textView.setText(keyword);
				textView.setSelection(keyword.length());
				if (searchNow)
					((ImageButton) getView().findViewById(
							R.id.searchImageButton)).performClick();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Parameters: view holds the list; searchTarget and keyword may be null to reuse the last
	 * ones; v is the tapped row for read_more, otherwise null; index is -2 for a new search, -1
	 * for pull-to-refresh, or the row index; id is passed on to the task; pullToRefresh marks a
	 * refresh gesture.
	 */
	public void search(View view, String searchTarget, String keyword, View v,
			int index, long id, Boolean pullToRefresh) {
		final AutoCompleteTextView textView = (AutoCompleteTextView) getView()
				.findViewById(R.id.searchAutoCompleteTextView);
		final ListView listView = (ListView) view
				.findViewById(R.id.searchListView);

		PullToRefreshListView pullToRefreshListView = null;
		try {
			// 引数を保持

			if (searchTarget == null)
				searchTarget = _searchTarget;
			else
				_searchTarget = searchTarget;

			if (keyword == null)
				keyword = _keyword;
			else
				_keyword = keyword;

			// Kept only for a refresh gesture, so that the finally block closes the indicator.
			if (pullToRefresh == true) {
				pullToRefreshListView = (PullToRefreshListView) listView;
			}

			// A new search empties the shared id list in place and redraws it, so the old results
			// disappear before the task runs. Otherwise a list of one row or fewer has nothing to
			// extend, and the call returns at once.
			if (-2 == index) {
				// リストビューをリフレッシュ
				TweetAdapter adapter = (TweetAdapter) AndroidUtils
						.getListAdapter(listView);
				if (adapter != null) {
					((TweetList) getMainActivity().getItems().get(
							getItemName())).getItemIds().clear();
					adapter.notifyDataSetChanged();
				}
			} else if (1 >= listView.getCount()) {
				return;
			}

			// キーボードを閉じる
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the empty-keyword check, so an empty search still
			// closes it.
			inputMethodManager.hideSoftInputFromWindow(textView
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			if (StringUtils.isNullOrEmpty(keyword)) {
				return;
			}

			// 押したそのときの状態を表示
			if (-2 == index) {
				// The "searching" toast is shown only for new searches, not for refreshes or
				// read_more loads.
				DialogUtils.showInfoToast(getActivity(), getActivity()
						.getString(R.string.info_searching));
			}

			// 最新の履歴を登録
			final KeywordData keywordData = new KeywordData("keywords", keyword);
			// Each search that gets this far records its keyword under the "keywords" category
			// before the request starts.
			TweechaSQLiteOpenHelper.getInstance(getActivity())
					.insertOrReplaceKeyword(keywordData);

			// The cursor is derived from the list, the index, the target and the keyword, so a
			// read_more load continues from that row.
			final TwitterCursor cursor = TwitterUtils.createTwitterCursor(
					getActivity(), listView, index, searchTarget, keyword);
			final UpdateSearchTask task = new UpdateSearchTask(
					getMainActivity().isOwner(),
					getActivity(),
					getMainActivity().getAccount(),
					null,
					listView, v, R.layout.row_tweet, keyword,
					Program.getTwitterInfo(getActivity()).getTwitter(), index,
					id, cursor, pullToRefreshListView , ((MainActivity) getActivity()).getMuteItems());
			// The task writes its results into the same TweetList the adapter shows.
			task.execute(((TweetList) getMainActivity().getItems().get(
					getItemName())));
			pullToRefresh = false;
			// The started task now owns the indicator and closes it when loading ends.
			pullToRefreshListView = null;
		} catch (Exception e) {
			// Clears the processing flag set by a read_more tap, shows the error and prints it.
			UpdateTweetTask.setProcessing(v, false);
			TwitterUtils.showError(getActivity(), e, null);
			e.printStackTrace();
		} finally {
			// Runs on every exit, including the early returns, so the pull-to-refresh indicator is
			// closed unless a started task has taken it over.
			if (pullToRefreshListView != null)
				pullToRefreshListView.onRefreshComplete(true);
		}
	}

}
