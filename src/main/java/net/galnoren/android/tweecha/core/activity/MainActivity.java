/*
 * Builds a pager of timeline columns and routes every user action on it to a column, a sub-screen
 * or a background task. Start-up runs in a fixed chain: onCreate, then billing set-up and
 * onInventoryChecked for the prime package, then onCreateAfterCheckingAccess2, initialize, and
 * finally loadFirstTimeline and initializeFragment once account data is known. Columns are
 * addressed by name; getColumnNames turns the shared itemIds list into names, and selectColumn and
 * selectPage map a name to a pager index. Context menus save the pressed tweet or list in
 * menuTweet or menuUserList, and onContextItemSelected reads and clears them. Deleting a list or a
 * direct message runs through the support LoaderManager, and onLoadFinished updates the stored
 * lists or the current adapter.
 */
package net.galnoren.android.tweecha.core.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.galnoren.android.ads.AdManager;
import net.galnoren.android.billing.BillingUtils;
import net.galnoren.android.billing.helper.IabHelper;
import net.galnoren.android.data.UserList;
import net.galnoren.android.log.Logger;
import net.galnoren.android.model.LocationTree;
import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.model.TwiccaIntents;
import net.galnoren.android.model.TwitterList;
import net.galnoren.android.model.TwitterUtils;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.tweecha.core.ColorRes;
import net.galnoren.android.tweecha.core.CrashReporter;
import net.galnoren.android.tweecha.core.LayoutIds;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.MiscResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.DrawableResourceIds;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.BillingManager;
import net.galnoren.android.tweecha.core.action.Edition;
import net.galnoren.android.tweecha.core.action.EditionUtil;
import net.galnoren.android.tweecha.core.action.GiftUtils;
import net.galnoren.android.tweecha.core.action.InventoryCallback;
import net.galnoren.android.tweecha.core.action.RateLimitTask;
import net.galnoren.android.tweecha.core.action.ScrollAnchor;
import net.galnoren.android.tweecha.core.action.ThemeHelper;
import net.galnoren.android.tweecha.core.action.TimelineCategory;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.adapter.TimelineAdapter;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.model.TaskResult;
import net.galnoren.android.tweecha.core.profile.MenuAdapter;
import net.galnoren.android.tweecha.core.profile.MenuFragment;
import net.galnoren.android.tweecha.core.profile.SearchFragment;
import net.galnoren.android.tweecha.core.profile.StreamingFragment;
import net.galnoren.android.tweecha.core.profile.TimelineFragment;
import net.galnoren.android.tweecha.core.profile.TrendsFragment;
import net.galnoren.android.tweecha.core.profile.UserFragment;
import net.galnoren.android.tweecha.core.service.TweechaService;
import net.galnoren.android.tweecha.core.service.TweechaStreamingNotificationService;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.tweecha.core.task.FavoriteListener;
import net.galnoren.android.tweecha.core.task.RetweetFavoriteListener;
import net.galnoren.android.tweecha.core.task.RetweetListener;
import net.galnoren.android.tweecha.theme.ThemeAction;
import net.galnoren.android.tweecha.theme.ThemePrefs;
import net.galnoren.android.util.AlarmHelper;
import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.android.util.PreferenceStore;
import net.galnoren.text.StringUtils;
import net.galnoren.twitter.ParamKey;
import net.galnoren.twitter.TwitterUrl;

/**
 * Main screen: a pager of columns for the signed-in account or, when started with a screen name,
 * for another user. It also handles notification and URL launches, ads and billing, and the
 * context menus for users and lists.
 */
@SuppressLint("ValidFragment")
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
		View.OnLongClickListener, LoaderManager.LoaderCallbacks, InventoryCallback, DimensionListener,
		FavoriteListener, RetweetListener, RetweetFavoriteListener {

	/**
	 * Shown by onCreateLoader for either delete loader and dismissed in onLoadFinished; only the
	 * latest dialog is referenced.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Tweet whose user menu was built in onCreateContextMenu; onContextItemSelected copies it,
	 * sets it back to null and checks it before menuUserList.
	 */
	private TweetData menuTweet = null;
	/**
	 * List captured by createListMenu for the list context menu; consumed and cleared by
	 * onContextItemSelected.
	 */
	private TwitterList menuUserList = null;
	/**
	 * Created in initializeFragment; it stays null until then, which getPageFragment and
	 * onDimensionsChanged check.
	 */
	private MainPagerAdapter pagerAdapter;
	public ViewPager pager;
	/**
	 * Empty for the signed-in user's own columns; otherwise the user being shown. It comes from
	 * the "screen_name" extra, from a user link parsed in isOtherActivityStarted, or from saved
	 * state.
	 */
	public String screenName = "";
	/**
	 * Saved to and restored from the instance state under "_items" together with itemIds.
	 */
	private HashMap<String, SavedPosition> itemsMap = new HashMap<>();
	/**
	 * Page ids in pager order, so index i here is pager page i; selectPage and getItemIdAt read it
	 * by that index.
	 */
	private ArrayList<String> itemIds = new ArrayList<>();
	/**
	 * Cache for getColumnNames; it is built from itemIds on first non-empty use.
	 */
	private List<String> columnNames = new ArrayList<>();
	/**
	 * Derived in onCreate from an empty screenName; gates the bottom buttons, the options menu,
	 * notifications and the back-key handling.
	 */
	public boolean isDefaultScreen = false;
	/**
	 * Non-null exactly while a banner is shown: showAds sets it and hideAds clears it, and the ads
	 * menu item uses that as its toggle test.
	 */
	private AdManager adManager = null;
	public UserProfile currentUser = null;
	/**
	 * Progress dialog shown by initialize while MainDataLoadTask runs; hideLoadingDialog dismisses
	 * it and clears the field.
	 */
	private ProgressDialog loadingDialog = null;
	/**
	 * Entries of the menu column, saved with the instance state. Null entries are spacers between
	 * categories; list entries carry their TwitterList in cursor.
	 */
	public ArrayList<SavedPosition> menuList = new ArrayList<>();
	/**
	 * Stays false through the first onResume after creation, so only later resumes call
	 * checkSearch; the first selection is left to initializeFragment.
	 */
	private boolean resumed = false;
	/**
	 * Query taken from the q parameter of a search link in isOtherActivityStarted.
	 */
	private String searchQuery = "";
	/**
	 * Saved and restored with the instance state under "_initializedData".
	 */
	public boolean dataInitialized = false;
	/**
	 * Set at the end of initializeFragment; the back key is only intercepted after that, when the
	 * pager has its adapter.
	 */
	private boolean initialized = false;
	/**
	 * Set when onNewIntent restarted the activity for another account; onCreate stops right after
	 * calling onNewIntent when it is true.
	 */
	private boolean finishing = false;
	/**
	 * Start-up may continue from the billing callback, which has no bundle, so onCreate keeps it
	 * here for initialize.
	 */
	private Bundle savedInstanceState = null;
	/**
	 * Remembers that isThemeAdShown decided to show the banner, so setupAds(false) after the
	 * settings screen keeps it shown.
	 */
	private boolean showsThemeAds = false;
	/**
	 * Full-screen state and language at start-up; isRebootNeeded compares them with the current
	 * settings to decide on a restart.
	 */
	private boolean isFullScreen = false;
	private String language = "";
	/**
	 * Column to open when showing another user, from the KEY_ITEM_NAME extra; onCreate falls back
	 * to "sys:profile".
	 */
	private String columnName = null;

	public UserProfile account = null;
	public MenuAdapter listAdapter = null;
	/**
	 * Snapshot of settings taken before opening the settings screen; isRebootNeeded compares each
	 * key against the values after it returns.
	 */
	private HashMap<String, Object> settings = new HashMap<>();
	/**
	 * Column named by a notification, kept so initializeFragment can select it once the pager has
	 * pages; it is also set to the default view when auto-refresh on start-up is on.
	 */
	public String pendingViewName = null;
	/**
	 * Set by a search link; getDefaultView and checkSearch then treat the search column as the
	 * start column.
	 */
	public boolean searchMode = false;
	public LocationTree tweetFilter = new LocationTree();

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them after
	 * billingHelper has had its chance, so they must stay distinct.
	 */
	public static final int REQUEST_ACCOUNT = 0; // アカウントの新規登録画面
	public static final int REQUEST_SETTINGS = 1; // 設定画面
	public static final int REQUEST_MUTE = 2; // ミュート編集画面
	public static final int REQUEST_DETAIL = 3; // 詳細画面(返信/RTなど)
	public static final int REQUEST_LIST_EDIT = 4; // リスト編集画面
	public static final int REQUEST_TWEET = 5; // ツイート作成画面
	public static final int REQUEST_ITEM_DETAIL = 6;
	public static final int REQUEST_WHO_RETWEETED = 7;
	public static final int REQUEST_PRO_FEATURES = 8; // お試し期間の画面

	/**
	 * Context menu item ids added to the menus built here and matched in onContextItemSelected.
	 */
	public static final int CONTEXT_ITEM_TWEET_TO = 9101;
	public static final int CONTEXT_ITEM_BLOCK_USER = 9201;
	public static final int CONTEXT_ITEM_REPORT_USER_FOR_SPAM = 9301;

	public static final int CONTEXT_ITEM_LIST_MEMBER = 10001;
	public static final int CONTEXT_ITEM_LIST_EDIT = 10101;
	public static final int CONTEXT_ITEM_LIST_DELETE = 10201;

	public static final int CONTEXT_ITEM_SEND_TWEECHA_GIFT = 11001;
	public static final int CONTEXT_ITEM_SEE_TWEECHA_GIFT_DETAIL = 11002;

	/**
	 * Loader ids passed to restartLoader and switched on in onCreateLoader.
	 */
	public static final int LOADER_DELETE_LIST = 0;
	public static final int LOADER_DELETE_DM = 1;
	public static final int LOADER_UPDATE = 2;

	// The result keys set by UserListDeleteLoader and DirectMessageDeleteLoader.
	public static final String TASK_NAME_DELETE_LIST = "list_delete";
	public static final String TASK_NAME_DELETE_DM = "delete_dm";

	/**
	 * Extra naming the column to open, for example "sys:tweets".
	 */
	public static final String KEY_ITEM_NAME = "item_name";
	/**
	 * Bundle key for the direct message key: removeItem writes it and onLoadFinished reads it back
	 * from the task result's extras.
	 */
	public static final String KEY_STATUS_KEY = "status_key";

	public static final String KEY_UPDATE_TWEET_PARAMS = "update_tweet_params";

	public static final String KEY_LOCATIONS = "locatio";

	/**
	 * Created only for the prime package in onCreateAfterCheckingAccess; while null,
	 * onActivityResult passes straight to super. Disposed in onDestroy.
	 */
	public IabHelper billingHelper = null;

	public int lastListIndex = -1;

	/**
	 * View id of the last bottom button pressed, -1 at first; the menu button reads it so it does
	 * not switch to search right after the lists button.
	 */
	public int lastClickedNavigatorButtonResId = -1;

	public String getDefaultView() {
		// In search mode the search column takes the place of the configured default, so start-up
		// and the back key treat it as home.
		return searchMode ? "sys:search" : AppSettings.getDefaultView(this);
	}

	public UserProfile getCurrentUser() {
		return currentUser;
	}

	public boolean isDefaultScreen() {
		return isDefaultScreen;
	}

	public void setCurrentUser(UserProfile value) {
		currentUser = value;
	}

	/**
	 * The user whose columns this screen shows.
	 */
	public UserProfile getUserProfile() {
		return currentUser;
	}

	/**
	 * The signed-in account.
	 */
	public UserProfile getLoginUser() {
		return account;
	}

	/**
	 * True when the shown user is the signed-in account.
	 */
	public boolean isOwnProfile() {
		// Compares the ids from getId, so two separate profile objects for the same account count
		// as the own profile; false while either is still null.
		return account != null && currentUser != null && account.getId() == currentUser.getId();
	}

	public ViewPager getPager() {
		return pager;
	}

	public void setPager(ViewPager value) {
		pager = value;
	}

	public ArrayList<String> getItemIds() {
		return itemIds;
	}

	public String getItemIdAt(int position) {
		// Throws IndexOutOfBoundsException for a position outside itemIds.
		return itemIds.get(position);
	}

	/**
	 * The item ids without the "screenName:" prefix, e.g. "sys:timeline".
	 */
	public List<String> getColumnNames() {
		// Built lazily from itemIds. Once non-empty it is kept and not rebuilt when setItemIds
		// replaces the ids.
		if (columnNames == null || columnNames.size() == 0) {
			// Because the cache is only built when empty, a call made before itemIds is filled
			// returns an empty list and the build is retried on the next call.
			columnNames = SavedPosition.stripPrefix(screenName, itemIds);
		}
		return columnNames;
	}

	public void setItemIds(ArrayList<String> value) {
		itemIds = value;
	}

	public HashMap<String, SavedPosition> getItemsMap() {
		return itemsMap;
	}

	public void setItemsMap(HashMap<String, SavedPosition> value) {
		itemsMap = value;
	}

	public String getSearchQuery() {
		return searchQuery;
	}

	public void setSearchQuery(String value) {
		searchQuery = value;
	}

	public List<SavedPosition> getMenuList() {
		return menuList;
	}

	public UserProfile getAccount() {
		return account;
	}

	/**
	 * True for a Japan edition or a Japanese locale.
	 */
	public boolean isJapanese() {
		return EditionUtil.isPrimeUser(this);
	}

	@Override
	public void onResume() {
		// The current theme is applied on every resume, before super.onResume.
		TweetHelper.applyCurrentTheme(this);
		super.onResume();
		if (adManager != null)
			adManager.resumeBanner();
		// Later resumes on the own timeline jump back to the search column while searchMode is on.
		if (resumed && isDefaultScreen)
			checkSearch();
		else
			resumed = true;
	}

	@Override
	public void onPause() {
		// The banner is paused before super.onPause and resumed in onResume, only while a banner
		// exists.
		if (adManager != null)
			adManager.pauseBanner();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The banner is destroyed and the billing helper disposed after super.onDestroy; dispose
		// is called even when billingHelper is null.
		super.onDestroy();
		// 広告のリソースを解放する
		if (adManager != null)
			adManager.destroyBanner();

		BillingUtils.dispose(billingHelper);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// All values written here are Serializable or primitive; onCreate reads the same keys
		// back.
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate; the page index is read by
		// initializeFragment.
		outState.putSerializable("_account", account);
		outState.putSerializable("_currentUser", currentUser);
		outState.putString("_screenName", screenName);
		outState.putSerializable("_itemIds", itemIds);
		outState.putSerializable("_items", itemsMap);
		outState.putSerializable("_menuList", menuList);
		outState.putBoolean("_initializedData", dataInitialized);
		// When onCreate returned early, for a restart for another account or a URL that opened
		// another screen, setPager never ran, so no page index is saved.
		if (pager != null)
			outState.putInt("index", pager.getCurrentItem());
	}

	/**
	 * 現在のフラグメントを変更する。
	 * 
	 * @param itemIndex
	 *            切り替え先
	 * @param smoothScroll
	 *            滑らかに表示するかどうか
	 */
	public boolean selectPage(int itemIndex, boolean smoothScroll) {
		// Returns true whenever a pager exists, also when itemIndex is already the current page;
		// false only without a pager.
		boolean isViewed;
		if (pager == null)
			isViewed = false;
		else {
			if (itemIndex != pager.getCurrentItem()) {
				// Moves the pager first; the lists check afterwards reads the id at the new index.
				pager.setCurrentItem(itemIndex, smoothScroll);
				// itemIndex must be a valid index into itemIds whenever it differs from the
				// current page. Opening a column whose id contains "@lists:" is remembered for the
				// lists button.
				if (itemIds.get(itemIndex).contains("@lists:"))
					lastListIndex = itemIndex;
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
	public int getColumnIndex(String columnName) {
		// Matches the name with equals against the cached column names; -1 when absent.
		return getColumnNames().indexOf(columnName);
	}

	/**
	 * 列名を指定して、現在のフラグメントを変更する。
	 * 
	 * @param columnName
	 *            列名
	 * @param smoothScroll
	 *            滑らかに表示するかどうか
	 */
	public boolean selectColumn(String columnName, boolean smoothScroll) {
		// For example "sys:search" on a screen without a search column gives -1, so false is
		// returned and the pager is not touched.
		int currentPagerIndex = getColumnIndex(columnName);
		boolean viewed;
		if (currentPagerIndex < 0)
			viewed = false;
		else
			viewed = selectPage(getColumnIndex(columnName), smoothScroll);
		return viewed;
	}

	public boolean selectColumn(boolean isAlternately, String columnName1, String columnName2,
			boolean isSmoothScroll) {
		// With alternation on and the first column showing, the second is selected; otherwise the
		// first. Example: home button, option on, "sys:timeline" showing, so "sys:trends" is
		// selected.
		return isAlternately && isCurrentPage(columnName1) ? selectPage(getColumnIndex(columnName2),
				isSmoothScroll) : selectPage(getColumnIndex(columnName1), isSmoothScroll);
	}

	/**
	 * 通知で指定された列を表示し、更新する。
	 * 
	 * @param columnName
	 *            列名
	 */
	public void setNotifyColumn(String columnName) {
		// Refreshes only when the column exists and a pager is set; the refresh shows the updating
		// toast and is not forced.
		if (selectColumn(columnName, false)) {
			refreshCurrent(true, false);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
	    // Called by onCreate with the launch intent as well as for new intents to this instance,
	    // so the notification extras are handled in both cases.
	    super.onNewIntent(intent);

	    Bundle extras = intent.getExtras();
	    if (extras != null) {
	    	// getLong gives 0 when the extra is missing.
	    	long notifyUserId = extras.getLong("notify_user_id");
	    	String notifyScreenName = extras.getString("notify_screen_name");
	    	String notifyTargetScreenName = extras.getString("notify_target_screen_name");
	    	String notifyColumnName = extras.getString("notify_view_name");
	    	// Both the screen name and the column name must be present; otherwise the extras are
	    	// ignored here.
	    	if (!StringUtils.isEmpty(notifyScreenName) && !StringUtils.isEmpty(notifyColumnName)) {
	    		// This local name shadows the field and holds the signed-in account from settings.
	    		String screenName = AppSettings.getScreenName(this);
	    		// A notification for another account stores that account as current and restarts
	    		// the activity with the same extras. finishing tells onCreate to stop.
	    		if (!screenName.equals(notifyScreenName)) {
	    			AppSettings.setUserId(this, notifyUserId);
	    			AppSettings.setScreenName(this, notifyScreenName);
		    		// The same four extras are copied, so the restarted instance finds the names
		    		// matching and takes one of the other branches.
		    		Intent intent2 = new Intent(this, getClass());
		    		intent2.putExtra("notify_user_id", notifyUserId);
		    		intent2.putExtra("notify_screen_name", notifyScreenName);
		    		intent2.putExtra("notify_target_screen_name", notifyTargetScreenName);
		    		intent2.putExtra("notify_view_name", notifyColumnName);
		    		finish();
					startActivity(intent2);
					finishing = true;
	    		} else if (!StringUtils.isEmpty(notifyTargetScreenName)) {
	    			// 通知から対象ユーザーのツイート一覧を開く
	    			Intent intent2 = new Intent(this, SubActivity.class);
			    	intent2.putExtra("screen_name", notifyTargetScreenName);
			    	intent2.putExtra("item_name", "sys:tweets");
			    	startActivity(intent2);
	    		} else {
	    			// At start-up this runs before the pager has pages, so setNotifyColumn finds
	    			// no column and does nothing; initializeFragment then selects pendingViewName.
	    			// On a running screen the column is selected and refreshed at once.
	    			pendingViewName = notifyColumnName;
	    			setNotifyColumn(notifyColumnName);
	    		}
	    	}
	    }
	}

	/**
	 * Where the banner goes: the top or the bottom ads layout, as set in banner_ads_position.
	 */
	public int getAdsLayoutId() {
		// The bottom setting gives adsLayout2; any other value gives adsLayout.
		return ScrollAnchor.bottom == AppSettings.getBannerAdsPosition(this) ? ViewIds.adsLayout2 : ViewIds.adsLayout;
	}

	/**
	 * 広告を表示する。
	 */
	public void showAds() {
		// The banner is created only once; later calls do nothing while adManager is set. hideAds
		// clears it, so the two work as a toggle.
		if (adManager == null) {
			// The banner unit comes from the edition detected for this app.
			adManager = new AdManager(this);
			adManager.showBanner(Edition.detect(this).bannerAdUnit, getAdsLayoutId());
		}
	}

	/**
	 * リストの先頭が表示されているか確認する。
	 * 
	 * @return true:先頭を表示中 false:それ以外
	 */
	public boolean isListAtTop() {
		// Only a TimelineFragment can report true; any other column, or none, gives false.
		boolean refresh = false;
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof TimelineFragment) {
			ListView listView = ((TimelineFragment) fragment).getListView();
			// Position 1 still counts as the top because timeline lists keep a pull-to-refresh
			// header at position 0.
			if (1 >= listView.getFirstVisiblePosition()) {
				View childView = listView.getChildAt(0);
				// getChildAt(0) is null for an empty list, which leaves the result false.
				if (childView != null && listView.getChildAt(0).getTop() == 0) {
					refresh = true;
				}
			}
		}
		return refresh;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: the activity set-up comes before super.onCreate so the views are
		// built with the theme and language, then full screen before the content view is set,
		// then the launch intent, and only then the account-dependent set-up. For the prime app
		// that last part waits for the billing inventory.
		Logger.instance.begin(true);
		Logger.debug("tweecha:MainActivity", "onCreate");
		// Runs before super.onCreate so the views built afterwards use this set-up.
		TweetHelper.initActivity(this);
		super.onCreate(savedInstanceState);
		// Kept in a field because start-up may finish later from the billing callback, which
		// does not receive this argument.
		this.savedInstanceState = savedInstanceState;

		CrashReporter.init(this);

		// Twitter connections use TLS 1.2 with the cipher suites it allows.
		TimelineUtils.configureTls();

		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			// A theme intent applies the theme it carries; a launcher start passes null to
			// applyThemeFromIntent.
			if (ThemeAction.getThemeAction().equals(action)) {
				ThemePrefs.applyThemeFromIntent(this, intent);
			} else if (Intent.ACTION_MAIN.equals(action)) {
				ThemePrefs.applyThemeFromIntent(this, null);
			}

			// 色設定を更新
			if (ThemePrefs.getDarkTextColor(this) == 0)
				ThemePrefs.setDarkTextColor(this, getResources().getColor(ColorRes.primary_text_dark));
			if (ThemePrefs.getDarkLinkColor(this) == 0)
				ThemePrefs.setDarkLinkColor(this, getResources().getColor(ColorRes.link));
			if (ThemePrefs.getLightTextColor(this) == 0)
				ThemePrefs.setLightTextColor(this, getResources().getColor(ColorRes.primary_text_light));
			if (ThemePrefs.getLightLinkColor(this) == 0)
				ThemePrefs.setLightLinkColor(this, getResources().getColor(ColorRes.link_light));

		}

		// 言語、フルスクリーン設定
		language = AppSettings.getLocaleSetting(this);
		isFullScreen = AppSettings.isFullScreen(this);
		if (isFullScreen) {
			// Must come before the content view is set.
			AppUtils.enableFullscreen(this);
		}

		TweetHelper.setupActivityLayout(this, LayoutResourceIds.activity_main, ResourceIds.title_activity_main);

		PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(ViewIds.pagerTabStrip);
		// Orange indicator on the light theme, white otherwise.
		pagerTabStrip.setTabIndicatorColorResource(AppUtils.isLightTheme(this) ? ColorRes.orange : ColorRes.white);
		pagerTabStrip.setOnTouchListener(new MainTouchListener(this));

		if (intent != null) {
			// Runs with the launch intent before the pager exists; see how pendingViewName carries
			// the column to initializeFragment.
			onNewIntent(intent);
			if (finishing) {
				return;
			}
			// Extras of the launch intent: another user's screen name and the column to open for
			// them.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				screenName = extras.getString("screen_name");
				columnName = extras.getString(KEY_ITEM_NAME);
			}
			// This applies only on the own timeline. If the URL started another activity there is
			// nothing left to show here, so this activity closes. Parsing may also have set
			// screenName first.
			if (StringUtils.isEmpty(screenName) && isOtherActivityStarted()) {
				finish();
				return;
			}
		}

		// デフォルト設定を指定する
		PreferenceManager.setDefaultValues(this, LayoutIds.activity_preference, false);

		// 画面下部のボタンの動作を設定する
		findViewById(ViewIds.menuImageButton).setOnClickListener(this);
		findViewById(ViewIds.homeImageButton).setOnClickListener(this);
		findViewById(ViewIds.mentionsImageButton).setOnClickListener(this);
		findViewById(ViewIds.listsImageButton).setOnClickListener(this);
		findViewById(ViewIds.tweetImageButton).setOnClickListener(this);
		findViewById(ViewIds.refreshImageButton).setOnClickListener(this);

		// Decided after URL parsing, which may have set screenName from a user link.
		isDefaultScreen = StringUtils.isEmpty(screenName);
		setPager((ViewPager) findViewById(ViewIds.pager));

		if (isDefaultScreen) {
			updateViews();
		} else {
			// 他ユーザー表示時は一部のボタンを非表示にする
			if (StringUtils.isEmpty(columnName))
				columnName = "sys:profile";
			findViewById(ViewIds.menuImageButton).setVisibility(View.GONE);
			findViewById(ViewIds.mentionsImageButton).setVisibility(View.GONE);
			findViewById(ViewIds.listsImageButton).setVisibility(View.GONE);
			findViewById(ViewIds.refreshImageButton).setVisibility(View.GONE);
			// The orange tab strip marks another user's screen.
			pager.findViewById(ViewIds.pagerTabStrip).setBackgroundResource(ColorRes.orange);
		}

		// Restores the fields written in onSaveInstanceState. With account restored, initialize
		// skips reloading data.
		if (savedInstanceState != null) {
			// 保存された状態を復元する
			Logger.debug("tweecha:MainActivity", "fromSavedInstanceState");
			// Saved values replace those from the extras, so after a restore screenName comes from
			// the bundle.
			account = (UserProfile) savedInstanceState.getSerializable("_account");
			currentUser = (UserProfile) savedInstanceState.getSerializable("_currentUser");
			screenName = savedInstanceState.getString("_screenName");
			// Unchecked casts back to the exact collection types written in onSaveInstanceState.
			itemIds = (ArrayList<String>) savedInstanceState.getSerializable("_itemIds");
			itemsMap = (HashMap<String, SavedPosition>) savedInstanceState.getSerializable("_items");
			menuList = (ArrayList<SavedPosition>) savedInstanceState.getSerializable("_menuList");
			dataInitialized = savedInstanceState.getBoolean("_initializedData");
		}

		// Prime: billing is set up first, and onInventoryChecked then runs
		// onCreateAfterCheckingAccess2. Other app types continue immediately.
		if (EditionUtil.isPrimePackage(this)) {
			onCreateAfterCheckingAccess();
		} else {
			onCreateAfterCheckingAccess2();
		}
	}

	/**
	 * Last step of start-up, reached directly or through the billing callback. It sets the title,
	 * then the ads, then the data.
	 */
	public void onCreateAfterCheckingAccess2() {

		// タイトルを設定する
		updateTitle();

		// 広告表示を設定する
		setupAds(true);

		// データの初期化
		initialize(savedInstanceState);
	}

	public void onCreateAfterCheckingAccess() {
		// The null check keeps a second call from setting billing up twice.
		if (billingHelper == null) {
			// This activity is passed as the InventoryCallback, so onInventoryChecked continues
			// start-up once the inventory is read.
			billingHelper = BillingManager.createDefaultBillingHelper(this, this);
		}
	}

	@Override
	public void onInventoryChecked() {
		// Continues start-up for the prime package.
		onCreateAfterCheckingAccess2();
	}

	/**
	 * 広告設定を行う。
	 */
	private void setupAds(boolean initThemeAd) {
		// Precedence: Prime Plus always hides ads, a shown theme ad forces the banner, and
		// otherwise the hide-ads setting decides. At start-up the theme is checked afresh; after
		// settings only the earlier result in showsThemeAds counts.
		if (EditionUtil.isPlusEdition(this)) {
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
				if (showsThemeAds) {
					// 表示していた場合は設定関係無しに表示する。
					showAds();
					return;
				}
			}

			// 設定に従って表示を切り替える: isAdsAllowed is true when the ads may be hidden.
			if (AppSettings.isAdsAllowed(this))
				hideAds();
			else
				showAds();
		}

	}

	/**
	 * Also sets showsThemeAds, so later calls to setupAds(false) keep the banner. Returns false
	 * while a gift or tweet-about window hides the ads, when no theme package is stored, or when
	 * the package or license string matches one of the two excluded values.
	 */
	private boolean isThemeAdShown() {
		// Starts false, so a null package name or an active window leaves the banner to the
		// settings.
		boolean shown = false;
		if (!AppSettings.isTimeLimitedFeatureActive(this)) {
			String packageName = ThemePrefs.getPackageName(this);
			if (packageName != null && !"net.galnoren.android.tweecha.theme.classic_icon".equals(packageName)
					&& !"This is licensed prime theme.".equals(ThemePrefs.getPrimeLicensed(this))) {
				// Stays set for the life of this instance; nothing here clears it.
				showsThemeAds = true;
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
		// background, and loadFirstTimeline runs afterwards.
		if (account != null) {
			// Account data restored from the bundle needs no reload.
			loadFirstTimeline(savedInstanceState);
		} else {
			Logger.debug("tweecha:MainActivity", "newState");
			if (loadingDialog == null)
				loadingDialog = DialogHelper.showProgress(this, getString(ResourceIds.info_loading));
			// Runs on a parallel executor with screenName, empty for the own timeline, as the user
			// to load.
			new MainDataLoadTask(this, this, savedInstanceState).executeParallel(new String[] { screenName });
		}
		// Ends the logging block begun in onCreate; for the prime package that happens only after
		// the billing callback.
		Logger.instance.end();
	}

	/**
	 * Dismisses the loading dialog shown while the account and columns load.
	 */
	public void hideLoadingDialog() {
		DialogHelper.dismissDialog(loadingDialog);
		// Clearing the field lets initialize show a fresh dialog next time.
		loadingDialog = null;
	}

	/**
	 * タイトルを設定する。
	 */
	private void updateTitle() {
		String title;
		// Example: account "alice" on the own timeline gives "tweecha: @" plus the masked name;
		// viewing "bob" appends " > @bob", which is not masked.
		if (account == null) {
			title = "tweecha";
		} else if (isDefaultScreen) {
			// For another user's view, currentUser must already be set.
			title = "tweecha: @"
					+ TimelineUtils.maskScreenName(this, account.getScreenName());
		} else {
			// 相手のユーザー名も表示する
			title = "tweecha: @" + TimelineUtils.maskScreenName(this, account.getScreenName())
					+ " > @" + currentUser.getScreenName();
		}
		// The title is applied through EditionUtil with its last argument true.
		EditionUtil.setActionBarTitle(this, title, true);
	}

	private void updateViews() {
		if (isDefaultScreen) {
			// Each optional bottom button is shown or removed by its own setting.
			findViewById(ViewIds.mentionsImageButton).setVisibility(
					AppSettings.isShowMentionsButton(this) ? View.VISIBLE : View.GONE);
			findViewById(ViewIds.listsImageButton).setVisibility(
					AppSettings.isShowListButton(this) ? View.VISIBLE : View.GONE);
			findViewById(ViewIds.refreshImageButton).setVisibility(
					AppSettings.isShowRefreshButton(this) ? View.VISIBLE : View.GONE);

			PagerTabStrip pagerTabStrip = (PagerTabStrip) pager.findViewById(ViewIds.pagerTabStrip);
			// The colour scheme's column title colours win; otherwise the title background colour
			// is used. Color.parseColor throws IllegalArgumentException on an unparsable color
			// string.
			if (!ThemeHelper.applyToTabStrip(this, pagerTabStrip, true)) {
				// The title background setting is a colour string handed to Color.parseColor.
				String colorCode = AppSettings.getTitleBackgroundColor(this);
				pagerTabStrip.setBackgroundColor(Color.parseColor(colorCode));
			}
		}

		// Runs on every screen, including another user's.
		TweetHelper.updateButtonsBackground(this, false);
	}

	/**
	 * Shows the tweet button as usable once the account is loaded. The key is that of the page
	 * now shown.
	 */
	public void updateTweetButton(String currentItemKey) {
		View tweetButton = findViewById(ViewIds.tweetImageButton);
		boolean light = AppUtils.isLightTheme(this);
		// The button is usable only once account is loaded; the light theme picks the light
		// drawables in both states.
		if (account != null) {
			tweetButton.setEnabled(true);
			((android.widget.ImageView) tweetButton).setImageResource(light ? DrawableResourceIds.tweet_light : DrawableResourceIds.tweet);
		} else {
			tweetButton.setEnabled(false);
			((android.widget.ImageView) tweetButton).setImageResource(light ? DrawableResourceIds.tweet_disabled_light : DrawableResourceIds.tweet_disabled_dark);
		}
	}

	/**
	 * アカウント情報取得した後に、タイムラインを初期化する。
	 */
	public void loadFirstTimeline(Bundle savedInstanceState) {
		if (isDefaultScreen) {
			// First run 10 seconds from now; any failure, such as a non-numeric interval, shows an
			// error dialog and start-up continues.
			try {
				// 通知サービスを開始する
				startNotification(10);
			} catch (Exception e) {
				e.getStackTrace();
				DialogHelper.showErrorDialogFor(this, e, null);
			}

			// 最新情報を確認する
			new UpdateCheckTask(this, this).executeParallel(new Void[0]);
		}

		// タイトル初期化
		updateTitle();

		// ダイアログが表示されていたら消す
		hideLoadingDialog();

		// フラグメントを設定する
		initializeFragment(savedInstanceState);
	}

	public void initializeFragment(Bundle savedInstanceState) {
		// The adapter is built only after data is loaded, because it takes currentUser.
		pagerAdapter = new MainPagerAdapter(this, this, getSupportFragmentManager(), currentUser);
		pager.setAdapter(pagerAdapter);
		// Each call of initializeFragment adds another listener to the pager.
		pager.addOnPageChangeListener(new MainPageChangeListener(this));

		if (savedInstanceState != null) {
			// 保存された表示位置を復元する
			selectPage(savedInstanceState.getInt("index"), false);
		} else if (isDefaultScreen) {
			// 起動時のフラグメントを設定する
			if (!StringUtils.isEmpty(pendingViewName)) {
				// When the notified column is not among the pages, an info dialog says so.
				if (!selectColumn(pendingViewName, false)) {
					DialogHelper.showInfo(this, getString(ResourceIds.info_column_not_found));
				}
			} else {
				// Search mode, from a search link, takes precedence over the start-up column
				// settings.
				if (!checkSearch()) {
					// Streaming starts only when the option is on and a streaming column exists;
					// the fragment is then told to start streaming.
					if (AppSettings.isStartStreamingOnStartup(this) && getColumnIndex("sys:streaming") >= 0) {
						selectColumn("sys:streaming", false);
						StreamingFragment streamingFragment = (StreamingFragment) getFragment("sys:streaming");
						streamingFragment.setStreaming(true);
					} else {
						selectColumn(getDefaultView(), false);

						// 起動時に更新する設定の場合は既定の列を更新対象にする
						if (AppSettings.isAutoRefreshOnStartup(this)) {
							// Read later to refresh the default column after start-up.
							pendingViewName = getDefaultView();
						}
					}
				}
			}
		} else {
			// 列が指定されていた場合はその列を表示する
			if (!StringUtils.isEmpty(columnName)) {
				// For another user, the requested column, "sys:profile" by default.
				selectColumn(columnName, false);
			}
		}
		// With no ids, or a current page past their end, the key passed is null.
		updateTweetButton(pager.getCurrentItem() < itemIds.size() ? getItemIdAt(pager.getCurrentItem()) : null);
		// From here on the back key is handled by dispatchKeyEvent.
		initialized = true;
	}

	public Boolean checkSearch() {
		Boolean searched;
		// True only when search mode is on; the search column is then selected.
		if (searchMode) {
			// 検索画面に移動する。
			selectColumn("sys:search", false);
			searched = true;
		} else {
			searched = false;
		}
		return searched;
	}

	/**
	 * Reads a twitter.com link through TwitterUrl. Tweet, share, home?status= and intent links
	 * open the tweet screen, status links open the detail screen, search links select the search
	 * column, and a user link shows that user. Returns true when another activity was started.
	 */
	public boolean isOtherActivityStarted(String url, String screenName) {
		// Names that are never taken as a screen name: reserved paths, and the signed-in user's
		// own name, which stays on the own timeline.
		List<String> denies = new ArrayList<>();
		// Example: with signed-in name "alice", a link to twitter.com/alice leaves screenName
		// empty, while one to twitter.com/bob shows bob.
		denies.add("i");
		denies.add("mentions");
		denies.add("following");
		denies.add("followers");
		denies.add("favorites");
		denies.add(screenName);

		// The page type of the parsed link decides the case below.
		TwitterUrl twitterUrl = TwitterUrl.parse(url);
		boolean otherActivityStarted = false;
		switch (twitterUrl.pageType) {
		case redirect:
			// A redirect link carries its real target in the url parameter. That target is parsed
			// again, so the result is the target's result.
			otherActivityStarted = isOtherActivityStarted(twitterUrl.firstParam(ParamKey.url), screenName);
			break;
		case search:
			// 検索の場合
			searchQuery = twitterUrl.firstParam(ParamKey.q);
			searchMode = true;
			otherActivityStarted = false;
			break;
		case tweet: {
			// intent、share、ホーム画面でのツイート作成の場合
			Intent intent2 = new Intent(this, TweetActivity.class);
			// The tweet text is built with the via parameter of the link.
			intent2.putExtra("tweet_texts", twitterUrl.toTweetText(twitterUrl.firstParam(ParamKey.via)));
			// The reply id stays 0 when none was given.
			intent2.putExtra("in_reply_to_status_id", twitterUrl.inReplyToId());
			// Returns at once; onCreate then finishes this activity, since the tweet screen
			// replaced it.
			startActivityForResult(intent2, REQUEST_TWEET);
			return true;
		}
		case status: {
			// 詳細画面に遷移する。
			Intent intent2 = new Intent(this, ItemDetailActivity.class);
			// The status id is passed as a string under "tweet_data".
			intent2.putExtra("tweet_data", twitterUrl.firstParam(ParamKey.status_id));
			startActivityForResult(intent2, REQUEST_ITEM_DETAIL);
			return true;
		}
		case follow: {
			// A user or follow link only switches to showing that user's profile. False is
			// returned so start-up continues with screenName set.
			String name = twitterUrl.firstParam(ParamKey.screen_name);
			// An empty name or a denied one leaves screenName unchanged.
			if (!StringUtils.isEmpty(name) && !denies.contains(name)) {
				this.screenName = name;
			}
			break;
		}
		// Any other page type starts nothing and returns false.
		default:
			break;
		}
		return otherActivityStarted;
	}

	public boolean isOtherActivityStarted() {
		boolean started = false;
		Intent intent = getIntent();
		// Only a VIEW intent with a URL is parsed; any other launch returns false.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			UserProfile account = null;
			try {
				// A failure to read the account shows an error dialog and leaves account null, so
				// the result is false.
				account = TimelineUtils.getAccount(this);
			} catch (Exception e) {
				e.printStackTrace();
				TweetHelper.createErrorDialog(this, e, null);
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
		// The interval is in minutes, "10" by default; Integer.valueOf throws
		// NumberFormatException for a non-numeric value, which the callers catch.
		int interval = Integer.valueOf(PreferenceStore.getString(this, "notification_interval", "10"));

		// ストリーミング通知サービスを開始
		AlarmHelper.scheduleEveryMinute(this, TweechaStreamingNotificationService.class);

		if (AppSettings.isNotification(this))
			// 通知サービスを開始
			AlarmHelper.scheduleRepeatingAlarm(this, startSec < 0 ? interval * 60 : startSec, interval,
					TweechaService.class);
		else
			stopNotification();
	}

	/**
	 * 通知サービスを停止する。
	 */
	private void stopNotification() {
		AlarmHelper.cancelAlarm(this, TweechaService.class);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt only for the own timeline with an account; otherwise the current
		// items stay and true is still returned.
		if (account != null && isDefaultScreen) {
			menu.clear();
			getMenuInflater().inflate(MiscResourceIds.activity_main, menu);
			// The ads toggle and the plugin settings item appear only when their settings allow
			// them.
			menu.findItem(ViewIds.menu_hide_or_show_the_ads)
					.setVisible(AppSettings.isAddMenuHideOrShowTheAds(this));

			menu.findItem(ViewIds.menu_twicca_plugins_settings).setVisible(
					AppSettings.isTwiccaEnabled(this));
		}
		return true;
	}

	public Fragment getPageFragment(int index) {
		// Gives null for index -1 or before the adapter exists; otherwise the fragment the adapter
		// already holds for that index.
		return index >= 0 && pagerAdapter != null ? pagerAdapter.getExistingFragment(index) : null;
	}

	public Fragment getFragment(String columnName) {
		return getPageFragment(getColumnIndex(columnName));
	}

	public Fragment getCurrentFragment() {
		// The page fragment at the pager's current index, or null with no pager.
		return pager == null ? null : getPageFragment(pager.getCurrentItem());
	}

	public MenuFragment getMenuFragment() {
		// The fragment of the "sys:menu" column cast to MenuFragment; null when no such fragment
		// exists.
		return (MenuFragment) getFragment("sys:menu");
	}

	public ListView getCurrentListView(Fragment currentFragment, int tryTimes) throws Exception {

		Exception exceptionResult = null;
		// Each failure blocks the calling thread for a second before the next try, so 3 tries can
		// take about 3 seconds. With tryTimes of 0 or less the loop never runs and the throw of a
		// null exception raises NullPointerException.
		for (int i = 0; i < tryTimes; i++) {
			try {
				return getCurrentListView(currentFragment);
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
	 * The list of the given fragment, or of the current one; any other fragment type, or none,
	 * gives null.
	 */
	public ListView getCurrentListView(Fragment currentFragment) {
		// A null argument means the current page's fragment.
		if (currentFragment == null)
			currentFragment = getCurrentFragment();
		ListView listView = null;
		if (currentFragment != null) {
			if (currentFragment instanceof TimelineFragment) {
				listView = ((TimelineFragment) currentFragment).getListView();
			} else if (currentFragment instanceof MenuFragment) {
				listView = ((MenuFragment) currentFragment).getMenuListView();
			} else if (currentFragment instanceof SearchFragment) {
				listView = ((SearchFragment) currentFragment).getListView();
			} else if (currentFragment instanceof StreamingFragment) {
				listView = ((StreamingFragment) currentFragment).getListView();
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
			// Each fragment type exposes its list adapter differently; the menu column's comes
			// from its list view.
			if (currentFragment instanceof TimelineFragment) {
				listAdapter = ((TimelineFragment) currentFragment).getListAdapter();
			} else if (currentFragment instanceof MenuFragment) {
				listAdapter = ((MenuFragment) currentFragment).getMenuListView().getAdapter();
			} else if (currentFragment instanceof SearchFragment) {
				listAdapter = ((SearchFragment) currentFragment).getListAdapter();
			} else if (currentFragment instanceof StreamingFragment) {
				listAdapter = ((StreamingFragment) currentFragment).getCurrentAdapter();
			}
		}
		return listAdapter;
	}

	public ListAdapter getCurrentListAdapter() {
		return getCurrentListAdapter(null);
	}

	/**
	 * Pull-to-refresh columns (timelines and search) keep a header at position 0, so their first
	 * row is position 1.
	 */
	public boolean hasListHeader(Fragment fragment) {
		return fragment instanceof TimelineFragment || fragment instanceof SearchFragment;
	}

	/**
	 * リストの一番上に移動する。
	 */
	public void scrollListToTop() {
		// An empty list, or a column with no list, is left alone.
		ListView listView = getCurrentListView();
		if (listView != null && listView.getCount() > 0) {
			// Pull-to-refresh lists keep a header at position 0, so their first row is position 1.
			// Other columns have no header.
			if (!hasListHeader(getCurrentFragment()))
				listView.setSelection(0);
			else
				listView.setSelection(1);
		}
	}

	/**
	 * Opens the latest information: the tweets of the support account.
	 */
	public void openInformationPage() {
		Intent intent2 = new Intent(this, SubActivity.class);
		intent2.putExtra("screen_name", "tweecha");
		intent2.putExtra("item_name", "sys:tweets");
		startActivity(intent2);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True for every known item, even when its action throws; false only for an unknown id.
		boolean handled = true;
		if (item == null)
			return true;
		try {
			int itemId = item.getItemId();
			if (itemId == ViewIds.menu_jump_to_top) {
				scrollListToTop();
			} else if (itemId == ViewIds.menu_pro_features) {
				startActivityForResult(new Intent(this, GetTheTrialPeriodActivity.class), REQUEST_PRO_FEATURES);
			} else if (itemId == ViewIds.menu_streaming) {
				selectColumn("sys:streaming", false);
			} else if (itemId == ViewIds.menu_search) {
				selectColumn("sys:search", false);
			} else if (itemId == ViewIds.menu_favorites) {
				selectColumn("sys:favorites", false);
			} else if (itemId == ViewIds.menu_direct_messages) {
				selectColumn("sys:direct_messages", false);
			} else if (itemId == ViewIds.menu_account) {
				startActivityForResult(new Intent(this, AccountActivity.class), REQUEST_ACCOUNT);
			} else if (itemId == ViewIds.menu_tweecha_information) {
				openInformationPage();
			} else if (itemId == ViewIds.manu_show_rate_limit_status) {
				// Rate limits are queried with the Twitter instance from the current config.
				new RateLimitTask(this, TimelineUtils.getConfig(this).getTwitter())
						.executeParallel(new Void[0]);
			} else if (itemId == ViewIds.menu_hide_or_show_the_ads) {
				// The same item shows or hides the banner, using adManager as the state.
				if (adManager == null)
					showAds();
				else
					hideAds();
			} else if (itemId == ViewIds.menu_start_notification) {
				// Zero starts the first check at once.
				startNotification(0);
			} else if (itemId == ViewIds.menu_stop_notification) {
				stopNotification();
			} else if (itemId == ViewIds.menu_mute_settings) {
				startActivityForResult(new Intent(this, MuteSettingsActivity.class), REQUEST_MUTE);
			} else if (itemId == ViewIds.menu_settings) {
				// アクティビティ終了後に設定が変更されたかどうかがわかる
				settings.put("column_favorites", AppSettings.isColumnFavorites(this));
				settings.put("column_streaming", AppSettings.isColumnStreaming(this));
				settings.put("column_retweeted_by_me_and_rt", AppSettings.isColumnRetweetedByMeAndRt(this));
				settings.put("column_who_retweeted", AppSettings.isColumnWhoRetweeted(this));
				settings.put("column_retweets", AppSettings.isColumnRetweets(this));
				settings.put("show_account_list", AppSettings.getShowAccountList(this));
				settings.put("app_type", EditionUtil.getEdition(this).name());
				settings.put("force_gpu_rendering2", AppSettings.getWindowSetting(this));
				settings.put("stream_notifications_enabled", AppSettings.isStreamNotificationsEnabled(this));
				startActivityForResult(new Intent(this, TweechaPreferenceActivity.class), REQUEST_SETTINGS);
			} else if (itemId == ViewIds.menu_show_support_account) {
				Intent intent2 = new Intent(this, SubActivity.class);
				intent2.putExtra("screen_name", "tweecha");
				startActivity(intent2);
			} else if (itemId == ViewIds.menu_exit) {
				// Exit only after the user confirms.
				DialogHelper.showConfirm(this, getString(ResourceIds.dialog_confirm_exit),
						new ExitDialogListener(this));
			} else if (itemId == ViewIds.menu_show_twitter_status) {
				Intent twitterStatusIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://status.twitter.com/"));
				startActivity(twitterStatusIntent);
			} else if (itemId == ViewIds.menu_show_twitter_status_japanese) {
				Intent twitterStatusJapaneseIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://status.twitter.jp/"));
				startActivity(twitterStatusJapaneseIntent);
			} else if (itemId == ViewIds.menu_twicca_plugins_settings) {
				TwiccaIntents.openPluginSettings(this);
			} else if (itemId == ViewIds.menu_cancel_all_notifications) {

				DialogHelper.showConfirm(this, getString(ResourceIds.confirm_cancel_all_notifications),
						new CancelNotificationsDialogListener(this));

			} else {
				// Unknown ids fall through to the not-implemented message.
				DialogHelper.showNotImplemented(this);
				handled = false;
			}
		} catch (Exception e) {
			DialogHelper.showErrorDialogFor(this, e, null);
		}

		return handled;
	}

	public boolean isRebootNeeded(Intent data) {
		// data must not be null; the caller checks. Example: favourites column off before and on
		// after gives true. A key never snapshotted reads "null", which Boolean.valueOf turns into
		// false.
		return data.getBooleanExtra("need_reboot", false) || isFullScreen != AppSettings.isFullScreen(this)
				|| !language.equals(AppSettings.getLocaleSetting(this))
				|| Boolean.valueOf(String.valueOf(settings.get("column_favorites"))) != AppSettings
						.isColumnFavorites(this)
				|| Boolean.valueOf(String.valueOf(settings.get("column_streaming"))) != AppSettings
						.isColumnStreaming(this)
				|| Boolean.valueOf(String.valueOf(settings.get("column_retweeted_by_me_and_rt"))) != AppSettings
						.isColumnRetweetedByMeAndRt(this)
				|| Boolean.valueOf(String.valueOf(settings.get("column_who_retweeted"))) != AppSettings
						.isColumnWhoRetweeted(this)
				|| Boolean.valueOf(String.valueOf(settings.get("column_retweets"))) != AppSettings
						.isColumnRetweets(this)
				|| !String.valueOf(settings.get("show_account_list")).equals(
						AppSettings.getShowAccountList(this))
				|| !String.valueOf(settings.get("app_type")).equals(
						EditionUtil.getEdition(this).name())
				|| Boolean.valueOf(String.valueOf(settings.get("force_gpu_rendering2"))) != AppSettings
						.getWindowSetting(this)
				|| Boolean.valueOf(String.valueOf(settings.get("stream_notifications_enabled"))) != AppSettings
						.isStreamNotificationsEnabled(this);
	}

	public void setTweetedAboutTweecha(int messageResourceId) {
		// Only while ads are not hidden already: it records the time and hides the banner now. The
		// message shows the hour count of the window, getMaxAccounts hours.
		if (!AppSettings.isTimeLimitedFeatureActive(this)) {
			AppSettings.setTweetAboutTweechaTime(this, new Date());
			DialogHelper.showInfo(this,
					getString(messageResourceId, EditionUtil.getMaxAccounts(this)));
			hideAds();
		}
	}

	public void checkTweetedAboutTweecha(Intent data) {
		// Prime Plus skips this, since it never shows ads.
		if (!EditionUtil.isPlusEdition(this)) {
			// The reset check runs first, so its retweet message wins over the tweet check.
			if (TweetHelper.resetTweechaSetting(this)) {
				setTweetedAboutTweecha(ResourceIds.info_thanks_for_retweet);
			} else if (data != null && TweetHelper.isAboutTweecha(this, data.getStringExtra("key_status"))) {
				setTweetedAboutTweecha(ResourceIds.info_thanks_for_tweet);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// IabHelperのコールバック
		if (billingHelper != null) {
			try {
				if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
					super.onActivityResult(requestCode, resultCode, data);
				}
			} catch (Exception e) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

		// Runs for every request code, so a tweet about the app from any screen can hide ads.
		checkTweetedAboutTweecha(data);

		switch (requestCode) {
		case REQUEST_ACCOUNT:
			// OK with extras switches to the chosen account and restarts; OK without extras closes
			// only when no Twitter config exists.
			if (RESULT_OK == resultCode) {
				if (data != null && data.getExtras() != null) {
					// 選択したアカウントに切り替えて再起動する
					long userId = data.getExtras().getLong("user_id");
					String screenName = data.getExtras().getString("screen_name");

					AppSettings.setUserId(this, userId);
					AppSettings.setScreenName(this, screenName);
					AppUtils.restartActivity(this, false, getString(ResourceIds.info_restarting));
				} else if (TimelineUtils.getConfig(this).getTwitter() == null) {
					finish();
				}
			} else {
				// Cancelled without a stored screen name means no account is set up, so the
				// activity closes.
				String screenName = AppSettings.getScreenName(this);
				if (StringUtils.isEmpty(screenName)) {
					finish();
				} else {
					List<UserProfile> accounts = new ArrayList<>();
					try {
						TweechaDatabase.getInstance(this).loadAccounts(screenName, accounts);
					} catch (Exception e) {
						DialogHelper.showErrorDialogFor(this, e, null);
						e.printStackTrace();
						// This break leaves the whole switch, skipping the checks that follow.
						break;
					}
					// No stored account for the name: the access token and secret are cleared
					// before closing.
					if (accounts.size() == 0) {
						AppSettings.setAccessToken(this, null);
						AppSettings.setAccessTokenSecret(this, null);
						finish();
					} else if (TimelineUtils.getConfig(this).getTwitter() == null) {
						finish();
					}
				}
			}
			break;
		case REQUEST_SETTINGS:
			if (data != null) {
				// A restart is a fresh start of this class without extras, so the own timeline is
				// built with the new settings.
				if (isRebootNeeded(data)) {
					finish();
					startActivity(new Intent(this, getClass()));
				} else {
					// reset_notify reschedules the notification service with its first run one
					// second away.
					if (data.getBooleanExtra("reset_notify", false)) {
						startNotification(1);
					}

					// 指定された場合は広告表示を設定し直す
					if (data.getBooleanExtra("enable_pro_settings", false)) {
						// Passing false reuses the earlier theme-ad decision.
						setupAds(false);
					}

					updateViews();

					// タイトルを更新する(@付与設定が変更されているかも)
					updateTitle();

					// タブの見え方を更新する
					pager.invalidate();

					// ミュートの変更を即時反映する
					TweechaDatabase.getInstance(this).reloadMutes();

					// 現在のビューを再描画する。
					invalidateCurrentView();
				}
			}
			break;
		case REQUEST_MUTE:
			// ミュートの変更を即時反映する
			TweechaDatabase.getInstance(this).reloadMutes();
			invalidateCurrentView();
			break;
		case REQUEST_DETAIL:
			// The detail screen may have changed favourites or retweets, so the current column is
			// redrawn.
			refreshAfterResult();
			break;
		case REQUEST_LIST_EDIT:
			if (RESULT_OK == resultCode && data != null) {
				// The edited list replaces the stored one and the menu entry with the same id.
				TwitterList value = (TwitterList) data.getSerializableExtra("user_list");
				updateLists(value);
			}
			break;
		case REQUEST_PRO_FEATURES:
			// The trial screen answers RESULT_OK once the trial or the subscription was granted.
			if (RESULT_OK == resultCode) {
				// RESULT_OK from the trial screen hides the banner and refreshes the views and
				// title.
				hideAdsAndUpdate();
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
	 * Redraws the current column after the detail screen returns, so changed favourites,
	 * retweets and read marks show.
	 */
	public void refreshAfterResult() {
		invalidateCurrentView();
	}

	/**
	 * 現在のフラグメントのインデックスを取得する。
	 */
	public int getCurrentPage() {
		return pager.getCurrentItem();
	}

	/**
	 * 現在のフラグメントが指定したものかどうかを確認する。
	 * 
	 * @param index
	 *            基準となるインデックス
	 * @return 比較結果
	 */
	public boolean isCurrentPage(int index) {
		// Index -1, from a missing column, never equals a valid current item, so the result is
		// false.
		return pager.getCurrentItem() == index;
	}

	/**
	 * 現在のフラグメントが指定したものかどうかを確認する。
	 * 
	 * @param columnName
	 *            比較対象の列名
	 * @return 比較結果
	 */
	public boolean isCurrentPage(String columnName) {
		return isCurrentPage(getColumnIndex(columnName));
	}

	@Override
	public void onClick(View view) {
		try {
			// ログインしていないなら何もしない
			if (account != null) {
				int viewId = view.getId();
				if (viewId == ViewIds.pagerTabStrip) {
					// 何もしない
				} else if (viewId == ViewIds.menuImageButton) {
					if (isDefaultScreen) {
						// Example: option on, menu column showing and the previous press not the
						// lists button gives the search column; any other case shows the menu and
						// scrolls it to the top.
						if (AppSettings.isAlternatelyMenuOrSearch(this)
								&& isCurrentPage("sys:menu")
								&& lastClickedNavigatorButtonResId != ViewIds.listsImageButton) {
							// オプションが有効で現在メニュー列を表示中の場合は検索列に切り替える。
							// ただし直前にリストボタンを押していた場合は除く。
							selectColumn("sys:search", false);
							lastClickedNavigatorButtonResId = viewId;
						} else {
							lastClickedNavigatorButtonResId = viewId;
							selectColumn("sys:menu", false);
							// 先頭にスクロールする
							getMenuFragment().getMenuListView().setSelection(0);
						}
					}
				} else if (viewId == ViewIds.homeImageButton) {
					if (isDefaultScreen) {
						lastClickedNavigatorButtonResId = viewId;
						// While streaming, the home button alternates between streaming and trends
						// instead of timeline and trends.
						Fragment fragment = getFragment("sys:streaming");
						if (fragment instanceof StreamingFragment && ((StreamingFragment) fragment).streaming) {
							// ストリーミング中はストリーミング列を開く
							selectColumn(AppSettings.isAlternatelyTimelineOrTrends(this),
									"sys:streaming", "sys:trends", false);
						} else {
							selectColumn(AppSettings.isAlternatelyTimelineOrTrends(this),
									"sys:timeline", "sys:trends", false);
						}
					} else {
						// On another user's screen, home closes it and returns to the screen
						// below.
						finish();
					}
				} else if (viewId == ViewIds.mentionsImageButton) {
					if (isDefaultScreen) {
						lastClickedNavigatorButtonResId = viewId;
						selectColumn(AppSettings.isAlternatelyMentionsOrDirectMessage(this),
								"sys:mentions", "sys:direct_messages", false);
					}
				} else if (viewId == ViewIds.listsImageButton) {
					// The lists button is handled on any screen, not only the own timeline.
					lastClickedNavigatorButtonResId = viewId;
					// Example: option on, lastListIndex 5, page 2 showing gives page 5; with page
					// 5 already showing, or no list opened yet, the menu is shown.
					if (!AppSettings.isAlternatelyListMenuOrLastAccessedList(this)
							|| lastListIndex < 0 || pager.getCurrentItem() == lastListIndex) {

						selectColumn("sys:menu", false);
						// Scrolls to the lists category header, or to the top if there is none.
						// Null entries are the spacers between categories.
						int index = 0;
						for (int i = 0; i < menuList.size(); i++) {
							if (menuList.get(i) != null
									&& menuList.get(i).getKey().contains(TimelineCategory._category_lists.name())) {
								index = i;
								break;
							}
						}
						getMenuFragment().getMenuListView().setSelection(index);
					} else {
						// オプションが有効な場合は、リスト一覧をスキップして最後に開いたリストに移動する
						selectPage(lastListIndex, false);
					}
				} else if (viewId == ViewIds.tweetImageButton) {
					Intent intent = new Intent(this, TweetActivity.class);
					startActivityForResult(intent, REQUEST_TWEET);
				} else if (viewId == ViewIds.refreshImageButton) {
					// A column that cannot refresh gives a toast instead.
					if (!refreshCurrent(true, false)) {
						DialogHelper.showToast(this, getString(ResourceIds.info_cannot_update));
					}
				} else {
					DialogHelper.showNotImplemented(this);
				}
			}
		} catch (Exception e) {
			DialogHelper.showErrorDialogFor(this, e, null);
		}
	}

	/**
	 * Asks a timeline list to refresh through its pull-to-refresh view. Position 1 is the first
	 * row after the pull-to-refresh header; without a cached tweet there, false is returned and
	 * nothing refreshes, unless forceRefresh is set (the search column forces it for a new
	 * query). Returns true even when a refresh is already running.
	 */
	public static boolean refreshTimelineList(Context context, boolean showUpdatingToast, boolean forceRefresh,
			ListView listView, PullToRefreshListView pullToRefreshListView) {
		TweetData tweetData = null;
		try {
			// Items are cache keys; any failure, such as a missing row at position 1, leaves
			// tweetData null.
			tweetData = ItemCache.getItem(context, (String) listView.getItemAtPosition(1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without a pull-to-refresh view there is never a refresh, even when forced.
		if ((tweetData == null && !forceRefresh) || pullToRefreshListView == null) {
			return false;
		} else if (!pullToRefreshListView.isRefreshing()) {
			// 列を更新
			if (showUpdatingToast) {
				DialogHelper.showToast(context, context.getString(ResourceIds.info_updating));
			}
			// setRefreshing(true) starts the view's own refresh.
			pullToRefreshListView.setRefreshing(true);
		}
		return true;
	}

	public boolean refreshCurrent(boolean showViewUpdatingToast, boolean forceRefresh) {
		boolean isRefreshed = false;
		Fragment fragment = getCurrentFragment();
		if (fragment != null) {
			// A user column always counts as refreshed; the toast shows only when refreshIfNeeded
			// actually refreshed.
			if (fragment instanceof UserFragment) {
				if (((UserFragment) fragment).refreshIfNeeded()) {
					if (showViewUpdatingToast) {
						// 列を更新
						DialogHelper.showToast(this, getString(ResourceIds.info_updating));
					}
				}
				isRefreshed = true;
			} else if (fragment instanceof TrendsFragment) {
				((TrendsFragment) fragment).refreshTrends();
				isRefreshed = true;
			} else if (fragment instanceof MenuFragment) {
				// 何もしない
			} else if (fragment instanceof StreamingFragment) {
				// 何もしない
			} else if (fragment instanceof TimelineFragment) {
				// The timeline column reports through clearPendingScroll whether it refreshed.
				isRefreshed = ((TimelineFragment) fragment).clearPendingScroll(showViewUpdatingToast, forceRefresh);
			} else if (fragment instanceof SearchFragment) {
				isRefreshed = ((SearchFragment) fragment).reloadTimeline(showViewUpdatingToast, forceRefresh);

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
		// setting swaps them.
		int addition = KeyEvent.KEYCODE_VOLUME_DOWN == keyCode ? 1 : -1;
		// Example: volume up with reversed scrolling off gives -1; with it on, +1.
		addition *= !AppSettings.isReverseScrolling(this) ? 1 : -1;
		ListView listView = getCurrentListView();
		if (listView != null) {
			int position = listView.getFirstVisiblePosition();

			// もし、リストが空の場合はnullが返却されるので、その対応する。
			int y = 0;
			// y is the top offset of the first visible row; 0 means that row sits flush with the
			// top.
			if (listView.getCount() > 0)
				y = listView.getChildAt(0).getTop();

			// 一番上のときにさらに上に行こうとする場合は、スクロールしない。
			if (0 > addition) {
				// Moving up only steps back when the row is flush. Example: first visible 4 with
				// top -20 keeps position 4, and setSelection(4) snaps that row to the top.
				if (0 == y)
					position += addition;
			} else {
				position += addition;
			}

			// Pull-to-refreshの場合ヘッダー分ずらす
			int minus = 0;
			// Timeline and search lists start with a header, which must not be selected.
			if (hasListHeader(getCurrentFragment())) {
				minus = 1;
			}

			// Example: timeline with row 1 flush at the top and volume up gives position 0, and
			// 0-1 < 0, so nothing moves.
			if (0 <= position - minus && listView.getCount() > position) {
				// The flag is set just before the programmatic selection.
				AppSettings.setVolumeKeyPressed(this, true);
				listView.setSelection(position);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Back is intercepted only on the own timeline once the pager is built; elsewhere
				// it falls through to the default handling.
				if (isDefaultScreen && account != null && initialized) {
					String defaultView = getDefaultView();
					try {
						// 列の情報やviewPagerがnullの場合は終了する。
						if (getColumnNames() == null || pager == null) {
							finish();
						} else if (getColumnNames().get(pager.getCurrentItem()).equals(defaultView)) {
							// 既定の列の場合はアプリを終了する
							if (AppSettings.isConfirmOnExit(this)) {
								DialogHelper.showConfirm(this, getString(ResourceIds.dialog_confirm_exit),
										new FinishDialogListener(this));
							} else {
								finish();
							}
						} else
							selectColumn(defaultView, false);
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure here, such as a current index outside the column names,
						// closes the activity.
						finish();
					}
					// Back is consumed on this screen, whichever branch ran.
					return true;
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				// 音量調整キーでスクロールが有効な場合
				if (AppSettings.isScrollList(this)) {
					scroll(event.getKeyCode());
					return true;
				}
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 広告を非表示にする。
	 */
	public void hideAds() {
		// Removes and destroys the banner and forgets its manager, so a null adManager means ads
		// are hidden.
		if (adManager != null) {
			// The banner is removed from the layout chosen by the current position setting.
			adManager.hideBanner(getAdsLayoutId());
			adManager = null;
		}
	}

	/**
	 * Hides the banner after a gift or a trial was granted, and refreshes the buttons and the
	 * column titles.
	 */
	public void hideAdsAndUpdate() {
		hideAds();
		updateViews();
		updateTitle();
	}

	@Override
	public boolean onLongClick(View v) {
		// With an account, every long press counts as handled; without one, none does.
		boolean handled = false;
		try{
		if(account != null){
			int viewId = v.getId();
			if (viewId == ViewIds.pagerTabStrip) {
				// 何もしない
			} else if (viewId == ViewIds.tweetImageButton) {
				Intent intent = new Intent(this, TweetActivity.class);
				// A long press on the tweet button opens the tweet screen with a fixed text, not
				// for a result.
				intent.putExtra("tweet_texts", "バルス！");
				startActivity(intent);
			}else {
				DialogHelper.showNotImplemented(this);
			}
			handled = true;
		}
		} catch (Exception e) {
			DialogHelper.showErrorDialogFor(this, e, null);
		}
		return handled;
	}

	public void createListMenu(ContextMenu menu, SavedPosition column) {
		if (column != null) {
			// Entries that are not lists have a null cursor, which leaves the menu empty and
			// menuUserList null.
			menuUserList = column.cursor;
			if (menuUserList != null) {

				// 認証ユーザーが所有しているかどうか
				boolean isOwnerList = account.getId() == menuUserList.ownerId;

				// リストのコンテキストメニューを生成する
				menu.add(0, CONTEXT_ITEM_LIST_MEMBER, 0, getString(ResourceIds.label_list_members));

				if (isOwnerList) {
					menu.add(0, CONTEXT_ITEM_LIST_EDIT, 0, getString(ResourceIds.label_edit_list));
				}

				menu.add(0, CONTEXT_ITEM_LIST_DELETE, 0, getString(ResourceIds.label_delete_list));
			}
		}
	}

	public void createGiftMenu(ContextMenu menu) {
		// メニューを生成する
		menu.add(Menu.NONE, CONTEXT_ITEM_SEND_TWEECHA_GIFT, Menu.NONE, getString(ResourceIds.label_send_tweecha_gift));
		menu.add(Menu.NONE, CONTEXT_ITEM_SEE_TWEECHA_GIFT_DETAIL, Menu.NONE, getString(ResourceIds.label_see_tweecha_gift_details));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Built only when super added no items, so another handler's menu is not mixed with these.
		if (menu.size() <= 0) {
			int viewId = view.getId();
			if (viewId == ViewIds.menuListView) {
				// リストタップ時のコンテキストメニュー
				AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
				ListView listView = (ListView) view;
				// Spacer entries are null and get no menu.
				Object object = listView.getItemAtPosition(menuinfo.position);
				if (object != null && object instanceof SavedPosition) {
					SavedPosition column = (SavedPosition) object;
					createListMenu(menu, column);
				}
			} else if (viewId == ViewIds.sendTweechaGiftLayout) {
				createGiftMenu(menu);
			} else if (viewId == ViewIds.iconLayout || viewId == ViewIds.iconLayout2) {
				// Only with the block and report setting on.
				menuTweet = AppSettings.isBlockAndReportForSpam(this) ? TweetHelper.getTweetFromView(this, view) : null;
				if (menuTweet != null) {
					menu.add(0, CONTEXT_ITEM_BLOCK_USER, 0,
							getString(ResourceIds.label_block_user, TwitterUtils.prependAt(menuTweet.getScreenName())));
					menu.add(0, CONTEXT_ITEM_REPORT_USER_FOR_SPAM, 0,
							getString(ResourceIds.label_report_user_for_spam, TwitterUtils.prependAt(menuTweet.getScreenName())));
				}
			} else if (viewId == ViewIds.iconImageView) {
				Object tag = view.getTag();
				if (tag instanceof SavedPosition) {
					SavedPosition column = (SavedPosition) tag;
					createListMenu(menu, column);
				}
			} else if (viewId == ViewIds.menuMoreButtonBaseImage) {
				// The shared tweet menu returns the tweet it was built for, which
				// onContextItemSelected then uses.
				menuTweet = TweetHelper.createTweetContextMenu(this, menu, view);
			}
		}
	}

	/**
	 * Called by ItemDialogListener once the delete of a list is confirmed.
	 */
	public void onUserListConfirmed(final UserList userList) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("user_list", userList);
		// restartLoader drops any earlier delete loader with this id, so onCreateLoader runs again
		// with the new bundle.
		getSupportLoaderManager().restartLoader(LOADER_DELETE_LIST, bundle, this);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case CONTEXT_ITEM_SEND_TWEECHA_GIFT:
			// Gift items act on the shown user and do not use the saved tweet or list.
			GiftUtils.replyWithGift(this, getCurrentUser().getScreenName());
			break;
		case CONTEXT_ITEM_SEE_TWEECHA_GIFT_DETAIL:
			GiftUtils.openGiftPage(this);
			break;
		default:
			if (menuTweet != null) {
				// ユーザーのコンテキストメニュー
				final TweetData tweetData = menuTweet;

				// 選択中のデータを退避してクリアする
				menuTweet = null;
				final String screenNameWithMark = TwitterUtils.prependAt(tweetData.getScreenName());
				final String screenName = tweetData.getScreenName();
				// Items that the shared tweet menu handles are done there; the cases below cover
				// only the user items added here.
				if (TweetHelper.onTweetMenuItemSelected(item, this, tweetData, account)) {
					break;
				}
				switch (item.getItemId()) {

				case CONTEXT_ITEM_TWEET_TO:
					TweetHelper.startMention(this, screenName);
					break;
				case CONTEXT_ITEM_BLOCK_USER:
					DialogHelper.showConfirm(this,
							getString(ResourceIds.dialog_confirm_to_block_user, screenNameWithMark),
							new TaskDialogListener(this, screenName));
					break;
				case CONTEXT_ITEM_REPORT_USER_FOR_SPAM:
					DialogHelper.showConfirm(this,
							getString(ResourceIds.dialog_confirm_to_report_user_for_spam, screenNameWithMark),
							new OtherTaskDialogListener(this, screenName));
					break;
				default:
					handled = false;
				}
			} else if (menuUserList != null) {
				// リストタップ時のコンテキストメニュー
				final TwitterList userList = menuUserList;

				// 選択中のデータを退避してクリアする
				menuUserList = null;

				switch (item.getItemId()) {

				case CONTEXT_ITEM_LIST_MEMBER:
					Intent listMemberIntent = new Intent(this, ListMemberActivity.class);
					listMemberIntent.putExtra("list_owner_id", userList.ownerId);
					listMemberIntent.putExtra("list_id", userList.id);
					listMemberIntent.putExtra("list_name", userList.name);
					startActivity(listMemberIntent);
					break;
				case CONTEXT_ITEM_LIST_EDIT:
					Intent editListIntent = new Intent(this, EditListActivity.class);
					editListIntent.putExtra("user_list", userList);
					startActivityForResult(editListIntent, REQUEST_LIST_EDIT);
					break;
				case CONTEXT_ITEM_LIST_DELETE:

					DialogHelper.showConfirm(this,
							getString(ResourceIds.dialog_confirm_delete),
							new ItemDialogListener(this, new UserList(userList)));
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

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader loader;
		 switch (id) {
		 case LOADER_DELETE_LIST:
			// The progress dialog appears before the loader starts; forceLoad begins the work
			// without waiting for a content change.
			progressDialog = DialogHelper.showProgress(this, getString(ResourceIds.info_connecting));
			UserListDeleteLoader userListDeleteLoader = new UserListDeleteLoader(this, args);
			userListDeleteLoader.forceLoad();
			loader = userListDeleteLoader;
		 	break;
		 case LOADER_DELETE_DM:
			 progressDialog = DialogHelper.showProgress(this, getString(ResourceIds.info_connecting));
			 DirectMessageDeleteLoader directMessageDeleteLoader = new DirectMessageDeleteLoader(this, args);
			 directMessageDeleteLoader.forceLoad();
			 loader = directMessageDeleteLoader;
			 break;
		 default:
			 // Any other id gives no loader.
			 loader = null;
		 }
		 return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// Both loaders deliver a TaskResult; an error result only shows the error dialog.
		TaskResult taskResult = (TaskResult) data;
		DialogHelper.dismissDialog(progressDialog);
		if (taskResult.hasError()) {
			TweetHelper.createErrorDialog(this, taskResult.error, null);
		} else {
			// The result key tells which delete finished.
			String taskName = taskResult.key;
			if (TASK_NAME_DELETE_LIST.equals(taskName)) {
				TwitterList deleteItem = (TwitterList) taskResult.extras
						.getSerializable("user_list");

				// 保存済みのリスト一覧から削除する。
				List twitterLists = AppSettings.getTwitterLists(this, account.getId());
				for (int i = 0; i < twitterLists.size(); i++) {
					if (((TwitterList) twitterLists.get(i)).id == deleteItem.id) {
						twitterLists.remove(i);
						break;
					}
				}
				AppSettings.setTwitterLists(this, account.getId(), twitterLists);

				// 表示中の一覧から削除する。
				for (int i = 0; i < menuList.size(); i++) {
					// Spacer entries are null and are skipped by the null check.
					TwitterList target = menuList.get(i) == null ? null : menuList.get(i).cursor;
					if (target != null && target.id == deleteItem.id) {
						menuList.remove(i);
						// Only the first matching menu entry is removed, and the menu adapter is
						// told to redraw.
						listAdapter.notifyDataSetChanged();
						break;
					}
				}
				DialogHelper.showToast(this, getString(ResourceIds.info_deleted));
			} else if (TASK_NAME_DELETE_DM.equals(taskName)) {

				// The row is removed from whatever column is current when the delete finishes.
				String statusKey = taskResult.extras.getString(KEY_STATUS_KEY);
				// The current column must hold a TimelineAdapter.
				TimelineAdapter adapter = (TimelineAdapter) getCurrentListAdapter();
				adapter.remove(statusKey);
				adapter.notifyDataSetChanged();
				DialogHelper.showToast(this, getString(ResourceIds.info_deleted));
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}
	
	public void updateLists(TwitterList twitterList) {
		// 保存済みのリスト一覧を更新する。
		List twitterLists = AppSettings.getTwitterLists(this, account.getId());
		// When no stored list has the id, the stored lists are written back unchanged.
		for (int i = 0; i < twitterLists.size(); i++) {
			if (((TwitterList) twitterLists.get(i)).id == twitterList.id) {
				twitterLists.set(i, twitterList);
				break;
			}
		}
		AppSettings.setTwitterLists(this, account.getId(), twitterLists);

		// 表示中の一覧を更新する。
		for (int i = 0; i < menuList.size(); i++) {
			SavedPosition column = menuList.get(i);
			if (column != null) {
				TwitterList target = column.cursor;
				if (target != null && target.id == twitterList.id) {
					// The menu entry takes the new name as its label and the new list as its
					// cursor.
					column.label = twitterList.name;
					column.cursor = twitterList;
					listAdapter.notifyDataSetChanged();
					break;
				}
			}
		}

	}

	/**
	 * Called by DeleteDialogListener: deletes the direct message with this key and drops its row
	 * from the current column once done.
	 */
	public void removeItem(final TimelineAdapter adapter, final String statusKey) {
		Bundle bundle = new Bundle();
		// The key goes into the loader bundle; onLoadFinished reads it back from the result
		// extras.
		bundle.putString(KEY_STATUS_KEY, statusKey);
		getSupportLoaderManager().restartLoader(LOADER_DELETE_DM, bundle, this);
	}

	public void searchKeyword(String keyword) {
		selectColumn("sys:search", false);
		// Relies on the search column having become the current page.
		SearchFragment searchFragment = (SearchFragment) getCurrentFragment();
		if (searchFragment != null) {
			// Puts the keyword into the search box and runs the search.
			searchFragment.setKeyword(keyword);
		}
	}

	@Override
	public void onFavoriteChanged(boolean favorited) {
		// The current list adapter must be a TimelineAdapter.
		TimelineAdapter adapter = (TimelineAdapter) getCurrentListAdapter();
		// Redraws the current column so the changed favourite mark shows.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRetweeted() {

	}

	@Override
	public void onRetweetFavoriteChanged(boolean completed) {
		// As for a favourite: the current list adapter must be a TimelineAdapter.
		TimelineAdapter adapter = (TimelineAdapter) getCurrentListAdapter();
		// Redraws the current column so the changed retweet and favourite marks show.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Called by TimelineFragment and StreamingFragment when their list scrolls: stores the
	 * column's scroll offset, which the column titles show.
	 */
	@Override
	public void onDimensionsChanged(int position, int scrolly) {
		if (pagerAdapter != null) {
			// Before initializeFragment there is no adapter and the offset is dropped.
			pagerAdapter.setItemPosition(position, scrolly);
		}
	}

}
