/*
 * Shows one tweet or direct message in detail, with its conversation listed around it. onCreate
 * resolves a cache key from the "tweet_data" extra or the saved state, then either shows the
 * cached entry at once or fetches it first with ShowDataTask. showData wires the action buttons
 * and sets up DetailAdapter over _items, a list of cache keys that starts as the main key plus a
 * null spacer. GetConversationTask then inserts earlier statuses from the reply chain below the
 * main row and known replies above it. If the preference allows, it chains into
 * GetFutureRepliesTask, which fetches newer replies. Each task mutates the same _items list on the
 * UI thread and then notifies the adapter. Reply, quote, retweet and favorite results can close
 * the screen, and _dontClose skips that close once.
 */
package net.galnoren.android.tweecha.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import net.galnoren.Parameters;
import net.galnoren.android.ErrorReporter;
import net.galnoren.android.graphics.Thumbnail;
import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.support.v4.graphics.ImageUtilsV4;
import net.galnoren.android.tweecha.TweetViewHolder;
import net.galnoren.android.tweecha.TwitterViewInfo;
import net.galnoren.android.tweecha.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.data.TweechaRequestData;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.task.FavoriteTask;
import net.galnoren.android.tweecha.task.RetweetTask;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaPrimeUtils;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.StringUtils;
import net.ralvidor.android.tweechaimageviewer.TweechaImageViewerUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class ItemDetailActivity extends Activity implements View.OnClickListener, FavoriteTask.FavoriteTaskListener, RetweetTask.RetweetTaskListener {

	/**
	 * Request code for reply and quote screens; onActivityResult calls closeAfterAction when one
	 * of them returns RESULT_OK.
	 */
	public static final int REQUEST_CODE_TWEET = 0;
	/**
	 * Request code for the retweeted-by screen; its return only redraws the rows.
	 */
	public static final int REQUEST_CODE_RETWEETED_BY = 1;
	
	/**
	 * Cache key of the item shown. onCreate can rewrite it from a bare id, and ShowDataTask can
	 * replace it with a status key. The adapter compares each row against it to pick the detail
	 * row.
	 */
	private String _tweetDataId = "";
	private TweetData _tweetData = null;
	private AccountData _account = null;
	
	/**
	 * View that opened the latest context menu; onContextItemSelected reads its tag.
	 */
	private View _menuView = null;
	
	private DetailAdapter _detailAdapter = null;
	/**
	 * Backing list of cache keys shared by the adapter and the background tasks; after showData
	 * runs, its last entry is a null spacer row.
	 */
	private List<String> _items = new ArrayList<String>();
	/**
	 * Tweet returned by TweechaUtils.createMenuMoreMenu, kept for the matching item-selected
	 * handler.
	 */
	private TweetData _menuTweetData = null;
	
	public static final int CONTEXT_ITEM_SAVE_IMAGE = 1;
	public static final int CONTEXT_ITEM_OPEN_IMAGE_VIEWER = 2;

	/**
	 * Set when a more-menu item is handled, so the next favorite or retweet callback clears it
	 * instead of closing the screen.
	 */
	private boolean _dontClose = false;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saved so that a recreated activity without the extra can still find its item.
		outState.putString("_tweetDataId", _tweetDataId);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtilsAndroid.s_instance.outputStopwatchTotalBegin(true);
		
		// The theme is applied before super.onCreate and setContentView so the inflated layout
		// uses it.
		TweechaCore.setTheme(this);
	    super.onCreate(savedInstanceState);
	    ErrorReporter.setup(this);

	    AndroidUtils.setContentView(this, R.layout.activity_item_detail, TweechaPrimeUtils.getIcon(this), true, 
	    		TweechaPreference.isGpuRenderingForced(this));
		TweechaPrimeUtils.setAppTitle(this);
		TweechaUtils.setBackgroundImage(this);
		TweechaUtils.setButtonsBackground(this);

	    // The intent extra wins; the saved key is used only when the extra is missing or empty.
	    Bundle extras = getIntent().getExtras();
	    if(extras != null && !StringUtils.isNullOrEmpty(extras.getString("tweet_data"))) {
	    	_tweetDataId = extras.getString("tweet_data");
	    }
	    
		if(StringUtils.isNullOrEmpty(_tweetDataId) && savedInstanceState != null) {
			_tweetDataId = savedInstanceState.getString("_tweetDataId");
		}
		
	    try {
	    	_account = TweechaCore.getAccount(this);
	    	
	    	// A bare status id (possibly followed by a query string) is turned into a cache key
	    	if(!_tweetDataId.contains(":")) {
	    		// Any query part is cut before parsing. For example, "12345?x=1" becomes "12345",
	    		// which is then keyed as a status under the account's screen name. A non-numeric
	    		// id makes Long.parseLong throw, and that lands in the catch below.
	    		if(_tweetDataId.contains("?")) {
	    			_tweetDataId = _tweetDataId.substring(0, _tweetDataId.indexOf("?"));
	    		}
	    		_tweetDataId = TweetData.getKey(_account.getScreenName(), TweetData.TweetDataType.status.name(), Long.parseLong(_tweetDataId));
	    	}
	    	
			_tweetData = TweetDataCache.get(this, _tweetDataId);
	    	// Entries of type tweet are fetched again even when cached, because ShowDataTask swaps
	    	// them for the matching status.
	    	if(_tweetData == null || (TweetData.TweetDataType.tweet == _tweetData.getType())) {
	    		new ShowDataTask(this).execute(_tweetDataId);
	    	} else {
	    		showData();
	    	}
	    	
	    } catch (Exception e) {
	    	// Any failure here, including a missing account or a bad id, only shows a warning, and
	    	// the list stays empty.
	    	DialogUtils.showWarning(this, e, null);
	    }
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_item_detail, menu);
        
		// For direct messages, share-URL and all quote and retweet entries are hidden. If
		// _tweetData is still null when the menu is built, every entry stays visible.
		if(_tweetData != null && TweetData.TweetDataType.message == _tweetData.getType()) {
			menu.findItem(R.id.menu_share_url).setVisible(false);
			menu.findItem(R.id.menu_qt_with_in_reply_to).setVisible(false);
			menu.findItem(R.id.menu_rt_with_in_reply_to).setVisible(false);
			menu.findItem(R.id.menu_rt_without_in_reply_to).setVisible(false);
		}
        
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        // All three share entries go to share, which picks the text by item id.
        if(itemId == R.id.menu_share || itemId == R.id.menu_share_text || itemId == R.id.menu_share_url) {
        	share(item.getItemId());
        } else if(itemId == R.id.menu_qt_with_in_reply_to) {
        	TweechaUtils.quoteTweet(this, REQUEST_CODE_TWEET, _tweetData, "QT");
        } else if(itemId == R.id.menu_rt_with_in_reply_to) {
        	TweechaUtils.quoteTweet(this, REQUEST_CODE_TWEET, _tweetData, "RT");
        } else if(itemId == R.id.menu_rt_without_in_reply_to) {
        	TweechaUtils.quoteTweet(this, REQUEST_CODE_TWEET, _tweetData, "RTp");
        } else if(itemId == R.id.menu_open_retweeted_by) {
        	TweechaUtils.openRetweetedBy(this, REQUEST_CODE_RETWEETED_BY, _tweetData);
        } else if(itemId == R.id.menu_see_who_favorited) {
        	TweechaUtils.seeWhoFavorited(this, _tweetData);
        } else if(itemId == R.id.menu_get_replies) {
        	// Passing true makes the task show a toast when no replies are found.
        	getFutureReplies(true);
        } else {
            DialogUtils.showNotImplementedToast(this);
            // Returning false leaves unknown items unconsumed after the toast.
            return false;
        }
        return true;
	}
	
	/**
	 * Builds the text to share and sends it as a plain-text ACTION_SEND, so the user picks the
	 * target app. share_text sends the tweet text plus the URL, and share_url sends only the URL.
	 * Any other id sends name, marked screen name, formatted date, text, and the HTML-stripped
	 * extra text plus URL, one per line. This assumes _tweetData is set.
	 */
	public void share(int itemId) {
		String text;
		if(itemId == R.id.menu_share_text) {
			text = _tweetData.getText() + TweechaUtils.getUrl(_tweetData, true);
		} else if(itemId == R.id.menu_share_url) {
			text = TweechaUtils.getUrl(_tweetData, false);
		} else {
			text = String.format("%s %s\n%s\n%s\n%s", _tweetData.getName(), _tweetData.getScreenNameWithMark(), 
					_tweetData.getFormatedCreatedAt(TweechaCore.getDateFormat(this)), _tweetData.getText(), 
					StringUtils.toTextFromHtml(TweechaUtils.getAdditionText(this, _tweetData, " ")) + TweechaUtils.getUrl(_tweetData, true));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The item is re-read from the cache by key rather than taken from the field. Each lookup
		// returns without acting if it yields null.
		TweetData tweetDataTemp = TweetDataCache.getAndShowError(this, _tweetDataId);
		if(tweetDataTemp == null) return;
		TweetData tweetData;
		// For a status that is a retweet, every action targets the retweeted original.
		if((TweetData.TweetDataType.status == tweetDataTemp.getType()) && tweetDataTemp.hasRetweetedStatus()) {
			tweetData = TweetDataCache.getAndShowError(this, tweetDataTemp.getRetweetedStatusDataKey());
		} else {
			tweetData = tweetDataTemp;
		}
		if(tweetData == null) return;
		
		int viewId = v.getId();
    	if(viewId == R.id.replyImageButton) {
    		TweechaUtils.reply(this, REQUEST_CODE_TWEET, tweetData, _account);
    	} else if(viewId == R.id.qtImageButton) {
    		TweechaUtils.quoteTweet(this, REQUEST_CODE_TWEET, tweetData, null);
    	} else if(viewId == R.id.retweetImageButton) {
    		TweechaUtils.retweet(this, tweetData, this);
    	} else if(viewId == R.id.favoriteImageButton) {
    		TweechaUtils.favorite(this, tweetData, this);
    	} else if(viewId == R.id.detailUserLayout) {
    		// Tapping the user area opens that user's screen, except when the tweet belongs to the
    		// current account.
    		if(!_account.getScreenName().equals(tweetData.getScreenName())) {
    			Intent detailIntent = new Intent(this, SubActivity.class);
    			detailIntent.putExtra("screen_name", tweetData.getScreenName());
    			startActivity(detailIntent);
    		}
    	} else {
    		DialogUtils.showNotImplementedToast(this);
    	}
	}
	
	/**
	 * Does nothing unless the close-after-action preference is on. With result data, only
	 * "key_status" is forwarded, with RESULT_OK. With null data the screen finishes without
	 * setting a result.
	 */
	public void closeAfterAction(Context context, Intent data) {
		if(TweechaPreference.closesDetailViewAfterAction(context)) {
	    	if(data != null) {
				Intent intent = new Intent();
				intent.putExtra("key_status", data.getStringExtra("key_status"));
				setResult(RESULT_OK, intent);
	    	}
			
	    	finish();
		}
	}
	public void closeAfterAction(Context context) {
		closeAfterAction(context, null);
	}
	
	/**
	 * Requires _tweetData to be set; it is called once, either from onCreate or after ShowDataTask
	 * succeeds. Statuses get all four action buttons, and rows open another detail screen. Other
	 * types get the direct-message title and only a reply button.
	 */
	protected void showData() {
		if(TweetData.TweetDataType.status == _tweetData.getType()) {
			findViewById(R.id.replyImageButton).setOnClickListener(this);
			findViewById(R.id.qtImageButton).setOnClickListener(this);
			findViewById(R.id.retweetImageButton).setOnClickListener(this);
			findViewById(R.id.favoriteImageButton).setOnClickListener(this);
			((ImageButton)findViewById(R.id.favoriteImageButton)).setImageResource(_tweetData.isFavorited() ? 
					R.drawable.btn_star_big_on : R.drawable.btn_star_big_off);
			
			ListView detailListView = (ListView)findViewById(R.id.detailListView);
			detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ListView listView = (ListView)parent;
		        	// The adapter disables the main row and the spacer, so only conversation rows
		        	// open a new detail screen.
		        	if(listView.getAdapter().isEnabled(position)) {
						String tweetDataId = (String)listView.getAdapter().getItem(position);
						Intent intent = new Intent(ItemDetailActivity.this, ItemDetailActivity.class);
						intent.putExtra("tweet_data", tweetDataId);
						ItemDetailActivity.this.startActivity(intent);
		        	}
				}
			});
		} else {
			setTitle(getString(R.string.app_name) + ": " + getString(R.string.twitter_direct_messages));
			
			// Reply is hidden for messages sent by the current account.
			if(_tweetData.getScreenName().equals(_account.getScreenName())) {
				findViewById(R.id.replyImageButton).setVisibility(View.INVISIBLE);
			} else {
				findViewById(R.id.replyImageButton).setOnClickListener(this);
			}
			
			findViewById(R.id.qtImageButton).setVisibility(View.INVISIBLE);
			findViewById(R.id.retweetImageButton).setVisibility(View.INVISIBLE);
			findViewById(R.id.favoriteImageButton).setVisibility(View.INVISIBLE);
		}
		
		// The list starts as [main key, null], and the null entry renders as the spacer, which
		// always stays last.
		_items.add(_tweetDataId);
		_items.add(null);
		_detailAdapter = new DetailAdapter(this, R.layout.rowset_detail, R.layout.rowset_detail, _items);
		ListView detailListView = ((ListView)findViewById(R.id.detailListView));
		detailListView.setAdapter(_detailAdapter);
		
		// A conversation is loaded only for statuses. The task starts after setAdapter because it
		// reads the adapter back from the list view.
		if(TweetData.TweetDataType.status == _tweetData.getType()) {
			TweetData tweetData = TweetDataCache.getAndShowError(this, _tweetDataId);
			if(tweetData == null) return;
			new GetConversationTask(this, detailListView, R.layout.rowset_detail, TweechaCore.getTwitterInfo(this).getTwitter(), _items)
				.execute(tweetData);
			
		}
	}
	
	/**
	 * Fetches replies to the given status through the "sys:replies" request and stores the added
	 * items in SQLite. This lets selectTweetDataByInReplyToStatusId find them afterwards. Any
	 * failure is thrown to the caller.
	 */
	static public void getFutureReplies(Context context, String screenName, long statusId) throws Exception {
		
		TweechaRequestData tweechaRequestData = new TweechaRequestData(context, "sys:replies", screenName, statusId);
		tweechaRequestData.getTweetData();
		
		TweechaSQLiteOpenHelper.getInstance(context).insertOrReplaceTweetData(
				tweechaRequestData._addItems.toArray(new TweetData[0]));
	}
	
	/**
	 * Runs GetFutureRepliesTask on _tweetData with the shared _items list. The flag controls the
	 * empty-result toast.
	 */
	public void getFutureReplies(boolean showsNoResult) {
		ListView detailListView = ((ListView)findViewById(R.id.detailListView));
		new GetFutureRepliesTask(this, detailListView, R.layout.rowset_detail, TweechaCore.getTwitterInfo(this).getTwitter(), _items, showsNoResult)
				.execute(_tweetData);
	}
	
	
	/**
	 * The view must carry a Thumbnail.ThumbnailUrl under tag_thumbnail_url; its original URL is
	 * what the viewer opens.
	 */
	public void openImageViewer(View view) {
		TweechaImageViewerUtils.startImageViewer(
				ItemDetailActivity.this, ((Thumbnail.ThumbnailUrl)view.getTag(R.string.tag_thumbnail_url))._originalUrl,
				TweechaPreference.getImageViewerButtonsLayout(this));
	}

	/**
	 * The more button gets its menu from TweechaUtils. Any other registered view, which in this
	 * screen means a detail thumbnail, gets open and save entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		_menuView = v;

		int viewId = v.getId();
		if(viewId == R.id.menuMoreButtonBaseImage) {
			_menuTweetData = TweechaUtils.createMenuMoreMenu(this, menu, v);
		} else {
			menu.add(0, CONTEXT_ITEM_OPEN_IMAGE_VIEWER, 0, getString(R.string.label_open_image_viewer));
			menu.add(0, CONTEXT_ITEM_SAVE_IMAGE, 0, getString(R.string.label_save_image));
		}
	}

	/**
	 * Only acts when the stored view has a non-null tag. The more-menu handler gets the first
	 * chance, and if it handles the item, the next post-action close is suppressed. For save, the
	 * tag's string form is used as the image URL. The method returns true in every case.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(_menuView != null) {
			Object object = _menuView.getTag();
			if(object != null ) {
				if(TweechaUtils.onMenuMoreContextItemSelected(item, this, _menuTweetData, _account)) {
					_dontClose = true;
					return true;
				}
				switch (item.getItemId()) {
				case CONTEXT_ITEM_SAVE_IMAGE:
					String url = StringUtils.toString(object);
					ImageUtilsV4.saveImageToSdAsync(this, "tweecha", url, getString(R.string.info_connecting), R.string.info_image_saved);
					return true;
				case CONTEXT_ITEM_OPEN_IMAGE_VIEWER:
					openImageViewer(_menuView);
					return true;
				}
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case REQUEST_CODE_TWEET:
			if(RESULT_OK == resultCode) {
				closeAfterAction(this, data);
			}
			break;
		case REQUEST_CODE_RETWEETED_BY:
			// Redraws the rows so counts changed on the retweeted-by screen appear.
			_detailAdapter.notifyDataSetChanged();
			break;
		}
	}
	
	/**
	 * Updates the star and redraws the rows. Then it either consumes the one-time _dontClose flag
	 * or tries to close the screen.
	 */
	@Override
	public void onPostFavorite(boolean isFavorited) {
		((ImageButton)findViewById(R.id.favoriteImageButton)).setImageResource(isFavorited ? R.drawable.btn_star_big_on: R.drawable.btn_star_big_off);
		((DetailAdapter)((ListView)findViewById(R.id.detailListView)).getAdapter()).notifyDataSetChanged();
		if(_dontClose) {
			_dontClose = false;
		} else {
			closeAfterAction(this);
		}
	}

	@Override
	public void onPostRetweet() {
		if(_dontClose) {
			_dontClose = false;
		} else {
			closeAfterAction(this);
		}
	}

	/**
	 * Renders each key in _items. The key equal to _tweetDataId becomes the detail row, the last
	 * position the spacer, and every other key a conversation tweet.
	 */
	public class DetailAdapter extends ArrayAdapter<String> implements View.OnClickListener {

		private int _layout;
		private Activity _activity;
		private List<String> _items;
	    private LayoutInflater _inflater;
		
		/**
		 * First visible position seen in the previous getView call, used to guess scroll
		 * direction.
		 */
		private int _lastPosition;
		private Boolean _isScrollUp = false;

		

		public DetailAdapter(Activity activity, int detailResourceId,
				int conversationResourceId, List<String> objects) {
			super(activity, detailResourceId, objects);
            _activity = activity;
            _layout = detailResourceId;
            _items = objects;
            _inflater = (LayoutInflater)activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public List<String> getData() {
			return _items;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Disables the spacer and the main row. For example, with four items, position 3 and
			// whichever position holds the main key are disabled.
			return getCount() != position+1 && !_tweetDataId.equals(getItem(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			TweetViewHolder tweetViewHolder;

            // Recycled rows reuse the holder stored as the view's tag; new rows inflate the layout
            // and attach a holder.
            if (view == null) {
                view = _inflater.inflate(_layout, null);
                tweetViewHolder = new TweetViewHolder(getContext(), view);
                view.setTag(tweetViewHolder);
            } else {
                tweetViewHolder = (TweetViewHolder) view.getTag();
            }
			
			String tweetDataId = _items.get(position);

			TweetData tweetData = TweetDataCache.getAndShowError(_activity, tweetDataId);
			
			// For example, with the previous first visible position at 5, a request for row 4
			// counts as scrolling up, and one for row 12 as scrolling down. The list view is
			// passed to TwitterViewInfo only while scrolling up; otherwise null is passed.
			if(_lastPosition >= position) {
			    _isScrollUp = true;
			} else if(_lastPosition < position) {
			    _isScrollUp = false;
			}
			_lastPosition = ((ListView)parent).getFirstVisiblePosition();
			
			
			// On the main row, the user area opens that user's screen, and the retweeted-by and
			// favorited labels are underlined. The three thumbnails are registered so a long press
			// offers open and save.
			if(_tweetDataId.equals(tweetDataId)) {
				tweetViewHolder.setViewMode(TweetViewHolder.ViewMode.Detail);
				
	            tweetViewHolder.detailUserLayout.setOnClickListener(ItemDetailActivity.this);
	            
	            tweetViewHolder.detailRetweetedByTextView.getPaint().setUnderlineText(true);
	            tweetViewHolder.detailFavoritedTextView.getPaint().setUnderlineText(true);
			    
			    registerForContextMenu(tweetViewHolder.detailThumbnailImageView1);
			    registerForContextMenu(tweetViewHolder.detailThumbnailImageView2);
			    registerForContextMenu(tweetViewHolder.detailThumbnailImageView3);
	            
			    ListView listView = _isScrollUp ? ((ListView)parent) : null;
	        	TwitterViewInfo twitterViewInfo = new TwitterViewInfo(
	        			_activity, _account,
	        			listView, 
	        			view, tweetViewHolder, tweetData, TwitterViewInfo.ItemType.Detail, 
	        			TwitterViewInfo.MuteCategory.OtherFunction, R.drawable.ic_action_search);
			    twitterViewInfo.updateViews();
			} else if(getCount() == position+1) {
				tweetViewHolder.setViewMode(TweetViewHolder.ViewMode.Spacer);
			} else {
				tweetViewHolder.setViewMode(TweetViewHolder.ViewMode.Tweet);
				
	        	ListView listView = _isScrollUp ? ((ListView)parent) : null;
	        	TwitterViewInfo twitterViewInfo = new TwitterViewInfo(
	        			_activity, _account, 
	        			(ListView)listView, 
	        			view, tweetViewHolder, tweetData, TwitterViewInfo.ItemType.Conversation, 
	        			TwitterViewInfo.MuteCategory.Conversation, R.drawable.ic_action_search);
			    twitterViewInfo.updateViews();
			}
			return view;
		}

		@Override
		public void onClick(View v) {
			// Only the three detail thumbnail ids open the viewer; other views are ignored.
			if(v.getId() == R.id.detailThumbnailImageView1 || v.getId() == R.id.detailThumbnailImageView2  || v.getId() == R.id.detailThumbnailImageView3) {
				openImageViewer(v);
			}
		}
	}
	
	/**
	 * Loads the item in the background behind a progress dialog, writes the result back into the
	 * activity, and calls showData on success.
	 */
	public class ShowDataTask extends AsyncTask<String, Integer, Boolean> {
		
		private Context _context;
		private ProgressDialog _dialog;
		private Exception _e;
		
		private TweetData _tweetData;
		private ItemDetailActivity _itemDetailActivity;
		
		private String _account;

		public ShowDataTask(Context context) {
			this._context = context;
			_itemDetailActivity = (ItemDetailActivity)this._context;
			// The current cached entry is captured here, and its type decides the branch in
			// doInBackground.
			_tweetData = _itemDetailActivity._tweetData;

		}
		@Override
		protected void onPreExecute() {
			_dialog = DialogUtils.showProgress(this._context, _context.getString(R.string.info_connecting));
		}
		@Override
		protected Boolean doInBackground(String... params) {
			String tweetDataId = params[0];
			
			try {
				// A tweet entry is replaced by the status with the same original id under the
				// account's key. The activity key then switches to that status key. Any other
				// entry is requested by the key as given.
				if(_tweetData != null && TweetData.TweetDataType.tweet == _tweetData.getType()) {
					_account = _itemDetailActivity._account.getScreenName();
					_tweetData = TweetDataCache.getWithRequest(_context, TweetData.getKey(_account, TweetData.TweetDataType.status.name(), _tweetData.getOriginalId()));
					_tweetDataId = _tweetData.getKey();
				} else {
					_tweetData = TweetDataCache.getWithRequest(_context, tweetDataId);
				}

			} catch (TwitterException e) {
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

			_itemDetailActivity._tweetDataId = _tweetDataId;
			_itemDetailActivity._tweetData = _tweetData;
			
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// The error is shown first. showData runs only on success, and the dialog is dismissed
			// either way.
			if(_e != null) {
				TweechaUtils.showError(_context, _e, null);
			}
			if(result) {
				showData();
			}
			
			postExecute2();
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancellation also dismisses the dialog.
			postExecute2();
		}
		protected void postExecute2() {
			DialogUtils.dismiss(_dialog);
		}
	}
	
	/**
	 * Fetches newer replies to the main tweet and prepends their keys to the shared list, with a
	 * title-bar progress indicator.
	 */
	public class GetFutureRepliesTask extends AsyncTask<TweetData, Integer, Boolean> {
		
		private Context _context;
		private ListView _listView;
		private List<String> _items;
		private Exception _e;
		private Parameters _parameters;
		
		private List<String> _futureItems;
		private boolean _showsNoResult;
		private TweetData _mainTweetData;

		public GetFutureRepliesTask(Context context, ListView detailListView, int conversationResorceId, Twitter twitter, List<String> items, boolean showsNoResult) {
			this._context = context;
			this._listView = detailListView;
			this._items = items;
			this._showsNoResult = showsNoResult;
			this._parameters = new Parameters();
		}
		@Override
		protected void onPreExecute() {
			((Activity)this._context).setProgressBarIndeterminateVisibility(true);
		}
		@Override
		protected Boolean doInBackground(TweetData... params) {
			TweetData tweetData = params[0];
			_mainTweetData = tweetData;

			List<TweetData> futureList;
			try {
				// Replies are looked up for the retweeted original, not for the retweet itself.
				if(tweetData.hasRetweetedStatus()) {
					tweetData = TweetDataCache.getWithRequest(_context, tweetData.getRetweetedStatusDataKey());
				}
				
				long statusId = tweetData.getOriginalId();
				

	        	// Stores fresh replies first, so the database query below also returns them.
	        	getFutureReplies(_context, tweetData.getScreenName(), statusId);
	        	
				_futureItems = new ArrayList<String>();
				futureList = TweechaSQLiteOpenHelper.getInstance(_context).selectTweetDataByInReplyToStatusId(statusId);
				
				List<String> futureItemTemp = new ArrayList<String>();
				for(TweetData item : futureList) {
					futureItemTemp.add(item.getKey());
				}
				
				_futureItems.addAll(futureItemTemp);

			} catch (Exception e) {
				// The screen name goes into the parameters shown with the warning toast.
				_e = e;
				if(tweetData != null) {
					_parameters.put("screen_name", tweetData.getScreenName());
				}
				e.printStackTrace();
				return false;
			}

			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if(_e != null) {
					TweechaUtils.showWarningToast(_context, _e, _parameters);
					return;
				}
				if(_futureItems.size() <= 0) {
					if(_showsNoResult) {
						DialogUtils.showInfoToast(_context, _context.getString(R.string.info_no_replies));
					}
					return;
				}
				// Drop everything older than the main tweet before the new replies are prepended
				boolean isMainDataFound = false;
				// For example, [f1, M, p1, null] becomes [M, p1, null], and with new replies g1
				// and g2 it ends as [g1, g2, M, p1, null]. If the main key is not found, nothing
				// is removed.
				for(int index = _items.size()-1; index >= 0; index--) {
					if(isMainDataFound) {
						_items.remove(index);
					} else if(StringUtils.equals(_items.get(index), _mainTweetData.getKey())) {
						isMainDataFound = true;
					}
				}
		    	
				if(_futureItems.size() > 0) {
					_items.addAll(0, _futureItems);
				}
				DetailAdapter detailAdapter = ((DetailAdapter)_listView.getAdapter());
				detailAdapter.notifyDataSetChanged();
				
				// Runs after the data change is applied and scrolls so the last new reply sits at
				// the top edge with the main row just below. With two replies, position 1 is
				// selected.
				_listView.post(new Runnable() {
					
					@Override
					public void run() {
						_listView.setSelectionFromTop(_futureItems.size() -1, 0);
					}
				});
			
				// The count toast appears only when that preference is on.
				if(!TweechaPreference.isShowingTheReplyNumberEnabled(_context)) {
					return;
				}
				DialogUtils.showInfoToast(_context, _context.getString(R.string.info_new_replies, _futureItems.size()));
			
			} finally {
				// Runs on every path, including the early returns above, so the indicator is
				// always hidden.
				postExecute2();
			}
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			postExecute2();
		}
		/**
		 * Hides the indicator; a failure is logged and shown instead of thrown.
		 */
		protected void postExecute2() {
			try {
				((Activity)this._context).setProgressBarIndeterminateVisibility(false);
			} catch (Exception e) {
				LogUtilsAndroid.e("tweecha", "ERR-ItemDetailActivity-001: " + e.getMessage());
				DialogUtils.showError(_context, e, null);
			}
		}
	}


	/**
	 * Loads the conversation around a status. Known replies come only from the database. Earlier
	 * statuses come from the cache or, when missing there, from the API, and are stored in both.
	 */
	public class GetConversationTask extends AsyncTask<TweetData, Integer, Boolean> {
		
		private Context _context;
		private ListView _listView;
		private List<String> _items;
		private Exception _e;
		private Parameters _parameters;

		private Twitter _twitter;
		
		private List<String> _futureItems;
		private List<String> _pastItems;

		public GetConversationTask(Context context, ListView detailListView, int conversationResorceId, Twitter twitter, List<String> items) {
			this._context = context;
			this._listView = detailListView;
			_twitter = twitter;
			this._items = items;
			this._parameters = new Parameters();
		}
		@Override
		protected void onPreExecute() {
			((Activity)this._context).setProgressBarIndeterminateVisibility(true);
		}
		@Override
		protected Boolean doInBackground(TweetData... params) {
			String screenName = "";
			_futureItems = new ArrayList<String>();
			_pastItems = new ArrayList<String>();
			
			TweetData tweetData = params[0];
			try {
				// A retweet is resolved to its original, so the chain follows the original's
				// replies.
				if(tweetData.hasRetweetedStatus()) {
					tweetData = TweetDataCache.getWithRequest(_context, tweetData.getRetweetedStatusDataKey());
				}
				
				long statusId = tweetData.getOriginalId();
				screenName = tweetData.getInReplyToScreenName();
				long replyId = tweetData.getInReplyToStatusId();

				
				if(_futureItems.size() <= 0) {
					List<TweetData> futureList;
					futureList = TweechaSQLiteOpenHelper.getInstance(_context).selectTweetDataByInReplyToStatusId(statusId);
					
					List<String> futureItemTemp = new ArrayList<String>();
					for(TweetData item : futureList) {
						futureItemTemp.add(item.getKey());
					}
					
					_futureItems.addAll(futureItemTemp);
				}

				// For example, if the main status replies to 30 and 30 replies to 20, which
				// replies to nothing, the walk yields [key30, key20] and stops when the id reaches
				// 0 or a status cannot be found.
				if(_pastItems.size() <= 0) {
					// Walk the in-reply-to chain back, fetching statuses missing from the cache
					while (0 < replyId) {
						// Keys use the screen name from the Twitter client, so they match what
						// TweetDataCache.set stores below.
						TweetData temp = TweetDataCache.get(_context, TweetData.getKey(_twitter.getScreenName(), TweetData.TweetDataType.status.name(), replyId));
						if(temp == null) {
							twitter4j.Status status = TweechaCore.getTwitterInfo(_context).getTwitter().showStatus(replyId);
							if(status != null) {
								temp = TweechaUtils.createTweetData(_context, _twitter.getScreenName(), status);
								TweechaSQLiteOpenHelper.getInstance(_context).insertOrReplaceTweetData(new TweetData[]{temp});
								TweetDataCache.set(temp);
							}
						}
						if(temp == null) {
							break;
						}
						_pastItems.add(temp.getKey());
						replyId = temp.getInReplyToStatusId();
						screenName = temp.getInReplyToScreenName();
					}
				}
			} catch (Exception e) {
				_e = e;
				// Records the last in-reply-to screen name reached for the warning toast.
				_parameters.put("screen_name", screenName);
				e.printStackTrace();
				return false;
			}

			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// A failure partway through still leaves the statuses collected before it, and they
			// are merged below.
			if(_e != null) {
				TweechaUtils.showWarningToast(_context, _e, _parameters);
			}
			if(_pastItems.size() != 0 || _futureItems.size() != 0) {
		    	if(_pastItems.size() > 0) {
		    		// Earlier statuses go just before the spacer and futures at the top. For
		    		// example, [M, null] with past [p30, p20] and future [f1] becomes [f1, M, p30,
		    		// p20, null].
		    		_items.addAll(_items.size()-1, _pastItems);
		    	}
		    	if(_futureItems.size() > 0) {
		    		_items.addAll(0, _futureItems);
		    	}
				
				DetailAdapter detailAdapter = ((DetailAdapter)_listView.getAdapter());
				detailAdapter.notifyDataSetChanged();
				
				if(_futureItems.size() > 0) {
					_listView.post(new Runnable() {
						
						@Override
						public void run() {
							_listView.setSelectionFromTop(_futureItems.size() -1, 0);
						}
					});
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
		 * Hides the indicator and, when the automatic-replies preference is on, chains into
		 * GetFutureRepliesTask without the empty-result toast. This runs after completion and
		 * after cancellation.
		 */
		protected void postExecute2() {
			try {
				((Activity)this._context).setProgressBarIndeterminateVisibility(false);
				if(TweechaPreference.getsRepiesAutomatically(_context)) {
					getFutureReplies(false);
				}
				
			} catch (Exception e) {
				LogUtilsAndroid.e("tweecha", "ERR-ItemDetailActivity-001: " + e.getMessage());
				DialogUtils.showError(_context, e, null);
			}
		}
	}

	
}
