/*
 * Runs a search column: a text box with suggestions, search buttons, a keyword menu and a
 * pull-to-refresh list of results. Buttons, the editor, the menu, the history and advanced-search
 * screens, pulls and read-more taps all end in search(). search() takes a mode tag and a query, or
 * reuses the stored ones when either is null, then clears or pages the list and starts an
 * UpdateSearchTask. The rows live in the items list of the SavedPosition that MainActivity's items
 * map holds under this fragment's "itemName" argument; the adapter shows that same list, so
 * clearing it and notifying refreshes the screen. Most methods call getView(), so they work only
 * after onCreateView has built the layout.
 */
package net.galnoren.android.tweecha.core.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.galnoren.android.log.Logger;
import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.model.TimelineFilter;
import net.galnoren.android.tweecha.core.ColumnType;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.TweetViewType;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.ColumnFragment;
import net.galnoren.android.tweecha.core.action.SearchAction;
import net.galnoren.android.tweecha.core.action.SearchRetweetMode;
import net.galnoren.android.tweecha.core.action.ThemeHelper;
import net.galnoren.android.tweecha.core.action.TimelineClickBinder;
import net.galnoren.android.tweecha.core.action.TimelineMenuHelper;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.activity.AdvancedSearchActivity;
import net.galnoren.android.tweecha.core.activity.KeywordsActivity;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.adapter.TimelineAdapter;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.tweecha.core.model.Draft;
import net.galnoren.android.tweecha.core.task.UpdateSearchTask;
import net.galnoren.android.tweecha.core.task.UpdateTweetTask;
import net.galnoren.android.image.view.ContextMenuHelper;
import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.android.util.PreferenceStore;
import net.galnoren.twitter.TextMarker;
import net.galnoren.text.StringUtils;

/**
 * Fragment which searches tweets and users.
 */
public class SearchFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, ColumnFragment {
	/**
	 * Assigned only when onActivityCreated finds the list without an adapter; search() reads the
	 * adapter back from the list instead of using this field.
	 */
	private TimelineAdapter adapter = null;
	/**
	 * Mode tag of the latest search, such as "search_keyword" or "search_user"; search() reuses it
	 * when called with a null tag, as paging and pull-to-refresh do.
	 */
	private String keyword = "";
	/**
	 * Raw query of the latest search, held before the retweet and image filters are added;
	 * search() reuses it when given a null query and writes it to the keyword history.
	 */
	private String lastKeyword = "";
	/**
	 * Query last given to setKeyword; searchKeyword and clearColumn run it again.
	 */
	private String pendingKeyword = "";
	
	/**
	 * get main activity
	 * @return
	 */
	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}
	
	/**
	 * Get timeline name.
	 * @return
	 */
	public String getItemName() {
		return getArguments().getString("itemName");
	}
	
	/**
	 * Get pulldown listview
	 * @return PullToRefreshListView
	 */
	public PullToRefreshListView getPullToRefreshListView() {
		// Needs the inflated layout; before onCreateView, or after the view is gone, getView() is
		// null and this throws.
		return (PullToRefreshListView) getView().findViewById(ViewIds.searchListView);
	}
	
	/**
	 * get list view
	 * @return
	 */
	public ListView getListView() {
		// The pull-to-refresh widget wraps the real ListView, which holds the adapter and the
		// context menu registration.
		return (ListView) getPullToRefreshListView().getRefreshableView();
	}
	
	/**
	 * get tweet adapter
	 * @return
	 */
	public ListAdapter getListAdapter() {
		return AppUtils.getBaseAdapter(getListView());
	}
	
	/**
	 * Get self timeline model
	 * @return SavedPosition
	 */
	public SavedPosition getTimelineModel() {
		// The items list of this model is the one the adapter displays, so changes to it show
		// after notifyDataSetChanged.
		return (SavedPosition) getMainActivity().getItemsMap().get(getItemName());
	}
	
	/**
	 * Set up the views and listeners once the activity is created.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View content = getView();
		// The user-search button is shown only when the app setting enables it; it is wired up
		// either way.
		content.findViewById(ViewIds.searchUserImageButton).setVisibility(AppSettings.isUseSearchButton(getActivity()) ? View.VISIBLE : View.GONE);
		content.findViewById(ViewIds.searchUserImageButton).setOnClickListener(this);
		content.findViewById(ViewIds.searchImageButton).setOnClickListener(this);
		
		content.findViewById(ViewIds.keywordImageButton).setOnClickListener(this);
		content.findViewById(ViewIds.keywordImageButton).setOnLongClickListener(this);
		
		AutoCompleteTextView view = (AutoCompleteTextView) content.findViewById(ViewIds.searchAutoCompleteTextView);
		// Suggestions come from the saved keywords and are loaded once, when the activity is
		// created.
		view.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, TimelineUtils.loadKeywords((MainActivity) getActivity())));
		
		registerForContextMenu(getListView());
		getListView().setFastScrollEnabled(PreferenceStore.getBoolean(getActivity(), "show_fast_scroll", false));
		// A pull reruns the stored search with readMore -1; see SearchRefreshListener.
		getPullToRefreshListView().setOnRefreshListener(new SearchRefreshListener(this, content));
		
		SavedPosition item = getTimelineModel();
		view.setOnEditorActionListener(new SearchEditorActionListener(this));
		
		String ownerScreenName = getMainActivity().getAccount().getScreenName();
		TimelineClickBinder tweetItemClickListener = new TimelineClickBinder(ownerScreenName, getActivity(), content, getListView());
		// Read-more taps in the list are routed to SearchItemClickListener, which pages the stored
		// search.
		tweetItemClickListener.setListener(new SearchItemClickListener(this, content));
		
		// An existing adapter is kept, so the list is not rebound to a new one.
		if (null == getListAdapter()) {
			adapter = new TimelineAdapter(getActivity(), ((MainActivity) getActivity()).getAccount(), LayoutResourceIds.rowset_timeline, TweetViewType.Timeline, item.getItems(), ColumnType.Search);
			getListView().setAdapter(adapter);
		}
		// MainActivity's searchMode flag is reset before reloading, so the forced reload happens
		// once per flag set.
		if (getMainActivity().searchMode) {
			getMainActivity().searchMode = false;
			getMainActivity().pendingViewName = null;
			reloadTimeline(true, true);
		}
	}
	
	/**
	 * Run a search query handed over by the main activity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// A query handed over by MainActivity is typed into the box and searched, then cleared so
		// the next resume does not repeat it.
		String query = ((MainActivity) getActivity()).getSearchQuery();
		if (!StringUtils.isEmpty(query)) {
			final View column = getView();
			final AutoCompleteTextView view = (AutoCompleteTextView) column.findViewById(ViewIds.searchAutoCompleteTextView);
			view.setText(query);
			search(column, "search_keyword", query, null, -2, -2, false);
			((MainActivity) getActivity()).setSearchQuery("");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutResourceIds.fragment_search, container, false);
		ThemeHelper.applyToViewIdsDefault(getActivity(), true, true, view, new int[0]);
		return view;
	}
	
	/**
	 * Search the pending keyword.
	 */
	public void searchKeyword() {
		// readMore -2 makes search() clear the current results before fetching.
		search(getView(), "search_keyword", pendingKeyword, null, -2, -2, false);
	}
	
	/**
	 * Set search keyword
	 * @param keyword
	 */
	public void setKeyword(String keyword) {
		// The keyword is stored, shown in the box and searched at once.
		pendingKeyword = keyword;
		((AutoCompleteTextView) getView().findViewById(ViewIds.searchAutoCompleteTextView)).setText(pendingKeyword);
		searchKeyword();
	}
	
	/**
	 * Search user name
	 * @param keyword
	 */
	public void searchUsers(String keyword) {
		search(getView(), "search_user", keyword, null, -2, -2, false);
	}
	
	/**
	 * Perform a search action.
	 * @param view
	 * @param action
	 */
	public void onSearchAction(View view, SearchAction action) {
		// Filter actions append a marker token to the box's text with one space, e.g. "cats"
		// becomes "cats " plus the marker; search() later acts on the retweet and image markers.
		String keyword = getSearchText();
		Intent intent = null;
		switch (action) {
			case search_users:
				searchUsers(keyword);
				break;
			case search_tweets_containing_images:
				setKeyword(keyword + " " + TextMarker.FilterImages.value);
				break;
			case search_tweets_containing_links:
				setKeyword(keyword + " " + TextMarker.FilterLinks.value);
				break;
			case search_tweets_including_retweets:
				setKeyword(keyword + " " + SearchRetweetMode.include_retweets.queryValue);
				break;
			case search_tweets_question:
				setKeyword(keyword + " " + TextMarker.Question.value);
				break;
			case search_tweets_positive:
				setKeyword(keyword + " " + TextMarker.Positive.value);
				break;
			case search_tweets_negative:
				setKeyword(keyword + " " + TextMarker.Negative.value);
				break;
			case open_search_history:
				intent = new Intent(getActivity(), KeywordsActivity.class);
				intent.putExtra("category", "keywords");
				// request code 0: keyword selected from history
				startActivityForResult(intent, 0);
				break;
			case open_advanced_search:
				intent = new Intent(getActivity(), AdvancedSearchActivity.class);
				intent.putExtra("keyword", keyword);
				// request code 1: advanced search
				startActivityForResult(intent, 1);
				break;
			default:
				// Reached by actions without a case here, including open_menu from a long press.
				ContextMenuHelper.showContextMenu(this, view);
				break;
		}
	}
	
	/**
	 * Show keyword menu
	 * @param view
	 */
	public void showKeywordMenu(View view) {
		// A tap on the keyword button runs the sub-action chosen in the app settings rather than
		// always opening the menu.
		SearchAction action = AppSettings.getSearchSubAction(getActivity());
		onSearchAction(view, action);
	}
	
	/**
	 * Get search query
	 * @return
	 */
	public String getSearchText() {
		return ((AutoCompleteTextView) getView().findViewById(ViewIds.searchAutoCompleteTextView)).getText().toString();
	}
	
	/**
	 * Perform action by clicked view
	 */
	@Override
	public void onClick(View view) {
		String keyword = getSearchText();
		int viewId = view.getId();
		boolean process = true;
		// Each known button sets process to false; any other view falls through to the
		// not-implemented dialog.
		if (viewId == ViewIds.searchUserImageButton) {
			process = false;
			searchUsers(keyword);
		} else if (viewId == ViewIds.searchImageButton) {
			process = false;
			search(getView(), "search_keyword", keyword, null, -2, -2, false);
		} else if (viewId == ViewIds.keywordImageButton) {
			process = false;
			showKeywordMenu(view);
		}
		
		if (process) {
			DialogHelper.showNotImplemented(getActivity());
		}
	}
	
	/**
	 * Handle the keyword chosen from the history or the advanced search.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both results put the keyword into the search box and move the cursor to its end, then
		// search by clicking the search button, which goes through onClick.
		final View column = getView();
		final AutoCompleteTextView view = (AutoCompleteTextView) column.findViewById(ViewIds.searchAutoCompleteTextView);
		switch (requestCode) {
			case 0:
				if (Activity.RESULT_OK == resultCode) {
					Bundle extras = data.getExtras();
					String keyword = extras.getString("keyword");
					// History results search right away only when "search_now" is set; otherwise
					// the keyword is just placed in the box.
					boolean searchNow = extras.getBoolean("search_now");
					view.setText(keyword);
					view.setSelection(keyword.length());
					if (searchNow) {
						ImageButton btnUrl = (ImageButton) column.findViewById(ViewIds.searchImageButton);
						btnUrl.performClick();
					}
				}
				break;
			case 1:
				if (Activity.RESULT_OK == resultCode) {
					String keyword = data.getStringExtra("keyword");
					view.setText(keyword);
					view.setSelection(keyword.length());
					ImageButton btnUrl = (ImageButton) column.findViewById(ViewIds.searchImageButton);
					// Advanced-search results are always searched at once.
					btnUrl.performClick();
				}
				break;
		}
	}
	
	/**
	 * Search tweets.
	 * @param column
	 * @param keyword
	 * @param lastKeyword
	 * @param readMoreView
	 * @param readMore
	 * @param maxId
	 * @param pull
	 */
	public void search(View column, String keyword, final String lastKeyword, final View readMoreView, final int readMore, final long maxId, Boolean pull) {
		final String logTitle = "SearchFragment#search";
		Logger.debug(logTitle, " >> begin");
		if (column == null) {
			column = getView();
		}
		
		// The text box is looked up only to hide the soft keyboard from its window.
		final AutoCompleteTextView view = (AutoCompleteTextView) getView().findViewById(ViewIds.searchAutoCompleteTextView);
		// Stands in for the image-filter marker in the query, e.g. "cats" plus the marker becomes
		// "cats" followed by this OR group of image hosts.
		String filterImages = " ( pic.twitter.com OR twimg.com OR twitpic.com OR flickr.com OR flic.kr"
			+ " OR moby.to OR yfrog.com OR movapic.com OR f.hatena.ne.jp OR img.ly OR twitgoo.com OR imgur.com OR youtube.com OR youtu.be"
			+ " OR ow.ly/i OR instagram.com OR instagr.am OR photozou.jp/photo OR p.twipple.jp) ";
		
		ListView list = getListView();
		
		PullToRefreshListView pullToRefreshListView = null;
		
		UpdateSearchTask task = null;
		try {
			// A null tag or query means "reuse the last one"; a non-null value replaces the stored
			// one for later pages and refreshes.
			if (keyword == null) {
				keyword = this.keyword;
			} else {
				this.keyword = keyword;
			}
			
			String query = lastKeyword;
			if (query == null) {
				query = this.lastKeyword;
			} else {
				this.lastKeyword = query;
			}
			
			// The pull-to-refresh widget is fetched only for pulls, so only a pull passes it to
			// the task and ends its spinner on the early returns below.
			if (pull) {
				pullToRefreshListView = getPullToRefreshListView();
				Logger.debug(logTitle, "listview has got.");
			}
			
			// remove adapter item
			if (-2 == readMore) {
				TimelineAdapter adapter = (TimelineAdapter) getListAdapter();
				if (null != adapter) {
					SavedPosition info = getTimelineModel();
					info.getItems().clear();
					adapter.notifyDataSetChanged();
				}
			} else if (1 >= list.getCount()) {
				if (null != pullToRefreshListView) {
					pullToRefreshListView.onRefreshComplete();
				}
				return;
			}
			
			// hide InputMethodManager
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			// An empty stored query stops the search, after ending a running pull refresh.
			if (StringUtils.isEmpty(query)) {
				if (null != pullToRefreshListView) {
					pullToRefreshListView.onRefreshComplete();
				}
				return;
			}
			
			// exclude retweets
			if (!query.contains(SearchRetweetMode.include_retweets.queryValue)) {
				query += " " + SearchRetweetMode.exclude_retweets.queryValue;
			}
			query = query.replace(TextMarker.FilterImages.value, filterImages);
			
			// The "searching" toast is shown only for fresh searches, not for pages or pulls.
			if (-2 == readMore) {
				DialogHelper.showToast(getActivity(), getActivity().getString(ResourceIds.info_searching));
			}
			
			// Every search that reaches this point, pages and pulls included, saves the raw query
			// to the keyword history.
			Draft draft = new Draft("keywords", this.lastKeyword);
			TweechaDatabase.getInstance(getActivity()).insertKeyword(draft);
			TimelineFilter filter = TweetHelper.createPageRequest(getActivity(), list, readMore, keyword, query);
			task = new UpdateSearchTask(getMainActivity().isDefaultScreen(), getActivity(), getMainActivity().getAccount()
				, null, list, readMoreView
				, LayoutResourceIds.rowset_timeline, query, readMore, maxId, filter, pullToRefreshListView);
			
			pull = false;
			SavedPosition info = getTimelineModel();
			// The task fills the same SavedPosition items that the adapter shows.
			task.fetchTweets(new SavedPosition[] {info});
		} catch (Exception e) {
			// Any failure resets the read-more row's refresh state and reports the exception in a
			// dialog.
			UpdateTweetTask.setRefreshState(readMoreView, false);
			TweetHelper.createErrorDialog(getActivity(), e, null);
			e.printStackTrace();
			return;
		} finally {
			Logger.debug(logTitle + "#finally", " >> begin");
			Logger.debug(logTitle + "#finally", "<< end");
		}
		Logger.debug(logTitle, " << end");
	}
	
	/**
	 * Reload current search timeline.
	 * @param removeLast
	 * @param forceSearch
	 * @return
	 */
	public boolean reloadTimeline(boolean removeLast, boolean forceSearch) {
		boolean result = false;
		try {
			// getListView throws when the fragment has no view yet, and in that case the method
			// returns false without refreshing.
			getListView();
		} catch (Exception e) {
			return result;
		}
		
		result = MainActivity.refreshTimelineList(getActivity(), removeLast, forceSearch, getListView(), getPullToRefreshListView());
		return result;
	}
	
	/**
	 * Show menu with base menu items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		int size = menu.size();
		// Items are added only when the menu is still empty.
		if (0 >= size) {
			if (v.getId() == ViewIds.keywordImageButton) {
				// These item ids are matched in onContextItemSelected; 12006 is added last, so the menu
				// order differs from the id order.
				menu.add(0, 12001, 0, getString(ResourceIds.label_open_advanced_search));
				menu.add(0, 12002, 0, getString(ResourceIds.label_open_search_history));
				menu.add(0, 12003, 0, getString(ResourceIds.label_search_users));
				menu.add(0, 12004, 0, getString(ResourceIds.label_search_tweets_containing_images));
				menu.add(0, 12005, 0, getString(ResourceIds.label_search_tweets_containing_links));
				menu.add(0, 12007, 0, getString(ResourceIds.label_search_tweets_question));
				menu.add(0, 12008, 0, getString(ResourceIds.label_search_tweets_positive));
				menu.add(0, 12009, 0, getString(ResourceIds.label_search_tweets_negative));
				menu.add(0, 12006, 0, getString(ResourceIds.label_search_tweets_including_retweets));
			} else {
				// Any other view, the result list in particular, gets the shared timeline menu.
				TimelineMenuHelper.showContextMenu(getMainActivity(), menu, getListView(), getItemName(), v, menuInfo);
			}
		}
	}
	
	@Override
	public void clearColumn() {
		// Reruns the pending keyword; readMore -2 empties the list and fetches it again.
		searchKeyword();
	}
	
	/**
	 * Process context menu event
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Android offers the chosen item to every fragment, so only the fragment the user can see
		// handles it; false lets the others try.
		if (getUserVisibleHint()) {
			switch (item.getItemId()) {
				case 12003:
					// The fixed menu actions pass a null view because none of them uses it.
					onSearchAction(null, SearchAction.search_users);
					break;
				case 12004:
					onSearchAction(null, SearchAction.search_tweets_containing_images);
					break;
				case 12005:
					onSearchAction(null, SearchAction.search_tweets_containing_links);
					break;
				case 12006:
					onSearchAction(null, SearchAction.search_tweets_including_retweets);
					break;
				case 12007:
					onSearchAction(null, SearchAction.search_tweets_question);
					break;
				case 12008:
					onSearchAction(null, SearchAction.search_tweets_positive);
					break;
				case 12009:
					onSearchAction(null, SearchAction.search_tweets_negative);
					break;
				case 12002:
					onSearchAction(null, SearchAction.open_search_history);
					break;
				case 12001:
					onSearchAction(null, SearchAction.open_advanced_search);
					break;
				default:
					// Ids not in this menu go to the shared timeline menu handler, whose result is
					// returned.
					boolean ret = TimelineMenuHelper.onItemSelected(getMainActivity(), getListView(), getListAdapter(), getItemName(), getTimelineModel(), this, item);
					return ret;
			}
		} else {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Perform action by long clicked view
	 */
	@Override
	public boolean onLongClick(View view) {
		boolean process = false;
		int viewId = view.getId();
		if (viewId == ViewIds.keywordImageButton) {
			process = true;
			// open_menu has no case in onSearchAction, so its default branch shows the context
			// menu on the button.
			onSearchAction(view, SearchAction.open_menu);
		}
		return process;
	}
	
}
