/*
 * Turns saved drafts into rows that look like tweets. getView reuses row views by keeping a
 * TweetViewHolder in each view's tag. It converts the draft at that position into a TweetData with
 * toTweetData, using the adapter's account as author, and passes it to TwitterViewInfo to fill the
 * row. _lastPosition and _isScrollUp carry the scroll direction from one getView call to the next.
 */
package net.galnoren.android.tweecha.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.TweetViewHolder;
import net.galnoren.android.tweecha.core.TweetViewHolder.ViewMode;
import net.galnoren.android.tweecha.core.TwitterViewInfo;
import net.galnoren.android.tweecha.core.TwitterViewInfo.ItemType;
import net.galnoren.android.tweecha.core.data.DraftData;
import net.galnoren.android.tweecha.core.util.TweechaPrimeUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetData.TweetDataType;

public class DraftAdapter extends ArrayAdapter<DraftData>  {
	private LayoutInflater _inflater;
	private int _layout;
	private List<DraftData> _items;
	private Boolean _isScrollUp = false;
	/**
	 * First visible position seen by the previous getView call; it starts at 0.
	 */
	private int _lastPosition;
	private Activity _activity;
	private AccountData _account;

	/**
	 * return data
	 * @return list data
	 */
	public List<DraftData> getData() {
		// Returns the same list object that was given to the constructor.
		return _items;
	}
	
	public DraftAdapter(Activity activity, AccountData account, int textViewResourceId, List<DraftData> objects) {
		super(activity, textViewResourceId, objects);
		_activity = activity;
		_account = account;
		_layout = textViewResourceId;
		_items = objects;	
		this._inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TweetViewHolder viewHolder;
	
		if (view == null) {
			view = _inflater.inflate(_layout, null);
			viewHolder = new TweetViewHolder(getContext(), view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (TweetViewHolder) view.getTag();
		}
	
		DraftData item = _items.get(position);
		TweetData tweet = toTweetData(_account, item);

		ListView listView = null;
		// draftのview mode
		viewHolder.setViewMode(ViewMode.Tweet);
		if (item != null) {
			// Example: if the previous first visible position was 5, position 3 gives true and
			// position 8 gives false. Between them the two branches cover every case.
			if (_lastPosition >= position) {
				_isScrollUp = true;
			} else if (_lastPosition < position) {
				_isScrollUp = false;
			}
			// The cast means the parent must be a ListView, or this line throws.
			_lastPosition = ((ListView)parent).getFirstVisiblePosition();

			// TwitterViewInfo gets the ListView only while scrolling up; otherwise it gets null.
			if (_isScrollUp) {
				listView = (ListView) parent;
			}
			
			TwitterViewInfo twitterViewInfo = new TwitterViewInfo(_activity, _account, listView, view, viewHolder, tweet, ItemType.Timeline, 
					TwitterViewInfo.MuteTargetCategory.OtherFunction, 
					R.drawable.ic_action_search);
			twitterViewInfo.updateViews();
		}
		return view;
	}
	
	/**
	 * The author fields come from the account, and the text, time and reply fields come from the
	 * draft. Every other field gets a fixed value: -1 ids, empty strings, a zero count, false
	 * flags and a null cursor.
	 */
	public TweetData toTweetData(AccountData account, DraftData draft) {
		TweetData tweet = new TweetData();
		tweet.setAccount(account.getScreenName());
		tweet.setType(TweetDataType.status);
		tweet.setOriginalId(-1);
		tweet.setUserId(account.getUserId());
		tweet.setScreenName(account.getScreenName());
		tweet.setName(account.getName());
		tweet.setText(draft.getText());
		tweet.setSpannableText(draft.getSpannableText());
		tweet.setReplyText("");
		// The draft's last-modified time becomes the tweet's creation time.
		tweet.setCreateAt(draft.getModifiedAt());
		tweet.setSource(TweechaPrimeUtils.getAppName(_activity));
		tweet._profileUrlOriginal = account._profileUrlOriginal;
		tweet._profileUrlMini = account._profileUrlMini;
		tweet._profileUrlNormal = account._profileUrlNormal;
		tweet._profileUrlBigger = account._profileUrlBigger;
		tweet.setInReplyToScreenName(draft.getInReplyToScreenName());
		tweet.setInReplyToStatusId(draft.getInReplyToStatusId());
		tweet.setInReplyToUserId(-1);
		tweet.setRetweetedStatusDataKey("");
		tweet.setRetweetCount(0);
		tweet.setSenderScreenName("");
		tweet.setProtected(false);
		tweet.setFavorited(false);
		tweet.setRecently(false);
		tweet.setTwitterCursor(null);
		return tweet;
		
	}
}
