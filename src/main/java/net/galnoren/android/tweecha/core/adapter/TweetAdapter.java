/*
 * Shows bookmarked search queries as if they were tweets. Each Bookmark in the list is turned into
 * a built status by toStatus and bound through TweetItemBinder in the Timeline view mode. Row
 * views are recycled through a view holder kept in the tag. The same position comparison used by
 * the timeline adapter decides whether the binder receives the list view.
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

import net.galnoren.android.model.TimelineFilter;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.model.TweetKind;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.tweecha.core.ColumnType;
import net.galnoren.android.tweecha.core.DrawableResourceIds;
import net.galnoren.android.tweecha.core.TweetItemBinder;
import net.galnoren.android.tweecha.core.TweetViewHolder;
import net.galnoren.android.tweecha.core.TweetViewType;
import net.galnoren.android.tweecha.core.TweetViewType2;
import net.galnoren.android.tweecha.core.model.Bookmark;

public class TweetAdapter extends ArrayAdapter {
  private Activity activity;
  private UserProfile account;
  private int layoutResId;
  private List items;
  private LayoutInflater inflater;

  public TweetAdapter(Activity activity, UserProfile account, int layoutResId, List items) {
    super(activity, layoutResId, items);
    this.activity = activity;
    this.account = account;
    this.layoutResId = layoutResId;
    this.items = items;
    this.inflater =
        (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  private int lastVisiblePosition;
  /**
   * Set when the row being bound is at or above the first visible position recorded on the
   * previous call. While set, the binder receives the list view; otherwise it receives null.
   */
  private Boolean scrollUp = Boolean.valueOf(false);

  @Override
  public View getView(int position, View contentView, ViewGroup parent) {
    View view;
    TweetViewHolder tvh;
    if (contentView == null) {
      view = inflater.inflate(layoutResId, null);
      tvh = new TweetViewHolder(getContext(), view);
      view.setTag(tvh);
    } else {
      view = contentView;
      tvh = (TweetViewHolder) view.getTag();
    }

    Bookmark item = (Bookmark) items.get(position);
    TweetData tweet = toStatus(account, item);
    // Every bookmark row uses the plain tweet layout, whatever the bookmark holds.
    tvh.applyDisplayType(TweetViewType2.Tweet);

    if (null != item) {
      if (lastVisiblePosition >= position) {
        scrollUp = true;
      } else if (lastVisiblePosition < position) {
        scrollUp = false;
      }

      ListView lv = (ListView) parent;
      lastVisiblePosition = lv.getFirstVisiblePosition();
      new TweetItemBinder(activity, account, scrollUp ? lv : null, view, tvh, tweet,
          TweetViewType.Timeline, ColumnType.OtherFunction,
          DrawableResourceIds.ic_action_search).bind();
    }
    return view;
  }

  /**
   * Builds a status owned by the given account. Its author fields and profile image URLs are
   * copied from the profile, while the bookmark supplies the text, the encoded HTML text, the
   * date, the label and the id.
   */
  public TweetData toStatus(UserProfile profile, Bookmark query) {
    TweetData tweet = new TweetData();
    tweet.setAccountKey(profile.getDisplayScreenName());
    tweet.setKind(TweetKind.status);
    tweet.setTweetId(-1L);
    tweet.setUserId(profile.getId());
    tweet.setScreenName(profile.getDisplayScreenName());
    tweet.setName(profile.getName());
    tweet.setText(query.getQuery());
    tweet.setHtmlText(query.getEncodedQuery());
    tweet.setMentions("");
    tweet.setCreatedAt(query.getDate());
    // The source shown is the app edition name from EditionUtil, not a client name from the
    // service.
    tweet.setSource(net.galnoren.android.tweecha.core.action.EditionUtil.getEditionName(activity));
    tweet.originalProfileImageUrl = profile.originalProfileImageUrl;
    tweet.miniProfileImageUrl = profile.miniProfileImageUrl;
    tweet.profileImageUrl = profile.profileImageUrl;
    tweet.biggerProfileImageUrl = profile.biggerProfileImageUrl;
    // The bookmark's label and id are kept in the reply-to screen name and reply-to status id
    // fields of the built status.
    tweet.setInReplyToScreenName(query.getLabel());
    tweet.setInReplyToStatusId(query.getId());
    tweet.setInReplyToUserId(-1L);
    tweet.setContextName("");
    tweet.setRetweetCount(0L);
    tweet.setSenderScreenName("");
    tweet.setProtectedUser(false);
    tweet.setFavorited(false);
    // Counts, flags and the remaining text fields are set to zero, false or empty, so the binder
    // gets defined values for each.
    tweet.setShown(false);
    tweet.setExtra((TimelineFilter) null);
    return tweet;
  }
}
