/*
 * Shows saved drafts in a list by turning each draft into a tweet-shaped record and rendering it
 * with the same TwitterViewInfo code used for timelines. Rows are recycled through a
 * TweetViewHolder stored in the view tag. Between calls, the adapter keeps the list's first
 * visible position to tell whether the user is scrolling up.
 */
package net.galnoren.android.twitter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import net.galnoren.android.tweecha.R;
import net.galnoren.android.tweecha.TweetViewHolder;

public class DraftAdapter extends ArrayAdapter<DraftData> {
	private int _layout;
	private List<DraftData> _items;
	private Activity _activity;
	private AccountData _account;
	private LayoutInflater _inflater;

	/**
	 * First visible position seen on the previous getView call, compared with the requested
	 * position to judge scroll direction.
	 */
	private int _lastPosition = 0;
	private Boolean _isScrollUp = false;

	public List<DraftData> getData(){return _items;}

	public DraftAdapter(
			Activity activity,
			AccountData accountData,
			int textViewResourceId,
			List<DraftData> objects) {
		super(activity, textViewResourceId, objects);
		_activity = activity;
		_account = accountData;
		_layout = textViewResourceId;
		_items = objects;
		_inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		TweetViewHolder holder = null;
		TwitterViewInfo twitterViewInfo = null;

		// Only a newly inflated row gets a new holder; a recycled row reuses the holder kept in
		// its tag.
		if(v == null) {
			v = _inflater.inflate(_layout, null);
			holder = new TweetViewHolder(v);
			v.setTag(holder);
		} else {
			holder = (TweetViewHolder) v.getTag();
		}

		DraftData draftData = _items.get(position);
		TweetData tweetData = this.toTweetData(_account, draftData);
		holder.setTweetViewMode();
		if(draftData != null) {
			//-----------------------------------------------------------------------------
			// 上方向へスクロールしている場合のみ ListView を渡す
			if(_lastPosition >= position) {_isScrollUp = true;}
			else if(_lastPosition < position) {_isScrollUp = false;}
			// Example: if the last call saw first visible position 10 and row 9 is requested, the
			// list counts as moving up; a request for row 15 counts as moving down. The parent
			// must be a ListView, or this cast fails.
			_lastPosition = ((ListView) parent).getFirstVisiblePosition();
			//-----------------------------------------------------------------------------
			twitterViewInfo = new TwitterViewInfo(
					_activity, _account,
					(_isScrollUp) ? (ListView)parent : null,
					v, holder, tweetData,
					TwitterViewInfo.ViewType.Timeline,
					TwitterViewInfo.TimelineCategory.Others,
					false, null,
					R.drawable.ic_action_search);
			twitterViewInfo.updateViews();
		}

		return v;
	}

	/**
	 * Each draft is shown as the account's own status: author fields come from the account, text
	 * and reply target come from the draft, and the draft's photo path is appended to the expanded
	 * URLs.
	 */
	public static TweetData toTweetData(AccountData accountData, DraftData draftData) {
		TweetData tweetData = new TweetData();
		tweetData.setAccount(accountData.getScreenName());
		tweetData.setType(TweetData.TweetDataType.Status);
		// -1 is used for both the original id and the reply user id, as a draft has no status on
		// the server.
		tweetData.setOriginalId(-1);
		tweetData.setUserId(accountData.getUserId());
		tweetData.setScreenName(accountData.getScreenName());
		tweetData.setName(accountData.getName());
		tweetData.setText(draftData.getText());
		tweetData.setSpannableText(draftData.getText());
		tweetData.setReplyText("");
		tweetData.setCreateAt(draftData.getModifiedAt());
		tweetData.setSource("tweecha ExampleStudio");
		tweetData.setImageUrl(accountData.getIconUrl());
		tweetData.setInReplyToScreenName(draftData.getInReplyToScreenName());
		tweetData.setInReplyToStatusId(draftData.getInReplyToStatusId());
		tweetData.setInReplyToUserId(-1);
		tweetData.setRetweetedStatusDataKey("");
		tweetData.setRetweetCount(0);
		tweetData.setSenderScreenName("");
		tweetData.setProtected(false);
		tweetData.setFavorited(false);
		tweetData.setRecently(false);
		tweetData.getExpandedUrls().add(draftData.getPhotoPath());
		tweetData.setTwitterCursor(null);
		return tweetData;
	}
}
