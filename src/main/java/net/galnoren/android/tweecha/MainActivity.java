/*
 * Runs the main screen of a Twitter client as a ViewPager of column fragments (timelines, menu,
 * search, streaming, profile). It shows either the signed-in owner's columns or, when a screen
 * name arrives in the intent or a profile link, another user's view. onCreate first parses the
 * launching intent (notification extras or VIEW links). It then restores account, column ids,
 * column lists and menu from the saved bundle, or loads them with InitializeDataTask and builds
 * the pager in its onPostExecute through initializeView. Columns are addressed by pager position
 * in _itemIds and by name through getShortItemIds, so name lookups rely on both lists lining up
 * position for position. Buttons, the options menu, the Back key and the context menu lead to
 * column switches, refreshes, other activities, or background block and spam tasks.
 */
package net.galnoren.android.tweecha;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.markupartist.android.widget.PullToRefreshListView;

import java.io.IOException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import net.galnoren.StringUtils;
import net.galnoren.android.AndroidUtils;
import net.galnoren.android.DialogUtils;
import net.galnoren.android.ErrorReporter;
import net.galnoren.android.LogUtilsAndroid;
import net.galnoren.android.PreferenceUtils;
import net.galnoren.android.twitter.AccountCache;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.MuteData;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetDataCache;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterUtils;

import twitter4j.TwitterException;

/**
 * Serves as its own listener for the bottom buttons, long clicks and ad events; the inner tasks
 * and pager adapter are non-static, so they read and write this activity's fields directly.
 */
@SuppressLint("ValidFragment")
public class MainActivity extends FragmentActivity implements View.OnClickListener,
		AdListener, View.OnLongClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them.
	 */
	static final int REQUEST_ACCOUNT = 0;
	static final int REQUEST_SETTINGS = 1;
	static final int REQUEST_MUTE = 2;

	/**
	 * Context menu item ids matched in onContextItemSelected; onCreateContextMenu here adds only
	 * the block and spam items.
	 */
	public static final int CONTEXT_ITEM_TWEET_TO = 9101;
	public static final int CONTEXT_ITEM_BLOCK_USER = 9201;
	public static final int CONTEXT_ITEM_REPORT_USER_FOR_SPAM = 9301;

	/**
	 * Created in initializeFragment; until then getFragment finishes the activity and returns
	 * null.
	 */
	private SectionsPagerAdapter _sectionsPagerAdapter;
	private ViewPager _viewPager;
	/**
	 * Tweet whose icon opened the context menu, with a retweet replaced by its original;
	 * onContextItemSelected reads it once and clears it.
	 */
	private TweetData _menuTweetData = null;

	/**
	 * Empty means owner mode. It is filled from the "screen_name" extra or a profile link in
	 * checkIntent, and InitializeDataTask overwrites it with the owner's own screen name.
	 */
	private String _screenName = "";
	/**
	 * Column name to TweetList, filled in place by Program.initalizeData; getPageTitle looks
	 * titles up here by the entries of _itemIds.
	 */
	private HashMap<String, TweetList> _items = new HashMap<String, TweetList>();;
	/**
	 * Ordered column names; index i here is pager page i and the position passed to
	 * SectionsPagerAdapter.getItem.
	 */
	private ArrayList<String> _itemIds = new ArrayList<String>();
	/**
	 * Cached result of getShortItemIds, rebuilt only while it is null or empty.
	 */
	private List<String> _itemShortIds = new ArrayList<String>();
	/**
	 * True when no screen name came with the intent, meaning the signed-in user's own screen;
	 * false hides the menu, mentions, lists and refresh buttons.
	 */
	private Boolean _isOwner = false;
	private AdView _adView = null;
	private AccountData _account = null;
	private AccountData _currentUser = null;
	private ProgressDialog _dialog = null;
	private ArrayList<TweetList> _menuList = new ArrayList<TweetList>();
	/**
	 * Pager position of the "sys:menu" column, recorded when getItem creates the MenuFragment;
	 * while it is -1, getMenuFragment returns null.
	 */
	private int _menuFragmentIndex = -1;
	/**
	 * False until the first onResume, so the resume that directly follows onCreate does not repeat
	 * the search-column switch.
	 */
	private Boolean _isResume = false;
	private String _keyword = "";
	private Boolean _isSearch = false;
	/**
	 * Created lazily by getMuteItems and refilled in place by updateMuteItems.
	 */
	private TreeMap<String, MuteData> _muteItems = null;
	/**
	 * Set once InitializeDataTask succeeds; saved to and restored from the instance state bundle.
	 */
	private boolean _initializedData = false;
	private boolean _initializedUser = false;
	/**
	 * Set at the end of initializeFragment; the Back-key handling waits for it.
	 */
	private boolean _initialized = false;
	/**
	 * Set when onNewIntent relaunched the activity for another account, so onCreate stops right
	 * after that call.
	 */
	private boolean _isFinish = false;
	/**
	 * Column requested by a notification; it stays set until the pager has switched to it.
	 */
	private String _notifyColumnName = "";

	/**
	 * Fills the existing map through the database helper rather than replacing it, so anything
	 * holding the map from getMuteItems sees the new entries; getMuteItems creates the map before
	 * its first fill.
	 */
	public TreeMap<String, MuteData> updateMuteItems() {
		TweechaSQLiteOpenHelper
				.getInstance(this)
				.selectMute(_muteItems);

		return _muteItems;
	}
	public TreeMap<String, MuteData> getMuteItems() {
		if (_muteItems == null) {
			_muteItems = new TreeMap<String, MuteData>();
			updateMuteItems();
		}
		return _muteItems;
	}

	/**
	 * While a search link opened this activity, "sys:search" acts as the home column for startup,
	 * onResume and the Back key.
	 */
	public String getDefaultView() {
		return _isSearch ? "sys:search" : TweechaPreference
				.getDefaultView(this);
	}
	public AccountData getCurrentUser() {
		return _currentUser;
	}
	public boolean isOwner() {
		return _isOwner;
	}
	public void setCurrentUser(AccountData value) {
		_currentUser = value;
	}
	public ViewPager getViewPager() {
		return _viewPager;
	}
	public void setViewPager(ViewPager viewPager) {
		_viewPager = viewPager;
	}
	public ArrayList<String> getItemIds() {
		return _itemIds;
	}
	/**
	 * Built from the screen name and _itemIds on first use, then reused;
	 * setCurrentPagerItem(String, ...) uses its indexOf to turn a column name into a pager
	 * position.
	 */
	public List<String> getShortItemIds() {
		if (_itemShortIds == null || _itemShortIds.size() == 0) {
			_itemShortIds = TweetList.getShortIds(_screenName, _itemIds);
		}
		return _itemShortIds;
	}
	public void setItemIds(ArrayList<String> itemIds) {
		this._itemIds = itemIds;
	}
	public HashMap<String, TweetList> getItems() {
		return _items;
	}
	public void setItems(HashMap<String, TweetList> items) {
		this._items = items;
	}
	public String getKeyword() {
		return _keyword;
	}
	public void setKeyword(String value) {
		_keyword = value;
	}
	public List<TweetList> getMenuList() {
		return _menuList;
	}
	public AccountData getAccount() {
		return _account;
	}

	/**
	 * Only owner screens react on later resumes, by jumping back to the search column if a search
	 * link launched the activity.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (_isResume && _isOwner) {
			checkSearch();
		} else {
			_isResume = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (_adView != null)
			_adView.destroy();
	}

	/**
	 * Saves everything onCreate needs to skip reloading: once _account is restored, onCreate goes
	 * straight to initializeView, and "index" brings back the open page.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putSerializable("_account", _account);
		outState.putSerializable("_currentUser", _currentUser);
		outState.putString("_screenName", _screenName);
		outState.putSerializable("_itemIds", _itemIds);
		outState.putSerializable("_items", _items);
		outState.putSerializable("_menuList", _menuList);
		outState.putBoolean("_initializedData", _initializedData);
		outState.putBoolean("_initializedUser", _initializedUser);

		if (_viewPager != null)
			outState.putInt("index", _viewPager.getCurrentItem());
	}

	/**
	 * Returns false only when the pager does not exist yet. Asking for the page already shown
	 * makes no call, and an index of -1 from an unknown column name is still passed to
	 * setCurrentItem and still returns true.
	 */
	public boolean setCurrentPagerItem(int item, boolean smoothScroll) {
		boolean result = true;
		if (_viewPager == null)
			result = false;
		else if (item != _viewPager.getCurrentItem())
			_viewPager.setCurrentItem(item, smoothScroll);
		return result;
	}

	/**
	 * Example: "sys:search" at index 3 of getShortItemIds selects page 3.
	 */
	public boolean setCurrentPagerItem(String columnName, boolean smoothScroll) {
		return setCurrentPagerItem(getShortItemIds().indexOf(columnName),
				smoothScroll);
	}

	/**
	 * Returns true whenever a column is pending and the pager exists, even if the switch threw.
	 * The name is cleared only after a successful switch, so a call made from onCreate before the
	 * pager is set (returning false) is retried by initializeFragment.
	 */
	public boolean setNotifyColumn() {
		boolean result = false;

		if (!StringUtils.isNullOrEmpty(_notifyColumnName)
				&& _viewPager != null) {
			try {
				LogUtilsAndroid.d("tweecha:MainActivity",
						"setCurrentPagerItem on set NotifyColumn");
				DialogUtils.showInfoToast(this,
						getString(R.string.info_updating));
				if (setCurrentPagerItem(_notifyColumnName, false)) {
					// The info toast was already shown above, so this refresh runs without a
					// second one.
					refresh(false);
					_notifyColumnName = "";
				}
			} catch (Exception e) {
				LogUtilsAndroid.d("tweecha:MainActivity", e.getMessage());
				DialogUtils.showWarningToast(this, e.getMessage());
			}
			result = true;
		}

		return result;
	}

	/**
	 * Receives notification taps both from the system and from onCreate, which passes its launch
	 * intent here; it acts only when both the notify screen name and the column name are present.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String notifyScreenName = bundle.getString("notify_screen_name");
			String notifyColumnName = bundle.getString("notify_view_name");
			if (!StringUtils.isNullOrEmpty(notifyScreenName)
					&& !StringUtils.isNullOrEmpty(notifyColumnName)) {
				String currentScreenName = TweechaPreference
						.getScreenName(this);
				// The notification belongs to another account: it stores that account as current
				// and starts a fresh instance with the same extras. _isFinish tells onCreate to
				// stop building this one.
				if (!currentScreenName.equals(notifyScreenName)) {
						// アカウントの切り替え
					TweechaPreference.setScreenName(this, notifyScreenName);

					Intent newIntent = new Intent(this, getClass());
					newIntent.putExtra("notify_screen_name", notifyScreenName);
					newIntent.putExtra("notify_view_name", notifyColumnName);

					this.finish();
					this.startActivity(newIntent);
					_isFinish = true;
				} else {
					// Same account: remember the column and try to switch now; if the pager is not
					// ready the name stays pending.
					_notifyColumnName = notifyColumnName;
					setNotifyColumn();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtilsAndroid.instance.outputStopwatchTotalBegin(true);		
		LogUtilsAndroid.d("tweecha:MainActivity", "onCreate");
		
		// The theme is applied before super.onCreate and before the content view is inflated, so
		// the views pick it up.
		AndroidUtils.setTheme(this);
		super.onCreate(savedInstanceState);

		ErrorReporter.setup(this);

		AndroidUtils.setContentView(this, R.layout.activity_main,
				R.drawable.icon_tweecha, true);
		
		PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pagerTabStrip);
		pagerTabStrip
				.setTabIndicatorColorResource(AndroidUtils.isLightTheme(this) ? R.color.orange
						: R.color.white);
		// On finger-up over the tab strip, if the list is scrolled to its very top the column
		// refreshes, otherwise it scrolls to the top. Returning false leaves the touch to the
		// strip itself.
		pagerTabStrip.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// 一番上からさらに引っ張っていたら更新
					Fragment fragment = getCurrentFragment();
					if (fragment instanceof TweechaListFragment) {
						TweechaListFragment listFragment = (TweechaListFragment) fragment;
						ListView listView = listFragment.getListView();
						// Top means first visible position 0 or 1 with the first child's top at 0;
						// jumpToTop also uses row 1 for these lists.
						if (1 >= listView.getFirstVisiblePosition()
								&& listView.getChildAt(0).getTop() == 0)
							refreshAsync(true);
						else
							jumpToTop();
					} else {
						jumpToTop();
					}
					break;
				}
				return false;
			}
		});

		// Order matters: onNewIntent may relaunch for another account and abort, then an explicit
		// "screen_name" extra is taken, then checkIntent parses VIEW links.
		Intent intent = getIntent();
		if (intent != null) {
			onNewIntent(intent);
			if (_isFinish)
				return;

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				_screenName = extras.getString("screen_name");
			}
			// checkIntent may itself fill _screenName from a profile link or set the search flags.
			// It returns false when it handed the link to another activity or found no account,
			// and then this one finishes.
			if (StringUtils.isNullOrEmpty(_screenName) && !checkIntent()) {
				finish();
				return;
			}
		}

		PreferenceManager.setDefaultValues(this, R.xml.activity_preference,
				false);

		// ボタンのイベント処理
		findViewById(R.id.menuImageButton).setOnClickListener(this);
		findViewById(R.id.homeImageButton).setOnClickListener(this);
		findViewById(R.id.mentionsImageButton).setOnClickListener(this);
		findViewById(R.id.listsImageButton).setOnClickListener(this);
		findViewById(R.id.tweetImageButton).setOnClickListener(this);
		findViewById(R.id.refreshImageButton).setOnClickListener(this);

		// Computed only after all intent parsing, so a profile link turns this into another user's
		// view.
		_isOwner = StringUtils.isNullOrEmpty(_screenName);

		setViewPager((ViewPager) findViewById(R.id.pager));

		if (_isOwner) {
			// オプションボタンの表示非表示
			updateViews();
		} else {
			findViewById(R.id.menuImageButton).setVisibility(View.GONE);
			findViewById(R.id.mentionsImageButton).setVisibility(View.GONE);
			findViewById(R.id.listsImageButton).setVisibility(View.GONE);
			findViewById(R.id.refreshImageButton).setVisibility(View.GONE);
			// Another user's view gets a fixed orange tab strip instead of the preference color
			// set by updateViews.
			_viewPager.findViewById(R.id.pagerTabStrip).setBackgroundResource(
					R.color.orange);
		}

		// Restores the fields written in onSaveInstanceState; the unchecked casts depend on those
		// same keys holding the same types.
		if (savedInstanceState != null) {
			LogUtilsAndroid.d("tweecha:MainActivity", "fromSavedInstanceState");
			
			_account = (AccountData) savedInstanceState
					.getSerializable("_account");
			_currentUser = (AccountData) savedInstanceState
					.getSerializable("_currentUser");
			_screenName = savedInstanceState.getString("_screenName");
			_itemIds = (ArrayList<String>) savedInstanceState
					.getSerializable("_itemIds");
			_items = (HashMap<String, TweetList>) savedInstanceState
					.getSerializable("_items");
			_menuList = (ArrayList<TweetList>) savedInstanceState
					.getSerializable("_menuList");
			_initializedData = savedInstanceState.getBoolean("_initializedData");
			_initializedUser = savedInstanceState.getBoolean("_initializedUser");
		}

		// A non-null account exists here only after a restore, so the view is built at once;
		// otherwise the background task loads data behind a progress dialog and builds the view
		// when it finishes.
		if (_account != null) {
			initializeView(savedInstanceState);
		} else {
			LogUtilsAndroid.d("tweecha:MainActivity", "newState");
			// データを初期化し、終了後に画面を構築
			new InitializeDataTask(this, savedInstanceState)
					.execute(_screenName);
		}

		LogUtilsAndroid.instance.outputStopwatchTotalEnd();
	}

	private void updateTitle() {
		if (_isOwner) {
			setTitle("tweecha: @"
					+ Program.getScreenNameAtTitle(this, _account
							.getScreenName()));
		} else {
			setTitle("tweecha: @"
					+ Program.getScreenNameAtTitle(this, _account
							.getScreenName()) + " > @"
					+ _currentUser.getScreenName());
		}
	}

	/**
	 * Applies display preferences. Button visibility and the tab-strip color apply to owner
	 * screens only, while the button bar background (transparent or solid, matched to a light or
	 * dark theme) applies to every screen.
	 */
	private void updateViews() {
		if (_isOwner) {
			findViewById(R.id.listsImageButton).setVisibility(
					TweechaPreference.showsListButton(this) ? View.VISIBLE
							: View.GONE);
			findViewById(R.id.refreshImageButton).setVisibility(
					TweechaPreference.showsRefreshButton(this) ? View.VISIBLE
							: View.GONE);
			String colorCode = TweechaPreference
					.getTitleBackgroundColor(MainActivity.this);
			_viewPager.findViewById(R.id.pagerTabStrip).setBackgroundColor(
					Color.parseColor(colorCode));
		}

		LinearLayout buttonsLayout = (LinearLayout) findViewById(R.id.buttonsLayout);
		if (TweechaPreference.isTransparentBackgroundOfButtons(MainActivity.this)) {
			buttonsLayout
					.setBackgroundResource(AndroidUtils.isLightTheme(this) ? R.drawable.button_transparent_light
							: R.drawable.button_transparent);
		} else {
			buttonsLayout
					.setBackgroundResource(AndroidUtils.isLightTheme(this) ? android.R.color.background_light
							: android.R.color.background_dark);
		}
	}

	/**
	 * Schedules the notification alarm to fire 10 seconds from now for owner screens. An alarm
	 * failure is shown as an error without stopping setup. Then it sets the title, dismisses the
	 * loading dialog and builds the pager.
	 */
	private void initializeView(Bundle savedInstanceState) {
		// 通知の開始
		if (_isOwner)
			try {
				startNotification(10);
			} catch (Exception e) {
				e.getStackTrace();
				DialogUtils.showError(this, e, null);
			}

		updateTitle();

		DialogUtils.dismiss(_dialog);

		initializeFragment(savedInstanceState);
	}

	/**
	 * Picks the first page in priority order: the restored index, then a notification column, then
	 * a search link, then streaming at startup (which is also switched on), then the default view
	 * with an optional refresh. Another user's view without saved state stays on page 0.
	 */
	public void initializeFragment(Bundle savedInstanceState) {
		_sectionsPagerAdapter = new SectionsPagerAdapter(this,
				getSupportFragmentManager(), _currentUser);

		_viewPager.setAdapter(_sectionsPagerAdapter);
		if (savedInstanceState != null) {
			setCurrentPagerItem(savedInstanceState.getInt("index"), false);
		} else {
			if (_isOwner) {
				if (!StringUtils.isNullOrEmpty(_notifyColumnName)) {
					setNotifyColumn();
				} else if (!checkSearch()) {
					if (TweechaPreference.startsStreamingOnStartup(this)) {
						setCurrentPagerItem("sys:streaming", false);
						// getCurrentFragment goes through instantiateItem, so the streaming
						// fragment exists right after the page switch and can be started at once.
						StreamingFragment fragment = (StreamingFragment) getCurrentFragment();
						fragment.setStreaming(true);
					} else {
						setCurrentPagerItem(getDefaultView(), false);
						if (TweechaPreference.refreshesOnStartup(this))
							refreshAsync(false);
					}
				}
			}
		}

		_initialized = true;
	}

	/**
	 * Returns whether a search link is active, after moving the pager to the search column.
	 */
	public Boolean checkSearch() {
		Boolean result = false;

		if (_isSearch) {
			setCurrentPagerItem("sys:search", false);
			result = true;
		}

		return result;
	}

	/**
	 * Handles VIEW links. It returns false when the activity should close: no account could be
	 * loaded, or the link was handed to TweetActivity or ItemDetailActivity. Otherwise it returns
	 * true, possibly having set _keyword and _isSearch, or _screenName.
	 */
	public Boolean checkIntent() {
		Intent intent = this.getIntent();

		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			AccountData account = null;
			try {
				account = Program.getAccount(this);
			} catch (Exception e) {
				e.printStackTrace();
				TwitterUtils.showError(this, e, null);
			}
			if (account == null) {
				return false;
			}

			String url = intent.getDataString();
			if (url != null) {
				url = url.replaceFirst(".*?//", "");
				String[] paths = url.split("/");

				// Reserved first path segments, plus the owner's own name, are never opened as
				// another user's view.
				List<String> denies = new ArrayList<String>();
				denies.add("i");
				denies.add("mentions");
				denies.add("following");
				denies.add("followers");
				denies.add("favorites");
				denies.add(account.getScreenName());

				// 検索
				if ((4 <= paths.length && ("search".equals(paths[3]) || "search"
						.equals(paths[2])))
						|| (2 <= paths.length && paths[1]
								.contains("search?q="))) {
					String keyword;
					if (2 <= paths.length && paths[1].contains("search?q=")) {
						keyword = paths[1].replace("search?q=", "");
					} else {
						keyword = paths[paths.length - 1];
					}

					try {
						// The search flag is set only when decoding succeeds, so a failed decode
						// leaves a normal start.
						_keyword = URLDecoder.decode(keyword, "UTF-8");
						_isSearch = true;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if (2 <= paths.length
						&& paths[1].contains("home?status=")) {
					String text = paths[1].substring("home?status=".length());
					try {
						text = URLDecoder.decode(text, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					Intent tweetIntent = new Intent(this, TweetActivity.class);
					tweetIntent.putExtra("tweet_texts", text);
					this.startActivity(tweetIntent);

					return false;
				} else if (2 <= paths.length
						&& ("intent".equals(paths[1]) || paths[1]
								.startsWith("share?"))) {
					// For "intent" links the action segment starts at index 2, for "share?" links
					// at index 1.
					int index;
					if ("intent".equals(paths[1])) {
						index = 2;
					} else {
						index = 1;
					}
					String query = "";
					// Rejoins the remaining segments with "/" and drops the leading slash.
					// Example: "host/intent/tweet?text=hi&url=u" gives the query
					// "tweet?text=hi&url=u".
					for (int i = index; i < paths.length; i++) {
						query += "/" + paths[i];
					}
					if (0 < query.length()) {
						query = query.substring(1);
					}

					// クエリ文字列が無い場合はパラメータ無しとして扱う
					String[] queryParts = query.split("[?]");
					// Parameters are matched by prefix. In the example above text becomes "hi" and
					// url becomes " u", and a via value is formatted through a string resource and
					// prefixed with " @", giving "hi u" plus any via part.
					String[] params = 1 < queryParts.length ? queryParts[1]
							.split("&") : new String[0];
					String text = "", url2 = "", via = "";
					for (String param : params) {
						try {
							if (param.startsWith("text")) {
								text = URLDecoder.decode(param.substring(
										"text=".length()), "UTF-8");
							} else if (param.startsWith("url")) {
								url2 = " "
										+ URLDecoder.decode(param
												.substring("url=".length()),
												"UTF-8");
							} else if (param.startsWith("via")) {
								via = " @"
										+ URLDecoder.decode(
												getString(
														R.string.twitter_via,
														param.substring("via="
																.length())),
												"UTF-8");
							}

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					text += url2 + via;

					Intent tweetIntent = new Intent(this, TweetActivity.class);
					tweetIntent.putExtra("tweet_texts", text);
					this.startActivity(tweetIntent);

					return false;
				} else if (4 <= paths.length
						&& ("status".equals(paths[2]) || "statuses"
								.equals(paths[2]))) {
					Intent toItemDetailIntent = new Intent(this,
							ItemDetailActivity.class);
					toItemDetailIntent.putExtra("tweet_data", paths[3]);
					startActivity(toItemDetailIntent);
					return false;
				} else if (2 <= paths.length
						&& !StringUtils.isNullOrEmpty(paths[1])
						&& !denies.contains(paths[1])) {
					_screenName = paths[1].split("[?]")[0];
				}

			}
		}

		return true;
	}

	/**
	 * The interval is read in minutes from a string preference that defaults to "10". A negative
	 * startSec delays the first alarm by one full interval (interval * 60), otherwise by startSec.
	 * When notifications are disabled in preferences, any scheduled alarm is cancelled instead.
	 */
	private void startNotification(int startSec) {
		int interval = Integer.valueOf(PreferenceUtils.getString(this,
				"notification_interval", "10"));
		if (TweechaPreference.notifies(this))
			TweechaService.startAlarm(this, startSec < 0 ? interval * 60
					: startSec, interval);
		else
			stopNotification();
	}

	private void stopNotification() {
		TweechaService.stopAlarm(this);
	}

	/**
	 * The options menu exists only on owner screens after the account has loaded; otherwise the
	 * menu stays empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (_account != null && _isOwner)
			getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * FragmentPagerAdapter.instantiateItem returns the fragment already attached for that position
	 * or creates one through getItem. Calling this before the adapter exists finishes the
	 * activity.
	 */
	public Fragment getFragment(int index) {
		Fragment result;
		if (_sectionsPagerAdapter == null) {
			finish();
			result = null;
		} else {
			result = (Fragment) _sectionsPagerAdapter.instantiateItem(index);
		}
		return result;
	}

	public Fragment getCurrentFragment() {
		return _viewPager == null ? null : getFragment(_viewPager
				.getCurrentItem());
	}

	/**
	 * Returns null until getItem has created the menu column and recorded its position.
	 */
	public MenuFragment getMenuFragment() {
		return (MenuFragment) (_menuFragmentIndex >= 0 ? getFragment(_menuFragmentIndex)
				: null);
	}

	/**
	 * With a null argument it uses the current page. Fragment types not listed, such as
	 * UserFragment, give null.
	 */
	public ListView getCurrentListView(Fragment fragment) {
		if (fragment == null)
			fragment = getCurrentFragment();
		ListView listView = null;
		if (fragment != null) {
			if (fragment instanceof TweechaListFragment) {
				listView = ((TweechaListFragment) fragment).getListView();
			} else if (fragment instanceof MenuFragment) {
				listView = ((MenuFragment) fragment).getListView();
			} else if (fragment instanceof SearchFragment) {
				listView = (ListView) ((SearchFragment) fragment).getView()
						.findViewById(R.id.searchListView);
			} else if (fragment instanceof StreamingFragment) {
				listView = (ListView) ((StreamingFragment) fragment).getView()
						.findViewById(R.id.streamingListView);
			}
		}
		return listView;
	}

	/**
	 * The menu list goes to row 0 and every other list to row 1, matching the top test in the
	 * tab-strip touch handler.
	 */
	public void jumpToTop() {
		ListView listView = getCurrentListView(null);
		if (listView != null && listView.getCount() > 0) {
			if (getCurrentFragment() instanceof MenuFragment) {
				listView.setSelection(0);
			} else {
				listView.setSelection(1);
			}
		}
	}

	/**
	 * Any exception from a chosen action is shown as an error dialog. Unknown ids return false
	 * with a not-implemented toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		if (item != null) {
			try {
				switch (item.getItemId()) {
				case R.id.menu_settings: // ツイチャの設定
					startActivityForResult(new Intent(this,
							TweechaPreferenceActivity.class), REQUEST_SETTINGS);
					break;
				case R.id.menu_jump_to_top: // 先頭にジャンプ
					jumpToTop();
					break;
				case R.id.menu_search: // 検索画面へ
					setCurrentPagerItem("sys:search", false);
					break;
				case R.id.menu_favorites: // お気に入りツイートを表示
					setCurrentPagerItem("sys:favorites", false);
					break;
				case R.id.menu_direct_messages: // ダイレクトメッセージを表示
					setCurrentPagerItem("sys:direct_messages", false);
					break;
				case R.id.menu_streaming: // ストリーミングを表示
					setCurrentPagerItem("sys:streaming", false);
					break;
				case R.id.menu_mute_settings: // ミュート設定画面へ
					startActivityForResult(new Intent(this,
							MuteSettingsActivity.class), REQUEST_MUTE);
					break;
				case R.id.menu_show_support_account: // サポートアカウントを表示
					Intent intent = new Intent(this, SubActivity.class);
					intent.putExtra("screen_name", "tweecha");
					startActivity(intent);
					break;
				case R.id.menu_start_notification: // 通知モードを有効にする
					startNotification(0);
					break;
				case R.id.menu_stop_notification: // 通知モードを無効にする
					stopNotification();
					break;
				case R.id.menu_account: // アカウント設定
					startActivityForResult(new Intent(this,
							AccountActivity.class), REQUEST_ACCOUNT);
					break;
				case R.id.manu_show_rate_limit_status:
					new TwitterUtils.ShowRateLimitStatusTask(this, Program
							.getTwitterInfo(this).getTwitter())
							.execute();
					break;
				case R.id.menu_hide_ad:
					hideAd();
					break;
				case R.id.menu_exit: // ツイチャを終了する
					DialogUtils.showConfirm(this,
							getString(R.string.dialog_confirm_exit),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (DialogInterface.BUTTON_POSITIVE == which)
										finish();
								}
							});
					break;
				default:
					handled = false;
					DialogUtils.showNotImplementedToast(this);
				}

			} catch (Exception e) {
				DialogUtils.showError(this, e, null);
			}
		}
		return handled;
	}

	/**
	 * Account screen: OK with a different screen name saves it and restarts. Any other result
	 * finishes unless a stored screen name still has an account row, and with no row the tokens
	 * are cleared first. In every surviving case a missing Twitter client also finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ACCOUNT) { // アカウントの操作
			if (RESULT_OK == resultCode) {
				if (data != null && data.getExtras() != null) {
					// アカウントが切り替わった場合はアプリを再起動
					String screenName = data.getExtras()
							.getString("screen_name");
					if (!_screenName.equals(screenName)) {
						TweechaPreference.setScreenName(this, screenName);
						AndroidUtils.restartActivity(this, false);
						return;
					}
				}

			} else {
				String screenName = TweechaPreference.getScreenName(this);
				if (StringUtils.isNullOrEmpty(screenName)) {
					finish();
					return;
				}

				List<AccountData> accounts = new ArrayList<AccountData>();
				try {
					TweechaSQLiteOpenHelper
							.getInstance(this)
							.selectAccount(screenName, accounts);
				} catch (StreamCorruptedException e1) {
					DialogUtils.showError(this, e1, null);
					e1.printStackTrace();
				} catch (IOException e1) {
					DialogUtils.showError(this, e1, null);
					e1.printStackTrace();
				} catch (ClassNotFoundException e1) {
					DialogUtils.showError(this, e1, null);
					e1.printStackTrace();
				}

				if (accounts.size() == 0) {
					TweechaPreference.setAccessToken(this, null);
					TweechaPreference.setAccessTokenSecret(this, null);
					finish();
					return;
				}
			}

			if (Program.getTwitterInfo(this).getTwitter() == null) {
				// ログインに失敗したら終了
				finish();
			}
		} else if (REQUEST_SETTINGS == requestCode) {
			// Settings screen: "need_reboot" recreates the activity; otherwise notifications are
			// rescheduled one second out if requested, and views, title, mute list and the visible
			// rows are redrawn.
			if (data != null) {
				// 画面を初期化させ再読み込みさせる
				if (data.getBooleanExtra("need_reboot", false)) {
					finish();
					startActivity(new Intent(this, getClass()));
				} else {

					// 通知を初期化
					if (data.getBooleanExtra("reset_notify", false))
						startNotification(1);

					// 表示を更新
					updateViews();
					updateTitle();
					_viewPager.invalidate();
					updateMuteItems();

					ListView listView = getCurrentListView(null);
					if (listView != null)
						listView.invalidateViews();
				}
			}
		} else if (REQUEST_MUTE == requestCode) {
			updateMuteItems();

			ListView listView = getCurrentListView(null);
			if (listView != null)
				listView.invalidateViews();
		}
	}

	/**
	 * Button clicks are ignored until the account has loaded. Home closes another user's view, and
	 * on the owner screen switches to the timeline.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (_account != null) // アカウントがなければ無反応
				switch (v.getId()) {
				case R.id.homeImageButton:
					if (_isOwner) {
						setCurrentPagerItem("sys:timeline", false);
					} else {
						finish(); // ユーザー画面を閉じる
					}
					break;
				case R.id.mentionsImageButton:
					if (_isOwner)
						setCurrentPagerItem("sys:mentions", false);
					break;
				case R.id.menuImageButton:
					if (_isOwner) {
						setCurrentPagerItem("sys:menu", false);
						if (getMenuFragment() != null)
							getMenuFragment().getListView().setSelection(0);
					}
					break;
				case R.id.listsImageButton:
					// Lists jumps to the first menu entry whose name contains "category:LISTS", or
					// to row 0 if none matches.
					setCurrentPagerItem("sys:menu", false);
					if (getMenuFragment() != null) {
						int index = 0;
						for (int i = 0; i < _menuList.size(); i++) {
							if (_menuList.get(i).getName()
									.contains("category:LISTS")) {
								index = i;
								break;
							}
						}
						getMenuFragment().getListView().setSelection(index);
					}
					break;
				case R.id.tweetImageButton:
					Intent intent = new Intent(this, TweetActivity.class);
					startActivity(intent);
					break;
				case R.id.refreshImageButton:
					// 更新
					if (!refreshAsync(true))
						DialogUtils.showInfoToast(MainActivity.this,
								getString(R.string.info_cannot_update));
					break;

				case R.id.pagerTabStrip:
					break;

				default:
					DialogUtils.showNotImplementedToast(MainActivity.this);
					break;
				}
		} catch (Exception e) {
			DialogUtils.showError(this, e, null);
		}
	}

	/**
	 * Delegates to refresh with the updating toast enabled and returns its result.
	 */
	public boolean refreshAsync(boolean showsError) {
		return refresh(true);
	}

	/**
	 * A profile column refreshes itself and returns true. Menu and streaming columns do nothing
	 * and return false. Every other column is treated as a pull-to-refresh list: it starts only if
	 * prepareForRefresh allows it, yet returns true either way.
	 */
	public boolean refresh(boolean showUpdatingToast) {
		boolean result = false;
		Fragment fragment = getCurrentFragment();
		if (fragment != null) {
			if (fragment instanceof UserFragment) {
				if (((UserFragment) fragment).refresh() && showUpdatingToast) {
					DialogUtils.showInfoToast(MainActivity.this,
							getString(R.string.info_updating));
				}
				result = true;
			} else if (fragment instanceof MenuFragment
					|| fragment instanceof StreamingFragment) {
			} else {
				PullToRefreshListView listView = (PullToRefreshListView) getCurrentListView(fragment);
				if (listView.prepareForRefresh()) {
					if (showUpdatingToast)
						DialogUtils.showInfoToast(MainActivity.this,
								getString(R.string.info_updating));
					listView.onRefresh();
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Back on an owner screen after setup: on the default column it exits (with a confirm dialog
	 * if that preference is set), on any other column it returns to the default column. The event
	 * is consumed, and any exception while checking simply finishes the activity.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: // Back キーで終了又はホーム画面へ遷移
				if (_isOwner && _account != null && _initialized) {
					String defaultView = getDefaultView();
					try {
						if (getShortItemIds() == null || _viewPager == null) {
							finish();
						} else if (getShortItemIds().get(
								_viewPager.getCurrentItem()).equals(defaultView)) {
							if (TweechaPreference
									.confirmsOnExit(MainActivity.this)) {
								DialogUtils.showConfirm(this,
										getString(R.string.dialog_confirm_exit),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (DialogInterface.BUTTON_POSITIVE == which)
													finish();
											}
										});
							} else
								finish();
						} else {
							setCurrentPagerItem(defaultView, false);
						}
					} catch (Exception e) {
						e.printStackTrace();
						finish();
					}
					return true;
				}
				break;

			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Closing the ad's full screen hides the banner for the rest of this activity.
	 */
	@Override
	public void onDismissScreen(Ad ad) {
		hideAd();
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
	}

	public void hideAd() {
		findViewById(R.id.ad).setVisibility(View.GONE);
	}

	/**
	 * Reports a long click as handled once the account has loaded; views other than the tab strip
	 * get a not-implemented toast.
	 */
	@Override
	public boolean onLongClick(View v) {
		boolean handled = false;

		try {
			if (_account != null) {
				// アカウントがなければ無反応

				switch (v.getId()) {
				case R.id.pagerTabStrip:

					break;
				default:
					DialogUtils.showNotImplementedToast(MainActivity.this);
					break;
				}
				handled = true;
			}
		} catch (Exception e) {
			DialogUtils.showError(this, e, null);
		}

		return handled;
	}

	/**
	 * Only views tagged with a TweetData get items. A retweet is swapped for its original through
	 * the cache, so block and report act on the original author. The two items appear only on icon
	 * views and only when the block-and-report preference is enabled.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Object tag = v.getTag();
		if (tag != null && tag instanceof TweetData) {
			_menuTweetData = (TweetData) tag;
			if (TweetData.TweetDataType.Status == _menuTweetData.getType()
					&& _menuTweetData.hasRetweetedStatus()) {
				_menuTweetData = TweetDataCache.getAndShowError(this,
						_menuTweetData.getRetweetedStatusDataKey());
			}

			switch (v.getId()) {
			case R.id.iconLayout:
			case R.id.iconLayout2:
				if (TweechaPreference.isEnabledBlockAndReprotForSpam(this)) {
					menu.add(
							0,
							CONTEXT_ITEM_BLOCK_USER,
							0,
							getString(R.string.label_block_user,
									_menuTweetData.getScreenNameWithMark()));
					menu.add(
							0,
							CONTEXT_ITEM_REPORT_USER_FOR_SPAM,
							0,
							getString(
									R.string.label_report_user_for_spam,
									_menuTweetData.getScreenNameWithMark()));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Clears the stored tweet before acting, so a later menu never acts on it again. screenName is
	 * final so the dialog listeners can capture it.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;

		if (_menuTweetData != null) {
			TweetData tweetData = _menuTweetData;
			_menuTweetData = null;

			String screenNameWithMark = tweetData.getScreenNameWithMark();
			final String screenName = tweetData.getScreenName();

			switch (item.getItemId()) {
			case CONTEXT_ITEM_BLOCK_USER:
				handled = true;
				DialogUtils.showConfirm(this,
						getString(
								R.string.dialog_confirm_to_block_user,
								screenNameWithMark),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (DialogInterface.BUTTON_POSITIVE == which) {
									new BlockUserTask(MainActivity.this,
											screenName).execute();
								}
							}
						});
				break;
			case CONTEXT_ITEM_REPORT_USER_FOR_SPAM:
				handled = true;
				DialogUtils
						.showConfirm(
								this,
								getString(
										R.string.dialog_confirm_to_report_user_for_spam,
										screenNameWithMark),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										if (DialogInterface.BUTTON_POSITIVE == which)
											new ReportUserForSpamTask(
													MainActivity.this,
													screenName).execute();
									}
								});
				break;
			case CONTEXT_ITEM_TWEET_TO:
				handled = true;
				Intent intent = new Intent(this, TweetActivity.class);

				intent.putExtra("in_reply_to_screen_name", screenName);
				intent.putExtra("tweet_texts", screenNameWithMark + " ");
				startActivity(intent);
				break;
			}
		}
		return handled;
	}

	/**
	 * Shows a progress dialog on the UI thread, blocks the user in the background, then dismisses
	 * the dialog and reports on the UI thread. Any exception is kept in _e because doInBackground
	 * cannot show UI.
	 */
	private class BlockUserTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog _dialog = null;
		private Exception _e = null;
		private Context _context = null;
		private String _screenName = "";

		public BlockUserTask(Context context, String screenName) {
			_context = context;
			_screenName = screenName;
		}

		@Override
		protected void onPreExecute() {
			_dialog = DialogUtils.showProgress(_context,
					_context.getString(R.string.info_connecting));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Program.getTwitterInfo(_context).getTwitter()
						.createBlock(_screenName);
			} catch (TwitterException e) {
				_e = e;
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtils.dismiss(_dialog);
			if (_e != null) {
				TwitterUtils.showError(_context, _e, null);
			}

			if (result) {
				// Shown only when the block call returned without an exception.
				DialogUtils.showInfoToast(_context, getString(
						R.string.info_blocked_user,
						TwitterUtils.getScreenNameWithMark(_screenName)));
			}
		}
	}

	/**
	 * Same flow as BlockUserTask, but reports the user as spam; the success toast uses the bare
	 * screen name.
	 */
	private class ReportUserForSpamTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog _dialog = null;
		private Exception _e = null;
		private Context _context = null;
		private String _screenName = "";

		public ReportUserForSpamTask(Context context, String screenName) {
			_context = context;
			_screenName = screenName;
		}

		@Override
		protected void onPreExecute() {
			_dialog = DialogUtils.showProgress(_context,
					_context.getString(R.string.info_connecting));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Program.getTwitterInfo(_context).getTwitter()
						.reportSpam(_screenName);
			} catch (TwitterException e) {
				_e = e;
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtils.dismiss(_dialog);
			if (_e != null) {
				TwitterUtils.showError(_context, _e, null);
			}

			if (result) {
				DialogUtils
						.showInfoToast(
								_context,
								getString(R.string.info_reported_user_for_spam,
										_screenName));
			}
		}
	}

	/**
	 * After startup, on owner screens only, fetches a fresh account and replaces _account, the
	 * shared Program account and _currentUser from the background thread. Another user's view
	 * returns true without any work. The result is only logged, and failures appear as a warning
	 * toast.
	 */
	private class VerifyCredentialsTask extends
			AsyncTask<String, Void, Boolean> {
		private Exception _e = null;
		private Context _context = null;

		public VerifyCredentialsTask(Context context) {
			_context = context;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				if (_isOwner) {
					AccountData account = Program.getNewAccount(_context);
					if (account == null) {
						return false;
					} else {
						_account = account;
						Program.setAccount(_account);
						_currentUser = _account;
					}
				}
			} catch (Exception e) {
				_e = e;
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (_e != null) {
				TwitterUtils.showWarningToast(_context, _e, null);
			}

			if (result && _account != null) {
				LogUtilsAndroid.d("tweecha:MainActivity",
						"verified credentials successfully.");
			}
		}
	}

	/**
	 * Loads the account and column data off the UI thread, then builds the view in onPostExecute;
	 * any exception ends the load with false and is shown as an error.
	 */
	private class InitializeDataTask extends AsyncTask<String, Void, Boolean> {
		private Exception _e = null;
		private Context _context = null;
		private Bundle _savedInstanceState = null;

		public InitializeDataTask(Context context, Bundle savedInstanceState) {
			_context = context;
			_savedInstanceState = savedInstanceState;
		}

		@Override
		protected void onPreExecute() {
			// Reuses a dialog that is already showing rather than opening a second one.
			if (_dialog == null) {
				_dialog = DialogUtils.showProgress(_context,
						_context.getString(R.string.info_loading));
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Owner: drops the cached shared account, reads the stored one, and fetches a new
				// one if none exists, then takes the screen name from it. Another user's view
				// loads the signed-in account plus the viewed user through the account cache.
				if (_isOwner) {
					Program.setAccount(null);
					_account = Program.getAccount(_context);
					if (_account == null) {
						_account = Program.getNewAccount(_context);
					}
					if (_account == null) {
						return false;
					} else {
						_currentUser = _account;
						_screenName = _account.getScreenName();
					}
				} else {
					_account = Program.getAccount(MainActivity.this);
					_currentUser = AccountCache.getWithRequest(_context,
							_screenName);
				}

				// Fills _itemIds, _items and _menuList in place through the same references, and
				// hands the returned lists to the database helper for tweet data setup.
				List<TweetList> newCaches = Program.initalizeData(_context,
						_isOwner, _screenName, getItemIds(), getItems(),
						_menuList);

				TweechaSQLiteOpenHelper
						.getInstance(_context)
						.initializeTweetData(
								_context, _screenName, newCaches, 300);

			} catch (Exception e) {
				_e = e;
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtils.dismiss(_dialog);

			if (_e != null) {
				TwitterUtils.showError(_context, _e, null);
			}

			// An owner without an account goes to the account screen; its result comes back
			// through the REQUEST_ACCOUNT branch of onActivityResult.
			if (_isOwner && _account == null) {
				// アカウントが設定されていない場合は設定画面へ遷移
				startActivityForResult(new Intent(MainActivity.this,
						AccountActivity.class), REQUEST_ACCOUNT);
			} else {
				if (result && _account != null) {
					_initializedData = true;
					initializeView(_savedInstanceState);
					// Credential checking starts only after the view is built, so it does not hold
					// back the first screen.
					new VerifyCredentialsTask(_context).execute();
				}
			}
		}
	}

	/**
	 * Builds each page from the outer activity's _itemIds and _items, so their order and contents
	 * decide the pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter implements
			Serializable {
		public static final long serialVersionUID = 1L;

		public SectionsPagerAdapter(Context context, FragmentManager fm,
				AccountData currentUser) {
			super(fm);
		}

		/**
		 * Uses the activity's pager as the container, which lets the activity fetch the fragment
		 * for a position outside the adapter's own callbacks.
		 */
		public Fragment instantiateItem(int position) {
			LogUtilsAndroid
					.instance.outputStopwatchDetailBegin();	
			Fragment retVal = (Fragment) super.instantiateItem(_viewPager, position);
			LogUtilsAndroid
					.instance.outputStopwatchDetailEnd();	
			return retVal;
		}

		/**
		 * Picks the fragment type by substring of the column name, for example "sys:menu" gives
		 * MenuFragment and records its position, while any unmatched name gives
		 * TweechaListFragment. The name is passed on as the "itemName" argument.
		 */
		@Override
		public Fragment getItem(int position) {
			LogUtilsAndroid
					.instance.outputStopwatchDetailBegin();	

			Fragment fragment;
			String itemName = getItemIds().get(position);
			if (itemName.contains("sys:menu")) {
				_menuFragmentIndex = position;
				fragment = new MenuFragment();
			} else if (itemName.contains("sys:streaming")) {
				fragment = new StreamingFragment();
			} else if (itemName.contains("sys:search")) {
				fragment = new SearchFragment();
			} else if (itemName.contains("sys:profile")) {
				fragment = new UserFragment();
			} else {
				fragment = new TweechaListFragment();
			}

			Bundle args = new Bundle();
			args.putString("itemName", itemName);
			fragment.setArguments(args);

			LogUtilsAndroid
					.instance.outputStopwatchDetailEnd();	
			return fragment;
		}

		@Override
		public int getCount() {
			return getItemIds().size();
		}

		/**
		 * The tab title comes from the TweetList stored under that position's column name.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			return getItems().get(getItemIds().get(position)).getTitle();
		}
	}
}
