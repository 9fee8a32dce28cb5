/*
 * List adapter for a conversation screen whose items are string keys, each loaded into TweetData
 * through ItemCache. The key equal to the activity's tweetData is drawn as the detailed tweet, the
 * last position as an empty spacer, and every other row as a conversation row; TweetItemBinder
 * binds the tweet rows. LoadMoreTask inserts keys into the same list and then calls
 * notifyDataSetChanged.
 */
package net.galnoren.android.tweecha.core.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import net.galnoren.android.model.TweetData;
import net.galnoren.android.tweecha.core.ColumnType;
import net.galnoren.android.tweecha.core.DrawableResourceIds;
import net.galnoren.android.tweecha.core.TweetItemBinder;
import net.galnoren.android.tweecha.core.TweetViewHolder;
import net.galnoren.android.tweecha.core.TweetViewType;
import net.galnoren.android.tweecha.core.TweetViewType2;
import net.galnoren.android.tweecha.core.action.ThemeHelper;
import net.galnoren.android.tweecha.core.cache.ItemCache;

public class ItemDetailAdapter extends ArrayAdapter implements View.OnClickListener {

  final ItemDetailActivity activity;
  private Activity context;
  private LayoutInflater inflater;
  private int layoutResourceId;
  private List items;
  private int lastFirstVisible;
  private Boolean isScrollingDown = false;

  public ItemDetailAdapter(ItemDetailActivity activity, Activity context, int layoutResourceId, int textViewResourceId, List items) {
    super(context, layoutResourceId, items);
    this.activity = activity;
    this.context = context;
    this.layoutResourceId = layoutResourceId;
    this.items = items;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public boolean isEnabled(int position) {
    // Every row can be tapped except the trailing spacer and the detailed tweet; for example, with
    // 5 items, position 4 is disabled.
    return (getCount() != position + 1) && !(activity.tweetData.equals(getItem(position)));
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = convertView;

    TweetViewHolder holder = null;

    ListView listView = null;

    // Rows are recycled: a new view gets a TweetViewHolder as its tag, and a reused view gives its
    // holder back.
    if (row == null) {
      row = inflater.inflate(layoutResourceId, null);
      holder = new TweetViewHolder(getContext(), row);
      row.setTag(holder);
    }
    else {
      holder = (TweetViewHolder) row.getTag();
    }

    String tweetData = (String) items.get(position);
    TweetData data = ItemCache.loadItem(context, tweetData);

    // Compares the requested position with the first visible position saved on the previous call.
    // For example, with a saved 10, position 8 sets the flag true and position 14 sets it false.
    if (lastFirstVisible >= position) {
      this.isScrollingDown = true;
    }
    else if (lastFirstVisible < position) {
      this.isScrollingDown = false;
    }
    lastFirstVisible = ((ListView) parent).getFirstVisiblePosition();

    if (activity.tweetData.equals(tweetData)) {
      holder.applyDisplayType(TweetViewType2.Detail);
      ThemeHelper.applyToViews(context, true, true, holder.detailUserLayout);
      // A tap on the detailed tweet's user area goes to the activity's own click handler.
      holder.detailUserLayout.setOnClickListener(activity);
      holder.detailRetweetedByTextView.getPaint().setUnderlineText(true);
      holder.detailFavoritedTextView.getPaint().setUnderlineText(true);
      for (ImageView imageView : holder.getThumbnailImageViews(TweetViewType.Detail)) {
        // The detailed tweet's thumbnails get a long-press context menu from the activity.
        activity.registerForContextMenu(imageView);
      }
      // The binder receives the list only while the flag is true; otherwise it receives null.
      if (isScrollingDown) {
        listView = (ListView) parent;
      }
      new TweetItemBinder(context, activity.account, listView, row, holder, data, TweetViewType.Detail, ColumnType.OtherFunction, DrawableResourceIds.ic_action_search).bind();
    }
    else {
      if (getCount() == position + 1) {
        holder.applyDisplayType(TweetViewType2.Spacer);
      }
      else {
        holder.applyDisplayType(TweetViewType2.Tweet);
        if (isScrollingDown) {
          listView = (ListView) parent;
        }
        new TweetItemBinder(context, activity.account, listView, row, holder, data, TweetViewType.Conversation, ColumnType.Conversation, DrawableResourceIds.ic_action_search).bind();
      }
    }
    return row;
  }

  @Override
  public void onClick(View v) {
    v.getId();
  }

}
