/*
 * Shows one tweet or direct message in detail with the conversation around it, and lets the user
 * reply, quote, retweet, favorite, share and save images. onCreate takes an item key from the
 * intent extras or from saved state and looks it up in TweetDataCache. It then either renders the
 * item at once through showData or starts ShowDataTask, which loads it and then calls showData and
 * rebuilds the options menu. showData wires the action buttons and gives a DetailAdapter a list of
 * cache keys. For statuses it then starts GetConversationTask, which inserts older and newer
 * conversation keys into that same list. The fields _tweetDataId and _tweetData are shared with
 * the inner tasks and the adapter, which read and overwrite them.
 */
package net.galnoren.android.tweecha;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.galnoren.Parameters;
import net.galnoren.StringUtils;
import net.galnoren.android.AndroidUtils;
import net.galnoren.android.DialogUtils;
import net.galnoren.android.ErrorReporter;
import net.galnoren.android.LogUtilsAndroid;
import net.galnoren.android.graphics.ImageUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.MuteData;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetDataCache;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.twitter.TwitterViewInfo;

import twitter4j.RelatedResults;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class ItemDetailActivity extends Activity implements View.OnClickListener{

	/**
	 * Cache key of the shown item. A value containing ':' is looked up in TweetDataCache; any
	 * other value is taken as a numeric status id until ShowDataTask replaces it with a full key.
	 */
	private String _tweetDataId = "";
	private TweetData _tweetData = null;
	private AccountData _account = null;
	public static final int CONTEXT_ITEM_SAVE_IMAGE = Menu.FIRST;
	private View _menuView = null;
	/**
	 * Created on first use by getMuteItems and then handed to the adapter, so refilling it in
	 * place changes which conversation rows are muted.
	 */
	private TreeMap<String, MuteData> _muteItems = null;

	/**
	 * Refills the existing map through selectMute and returns it; it relies on getMuteItems having
	 * created the map first.
	 */
	public TreeMap<String, MuteData> updateMuteItems(){
		TweechaSQLiteOpenHelper.getInstance(this).selectMute(_muteItems);
		return _muteItems;
	}
	public TreeMap<String, MuteData> getMuteItems(){
		if (_muteItems == null) {
			_muteItems = new TreeMap<String, MuteData>();
			updateMuteItems();
		}
		return _muteItems;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the key is saved; onCreate rebuilds the item from the cache, or fetches it again,
		// after recreation.
		outState.putString("_tweetDataId", _tweetDataId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtilsAndroid.instance.outputStopwatchTotalBegin(true);

		AndroidUtils.setTheme(this);
		super.onCreate(savedInstanceState);
		ErrorReporter.setup(this);

		AndroidUtils.setContentView(this, R.layout.activity_item_detail, R.drawable.icon_tweecha, true);

		Bundle extras = getIntent().getExtras();
		// The id from the intent wins; the saved key is used only when the intent gives none.
		if (extras != null && !StringUtils.isNullOrEmpty(extras.getString("tweet_data") )) {
			_tweetDataId = extras.getString("tweet_data");
		}
		if (StringUtils.isNullOrEmpty(_tweetDataId) && savedInstanceState != null) {
			_tweetDataId = savedInstanceState.getString("_tweetDataId");
		}

		try {

			_account = Program.getAccount(this);

			// Only full keys are looked up here, so a plain numeric id leaves _tweetData null and
			// is fetched by ShowDataTask.
			if (_tweetDataId.contains(":")) {
				_tweetData = TweetDataCache.get(this, _tweetDataId);
			}

			// Missing items and Tweet-type items are loaded in the background, the latter to be
			// refetched as a full status; any other cached item is shown at once.
			if (_tweetData == null || TweetData.TweetDataType.Tweet == _tweetData.getType()) {
				new ShowDataTask(this, _account.getScreenName()).execute(_tweetDataId);
			} else {
				showData();
			}


		} catch (Exception e) {
			// Any exception while loading ends in a warning dialog, leaving the detail list empty.
			DialogUtils.showWarning(this, e, null);
		}

		LogUtilsAndroid.instance.outputStopwatchTotalEnd();
	}




	@Override
	public void onWindowFocusChanged (boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_item_detail, menu);

		// Direct messages have no public URL and cannot be quoted or retweeted, so those items are
		// hidden. While the data still loads every item shows, and the menu is rebuilt after it.
		if (_tweetData != null && TweetData.TweetDataType.DirectMessage == _tweetData.getType()) {
			menu.findItem(R.id.menu_share_url).setVisible(false);
			menu.findItem(R.id.menu_qt).setVisible(false);
			menu.findItem(R.id.menu_rt).setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		int itemId = item.getItemId();

		// All three share entries go through share, which picks the text by the item id.
		switch (itemId) {
		case R.id.menu_share:
		case R.id.menu_share_text:
		case R.id.menu_share_url:
			share(itemId);
			break;
		case R.id.menu_qt:
			quoteTweet("QT");
			break;
		case R.id.menu_rt:
			quoteTweet("RT");
			break;
		default:
			DialogUtils.showNotImplementedToast(this);
			result = false;
			break;
		}

		return result;
	}

	/**
	 * Builds the text to send and hands it to ACTION_SEND. share_text is the tweet text followed
	 * by its URL, share_url is the URL alone, and any other id gives a block of name, screen name,
	 * date, text and extra text (converted from HTML) ending in the URL. It needs _tweetData to be
	 * loaded already.
	 */
	public void share(int itemId) {
		String text = "";
		switch (itemId) {
		case R.id.menu_share_text:
			text = new StringBuilder(String.valueOf(_tweetData.getText()))
			.append(TwitterUtils.getUrl(_tweetData, true)).toString();
			break;
		case R.id.menu_share_url:
			text = TwitterUtils.getUrl(_tweetData, false);
			break;
		default:
			text = String.format("%s %s\n%s\n%s\n%s", _tweetData.getName(), _tweetData.getScreenNameWithMark(), _tweetData.getFormatedCreatedAt(Program.getDateFormat(this)), _tweetData.getText(),
					new StringBuilder(String.valueOf(StringUtils.replateToTextFromHtml(TwitterUtils.getAdditionText(this, _tweetData, " ")))).append(TwitterUtils.getUrl(_tweetData, true)).toString());

			break;
		}

		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT, text);

		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		final ItemDetailActivity activity = this;

		// The item is read again from the cache on each click. For a status that is a retweet,
		// every action below works on the retweeted original, so the reply goes to its author and
		// the retweet targets its id.
		final TweetData tweetDataTemp = TweetDataCache.getAndShowError(this, _tweetDataId);
		if (tweetDataTemp == null) {
			return ;
		}
		final TweetData tweetData;
		if(TweetData.TweetDataType.Status == tweetDataTemp.getType() && tweetDataTemp.hasRetweetedStatus()) {
			tweetData = TweetDataCache.getAndShowError(this, tweetDataTemp.getRetweetedStatusDataKey());
		} else {
			tweetData = tweetDataTemp;
		}
		if (tweetData == null) {
			return ;
		}

		switch(v.getId()) {
		case R.id.replyImageButton:
		{
			Intent intent = new Intent(activity, TweetActivity.class);

			// A direct-message reply only names the sender. A status reply passes the original id
			// and screen name, and the prefilled text gets a trailing space so typing starts after
			// the mentions.
			if (TweetData.TweetDataType.DirectMessage == tweetData.getType()) {
				intent.putExtra("sender_screen_name", tweetData.getSenderScreenName());
				intent.putExtra("tweet_texts", "");
			} else {
				intent.putExtra("in_reply_to_status_id", tweetData.getOriginalId());
				intent.putExtra("in_reply_to_screen_name", tweetData.getScreenName());
				intent.putExtra("tweet_texts", String.format("%s ", tweetData.getReplyText(_account.getScreenName())));
			}

			startActivity(intent);
		}
		break;
		case R.id.qtImageButton:
			this.quoteTweet(TweechaPreference.getQuoteTweetPattern(this));
			break;
		case R.id.retweetImageButton:
			// Retweets of protected accounts are refused here with a warning and no request is
			// sent.
			if (tweetData.isProtected()) {
				DialogUtils.showWarning(this, getString(R.string.info_cannot_retweet));
				break;
			}
			// Whether to ask first is a user preference; either way the same RetweetTask runs.
			if(TweechaPreference.confirmsOnRetweet(activity)){
				DialogUtils.showConfirm(activity, getString(R.string.dialog_confirm_retweet),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						if(DialogInterface.BUTTON_POSITIVE == which){
							new RetweetTask(activity, tweetData.getOriginalId()).execute();
						}
					}}
						);
			} else {
				new RetweetTask(activity, tweetData.getOriginalId()).execute();
			}


			break;
		case R.id.favoriteImageButton:
			if (TweechaPreference.confirmsOnFavorite(activity)) {
				// Unlike reply and retweet, favoriting works on the shown key _tweetDataId rather
				// than the retweeted original, and the dialog text follows the favorite state of
				// _tweetData.
				DialogUtils.showConfirm(activity, getString(_tweetData.isFavorited() ? R.string.dialog_confirm_unfavorite : R.string.dialog_confirm_favorite),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(DialogInterface.BUTTON_POSITIVE == which){
							try {
								// The FavoriteTask constructor reads the cache and may throw, so
								// creating the task is guarded as well as running it.
								new FavoriteTask(activity, _tweetDataId).execute();
							} catch (Exception e) {
								DialogUtils.showError(activity, e, null);
							}
						}
					}}
						);
			} else {
				try {
					new FavoriteTask(activity, _tweetDataId).execute();
				} catch (Exception e) {
					DialogUtils.showError(activity, e, null);
				}
			}
			break;
		case R.id.detailUserLayout:
			// Tapping the user block of the account's own item does nothing.
			if (!_account.getScreenName().equals(tweetData.getScreenName())) {
				Intent intent = new Intent(activity, SubActivity.class);
				intent.putExtra("screen_name", tweetData.getScreenName());
				startActivity(intent);
			}
			break;
		default:
			DialogUtils.showNotImplementedToast(activity);
			break;
		}

	}

	public void quoteTweet(String quoteString){
		final ItemDetailActivity activity = this;

		final TweetData tweetDataTemp  = TweetDataCache.getAndShowError(this, this._tweetDataId);
		if (tweetDataTemp == null) {
			return ;
		}
		final TweetData  tweetData;
		if(TweetData.TweetDataType.Status == tweetDataTemp.getType() && tweetDataTemp.hasRetweetedStatus()) {
			tweetData = TweetDataCache.getAndShowError(this, tweetDataTemp.getRetweetedStatusDataKey());
		} else {
			tweetData = tweetDataTemp;
		}
		if (tweetData == null) {
			return ;
		}

		if (tweetData.isProtected()) {
			DialogUtils.showWarning(this, getString(R.string.info_cannot_retweet));
			return;
		}

		Intent i = new Intent(activity, TweetActivity.class);
		i.putExtra("in_reply_to_status_id", tweetData.getOriginalId());
		i.putExtra("in_reply_to_screen_name", tweetData.getScreenName());
		i.putExtra("tweet_texts", String.format(" %s @%s: %s", quoteString, tweetData.getScreenName(), tweetData.getText() ));
		startActivity(i);
	}

	protected void showData(){
		final ItemDetailActivity activity = this;

		// Statuses get all four action buttons and clickable conversation rows. Any other type is
		// handled as a direct message.
		if (TweetData.TweetDataType.Status == _tweetData.getType()) {

			this.findViewById(R.id.replyImageButton).setOnClickListener(this);
			this.findViewById(R.id.qtImageButton).setOnClickListener(this);
			this.findViewById(R.id.retweetImageButton).setOnClickListener(this);
			this.findViewById(R.id.favoriteImageButton).setOnClickListener(this);

			((ImageButton)this.findViewById(R.id.favoriteImageButton)).setImageResource(_tweetData.isFavorited() ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);

			ListView listView = (ListView)activity.findViewById(R.id.detailListView);

			listView.setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> _adapterView, View _view, int _position, long _id) {

							ListView adapterView = (ListView)_adapterView;
							// isEnabled is false for the spacer row and for the shown item, so
							// only other conversation rows open a new detail screen.
							if (adapterView.getAdapter().isEnabled(_position)) {
								String tweetDataId = (String) adapterView.getAdapter().getItem(_position);
								Intent intent = new Intent(activity, ItemDetailActivity.class);
								intent.putExtra("tweet_data", tweetDataId);
								startActivity(intent);
							}
						}
					});
		} else {
			// Direct messages cannot be quoted, retweeted or favorited. Reply is also hidden when
			// the account itself sent the message.
			setTitle(String.format("%s: %s", getString(R.string.app_name), getString(R.string.twitter_direct_messages)));
			if (_tweetData.getScreenName().equals(_account.getScreenName())) {
				findViewById(R.id.replyImageButton).setVisibility(View.INVISIBLE);
			} else {
				this.findViewById(R.id.replyImageButton).setOnClickListener(this);
			}
			this.findViewById(R.id.qtImageButton).setVisibility(View.INVISIBLE);
			this.findViewById(R.id.retweetImageButton).setVisibility(View.INVISIBLE);
			this.findViewById(R.id.favoriteImageButton).setVisibility(View.INVISIBLE);
		}

		// The list holds cache keys: index 0 is the shown item and the trailing null is the spacer
		// row. GetConversationTask inserts into this same list object, so the adapter shows new
		// rows after notifyDataSetChanged.
		List<String> _items = new ArrayList<String>();
		_items.add(_tweetDataId);
		_items.add(null);
		DetailAdapter detailAdapter = new DetailAdapter(this,
				R.layout.row_tweet, R.layout.row_tweet,
				_items, getMuteItems());
		ListView detailListView = (ListView)findViewById(R.id.detailListView);
		detailListView.setAdapter(detailAdapter);


		// Only statuses have a conversation to fetch; the task gets a fresh copy from the cache.
		if (TweetData.TweetDataType.Status == _tweetData.getType()) {
			TweetData tweetData = TweetDataCache.getAndShowError(activity, _tweetDataId);
			if (tweetData != null) {
				new GetConversationTask(activity,
						detailListView,
						R.layout.row_tweet,
						Program.getTwitterInfo(activity).getTwitter(),
						_items).execute(tweetData);
			}
		}
	}

	/**
	 * Toggles the favorite state of one cached item. The constructor records the current state,
	 * and doInBackground calls destroyFavorite or createFavorite to match it. onPostExecute then
	 * updates the star icon, the cache, the database and the list on success, or shows the error.
	 */
	private class FavoriteTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog _dialog = null;
		private Exception _e = null;
		private Context _context = null;
		private String _tweetDataId = "";

		private TweetData _tweetData = null;
		private Boolean _favorited = null;

		public FavoriteTask(Context context, String tweetDataId) throws IOException, ClassNotFoundException, ParseException {
			_context = context;
			_tweetDataId = tweetDataId;
			_tweetData = TweetDataCache.get(_context, _tweetDataId);
			_favorited = _tweetData.isFavorited();
		}

		@Override
		protected void onPreExecute() {
			_dialog = DialogUtils.showProgress(_context, _context.getString(R.string.info_connecting));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if (_favorited) {
					Program.getTwitterInfo(_context).getTwitter().destroyFavorite(_tweetData.getOriginalId());
				} else {
					Program.getTwitterInfo(_context).getTwitter().createFavorite(_tweetData.getOriginalId());
				}
				// The flag flips only after the request succeeds, so a failure leaves the stored
				// state unchanged.
				_favorited = !_favorited;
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
			if (result) {
				((ImageButton)findViewById(R.id.favoriteImageButton)).setImageResource(_favorited ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);

				_tweetData.setFavorited(_favorited);
				TweetDataCache.set(_tweetDataId, _tweetData);
				// The new state is also written to SQLite, so it lasts beyond the in-memory cache.
				TweechaSQLiteOpenHelper.getInstance(_context).insertOrReplaceTweetData(_context, new TweetData[] {_tweetData} );

				ListView listView = (ListView)findViewById(R.id.detailListView);

				DetailAdapter arrayAdapter =	(DetailAdapter)listView.getAdapter();
				arrayAdapter.notifyDataSetChanged();
				if (_favorited) {
					DialogUtils.showInfoToast(_context, getString(R.string.info_favorite));
				} else {
					DialogUtils.showInfoToast(_context, getString(R.string.info_unfavorite));
				}
			}

			// _e is set only on failure, so result and _e never both report at once.
			if (_e != null) {
				TwitterUtils.showError(_context, _e, null);
			}
		}
	}

	/**
	 * Retweets a status by its numeric id and reports success with a toast. Errors are shown with
	 * an "action" parameter of "retweet".
	 */
	public class RetweetTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog _dialog = null;
		private Exception _e = null;
		private Context _context = null;
		private long _id = 0;

		public RetweetTask(Context context, long id) {
			_context = context;
			_id = id;
		}

		@Override
		protected void onPreExecute() {
			_dialog = DialogUtils.showProgress(_context, _context.getString(R.string.info_connecting));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Program.getTwitterInfo(_context).getTwitter().retweetStatus(_id);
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
			if (result) {
				DialogUtils.showInfoToast(_context, getString(R.string.info_retweet));
			}
			if (_e != null) {
				Parameters parameters = new Parameters();
				parameters.put("action", "retweet");
				TwitterUtils.showError(_context, _e, parameters);
			}

		}
	}

	/**
	 * Loads the item in the background, stores the key and data into the activity, then on the UI
	 * thread calls showData and invalidateOptionsMenu. The menu rebuild lets onCreateOptionsMenu
	 * hide the entries that do not apply to direct messages.
	 */
	public class ShowDataTask extends AsyncTask<String, Integer, Boolean> {
		private ProgressDialog _dialog;
		private Exception _e;
		private TweetData _tweetData;
		private Context _context;
		/**
		 * Holds the account's screen name, used to build cache keys.
		 */
		private String _account;
		private ItemDetailActivity _itemDetailActivity;

		public ShowDataTask(Context context, String account) {
			_context = context;
			_itemDetailActivity = (ItemDetailActivity)_context;
			_account = account;
		}

		@Override
		protected void onPreExecute() {
			_dialog = DialogUtils.showProgress(_context, _context.getString(R.string.info_connecting));
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {

				// This reads the activity's _tweetDataId; params[0] is used only when a numeric id
				// must be parsed, e.g. "12345" becomes getKey(screenName, "status", 12345).
				if (_tweetDataId.contains(":")) {
					_tweetData = TweetDataCache.get(_context, _tweetDataId);
				}

				if (_tweetData == null) {
					// An id without ':' is taken as a numeric status id and turned into a cache
					// key for this account. The key replaces _tweetDataId, which is the activity's
					// field, not a field of this task. A key that is no longer cached is fetched
					// as it is.
					if (!_tweetDataId.contains(":")) {
						_tweetDataId = TweetData.getKey(_account, "status", Long.valueOf(params[0]));
					}
					_tweetData = TweetDataCache.getWithRequest(_context, _tweetDataId);
				} else if (TweetData.TweetDataType.Tweet == _tweetData.getType()) {
					// A Tweet-type item is refetched through its status key, and the shown key
					// switches to the key of the fetched status.
					_tweetData = TweetDataCache.getWithRequest(_context, TweetData.getKey(_account, "status", _tweetData.getOriginalId()));
					_tweetDataId = _tweetData.getKey();
				}

			} catch (TwitterException e) {
				// Each failure is stored in _e and ends the task with false, so onPostExecute
				// reports it and does not call showData.
				_e = e;
				e.printStackTrace();
				return false;
			} catch (StreamCorruptedException e) {
				_e = e;
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				_e = e;
				e.printStackTrace();
				return false;
			} catch (ClassNotFoundException e) {
				_e = e;
				e.printStackTrace();
				return false;
			} catch (ParseException e) {
				_e = e;
				e.printStackTrace();
				return false;
			}
			// The activity fields change only on success; after a failure they keep their earlier
			// values.
			_itemDetailActivity._tweetDataId = _tweetDataId;
			_itemDetailActivity._tweetData = _tweetData;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (_e != null) {
				TwitterUtils.showError(_context, _e, null);
			}
			if (result) {
				showData();
				invalidateOptionsMenu();
			}

			// The progress dialog is dismissed on both completion and cancellation.
			postExecute2();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			postExecute2();
		}

		protected void postExecute2() {
			DialogUtils.dismiss(_dialog);
		}
	}

	/**
	 * Gathers the statuses around the shown one. Related results are split by id into newer and
	 * older lists. When no older ones are found, the in_reply_to chain is followed one showStatus
	 * request at a time. Each status is cached, and its key is inserted into the shared item list
	 * on the UI thread.
	 */
	public class GetConversationTask extends AsyncTask<TweetData, Integer, Boolean>{

		private Context _context;
		private ListView _listView;
		private Exception _e;
		private Twitter _twitter;
		private List<String> _items, _futureItems, _pastItems;
		private Parameters _parameters;

		public GetConversationTask(Context context, ListView listView, int layout, Twitter twitter, List<String> items) {
			_context = context;
			_listView = listView;
			_twitter = twitter;
			_items = items;
			_parameters = new Parameters();
		}

		@Override
		protected void onPreExecute() {
			((Activity)_context).setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Boolean doInBackground(TweetData... params) {
			String  screenName = "";
			try {

				long id = params[0].getOriginalId();
				_futureItems = new ArrayList<String>();

				_pastItems = new ArrayList<String>();

				screenName = params[0].getInReplyToScreenName();
				long inReplyToStatusId = params[0].getInReplyToStatusId();

				RelatedResults r = Program.getTwitterInfo(_context).getTwitter().getRelatedResults(id);
				ResponseList<twitter4j.Status> tweetsWithConversation = r.getTweetsWithConversation();
				// For example, with shown id 100 and related ids 90, 110 and 120 in that order, 90
				// goes to past and future becomes [120, 110], because each entry is inserted at
				// the front.
				if (tweetsWithConversation.size() > 0) {
					for(twitter4j.Status next: tweetsWithConversation) {
						if (id != next.getId()) {
							if (id < next.getId()) {
								_futureItems.add(0, TweetDataCache.set(new TweetData(_twitter.getScreenName(), next) ));
							} else {
								_pastItems.add(0, TweetDataCache.set(new TweetData(_twitter.getScreenName(), next) ));
							}
						}
					}
				}
				// in_reply_to_status_idを辿る
				if (_pastItems.size() <= 0) {
					// The walk stops when the parent id is zero or negative, or when showStatus
					// returns null. Parents are appended, so the oldest ends up last.
					while (0 < inReplyToStatusId) {
						twitter4j.Status inReplyToStatus = Program.getTwitterInfo(_context).getTwitter().showStatus(inReplyToStatusId);
						if (inReplyToStatus == null) {
							break;
						}
						_pastItems.add(TweetDataCache.set(new TweetData(_twitter.getScreenName(), inReplyToStatus) ));

						inReplyToStatusId = inReplyToStatus.getInReplyToStatusId();
						screenName = inReplyToStatus.getInReplyToScreenName();
					}
				}
			} catch (Exception e) {
				// The screen name reached so far goes into the warning. Because the task then
				// returns false, any statuses already gathered are not shown.
				_e = e;
				_parameters.put("screen_name", screenName);
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (_e != null) {
				TwitterUtils.showWarningToast(_context, _e, _parameters);
			}

			// Both lists exist whenever result is true; the rows change only if something was
			// found.
			if (result && (_pastItems.size() != 0 || _futureItems.size() != 0)) {

				if (_pastItems.size() > 0) {
					// Older items go just before the trailing spacer. In the example above, [100,
					// null] becomes [100, 90, null] and then [120, 110, 100, 90, null].
					_items.addAll(_items.size() - 1, _pastItems);
				}
				if (_futureItems.size() > 0) {
					_items.addAll(0, _futureItems);
				}

				DetailAdapter detailAdapter = (DetailAdapter)_listView.getAdapter();
				detailAdapter.notifyDataSetChanged();

				if (_futureItems.size() > 0) {
					_listView.invalidateViews();
					// Selects the last newer row, which sits just above the shown item; with two
					// newer rows this is index 1.
					_listView.setSelection(_futureItems.size() - 1);
				}

			}

			postExecute2();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			postExecute2();
		}

		/**
		 * Hides the spinner shown in onPreExecute; a failure here is logged and shown in an error
		 * dialog.
		 */
		protected void postExecute2(){
			try {
				((Activity)_context).setProgressBarIndeterminateVisibility(false);
			} catch (Exception e) {
				LogUtilsAndroid.e("tweecha", "ERR-ItemDetailActivity-001: " + e.getMessage() );
				DialogUtils.showError(_context, e, null);
			}
		}
	}

	/**
	 * Renders list rows from cache keys: the shown item in detail mode, the last row as a spacer,
	 * and every other row in conversation mode with the mute map applied.
	 */
	public class DetailAdapter extends ArrayAdapter<String> {
		private LayoutInflater _inflater;
		private List<String> _items;
		private Activity _activity;
		private TreeMap<String, MuteData> _muteItems;
		private int _layout;
		/**
		 * First visible position seen on the previous getView call, used to guess whether the user
		 * is scrolling up.
		 */
		private int _lastPosition;
		private Boolean _isScrollUp = false;

		public DetailAdapter(Activity activity, int detailResourceId, int conversationResourceId,
				List<String> objects,TreeMap<String, MuteData> muteItems) {

			super(activity, detailResourceId, objects);
			_activity = activity;
			_layout = detailResourceId;
			_items = objects;
			_muteItems = muteItems;

			_inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public List<String> getData(){
			return _items;
		}

		@Override
		public boolean isEnabled (int position){
			// Disables the last row (the spacer) and the shown item; with a count of 5, position 4
			// is disabled.
			return getCount() != position + 1 && !_tweetDataId.equals(getItem(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;


			TweetViewHolder holder = null;
			if (view == null) {
				view = _inflater.inflate(_layout, null);
				holder = new TweetViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (TweetViewHolder)view.getTag();
			}

			String item = _items.get(position);

			TweetData tweetData = TweetDataCache.getAndShowError(_activity, item);

			// A position at or above the last recorded first-visible position counts as scrolling
			// up. Only then is the ListView passed to TwitterViewInfo; otherwise it gets null.
			if (_lastPosition >= position) {
				_isScrollUp = true;
			} else if (_lastPosition < position) {
				_isScrollUp = false;
			}

			_lastPosition = ((ListView)parent).getFirstVisiblePosition();

			// The detail row sends user-block taps to the activity's onClick and registers its
			// three thumbnails for the save-image context menu.
			if(_tweetDataId.equals(item)){
				holder.setDetailViewMode();
				holder.detailUserLayout.setOnClickListener(ItemDetailActivity.this);
				registerForContextMenu(holder.detailThumbnailImageView1);
				registerForContextMenu(holder.detailThumbnailImageView2);
				registerForContextMenu(holder.detailThumbnailImageView3);
				ListView listView = null;
				if (_isScrollUp) {
					listView = (ListView)parent;
				}

				TwitterViewInfo twitterViewInfo =
						new TwitterViewInfo(_activity, _account, listView,
								view, holder, tweetData, TwitterViewInfo.ViewType.TweetDetail, TwitterViewInfo.TimelineCategory.Others, true, null, R.drawable.ic_action_search);
				twitterViewInfo.updateViews();

			} else {
				// The last position is always the spacer, which holds a null key.
				if (getCount() == position + 1) {
					holder.setSpacerMode();


				} else {
					holder.setTweetViewMode();
					ListView listView = null;
					if (_isScrollUp) {
						listView = (ListView)parent;
					}

					TwitterViewInfo twitterViewInfo =
							new TwitterViewInfo(_activity, _account, listView,
									view, holder, tweetData, TwitterViewInfo.ViewType.Conversation, TwitterViewInfo.TimelineCategory.Conversation, false, _muteItems, R.drawable.ic_action_search);
					twitterViewInfo.updateViews();

				}
			}

			return view;

		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Remembers the long-pressed thumbnail so the chosen item can read its tag.
		_menuView = v;
		menu.add(Menu.NONE, CONTEXT_ITEM_SAVE_IMAGE, Menu.NONE, getString(R.string.label_save_image));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (_menuView == null) {
			return true;
		}

		// The tag is taken as the image source and saved asynchronously under "tweecha". A missing
		// view or tag saves nothing but still returns true.
		Object tag = _menuView.getTag();
		if (tag == null) {
			return true;
		}

		switch (item.getItemId()) {
		case CONTEXT_ITEM_SAVE_IMAGE:
			ImageUtils.saveImageToSdAsync(this, "tweecha", StringUtils.toString(tag));
			break;

		}

		return true;
	}

}
