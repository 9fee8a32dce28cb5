package net.galnoren.android.tweecha.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.vending.billing.IabHelper;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.markupartist.android.widget.PullToRefreshListView;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galnoren.android.ErrorReporter;
import net.galnoren.android.billing.BillingUtils;
import net.galnoren.android.licensing.LicenseUtils;
import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.tweecha.ThemeUtils;
import net.galnoren.android.tweecha.TweechaThemePreference;
import net.galnoren.android.tweecha.adapter.TweetAdapter;
import net.galnoren.android.tweecha.cache.AccountCache;
import net.galnoren.android.tweecha.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.data.TaskLoaderResult;
import net.galnoren.android.tweecha.fragment.MenuFragment;
import net.galnoren.android.tweecha.fragment.SearchFragment;
import net.galnoren.android.tweecha.fragment.StreamingFragment;
import net.galnoren.android.tweecha.fragment.TrendsFragment;
import net.galnoren.android.tweecha.fragment.TweechaListFragment;
import net.galnoren.android.tweecha.fragment.UserFragment;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.service.TweechaService;
import net.galnoren.android.tweecha.service.TweechaStreamingNotificationService;
import net.galnoren.android.tweecha.task.FavoriteTask;
import net.galnoren.android.tweecha.task.RetweetTask;
import net.galnoren.android.tweecha.util.TweechaBillingUtils;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaGift;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaPrimeUtils;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TrendsUtils;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwiccaUtils;
import net.galnoren.android.twitter.TwitterUserList;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.android.util.PreferenceUtils;
import net.galnoren.android.util.ServiceUtils;
import net.galnoren.util.StringUtils;
import net.galnoren.util.UrlUtils;

import twitter4j.TwitterException;

/**
 * Main screen: a pager of columns for the signed-in account or, when started with a screen name,
 * for another user. It also handles notification and URL launches, ads, licensing and billing, and
 * the context menus for tweets and lists.
 */
@SuppressLint("ValidFragment")
public class MainActivity extends FragmentActivity implements View.OnClickListener, AdListener,
		View.OnLongClickListener, LoaderManager.LoaderCallbacks<TaskLoaderResult<Void>>,
		TweechaBillingUtils.QueryInventoryFinishedListener, LicenseCheckerCallback,
		FavoriteTask.FavoriteTaskListener, RetweetTask.RetweetTaskListener {

	private ProgressDialog _progressDialog = null;
	private TweetData _menuTweetData = null;
	private TwitterUserList _menuTwitterUserList = null;
	private SectionsPagerAdapter _sectionsPagerAdapter;
	private ViewPager _viewPager;
	private String _screenName = "";
	private HashMap<String, TweetList> _items = new HashMap<>();
	private ArrayList<String> _itemIds = new ArrayList<>();
	private List<String> _itemShortIds = new ArrayList<>();
	/**
	 * True when no screen name was given at start.
	 */
	private Boolean _isOwner = false;
	private AdView _adView = null;
	private AccountData _currentUser = null;
	private ProgressDialog _dialog = null;
	private ArrayList<TweetList> _menuList = new ArrayList<>();
	private Boolean _isResume = false;
	private String _keyword = "";
	private boolean _initializedData = false;
	private boolean _initializedUser = false;
	private boolean _initialized = false;
	private boolean _isFinish = false;
	private Bundle _savedInstanceState = null;
	/**
	 * Set once a theme ad was shown, so reapplying ads after settings keeps the banner.
	 */
	private boolean _showsThemeAds = false;
	private boolean _isFullScreen = false;
	private String _language = "";
	private String _columnName = null;

	protected InterstitialAd _interstitial = null;
	public AccountData _account = null;
	public MenuFragment.MenuAdapter _menuAdapter = null;
	private HashMap<String, Object> _settings = new HashMap<>();
	public String _notifyColumnName = null;
	public boolean _isSearch = false;
	public TrendsUtils.TwitterTrends _twitterTrends = new TrendsUtils.TwitterTrends();

	public static final int REQUEST_ACCOUNT = 0; // アカウントの新規登録画面
	public static final int REQUEST_SETTINGS = 1; // 設定画面
	public static final int REQUEST_MUTE = 2; // ミュート編集画面
	public static final int REQUEST_DETAIL = 3; // 詳細画面(返信/RTなど)
	public static final int REQUEST_LIST_EDIT = 4; // リスト編集画面
	public static final int REQUEST_TWEET = 5; // ツイート作成画面
	public static final int REQUEST_ITEM_DETAIL = 6;
	public static final int REQUEST_WHO_RETWEETED = 7;

	public static final int CONTEXT_ITEM_TWEET_TO = 9101;
	public static final int CONTEXT_ITEM_BLOCK_USER = 9201;
	public static final int CONTEXT_ITEM_REPORT_USER_FOR_SPAM = 9301;

	public static final int CONTEXT_ITEM_LIST_MEMBER = 10001;
	public static final int CONTEXT_ITEM_LIST_EDIT = 10101;
	public static final int CONTEXT_ITEM_LIST_DELETE = 10201;

	public static final int CONTEXT_ITEM_SEND_TWEECHA_GIFT = 11001;
	public static final int CONTEXT_ITEM_SEE_TWEECHA_GIFT_DETAIL = 11002;

	public static final int LOADER_DELETE_LIST = 0;
	public static final int LOADER_DELETE_DM = 1;
	public static final int LOADER_UPDATE = 2;

	public static final String TASK_NAME_DELETE_LIST = "delete_list";
	public static final String TASK_NAME_DELETE_DM = "delete_dm";

	public static final String KEY_ITEM_NAME = "item_name";
	public static final String KEY_STATUS_KEY = "status_key";

	public static final String KEY_UPDATE_TWEET_PARAMS = "update_tweet_params";

	public static final String KEY_LOCATIONS = "locatio";

	public IabHelper _iabHelper = null;

	public int _lastListIndex = -1;

	public int _lastClickedNavigatorButtonResId = -1;

	public String getDefaultView() {
		return _isSearch ? "sys:search" : TweechaPreference.getDefaultView(this);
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

	public void setViewPager(ViewPager mViewPager) {
		_viewPager = mViewPager;
	}

	public ArrayList<String> getItemIds() {
		return _itemIds;
	}

	public List<String> getShortItemIds() {
		// Built lazily from _itemIds. Once non-empty it is kept and not rebuilt when setItemIds
		// replaces the ids.
		if (_itemShortIds == null || _itemShortIds.size() == 0) {
			_itemShortIds = TweetList.getShortIds(_screenName, _itemIds);
		}
		return _itemShortIds;
	}

	public void setItemIds(ArrayList<String> itemIds) {
		_itemIds = itemIds;
	}

	public HashMap<String, TweetList> getItems() {
		return _items;
	}

	public void setItems(HashMap<String, TweetList> items) {
		_items = items;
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

	@Override
	public void onResume() {
		super.onResume();
		// The first onResume after creation only sets the flag. Search is therefore re-applied on
		// later resumes, not at start-up, where initializeFragment already does it.
		if (_isResume && _isOwner)
			checkSearch();
		else
			_isResume = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 広告のリソースを解放する
		if (_adView != null)
			_adView.destroy();

		BillingUtils.tearDown(_iabHelper);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate2; the page index is read by
		// initializeFragment.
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
	 * 現在のフラグメントを変更する。
	 * 
	 * @param itemIndex
	 *            切り替え先
	 * @param smoothScroll
	 *            滑らかに表示するかどうか
	 */
	public boolean setCurrentPagerItem(int itemIndex, boolean smoothScroll) {
		boolean isViewed;
		// Returns false only when there is no pager yet. Selecting the page already shown still
		// counts as viewed.
		if (_viewPager == null)
			isViewed = false;
		else {
			if (itemIndex != _viewPager.getCurrentItem()) {
				_viewPager.setCurrentItem(itemIndex, smoothScroll);
				// itemIndex must be a valid index into _itemIds whenever it differs from the
				// current page. Opening a column whose id contains "@lists:" is remembered for the
				// lists button.
				if (_itemIds.get(itemIndex).contains("@lists:"))
					_lastListIndex = itemIndex;
			}
			isViewed = true;
		}
		return isViewed;
	}

	/**
	 * 列名を指定して、表示するフラグメントのインデックスを取得する。
	 * 
	 * @param columnName
	 *            列名
	 * @return フラグメントのインデックス。存在しない場合は-1が返却される。
	 */
	public int getFragmentIndex(String columnName) {
		return getShortItemIds().indexOf(columnName);
	}

	/**
	 * 列名を指定して、現在のフラグメントを変更する。
	 * 
	 * @param columnName
	 *            列名
	 * @param smoothScroll
	 *            滑らかに表示するかどうか
	 */
	public boolean setCurrentPagerItem(String columnName, boolean smoothScroll) {
		int currentPagerIndex = getFragmentIndex(columnName);
		boolean viewed;
		// An unknown column name returns false without touching the pager.
		if (currentPagerIndex < 0)
			viewed = false;
		else
			viewed = setCurrentPagerItem(getFragmentIndex(columnName), smoothScroll);
		return viewed;
	}

	public boolean setCurrentPagerItem(boolean isAlternately, String columnName1, String columnName2,
			boolean isSmoothScroll) {
		// With alternation on, a press while columnName1 is shown switches to columnName2; every
		// other case shows columnName1. Example: the home button on the timeline with the option
		// on goes to trends.
		return isAlternately && isCurrentPager(columnName1) ? setCurrentPagerItem(getFragmentIndex(columnName2),
				isSmoothScroll) : setCurrentPagerItem(getFragmentIndex(columnName1), isSmoothScroll);
	}

	/**
	 * 通知で指定された列を表示し、更新する。
	 * 
	 * @param columnName
	 *            列名
	 */
	public void setNotifyColumn(String columnName) {
		// Refreshes only when the column exists.
		if (setCurrentPagerItem(columnName, false)) {
			refresh(true);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);

	    Bundle extras = intent.getExtras();
	    if (extras != null) {
	    	// getLong gives 0 when the extra is missing.
	    	long notifyUserId = extras.getLong("notify_user_id");
	    	String notifyScreenName = extras.getString("notify_screen_name");
	    	String notifyTargetScreenName = extras.getString("notify_target_screen_name");
	    	String notifyColumnName = extras.getString("notify_view_name");
	    	// Only notifications naming both an account and a column are handled; others are
	    	// ignored.
	    	if (!StringUtils.isNullOrEmpty(notifyScreenName) && !StringUtils.isNullOrEmpty(notifyColumnName)) {
	    		String screenName = TweechaPreference.getScreenName(this);
	    		// A notification for another account stores that account as current and restarts
	    		// the activity with the same extras. _isFinish tells onCreate2 to stop.
	    		if (!screenName.equals(notifyScreenName)) {
	    			TweechaPreference.setUserId(this, notifyUserId);
	    			TweechaPreference.setScreenName(this, notifyScreenName);
		    		Intent intent2 = new Intent(this, getClass());
		    		intent2.putExtra("notify_user_id", notifyUserId);
		    		intent2.putExtra("notify_screen_name", notifyScreenName);
		    		intent2.putExtra("notify_target_screen_name", notifyTargetScreenName);
		    		intent2.putExtra("notify_view_name", notifyColumnName);
		    		finish();
					startActivity(intent2);
					_isFinish = true;
	    		} else if (!StringUtils.isNullOrEmpty(notifyTargetScreenName)) {
	    			// 通知から対象ユーザーのツイート一覧を開く
	    			Intent intent2 = new Intent(this, SubActivity.class);
			    	intent2.putExtra("screen_name", notifyTargetScreenName);
			    	intent2.putExtra("item_name", "sys:tweets");
			    	startActivity(intent2);
	    		} else {
	    			// Kept so initializeFragment can select it if the pager is not built yet.
	    			_notifyColumnName = notifyColumnName;
	    			setNotifyColumn(notifyColumnName);
	    		}
	    	}
	    }
	}

	/**
	 * 広告を表示する。
	 */
	public void showAds() {
		// The banner is created only once; later calls do nothing while _adView is set. hideAds
		// clears it, so the two work as a toggle.
		if (_adView == null) {
			_adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			_adView.setAdListener(this);
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.adsLayout);
			adLayout.addView(_adView);
			AdRequest adRequest = new AdRequest();
			_adView.loadAd(adRequest);
		}
	}

	/**
	 * フルスクリーンの設定を行う。
	 */
	public void setFullScreen() {
		_isFullScreen = TweechaPreference.isFullScreen(this);
		if (_isFullScreen) {
			AndroidUtils.setFullScreen(this);
		}
	}

	/**
	 * 言語設定を行う。
	 */
	public void setLanguage() {
		_language = TweechaPreference.getLanguage(this);
		AndroidUtils.setLanguage(this, _language);
	}

	/**
	 * リストの先頭が表示されているか確認する。
	 * 
	 * @return true:先頭を表示中 false:それ以外
	 */
	public boolean refreshOnTapTitle() {
		boolean refresh = false;
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof TweechaListFragment) {
			ListView listView = ((TweechaListFragment) fragment).getListView();
			// Position 0 of a pull-to-refresh list is its header. A first visible row of 0 or 1,
			// with the top child flush at 0, therefore counts as being at the top.
			if (1 >= listView.getFirstVisiblePosition()) {
				View childView = listView.getChildAt(0);
				if (childView != null && listView.getChildAt(0).getTop() == 0) {
					refresh = true;
				}
			}
		}
		return refresh;
	}

	/**
	 * Second half of onCreate. The order matters: theme preferences and colors first, then
	 * language and full screen before the content view is set, then the launch intent, and only
	 * then the account-dependent set-up. For the prime app that last part waits for the license
	 * check.
	 */
	public void onCreate2() {
		Bundle savedInstanceState = _savedInstanceState;

		ErrorReporter.setup(this);

		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			// A launch with the theme action copies the theme settings from the intent; a plain
			// launcher start passes null instead.
			if (ThemeUtils.getThemeAction().equals(action)) {
				TweechaThemePreference.setAll(this, intent);
			} else if (Intent.ACTION_MAIN.equals(action)) {
				TweechaThemePreference.setAll(this, null);
			}

			// 色設定を更新
			if (TweechaThemePreference.getDarkTextColor(this) == 0)
				TweechaThemePreference.setDarkTextColor(this, getResources().getColor(R.color.primary_text_dark));
			if (TweechaThemePreference.getDarkLinkColor(this) == 0)
				TweechaThemePreference.setDarkLinkColor(this, getResources().getColor(R.color.link));
			if (TweechaThemePreference.getLightTextColor(this) == 0)
				TweechaThemePreference.setLightTextColor(this, getResources().getColor(R.color.primary_text_light));
			if (TweechaThemePreference.getLightLinkColor(this) == 0)
				TweechaThemePreference.setLightLinkColor(this, getResources().getColor(R.color.link_light));

		}

		// 言語、フルスクリーン設定
		setLanguage();
		setFullScreen();

		AndroidUtils.setContentView(this, R.layout.activity_main, TweechaPrimeUtils.getIcon(this), true,
				TweechaPreference.isGpuRenderingForced(this));

		TweechaPrimeUtils.setAppTitle(this);

		// 背景画像を設定する
		TweechaUtils.setBackgroundImage(this);

		PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pagerTabStrip);
		pagerTabStrip.setTabIndicatorColorResource(AndroidUtils.isLightTheme(this) ? R.color.orange : R.color.white);
		// Tapping the tab strip refreshes when the list is already at its top; otherwise it
		// scrolls to the top first.
		pagerTabStrip.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (refreshOnTapTitle()) {
						refreshAsync(true);
					} else {
						jumpToTop();
					}
					break;
				}
				// Returning false leaves the touch unconsumed, so the tab strip still handles it
				// itself.
				return false;
			}
		});

		if (intent != null) {
			// The launch intent goes through the same handling as a later one, so notification
			// extras also work on a cold start. If that restarts the activity for another account,
			// the rest of start-up is skipped.
			onNewIntent(intent);
			if (_isFinish) {
				return;
			}
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				_screenName = extras.getString("screen_name");
				_columnName = extras.getString(KEY_ITEM_NAME);
			}
			// This applies only on the own timeline. If the URL started another activity there is
			// nothing left to show here, so this activity closes. Parsing may also have set
			// _screenName first.
			if (StringUtils.isNullOrEmpty(_screenName) && isOtherActivityStarted()) {
				finish();
				return;
			}
		}

		// デフォルト設定を指定する
		PreferenceManager.setDefaultValues(this, R.xml.activity_preference, false);

		// 画面下部のボタンの動作を設定する
		findViewById(R.id.menuImageButton).setOnClickListener(this);
		findViewById(R.id.homeImageButton).setOnClickListener(this);
		findViewById(R.id.mentionsImageButton).setOnClickListener(this);
		findViewById(R.id.listsImageButton).setOnClickListener(this);
		findViewById(R.id.tweetImageButton).setOnClickListener(this);
		findViewById(R.id.refreshImageButton).setOnClickListener(this);

		// No screen name means the signed-in user's own columns. Any other name means this
		// activity shows someone else and hides the owner-only buttons.
		_isOwner = StringUtils.isNullOrEmpty(_screenName);
		setViewPager((ViewPager) findViewById(R.id.pager));

		if (_isOwner) {
			updateViews();
		} else {
			// 他ユーザー表示時は一部のボタンを非表示にする
			if (StringUtils.isNullOrEmpty(_columnName))
				_columnName = "sys:profile";
			findViewById(R.id.menuImageButton).setVisibility(View.GONE);
			findViewById(R.id.mentionsImageButton).setVisibility(View.GONE);
			findViewById(R.id.listsImageButton).setVisibility(View.GONE);
			findViewById(R.id.refreshImageButton).setVisibility(View.GONE);
			_viewPager.findViewById(R.id.pagerTabStrip).setBackgroundResource(R.color.orange);
		}

		// Restores the fields written in onSaveInstanceState. With _account restored, initialize
		// skips reloading data.
		if (savedInstanceState != null) {
			// 保存された状態を復元する
			LogUtilsAndroid.d("tweecha:MainActivity", "fromSavedInstanceState");
			_account = (AccountData) savedInstanceState.getSerializable("_account");
			_currentUser = (AccountData) savedInstanceState.getSerializable("_currentUser");
			_screenName = savedInstanceState.getString("_screenName");
			_itemIds = (ArrayList<String>) savedInstanceState.getSerializable("_itemIds");
			_items = (HashMap<String, TweetList>) savedInstanceState.getSerializable("_items");
			_menuList = (ArrayList<TweetList>) savedInstanceState.getSerializable("_menuList");
			_initializedData = savedInstanceState.getBoolean("_initializedData");
			_initializedUser = savedInstanceState.getBoolean("_initializedUser");
			// For the prime app, billing set-up starts right away on a restore. The null check in
			// onCreateAfterCheckingAccess keeps the later license callback from setting it up
			// twice.
			if (TweechaPrimeUtils.isPrime(this))
				onCreateAfterCheckingAccess();
		}

		// Prime: the license check calls allow or dontAllow, both of which set up billing, and
		// onQueryInventoryFinished then runs onCreateAfterCheckingAccess2. Other app types
		// continue immediately.
		if (TweechaPrimeUtils.isPrime(this)) {
			// 課金ライセンスを確認する
			LicenseUtils.checkAccess(this, "YOUR_LICENSE_PUBLIC_KEY", this);
		} else {
			onCreateAfterCheckingAccess2();
		}
	}

	/**
	 * Last step of start-up, reached directly or through the license and billing callbacks. It
	 * sets the title, then the ads, then the data.
	 */
	public void onCreateAfterCheckingAccess2() {

		// タイトルを設定する
		updateTitle();

		// 広告表示を設定する
		setupAds(true);

		// データの初期化
		initialize(_savedInstanceState);
	}

	public void onCreateAfterCheckingAccess() {
		if (_iabHelper == null) {
			_iabHelper = TweechaBillingUtils.setupBilling(this, this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate so the views are built with it.
		LogUtilsAndroid.s_instance.outputStopwatchTotalBegin(true);
		LogUtilsAndroid.d("tweecha:MainActivity", "onCreate");
		TweechaCore.setTheme(this);
		super.onCreate(savedInstanceState);
		// Kept in a field because start-up may finish later from the license and billing
		// callbacks, which do not receive this argument.
		_savedInstanceState = savedInstanceState;
		onCreate2();
	}

	/**
	 * 広告設定を行う。
	 */
	private void setupAds(boolean initThemeAd) {
		// Precedence: Prime Plus always hides ads, a shown theme ad forces the banner, and
		// otherwise the hide-ads preference decides. At start-up the theme is checked afresh;
		// after settings only the earlier result in _showsThemeAds counts.
		if (TweechaPrimeUtils.isPrimePlus(this)) {
			// プライム＋の場合は非表示にする。
			hideAds();
		} else {
			if (initThemeAd) {
				// テーマの広告を表示するかどうか確認する
				if (isThemeAdShown()) {
					// テーマ広告を表示する場合は設定に関係なく表示する
					showAds();
					return;
				}
			} else {
				if (_showsThemeAds) {
					// 表示していた場合は設定関係無しに表示する。
					showAds();
					return;
				}
			}

			// 設定に従って表示を切り替える
			if (TweechaPreference.hidesAds(this))
				hideAds();
			else
				showAds();
		}

	}

	/**
	 * Also sets _showsThemeAds, so later calls to setupAds(false) keep the banner. Returns false
	 * when ads are hidden, no theme package is stored, or the package or license string matches
	 * one of the two excluded values.
	 */
	private boolean isThemeAdShown() {
		boolean shown = false;
		if (!TweechaPreference.isAdsHidden(this)) {
			String packageName = TweechaThemePreference.getPackageName(this);
			if (packageName != null && !"net.galnoren.android.tweecha.theme.classic_icon".equals(packageName)
					&& !"This is licensed prime theme.".equals(TweechaThemePreference.getPrimeLicensed(this))) {
				_showsThemeAds = true;
				shown = true;
			}
		}
		return shown;
	}

	/**
	 * ユーザー名、データの初期化をする。
	 */
	private void initialize(Bundle savedInstanceState) {
		// Data restored from a saved state is shown directly. Otherwise it is loaded in the
		// background, and initializeView runs afterwards.
		if (_account != null) {
			initializeView(savedInstanceState);
		} else {
			LogUtilsAndroid.d("tweecha:MainActivity", "newState");
			new InitializeDataTask(this, savedInstanceState).execute(_screenName);
		}
		// Ends the timing begun in onCreate; the background load may still be running.
		LogUtilsAndroid.s_instance.outputStopwatchTotalEnd();
	}

	/**
	 * タイトルを設定する。
	 */
	private void updateTitle() {
		String title;
		if (_account == null) {
			title = "tweecha";
		} else if (_isOwner) {
			// For another user's view, _currentUser must already be set.
			title = "tweecha: @"
					+ TweechaCore.getScreenNameAtTitle(this, _account.getScreenName());
		} else {
			// 相手のユーザー名も表示する
			title = "tweecha: @" + TweechaCore.getScreenNameAtTitle(this, _account.getScreenName())
					+ " > @" + _currentUser.getScreenName();
		}
		TweechaPrimeUtils.setAppTitle(this, title);
	}

	private void updateViews() {
		if (_isOwner) {
			findViewById(R.id.mentionsImageButton).setVisibility(
					TweechaPreference.showsMentionsButton(this) ? View.VISIBLE : View.GONE);
			findViewById(R.id.listsImageButton).setVisibility(
					TweechaPreference.showsListButton(this) ? View.VISIBLE : View.GONE);
			findViewById(R.id.refreshImageButton).setVisibility(
					TweechaPreference.showsRefreshButton(this) ? View.VISIBLE : View.GONE);

			String colorCode = TweechaPreference.getTitleBackgroundColor(this);
			// Color.parseColor throws IllegalArgumentException on an unparsable color string.
			_viewPager.findViewById(R.id.pagerTabStrip).setBackgroundColor(Color.parseColor(colorCode));
		}

		TweechaUtils.setButtonsBackground(this);
	}

	/**
	 * アカウント情報取得した後に、タイムラインを初期化する。
	 */
	private void initializeView(Bundle savedInstanceState) {
		if (_isOwner) {
			try {
				// 通知サービスを開始する
				startNotification(10);
			} catch (Exception e) {
				e.getStackTrace();
				DialogUtils.showError(this, e, null);
			}
		}

		// タイトル初期化
		updateTitle();

		// ダイアログが表示されていたら消す
		DialogUtils.dismiss(_dialog);

		// フラグメントを設定する
		initializeFragment(savedInstanceState);
	}

	public void initializeFragment(Bundle savedInstanceState) {
		_sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager(), _currentUser);
		_viewPager.setAdapter(_sectionsPagerAdapter);

		// Start page precedence: the saved index, then the notified column, then search, then
		// streaming if set to start there, then the default view. Another user's view shows only
		// the requested column.
		if (savedInstanceState != null) {
			// 保存された表示位置を復元する
			setCurrentPagerItem(savedInstanceState.getInt("index"), false);
		} else if (_isOwner) {
			// 起動時のフラグメントを設定する
			if (!StringUtils.isNullOrEmpty(_notifyColumnName)) {
				if (!setCurrentPagerItem(_notifyColumnName, false)) {
					DialogUtils.showInfo(this, getString(R.string.info_column_not_found));
				}
			} else {
				if (!checkSearch()) {
					if (TweechaPreference.startsStreamingOnStartup(this)) {
						setCurrentPagerItem("sys:streaming", false);
						StreamingFragment streamingFragment = (StreamingFragment) getFragment("sys:streaming");
						streamingFragment.setStreaming(true);
					} else {
						setCurrentPagerItem(getDefaultView(), false);

						// 起動時に更新する設定の場合は既定の列を更新対象にする
						if (TweechaPreference.refreshesOnStartup(this)) {
							_notifyColumnName = getDefaultView();
						}
					}
				}
			}
		} else {
			// 列が指定されていた場合はその列を表示する
			if (!StringUtils.isNullOrEmpty(_columnName)) {
				setCurrentPagerItem(_columnName, false);
			}
		}
		// Set last, so the back key is handled only once the pager is ready.
		_initialized = true;
	}

	/**
	 * Returns true when a search link was opened and the search column was selected.
	 */
	public Boolean checkSearch() {
		Boolean searched;
		if (_isSearch) {
			// 検索画面に移動する。
			setCurrentPagerItem("sys:search", false);
			searched = true;
		} else {
			searched = false;
		}
		return searched;
	}

	public boolean isOtherActivityStarted(String url, String screenName) {
		// Everything up to and including the first "//" is dropped, so paths[0] is the host and
		// paths[1] the first path segment.
		String path = url.replaceFirst(".*?//", "");
		String[] paths = path.split("/");
		// First segments that are never taken as a screen name: reserved paths, and the signed-in
		// user's own name, which stays on the own timeline.
		List<String> denies = new ArrayList<>();
		denies.add("i");
		denies.add("mentions");
		denies.add("following");
		denies.add("followers");
		denies.add("favorites");
		denies.add(screenName);

		boolean otherActivityStarted = false;
		// A redirect link carries its real target in the url parameter. That target is decoded and
		// parsed again, so the result is the target's result.
		if (paths[paths.length - 1].contains("redirect?")) {
			// リダイレクトの場合
			String paramString = paths[paths.length - 1];
			Map<String, String> params = UrlUtils.getParams(paramString);
			String urlParam = params.get("url");
			try {
				urlParam = URLDecoder.decode(urlParam, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			}
			otherActivityStarted = isOtherActivityStarted(urlParam, screenName);
		} else if ((4 <= paths.length && ("search".equals(paths[3]) || "search".equals(paths[2])))
				|| (2 <= paths.length && StringUtils.equals("search", paths[1]))
				|| (2 <= paths.length && paths[1].contains("search?q="))
				|| (3 <= paths.length && paths[2].contains("search?q="))) {
			// 検索の場合
			String keywordParam = paths[paths.length - 1];
			String keyword;
			if (keywordParam.contains("search?q=")) {
				Map<String, String> params = UrlUtils.getParams(keywordParam);
				keyword = params.get("q");
			} else {
				keyword = keywordParam;
			}
			try {
				_keyword = URLDecoder.decode(keyword, "UTF-8");
				_isSearch = true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			otherActivityStarted = false;
		} else if ((4 <= paths.length && ("search".equals(paths[3]) || "search".equals(paths[2])))
				|| (2 <= paths.length && (paths[1].contains("search?q=")))) {
			// 検索の場合
			String s;
			if (2 <= paths.length && (paths[1].contains("search?q=")))
				s = paths[1].replace("search?q=", "");
			else
				s = paths[paths.length - 1];

			try {
				_keyword = URLDecoder.decode(s, "UTF-8");
				_isSearch = true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			otherActivityStarted = false;
		} else if (2 <= paths.length && (paths[1].contains("home?status="))) {
			// ホーム画面でのツイート作成の場合
			String status = paths[1].substring("home?status=".length());
			try {
				status = URLDecoder.decode(status, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Intent intent2 = new Intent(this, TweetActivity.class);
			intent2.putExtra("tweet_texts", status);
			startActivityForResult(intent2, REQUEST_TWEET);
			return true;
		} else if (2 <= paths.length && ("intent".equals(paths[1]) || paths[1].startsWith("share?"))) {
			// intent、shareのURLの場合

			int index;
			// For "intent" links the action is in the next segment; for "share?" links it is the
			// segment itself. Example: "twitter.com/intent/tweet?text=hi&url=x" gives urlParam
			// "tweet?text=hi&url=x".
			if ("intent".equals(paths[1]))
				index = 2;
			else
				index = 1;

			String urlParam = "";
			for (int i = index; i < paths.length; i++) {
				urlParam += "/" + paths[i];
			}
			if (urlParam.length() > 0) {
				urlParam = urlParam.substring(1);
			}
			// The query is everything after the first "?" in the whole path, so the URL must
			// contain one. Each "&" part is matched by its name prefix below.
			String[] params = path.split("[?]")[1].split("&");
			String text = "";
			String url2 = "";
			String via = "";
			String screenName2 = "";
			String status = "";
			long inReplyToStatusId = 0;
			for (String param : params) {
				try {
					if (param.startsWith("text")) {
						text = URLDecoder.decode(param.substring("text=".length()), "UTF-8");
					}
					if (param.startsWith("status")) {
						status = URLDecoder.decode(param.substring("status=".length()), "UTF-8");
					} else if (param.startsWith("url")) {
						url2 = " " + URLDecoder.decode(param.substring("url=".length()), "UTF-8");
					} else if (param.startsWith("via")) {
						via = " " + URLDecoder.decode(getString(R.string.twitter_via, param.substring("via=".length())), "UTF-8");
					} else if (param.startsWith("in_reply_to")) {
						inReplyToStatusId = Long.parseLong(URLDecoder.decode(param.substring("in_reply_to=".length()), "UTF-8"));
					} else if (param.startsWith("screen_name")) {
						screenName2 = URLDecoder.decode(param.substring("screen_name=".length()), "UTF-8");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// A follow link only switches to showing that user's profile. False is returned so
			// start-up continues with _screenName set.
			if (urlParam.startsWith("follow?")) {
				_screenName = screenName2;
				return false;
			} else if (urlParam.startsWith("tweet?")) {
				// For tweet links a given text replaces any status parameter and is followed by
				// the url. Example: text "hi" and url "x" give "hi x".
				if (!StringUtils.isNullOrEmpty(text)) {
					status = text.trim() + " " + url2.trim();
				}
				Intent intent2 = new Intent(this, TweetActivity.class);
				intent2.putExtra("tweet_texts", status);
				startActivityForResult(intent2, REQUEST_TWEET);
				return true;
			} else {
				// Other links build the draft as text, then url, then via; url and via already
				// start with a space. The reply id stays 0 when none was given.
				text = text + url2 + via;

				Intent intent2 = new Intent(this, TweetActivity.class);
				intent2.putExtra("tweet_texts", text);
				intent2.putExtra("in_reply_to_status_id", inReplyToStatusId);
				startActivityForResult(intent2, REQUEST_TWEET);
				return true;
			}

		} else if (4 <= paths.length && ("status".equals(paths[2]) || "statuses".equals(paths[2]))) {
			// 詳細画面に遷移する。
			Intent intent2 = new Intent(this, ItemDetailActivity.class);
			// The segment after "status" or "statuses" is passed on as the tweet to show.
			intent2.putExtra("tweet_data", paths[3]);
			startActivityForResult(intent2, REQUEST_ITEM_DETAIL);
			return true;
		} else if (3 <= paths.length && paths[1].equals("#!")) {
			// "#!" links put the screen name one segment later. Example: "twitter.com/#!/foo"
			// gives "foo".
			_screenName = paths[2];
		} else if (2 <= paths.length && !StringUtils.isNullOrEmpty(paths[1]) && !denies.contains(paths[1])) {
			// Any other first segment not in the deny list is taken as a screen name with its
			// query removed. Example: "foo?lang=en" gives "foo".
			_screenName = paths[1].split("[?]")[0];
		}
		return otherActivityStarted;
	}

	/**
	 * Only ACTION_VIEW launches with a signed-in account are parsed. If loading the account fails,
	 * the error is shown and false is returned so start-up continues.
	 */
	public boolean isOtherActivityStarted() {
		boolean started = false;
		Intent intent = getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			AccountData account = null;
			try {
				account = TweechaCore.getAccount(this);
			} catch (Exception e) {
				e.printStackTrace();
				TweechaUtils.showError(this, e, null);
			}
			if (account != null) {
				String url = intent.getDataString();
				if (url != null) {
					started = isOtherActivityStarted(url, account.getScreenName());
				}
			}
		}
		return started;
	}

	/**
	 * 通知サービスを開始する。
	 */
	private void startNotification(int startSec) {
		// The interval is in minutes, read from a string preference that defaults to "10"; a
		// non-numeric value throws NumberFormatException. A negative startSec delays the first run
		// by one interval. Example: 10 minutes gives 600 seconds.
		int interval = Integer.valueOf(PreferenceUtils.getString(this, "notification_interval", "10"));

		// ストリーミング通知サービスを開始
		ServiceUtils.startAlarm(this, TweechaStreamingNotificationService.class);

		if (TweechaPreference.notifies(this))
			// 通知サービスを開始
			ServiceUtils
					.startAlarm(this, startSec < 0 ? interval * 60 : startSec, interval, TweechaService.class);
		else
			stopNotification();
	}

	/**
	 * 通知サービスを停止する。
	 */
	private void stopNotification() {
		ServiceUtils.stopAlarm(this, TweechaService.class);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time only for the signed-in owner; other views keep the menu as
		// it was.
		if (_account != null && _isOwner) {
			menu.clear();
			getMenuInflater().inflate(R.menu.activity_main, menu);
			menu.findItem(R.id.menu_hide_or_show_the_ads)
					.setVisible(TweechaPreference.addsMenuHideOrShowTheAds(this));

			menu.findItem(R.id.menu_twicca_plugins_settings).setVisible(
					TweechaPreference.isUseTwitterPluginsEnabled(this));
		}
		return true;
	}

	public Fragment getFragment(int index) {
		// For a FragmentPagerAdapter this returns the fragment already attached at that position,
		// or creates it. Index -1, or no adapter yet, gives null.
		return index >= 0 && _sectionsPagerAdapter != null ? _sectionsPagerAdapter.instantiateItem(index) : null;
	}

	public Fragment getFragment(String columnName) {
		return getFragment(getFragmentIndex(columnName));
	}

	public Fragment getCurrentFragment() {
		return _viewPager == null ? null : getFragment(_viewPager.getCurrentItem());
	}

	public MenuFragment getMenuFragment() {
		return (MenuFragment) getFragment("sys:menu");
	}

	/**
	 * Tries up to tryTimes, waiting one second on the calling thread after each exception. Returns
	 * on the first pass that does not throw, even with null. If every try fails, the last
	 * exception is rethrown. With tryTimes 0 or less exceptionResult stays null, and throwing it
	 * raises NullPointerException.
	 */
	public ListView getCurrentListView(Fragment currentFragment, int tryTimes) throws Exception {

		Exception exceptionResult = null;
		for (int i = 0; i < tryTimes; i++) {
			try {
				if (currentFragment == null)
					currentFragment = getCurrentFragment();
				ListView listView = null;
				if (currentFragment != null) {
					if (currentFragment instanceof TweechaListFragment) {
						listView = ((TweechaListFragment) currentFragment).getListView();
					} else if (currentFragment instanceof MenuFragment) {
						listView = ((MenuFragment) currentFragment).getListView();
					} else if (currentFragment instanceof SearchFragment) {
						listView = (ListView) ((SearchFragment) currentFragment).getView().findViewById(
								R.id.searchListView);
					} else if (currentFragment instanceof StreamingFragment) {
						listView = (ListView) ((StreamingFragment) currentFragment).getView().findViewById(
								R.id.streamingListView);
					}
				}
				return listView;
			} catch (Exception e) {
				// 失敗した場合は待ってから再試行する
				exceptionResult = e;

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}

		throw exceptionResult;
	}

	/**
	 * The same lookup without retries; any other fragment type, or none, gives null.
	 */
	public ListView getCurrentListView(Fragment currentFragment) {
		if (currentFragment == null)
			currentFragment = getCurrentFragment();
		ListView listView = null;
		if (currentFragment != null) {
			if (currentFragment instanceof TweechaListFragment) {
				listView = ((TweechaListFragment) currentFragment).getListView();
			} else if (currentFragment instanceof MenuFragment) {
				listView = ((MenuFragment) currentFragment).getListView();
			} else if (currentFragment instanceof SearchFragment) {
				listView = (ListView) ((SearchFragment) currentFragment).getView().findViewById(R.id.searchListView);
			} else if (currentFragment instanceof StreamingFragment) {
				listView = (ListView) ((StreamingFragment) currentFragment).getView().findViewById(
						R.id.streamingListView);
			}
		}
		return listView;
	}

	public ListView getCurrentListView() {
		return getCurrentListView(null);
	}

	public ListAdapter getCurrentListAdapter(Fragment currentFragment) {
		if (currentFragment == null)
			currentFragment = getCurrentFragment();
		ListAdapter listAdapter = null;
		if (currentFragment != null) {
			if (currentFragment instanceof TweechaListFragment) {
				listAdapter = ((TweechaListFragment) currentFragment).getListAdapter();
			} else if (currentFragment instanceof MenuFragment) {
				listAdapter = ((MenuFragment) currentFragment).getListView().getAdapter();
			} else if (currentFragment instanceof SearchFragment) {
				listAdapter = ((SearchFragment) currentFragment).getListAdapter();
			} else if (currentFragment instanceof StreamingFragment) {
				listAdapter = ((StreamingFragment) currentFragment).getListAdapter();
			}
		}
		return listAdapter;
	}

	public ListAdapter getCurrentListAdapter() {
		return getCurrentListAdapter(null);
	}

	/**
	 * リストの一番上に移動する。
	 */
	public void jumpToTop() {
		ListView listView = getCurrentListView();
		if (listView != null && listView.getCount() > 0) {
			// Pull-to-refresh lists keep a header at position 0, so their first row is position 1.
			// The menu has no header.
			if (getCurrentFragment() instanceof MenuFragment)
				listView.setSelection(0);
			else
				listView.setSelection(1);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item == null)
			return true;
		try {
			int itemId = item.getItemId();
			if (itemId == R.id.menu_jump_to_top) {
				jumpToTop();
			} else if (itemId == R.id.menu_streaming) {
				setCurrentPagerItem("sys:streaming", false);
			} else if (itemId == R.id.menu_search) {
				setCurrentPagerItem("sys:search", false);
			} else if (itemId == R.id.menu_favorites) {
				setCurrentPagerItem("sys:favorites", false);
			} else if (itemId == R.id.menu_direct_messages) {
				setCurrentPagerItem("sys:direct_messages", false);
			} else if (itemId == R.id.menu_account) {
				startActivityForResult(new Intent(this, AccountActivity.class), REQUEST_ACCOUNT);
			} else if (itemId == R.id.manu_show_rate_limit_status) {
				new TweechaUtils.ShowRateLimitStatusTask(this, TweechaCore.getTwitterInfo(this).getTwitter())
						.execute();
			} else if (itemId == R.id.menu_hide_or_show_the_ads) {
				if (_adView == null)
					showAds();
				else
					hideAds();
			} else if (itemId == R.id.menu_start_notification) {
				startNotification(0);
			} else if (itemId == R.id.menu_stop_notification) {
				stopNotification();
			} else if (itemId == R.id.menu_mute_settings) {
				startActivityForResult(new Intent(this, MuteSettingsActivity.class), REQUEST_MUTE);
			} else if (itemId == R.id.menu_settings) {
				// アクティビティ終了後に設定が変更されたかどうかがわかる
				_settings.put("column_favorites", TweechaPreference.isColumnFavoritesEnabled(this));
				_settings.put("column_streaming", TweechaPreference.isColumnStreamingEnabled(this));
				_settings.put("column_retweeted_by_me_and_rt", TweechaPreference.isColumnRetweetedByMeAndRtEnabled(this));
				_settings.put("column_who_retweeted", TweechaPreference.isColumnWhoRetweetedEnabled(this));
				_settings.put("column_retweets", TweechaPreference.isColumnRetweetsEnabled(this));
				_settings.put("show_account_list", TweechaPreference.getShowAccontList(this));
				_settings.put("app_type", TweechaPrimeUtils.getAppType(this).name());
				_settings.put("force_gpu_rendering2", TweechaPreference.isGpuRenderingForced(this));
				_settings.put("stream_notifications_enabled", TweechaPreference.isStreamNotificationsEnabled(this));
				startActivityForResult(new Intent(this, TweechaPreferenceActivity.class), REQUEST_SETTINGS);
			} else if (itemId == R.id.menu_show_support_account) {
				Intent intent2 = new Intent(this, SubActivity.class);
				intent2.putExtra("screen_name", "tweecha");
				startActivity(intent2);
			} else if (itemId == R.id.menu_exit) {
				DialogUtils.showConfirm(this, getString(R.string.dialog_confirm_exit),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (DialogInterface.BUTTON_POSITIVE == which) {
									finish();
								}
							}
						});
			} else if (itemId == R.id.menu_show_twitter_status) {
				Intent twitterStatusIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://status.twitter.com/"));
				startActivity(twitterStatusIntent);
			} else if (itemId == R.id.menu_show_twitter_status_japanese) {
				Intent twitterStatusJapaneseIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://status.twitter.jp/"));
				startActivity(twitterStatusJapaneseIntent);
			} else if (itemId == R.id.menu_twicca_plugins_settings) {
				TwiccaUtils.openSettings(this);
			} else if (itemId == R.id.menu_cancel_all_notifications) {

				DialogUtils.showConfirm(this, getString(R.string.confirm_cancel_all_notifications),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (DialogInterface.BUTTON_POSITIVE == which) {
									ServiceUtils.cancelAll(getApplication());

									DialogUtils.showInfoToast(getApplication(),
											getString(R.string.info_cancel_all_notifications));
								}
							}
						});

			} else {
				DialogUtils.showNotImplementedToast(this);
				handled = false;
			}
		} catch (Exception e) {
			DialogUtils.showError(this, e, null);
		}

		return handled;
	}

	/**
	 * True when the settings screen asked for it, or when any value that only applies on a fresh
	 * start changed since the snapshot. The Boolean from Boolean.valueOf is unboxed, so !=
	 * compares values, not references.
	 */
	public boolean isRebootNeeded(Intent data) {
		return data.getBooleanExtra("need_reboot", false) || _isFullScreen != TweechaPreference.isFullScreen(this)
				|| !_language.equals(TweechaPreference.getLanguage(this))
				|| Boolean.valueOf(StringUtils.toString(_settings.get("column_favorites"))) != TweechaPreference
						.isColumnFavoritesEnabled(this)
				|| Boolean.valueOf(StringUtils.toString(_settings.get("column_streaming"))) != TweechaPreference
						.isColumnStreamingEnabled(this)
				|| Boolean.valueOf(StringUtils.toString(_settings.get("column_retweeted_by_me_and_rt"))) != TweechaPreference
						.isColumnRetweetedByMeAndRtEnabled(this)
				|| Boolean.valueOf(StringUtils.toString(_settings.get("column_who_retweeted"))) != TweechaPreference
						.isColumnWhoRetweetedEnabled(this)
				|| Boolean.valueOf(StringUtils.toString(_settings.get("column_retweets"))) != TweechaPreference
						.isColumnRetweetsEnabled(this)
				|| !StringUtils.toString(_settings.get("show_account_list")).equals(
						TweechaPreference.getShowAccontList(this))
				|| !StringUtils.toString(_settings.get("app_type")).equals(
						TweechaPrimeUtils.getAppType(this).name())
				|| Boolean.valueOf(StringUtils.toString(_settings.get("force_gpu_rendering2"))) != TweechaPreference
						.isGpuRenderingForced(this)
				|| Boolean.valueOf(StringUtils.toString(_settings.get("stream_notifications_enabled"))) != TweechaPreference
						.isStreamNotificationsEnabled(this);
	}

	public void setTweetedAboutTweecha(int messageResourceId) {
		// Only while ads are not hidden already: it records the time and hides the banner now. The
		// message shows the hour count from getDisappearAdsHours.
		if (!TweechaPreference.isAdsHidden(this)) {
			TweechaPreference.setTweetAboutTweechaTime(this, new Date());
			DialogUtils.showInfo(this,
					getString(messageResourceId, TweechaPrimeUtils.getDisappearAdsHours(this)));
			hideAds();
		}
	}

	public void checkTweetedAboutTweecha(Intent data) {
		// Skipped for Prime Plus. A retweet is checked before a tweet.
		if (!TweechaPrimeUtils.isPrimePlus(this)) {
			if (TweechaUtils.isRetweetedAboutTweecha(this)) {
				setTweetedAboutTweecha(R.string.info_thanks_for_retweet);
			} else if (TweechaUtils.isAboutTweecha(this, data)) {
				setTweetedAboutTweecha(R.string.info_thanks_for_tweet);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// IabHelperのコールバック
		if (_iabHelper != null) {
			try {
				if (!_iabHelper.handleActivityResult(requestCode, resultCode, data)) {
					super.onActivityResult(requestCode, resultCode, data);
				}
			} catch (Exception e) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

		// Runs for every result, including ones with null data.
		checkTweetedAboutTweecha(data);

		switch (requestCode) {
		case REQUEST_ACCOUNT:
			if (RESULT_OK == resultCode) {
				if (data != null && data.getExtras() != null) {
					// 選択したアカウントに切り替えて再起動する
					long userId = data.getExtras().getLong("user_id");
					String screenName = data.getExtras().getString("screen_name");

					TweechaPreference.setUserId(this, userId);
					TweechaPreference.setScreenName(this, screenName);
					AndroidUtils.restartActivity(this, false, getString(R.string.info_restarting));
				} else if (TweechaCore.getTwitterInfo(this).getTwitter() == null) {
					finish();
				}
			} else {
				// Cancelled: with no stored account, or one missing from the database, the tokens
				// are cleared and the activity closes.
				String screenName = TweechaPreference.getScreenName(this);
				if (StringUtils.isNullOrEmpty(screenName)) {
					finish();
				} else {
					List<AccountData> accounts = new ArrayList<>();
					try {
						TweechaSQLiteOpenHelper.getInstance(this).selectAccount(screenName, accounts);
					} catch (StreamCorruptedException e) {
						DialogUtils.showError(this, e, null);
						e.printStackTrace();
					} catch (IOException e) {
						DialogUtils.showError(this, e, null);
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						DialogUtils.showError(this, e, null);
						e.printStackTrace();
					}
					if (accounts.size() == 0) {
						TweechaPreference.setAccessToken(this, null);
						TweechaPreference.setAccessTokenSecret(this, null);
						finish();
					} else if (TweechaCore.getTwitterInfo(this).getTwitter() == null) {
						finish();
					}
				}
			}
			break;
		case REQUEST_SETTINGS:
			if (data != null) {
				// Settings that apply only at start-up need a new instance, so this one closes and
				// a fresh one starts.
				if (isRebootNeeded(data)) {
					finish();
					startActivity(new Intent(this, getClass()));
				} else {
					if (data.getBooleanExtra("reset_notify", false)) {
						// Restarts the notification alarm with its first run after one second.
						startNotification(1);
					}

					// 指定された場合は広告表示を設定し直す
					if (data.getBooleanExtra("enable_pro_settings", false)) {
						setupAds(false);
					}

					updateViews();

					// タイトルを更新する(@付与設定が変更されているかも)
					updateTitle();

					// タブの見え方を更新する
					_viewPager.invalidate();

					// ミュートの変更を即時反映する
					TweechaSQLiteOpenHelper.getInstance(this).updateMute();

					// 現在のビューを再描画する。
					ListView listView = getCurrentListView();
					if (listView != null) {
						listView.invalidateViews();
					}
				}
			}
			break;
		case REQUEST_MUTE:
			// ミュートの変更を即時反映する
			TweechaSQLiteOpenHelper.getInstance(this).updateMute();
			invalidateCurrentView();
			break;
		case REQUEST_DETAIL:
			invalidateCurrentView();
			break;
		case REQUEST_LIST_EDIT:
			if (RESULT_OK == resultCode && data != null) {
				TwitterUserList value = (TwitterUserList) data.getSerializableExtra("user_list");
				updateLists(value);
			}
			break;
		}
	}

	/**
	 * 現在のビューを更新する。
	 */
	public void invalidateCurrentView() {
		ListView listView = getCurrentListView();
		if (listView != null)
			listView.invalidateViews();
	}

	/**
	 * 現在のフラグメントのインデックスを取得する。
	 */
	public int getCurrentPagerItem() {
		return _viewPager.getCurrentItem();
	}

	/**
	 * 現在のフラグメントが指定したものかどうかを確認する。
	 * 
	 * @param index
	 *            基準となるインデックス
	 * @return 比較結果
	 */
	public boolean isCurrentPager(int index) {
		return _viewPager.getCurrentItem() == index;
	}

	/**
	 * 現在のフラグメントが指定したものかどうかを確認する。
	 * 
	 * @param columnName
	 *            比較対象の列名
	 * @return 比較結果
	 */
	public boolean isCurrentPager(String columnName) {
		return isCurrentPager(getFragmentIndex(columnName));
	}

	@Override
	public void onClick(View view) {
		try {
			// ログインしていないなら何もしない
			if (_account != null) {
				int viewId = view.getId();
				if (viewId == R.id.pagerTabStrip) {
					// 何もしない
				} else if (viewId == R.id.menuImageButton) {
					// A second press while the menu column is shown switches to search when the
					// option is on. The exception is right after the lists button, which also
					// lands on the menu.
					if (_isOwner) {
						if (TweechaPreference.isAlternatelyMenuOrSearchEnabled(this)
								&& isCurrentPager("sys:menu")
								&& _lastClickedNavigatorButtonResId != R.id.listsImageButton) {
							// オプションが有効で現在メニュー列を表示中の場合は検索列に切り替える。
							// ただし直前にリストボタンを押していた場合は除く。
							setCurrentPagerItem("sys:search", false);
							_lastClickedNavigatorButtonResId = viewId;
						} else {
							_lastClickedNavigatorButtonResId = viewId;
							setCurrentPagerItem("sys:menu", false);
							// 先頭にスクロールする
							getMenuFragment().getListView().setSelection(0);
						}
					}
				} else if (viewId == R.id.homeImageButton) {
					if (_isOwner) {
						_lastClickedNavigatorButtonResId = viewId;
						Fragment fragment = getFragment("sys:streaming");
						// While streaming, the home button goes to the streaming column instead of
						// the timeline.
						if (fragment instanceof StreamingFragment && ((StreamingFragment) fragment)._isStreaming) {
							// ストリーミング中はストリーミング列を開く
							setCurrentPagerItem(TweechaPreference.isAlternatelyTimelineOrTrendsEnabled(this),
									"sys:streaming", "sys:trends", false);
						} else {
							setCurrentPagerItem(TweechaPreference.isAlternatelyTimelineOrTrendsEnabled(this),
									"sys:timeline", "sys:trends", false);
						}
					} else {
						// For another user's view, home closes this activity.
						finish();
					}
				} else if (viewId == R.id.mentionsImageButton) {
					if (_isOwner) {
						_lastClickedNavigatorButtonResId = viewId;
						setCurrentPagerItem(TweechaPreference.isAlternatelyMentionsOrDirectMessageEnabled(this),
								"sys:mentions", "sys:direct_messages", false);
					}
				} else if (viewId == R.id.listsImageButton) {
					_lastClickedNavigatorButtonResId = viewId;
					// The list menu is shown unless the option is on, a list was opened before,
					// and that list is not the page shown now. Pressing again while on that list
					// returns to the menu.
					if (!TweechaPreference.isAlternatelyListMenuOrLastAccessedListhEnabled(this)
							|| _lastListIndex < 0 || _viewPager.getCurrentItem() == _lastListIndex) {

						setCurrentPagerItem("sys:menu", false);
						// Scrolls to the first row whose name contains "category:LISTS", or to the
						// top if there is none.
						int index = 0;
						for (int i = 0; i < _menuList.size(); i++) {
							if (_menuList.get(i).getName().contains("category:LISTS")) {
								index = i;
								break;
							}
						}
						getMenuFragment().getListView().setSelection(index);
					} else {
						// オプションが有効な場合は、リスト一覧をスキップして最後に開いたリストに移動する
						setCurrentPagerItem(_lastListIndex, false);
					}
				} else if (viewId == R.id.tweetImageButton) {
					Intent intent = new Intent(this, TweetActivity.class);
					startActivityForResult(intent, REQUEST_TWEET);
				} else if (viewId == R.id.refreshImageButton) {
					if (!refreshAsync(true)) {
						DialogUtils.showInfoToast(this, getString(R.string.info_cannot_update));
					}
				} else {
					DialogUtils.showNotImplementedToast(this);
				}
			}
		} catch (Exception e) {
			DialogUtils.showError(this, e, null);
		}
	}

	/**
	 * 非同期で最新のデータを取得する。
	 */
	public boolean refreshAsync(boolean showViewUpdatingToast) {
		return refresh(true);
	}

	/**
	 * Uses the item at position 1, the first row after the pull-to-refresh header. Returns false
	 * without refreshing when no cached tweet exists for it. Returns true even when
	 * prepareForRefresh refuses.
	 */
	public static boolean refreshListView(Context context, boolean showViewUpdatingToast,
			PullToRefreshListView pullToRefreshListView) {
		TweetAdapter adapter = (TweetAdapter) AndroidUtils.getListAdapter(pullToRefreshListView);
		TweetData tweetData = null;
		try {
			tweetData = TweetDataCache.get(context, adapter.getItem(1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (tweetData == null) {
			return false;
		} else if (pullToRefreshListView.prepareForRefresh()) {
			// 列を更新
			if (showViewUpdatingToast) {
				DialogUtils.showInfoToast(context, context.getString(R.string.info_updating));
			}
			pullToRefreshListView.onRefresh();
		}
		return true;
	}

	/**
	 * Returns whether the shown column was asked to refresh. User and trends columns always count;
	 * menu and streaming never do.
	 */
	public boolean refresh(boolean showViewUpdatingToast) {
		boolean isRefreshed = false;
		Fragment fragment = getCurrentFragment();
		if (fragment != null) {
			if (fragment instanceof UserFragment) {
				if (((UserFragment) fragment).refresh()) {
					if (showViewUpdatingToast) {
						// 列を更新
						DialogUtils.showInfoToast(this, getString(R.string.info_updating));
					}
				}
				isRefreshed = true;
			} else if (fragment instanceof TrendsFragment) {
				((TrendsFragment) fragment).refresh();
				isRefreshed = true;
			} else if (fragment instanceof MenuFragment) {
				// 何もしない
			} else if (fragment instanceof StreamingFragment) {
				// 何もしない
			} else if (fragment instanceof TweechaListFragment) {
				isRefreshed = ((TweechaListFragment) fragment).update(showViewUpdatingToast);
			} else if (fragment instanceof SearchFragment) {
				isRefreshed = ((SearchFragment) fragment).update(showViewUpdatingToast);

			}
		}
		return isRefreshed;
	}

	/**
	 * 設定に応じてスクロールを行う。
	 * 
	 * @param keyCode
	 *            音量の上、下ボタンのkeyCode
	 */
	public void scroll(int keyCode) {
		// Volume down moves one row forward and volume up one row back; the reversed-scrolling
		// preference swaps them.
		int addition = KeyEvent.KEYCODE_VOLUME_DOWN == keyCode ? 1 : -1;
		addition *= !TweechaPreference.isScrollingReversed(this) ? 1 : -1;
		ListView listView = getCurrentListView();
		if (listView != null) {
			int position = listView.getFirstVisiblePosition();

			// もし、リストが空の場合はnullが返却されるので、その対応する。
			int y = 0;
			// getChildAt(0) is null on an empty list, hence the count check.
			if (listView.getCount() > 0)
				y = listView.getChildAt(0).getTop();

			// 一番上のときにさらに上に行こうとする場合は、スクロールしない。
			if (0 > addition) {
				// Moving up steps back only when the first row is flush with the top. Otherwise
				// the same position is selected, which snaps that row into full view. Example:
				// first visible 5 with top -20 and volume up selects 5 again.
				if (0 == y)
					position += addition;
			} else {
				position += addition;
			}

			// Pull-to-refreshの場合ヘッダー分ずらす
			int minus = 0;
			if (listView instanceof PullToRefreshListView) {
				minus = 1;
			}

			// Keeps the selection inside the list and off the pull-to-refresh header. The flag is
			// set before the selection changes.
			if (0 <= position - minus && listView.getCount() > position) {
				TweechaPreference.setVolumeKeyPressed(this, true);
				listView.setSelection(position);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Back is handled only in the owner's view once start-up has finished. On the
				// default column it exits, with a confirm dialog if that is set; elsewhere it
				// returns to the default column, and any failure exits too. All other cases use
				// the system back.
				if (_isOwner && _account != null && _initialized) {
					String defaultView = getDefaultView();
					try {
						// 列の情報やviewPagerがnullの場合は終了する。
						if (getShortItemIds() == null || _viewPager == null) {
							finish();
						} else if (getShortItemIds().get(_viewPager.getCurrentItem()).equals(defaultView)) {
							// 既定の列の場合はアプリを終了する
							if (TweechaPreference.confirmsOnExit(this)) {
								DialogUtils.showConfirm(this, getString(R.string.dialog_confirm_exit),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												if (DialogInterface.BUTTON_POSITIVE == which) {
													finish();
												}
											}
										});
							} else {
								finish();
							}
						} else
							setCurrentPagerItem(defaultView, false);
					} catch (Exception e) {
						e.printStackTrace();
						finish();
					}
					return true;
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				// 音量調整キーでスクロールが有効な場合
				if (TweechaPreference.isScrollListEnabled(this)) {
					scroll(event.getKeyCode());
					return true;
				}
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onDismissScreen(Ad ad) {
		// Only closing the banner can hide ads; closing the interstitial does not.
		if (_interstitial != ad) {
			if (TweechaPreference.hidesAdsOnTap(this))
				hideAds();
		}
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
		// The interstitial is shown as soon as it has loaded.
		if (_interstitial != null) {
			if (_interstitial == ad) {
				_interstitial.show();
			}
		}
	}

	/**
	 * 広告を非表示にする。
	 */
	public void hideAds() {
		// Removes, destroys and forgets the banner, so a null _adView means ads are hidden.
		if (_adView != null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.adsLayout);
			layout.removeView(_adView);
			_adView.destroy();
			_adView = null;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		boolean handled = false;
		try{
		if(_account != null){
			int viewId = v.getId();
			if (viewId == R.id.pagerTabStrip) {
				// 何もしない
			} else if (viewId == R.id.tweetImageButton) {
				Intent intent = new Intent(this, TweetActivity.class);
				intent.putExtra("tweet_texts", "バルス！");
				startActivity(intent);
			}else {
				DialogUtils.showNotImplementedToast(this);
			}
			handled = true;
		}
		} catch (Exception e) {
			DialogUtils.showError(this, e, null);
		}
		return handled;
	}

	public void createListMenu(ContextMenu menu, TweetList tweetList) {
		if (tweetList != null) {
			_menuTwitterUserList = tweetList._twitterUserList;
			if (_menuTwitterUserList != null) {

				// 認証ユーザーが所有しているかどうか
				boolean isOwnerList = _account.getUserId() == _menuTwitterUserList._ownerId;

				// リストのコンテキストメニューを生成する
				menu.add(0, CONTEXT_ITEM_LIST_MEMBER, 0, getString(R.string.label_list_members));

				if (isOwnerList) {
					menu.add(0, CONTEXT_ITEM_LIST_EDIT, 0, getString(R.string.label_edit_list));
				}

				menu.add(0, CONTEXT_ITEM_LIST_DELETE, 0, getString(R.string.label_delete_list));
			}
		}
	}

	public void createGiftMenu(ContextMenu menu) {
		// メニューを生成する
		menu.add(Menu.NONE, CONTEXT_ITEM_SEND_TWEECHA_GIFT, Menu.NONE, getString(R.string.label_send_tweecha_gift));
		menu.add(Menu.NONE, CONTEXT_ITEM_SEE_TWEECHA_GIFT_DETAIL, Menu.NONE, getString(R.string.label_see_tweecha_gift_details));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Items are added only when nothing else has already filled the menu.
		if (menu.size() <= 0) {
			int viewId = view.getId();
			if (viewId == R.id.menuListView) {
				// リストタップ時のコンテキストメニュー
				AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
				ListView listView = (ListView) view;
				Object object = listView.getItemAtPosition(menuinfo.position);
				if (object != null && object instanceof TweetList) {
					TweetList tweetList = (TweetList) object;
					createListMenu(menu, tweetList);
				}
			} else if (viewId == R.id.sendTweechaGiftLayout) {
				createGiftMenu(menu);
			} else if (viewId == R.id.iconLayout || viewId == R.id.iconLayout2) {
				_menuTweetData = TweechaUtils.getMenuTweetData(this, view);
				if (_menuTweetData != null) {
					menu.add(0, CONTEXT_ITEM_BLOCK_USER, 0,
							getString(R.string.label_block_user, _menuTweetData.getScreenNameWithMark()));
					menu.add(0, CONTEXT_ITEM_REPORT_USER_FOR_SPAM, 0,
							getString(R.string.label_report_user_for_spam, _menuTweetData.getScreenNameWithMark()));
				}
			} else if (viewId == R.id.iconImageView) {
				Object tag = view.getTag();
				if (tag instanceof TweetList) {
					TweetList tweetList = (TweetList) tag;
					createListMenu(menu, tweetList);
				}
			} else if (viewId == R.id.menuMoreButtonBaseImage) {
				_menuTweetData = TweechaUtils.createMenuMoreMenu(this, menu, view);
			}
		}
	}

	public void deleteList(final TwitterUserList twitterUserList) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("user_list", twitterUserList);
		// restartLoader drops any loader with the same id and its data, so each delete runs with
		// its own bundle.
		getSupportLoaderManager().restartLoader(LOADER_DELETE_LIST, bundle, this);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case CONTEXT_ITEM_SEND_TWEECHA_GIFT:
			// getCurrentUser must be set.
			TweechaGift.send(this, getCurrentUser().getScreenName());
			break;
		case CONTEXT_ITEM_SEE_TWEECHA_GIFT_DETAIL:
			TweechaGift.seeDetails(this);
			break;
		default:
			// The user target is checked before the list target. Each is taken and cleared before
			// use, so a later menu cannot act on a stale target.
			if (_menuTweetData != null) {
				// ユーザーのコンテキストメニュー
				final TweetData tweetData = _menuTweetData;

				// 選択中のデータを退避してクリアする
				_menuTweetData = null;
				final String screenNameWithMark = tweetData.getScreenNameWithMark();
				final String screenName = tweetData.getScreenName();
				// The shared more-menu handler gets the item first; if it handled it, break skips
				// the cases below.
				if (TweechaUtils.onMenuMoreContextItemSelected(item, this, tweetData, _account)) {
					break;
				}
				switch (item.getItemId()) {

				case CONTEXT_ITEM_TWEET_TO:
					Intent tweetIntent = new Intent(this, TweetActivity.class);
					tweetIntent.putExtra("in_reply_to_screen_name", screenName);
					tweetIntent.putExtra("tweet_texts", screenNameWithMark + " ");
					startActivity(tweetIntent);
					break;
				case CONTEXT_ITEM_BLOCK_USER:
					DialogUtils.showConfirm(this,
							getString(R.string.dialog_confirm_to_block_user, screenNameWithMark),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (DialogInterface.BUTTON_POSITIVE == which) {
										new BlockUserTask(MainActivity.this, screenName).execute();
									}
								}
							});
					break;
				case CONTEXT_ITEM_REPORT_USER_FOR_SPAM:
					DialogUtils.showConfirm(this,
							getString(R.string.dialog_confirm_to_report_user_for_spam, screenNameWithMark),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (DialogInterface.BUTTON_POSITIVE == which) {
										new ReportUserForSpamTask(MainActivity.this, screenName).execute();
									}
								}
							});
					break;
				default:
					handled = false;
				}
			} else if (_menuTwitterUserList != null) {
				// リストタップ時のコンテキストメニュー
				final TwitterUserList tweetUserList = _menuTwitterUserList;

				// 選択中のデータを退避してクリアする
				_menuTwitterUserList = null;

				switch (item.getItemId()) {

				case CONTEXT_ITEM_LIST_MEMBER:
					Intent listMemberIntent = new Intent(this, ListMemberActivity.class);
					listMemberIntent.putExtra("list_owner_id", tweetUserList._ownerId);
					listMemberIntent.putExtra("list_slug", tweetUserList._slug);
					listMemberIntent.putExtra("list_name", tweetUserList._name);
					startActivity(listMemberIntent);
					break;
				case CONTEXT_ITEM_LIST_EDIT:
					Intent editListIntent = new Intent(this, EditListActivity.class);
					editListIntent.putExtra("user_list", tweetUserList);
					startActivityForResult(editListIntent, REQUEST_LIST_EDIT);
					break;
				case CONTEXT_ITEM_LIST_DELETE:

					DialogUtils.showConfirm(this,
							getString(R.string.dialog_confirm_delete),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (DialogInterface.BUTTON_POSITIVE == which) {
										deleteList(tweetUserList);
									}
								}
							});
					break;
				default:
					handled = false;
				}
			} else {
				handled = false;
			}
			break;
		}
		return handled;
	}

	public static class DeleteListAsyncTaskLoader extends AsyncTaskLoader<TaskLoaderResult<Void>> {

		public static final String LOARDER_NAME_LIST_DELETE = "list_delete";

		private final TwitterUserList _twitterUserList;

		public DeleteListAsyncTaskLoader(Context context, Bundle bundle) {
			super(context);
			_twitterUserList = (TwitterUserList) bundle.getSerializable("user_list");
		}

		@Override
		public TaskLoaderResult<Void> loadInBackground() {
			TaskLoaderResult<Void> result = new TaskLoaderResult<>(LOARDER_NAME_LIST_DELETE, null);

			long userId;
			try {
				userId = TweechaCore.getAccount(getContext()).getUserId();
			} catch (Exception e) {
				result._throwable = e;
				return result;
			}

			// The owner deletes the list; anyone else only unsubscribes from it. Failures go into
			// the result instead of being thrown.
			if (userId == _twitterUserList._ownerId) {
				try {
					TweechaCore.getTwitterInfo(getContext()).getTwitter()
							.destroyUserList(_twitterUserList._ownerId, _twitterUserList._slug);
				} catch (TwitterException e) {
					result._throwable = e;
					return result;
				}
			} else {
				try {
					TweechaCore.getTwitterInfo(getContext()).getTwitter()
							.destroyUserListSubscription(_twitterUserList._ownerId, _twitterUserList._slug);
				} catch (TwitterException e) {
					result._throwable = e;
					return result;
				}
			}

			// The list goes back in the result so onLoadFinished can remove it from the stored and
			// shown lists.
			result._bundle.putSerializable("user_list", _twitterUserList);

			return result;
		}

	}

	public static class DestroyDirectMessageAsyncTaskLoader extends AsyncTaskLoader<TaskLoaderResult<Void>> {

		private final Bundle _bundle;

		public DestroyDirectMessageAsyncTaskLoader(Context context, Bundle bundle) {
			super(context);
			_bundle = bundle;
		}

		@Override
		public TaskLoaderResult<Void> loadInBackground() {
			TaskLoaderResult<Void> result = new TaskLoaderResult<>(TASK_NAME_DELETE_DM, null);
			result._bundle = _bundle;
			try {
				String statusKey = _bundle.getString(KEY_STATUS_KEY);
				long id = TweetData.getOriginalId(statusKey);
				TweechaCore.getTwitterInfo(getContext()).getTwitter().destroyDirectMessage(id);
			} catch (Exception e) {
				// Any failure is passed on to onLoadFinished in the result.
				result._throwable = e;
			}
			return result;

		}
	}

	@Override
	public Loader<TaskLoaderResult<Void>> onCreateLoader(int id, Bundle args) {
		AsyncTaskLoader<TaskLoaderResult<Void>> loader;
		 switch (id) {
		 case LOADER_DELETE_LIST:
			// The progress dialog is kept in a field and closed in onLoadFinished, whatever the
			// outcome.
			_progressDialog = DialogUtils.showProgress(this, getString(R.string.info_connecting));
			DeleteListAsyncTaskLoader deleteListAsyncTaskLoader = new DeleteListAsyncTaskLoader(this, args);
			// An AsyncTaskLoader does not start on its own; forceLoad starts the background work.
			deleteListAsyncTaskLoader.forceLoad();
			loader = deleteListAsyncTaskLoader;
		 	break;
		 case LOADER_DELETE_DM:
			 _progressDialog = DialogUtils.showProgress(this, getString(R.string.info_connecting));
			 DestroyDirectMessageAsyncTaskLoader destroyDirectMessageAsyncTaskLoader = new DestroyDirectMessageAsyncTaskLoader(this, args);
			 destroyDirectMessageAsyncTaskLoader.forceLoad();
			 loader = destroyDirectMessageAsyncTaskLoader;
			 break;
		 default:
			 // Other ids get no loader.
			 loader = null;
		 }
		 return loader;
	}

	@Override
	public void onLoadFinished(Loader<TaskLoaderResult<Void>> loader, TaskLoaderResult<Void> taskResult) {
		DialogUtils.dismiss(_progressDialog);
		if (taskResult.hasThrowable()) {
			TweechaUtils.showError(this, taskResult._throwable, null);
		} else {
			String taskName = taskResult._taskName;
			if (DeleteListAsyncTaskLoader.LOARDER_NAME_LIST_DELETE.equals(taskName)) {
				TwitterUserList deleteItem = (TwitterUserList) taskResult._bundle
						.getSerializable("user_list");

				// 保存済みのリスト一覧から削除する。
				List<TwitterUserList> twitterUserLists = TweechaPreference
						.getTwitterUserLists(this);
				for (int i = 0; i < twitterUserLists.size(); i++) {
					// Only the first list with the same id is removed, both from storage and from
					// the menu.
					if (twitterUserLists.get(i)._id == deleteItem._id) {
						twitterUserLists.remove(i);
						break;
					}
				}
				TweechaPreference.setTwitterUserLists(this, twitterUserLists);

				// 表示中の一覧から削除する。
				for (int i = 0; i < _menuList.size(); i++) {
					TwitterUserList target = _menuList.get(i)._twitterUserList;
					if (target != null && target._id == deleteItem._id) {
						_menuList.remove(i);
						_menuAdapter.notifyDataSetChanged();
						break;
					}
				}
				DialogUtils.showInfoToast(this, getString(R.string.info_deleted));
			} else if (TASK_NAME_DELETE_DM.equals(taskName)) {

				String statusKey = taskResult._bundle.getString(KEY_STATUS_KEY);
				// The current column must be a ListFragment holding a TweetAdapter.
				TweetAdapter adapter = (TweetAdapter) ((ListFragment) getCurrentFragment()).getListAdapter();
				adapter.remove(statusKey);
				adapter.notifyDataSetChanged();
				DialogUtils.showInfoToast(this, getString(R.string.info_deleted));
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<TaskLoaderResult<Void>> loader) {
	}
	
	/**
	 * Replaces the stored and shown copies of the list with the same id, and updates the menu
	 * title to its new name.
	 */
	public void updateLists(TwitterUserList twitterUserList) {
		// 保存済みのリスト一覧を更新する。
		List<TwitterUserList> twitterUserLists = TweechaPreference.getTwitterUserLists(this);
		for (int i = 0; i < twitterUserLists.size(); i++) {
			if (twitterUserLists.get(i)._id == twitterUserList._id) {
				twitterUserLists.set(i, twitterUserList);
				break;
			}
		}
		TweechaPreference.setTwitterUserLists(this, twitterUserLists);

		// 表示中の一覧を更新する。
		for (int i = 0; i < _menuList.size(); i++) {
			TweetList tweetList = _menuList.get(i);
			if (tweetList != null) {
				TwitterUserList target = tweetList._twitterUserList;
				if (target != null && target._id == twitterUserList._id) {
					tweetList._title = twitterUserList._name;
					tweetList._twitterUserList = twitterUserList;
					_menuAdapter.notifyDataSetChanged();
					break;
				}
			}
		}

	}

	public void deleteDirectMessage(final TweetAdapter adapter, final String statusKey) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_STATUS_KEY, statusKey);
		getSupportLoaderManager().restartLoader(LOADER_DELETE_DM, bundle, this);
	}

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
			_dialog = DialogUtils.showProgress(_context, _context.getString(R.string.info_connecting));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				TweechaCore.getTwitterInfo(_context).getTwitter().createBlock(_screenName);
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
				TweechaUtils.showError(_context, _e, null);
			}
			if (result) {
				DialogUtils.showInfoToast(_context,
						getString(R.string.info_blocked_user, TwitterUtils.getScreenNameWithMark(_screenName)));
			}
		}

	}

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
			_dialog = DialogUtils.showProgress(_context, _context.getString(R.string.info_connecting));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				TweechaCore.getTwitterInfo(_context).getTwitter().reportSpam(_screenName);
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
				TweechaUtils.showError(_context, _e, null);
			}
			if (result) {
				DialogUtils.showInfoToast(_context, getString(R.string.info_reported_user_for_spam, _screenName));
			}
		}

	}

	public void search(String keyword) {
		setCurrentPagerItem("sys:search", false);
		SearchFragment searchFragment = (SearchFragment) getCurrentFragment();
		if (searchFragment != null) {
			View searchFragmentView = searchFragment.getView();
			AutoCompleteTextView autoCompleteTextView = ((AutoCompleteTextView) searchFragmentView
					.findViewById(R.id.searchAutoCompleteTextView));
			autoCompleteTextView.setText(keyword);
			searchFragment.search(searchFragmentView, "search_keyword", keyword, null, -2, -2,
					false);
		}
	}

	@Override
	public void onQueryInventoryFinished() {
		onCreateAfterCheckingAccess2();
	}

	/**
	 * Loads the account and column data in the background. An exception is shown as an error, and
	 * an owner left without an account is sent to registration.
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
			// Reuses an existing progress dialog instead of showing a second one.
			if (_dialog == null)
				_dialog = DialogUtils.showProgress(_context, _context.getString(R.string.info_loading));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				if (_isOwner) {
					// アカウント取得(ユーザーアカウント)
					// キャッシュをクリアしてから取得する
					TweechaCore.setAccount(null);
					_account = TweechaCore.getAccount(_context);

					// 取得できない場合は新しく取得する
					if (_account == null) {
						_account = TweechaCore.getNewAccount(_context);
					}

					if (_account == null)
						return false;

					// 取得情報(ユーザー情報)
					_currentUser = _account;

					// 自分のユーザー名を設定する
					_screenName = _account.getScreenName();
				} else {
					// アカウント取得(認証ユーザー)
					_account = TweechaCore.getAccount(MainActivity.this);

					// キャッシュを使う
					_currentUser = AccountCache.getWithRequest(_context, _screenName);
				}

				// _account must be non-null here. For another user's view a missing account throws
				// and is reported as a failure.
				TweechaPreference.setUserId(_context, _account.getUserId());

				// 関連データを利用して、個別データを生成する
				List<TweetList> lists = TweechaCore.initalizeData(_context, _isOwner, _screenName, getItemIds(),
						getItems(), _menuList);

				TweechaSQLiteOpenHelper.getInstance(_context).initializeTweetData(_context, _screenName, lists,
						TweechaPreference.getCacheAmountOfEachColumn(_context));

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
				TweechaUtils.showError(_context, _e, null);
			}

			// Checked before the result, so a missing owner account always leads to the
			// registration screen.
			if (_isOwner && _account == null) {
				// アカウント未登録の場合は登録画面を開く
				startActivityForResult(new Intent(MainActivity.this, AccountActivity.class),
						REQUEST_ACCOUNT);
			} else if (result) {
				if (_account != null) {
					_initializedData = true;
					initializeView(_savedInstanceState);

					// アカウントの確認
					new VerifyCredentialsTask(_context).execute();
				}
			}

		}

	}

	@Override
	public void allow(int reason) {
		TweechaPreference.setDontAllowCount(this, 0);
		onCreateAfterCheckingAccess();
	}

	@Override
	public void dontAllow(int reason) {
		// Failed checks are counted across launches, and allow resets the count to 0. At 10 in a
		// row the Play Store page opens and the activity closes; below that the app still
		// continues.
		long count = TweechaPreference.getDontAllowCount(this) + 1;
		TweechaPreference.setDontAllowCount(this, count);
		if (10 <= count) {
			AndroidUtils.openPlayStore(this, getPackageName());
			finish();
		} else {
			onCreateAfterCheckingAccess();
		}
	}

	@Override
	public void applicationError(int errorCode) {
		DialogUtils.showWarning(this, "ERROR code: " + errorCode);
	}

	@Override
	public void onPostFavorite(boolean isFavorite) {
		// The current list adapter must be a TweetAdapter.
		TweetAdapter adapter = (TweetAdapter) getCurrentListAdapter();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPostRetweet() {

	}
	

	private class VerifyCredentialsTask extends AsyncTask<String, Void, Boolean> {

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
				// For the owner, refreshes the account from the network and caches it. A null
				// account returns false and keeps the one already loaded. Other views do nothing
				// and return true.
				if (_isOwner) {
					AccountData account = TweechaCore.getNewAccount(_context);
					if (account == null)
						return false;

					_account = account;

					// アカウント情報を保存
					TweechaCore.setAccount(_account);

					// 取得情報
					_currentUser = _account;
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
				// Failures here are only shown as a toast; the view already shown stays.
				TweechaUtils.showWarningToast(_context, _e, null);
			}

			if (result && _account != null) {
				LogUtilsAndroid.d("tweecha:MainActivity", "verified credentials successfully.");
			}

		}

	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the primary sections of the app.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(Context context, FragmentManager fm, AccountData currentUser) {
			super(fm);
		}

		/**
		 * Gets or creates the page fragment with _viewPager as its container, so getFragment can
		 * reach pages before they are laid out.
		 */
		public Fragment instantiateItem(int position) {
			LogUtilsAndroid.s_instance.outputStopwatchDetailBegin();
			Fragment fragment = (Fragment) super.instantiateItem(_viewPager, position);
			LogUtilsAndroid.s_instance.outputStopwatchDetailEnd();
			return fragment;
		}

		@Override
		public Fragment getItem(int position) {
			LogUtilsAndroid.s_instance.outputStopwatchDetailBegin();
			Fragment fragment;
			// The page type is chosen by a substring of the column id; anything unmatched is a
			// tweet list. The id is passed in the "itemName" argument.
			String itemName = getItemIds().get(position);

			if (itemName.contains("sys:menu")) {
				// メニュー画面の場合
				fragment = new MenuFragment();
			} else if (itemName.contains("sys:streaming")) {
				// ストリーミングの場合
				fragment = new StreamingFragment();
			} else if (itemName.contains("sys:search")) {
				// 検索の場合
				fragment = new SearchFragment();
			} else if (itemName.contains("sys:trends")) {
				// トレンドの場合
				fragment = new TrendsFragment();
			} else if (itemName.contains("sys:profile")) {
				// プロフィールの場合
				fragment = new UserFragment();
			} else {
				// それ以外の場合
				// フラグメントを生成する
				fragment = new TweechaListFragment();
			}
			Bundle args = new Bundle();
			args.putString("itemName", itemName);
			fragment.setArguments(args);
			LogUtilsAndroid.s_instance.outputStopwatchDetailEnd();
			return fragment;
		}

		@Override
		public int getCount() {
			return getItemIds().size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Every id in _itemIds needs an entry in _items.
			return getItems().get(getItemIds().get(position)).getTitle();
		}
	}

}
