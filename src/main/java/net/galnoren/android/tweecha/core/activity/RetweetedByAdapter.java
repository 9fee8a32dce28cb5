/*
 * Builds each retweeted-by row from an ItemCache key. getView reuses or inflates a row and keeps
 * its TweetViewHolder in the row tag. It then switches the holder to the RetweetedBy display,
 * loads the cached TweetData and, if it is found, binds it through TweetItemBinder with the
 * account and column type given at construction. The key list is shared with ArrayAdapter, so keys
 * added to it appear as rows once the adapter is notified.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import net.galnoren.android.model.TweetData;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.tweecha.core.ColumnType;
import net.galnoren.android.tweecha.core.DrawableResourceIds;
import net.galnoren.android.tweecha.core.TweetItemBinder;
import net.galnoren.android.tweecha.core.TweetViewHolder;
import net.galnoren.android.tweecha.core.TweetViewType;
import net.galnoren.android.tweecha.core.TweetViewType2;
import net.galnoren.android.tweecha.core.cache.ItemCache;

/**
 * Rows of the users who retweeted a status. Items are ItemCache keys of the retweets, and each row
 * is bound in the retweeted-by layout.
 */
public class RetweetedByAdapter extends ArrayAdapter {

    final RetweetedByActivity activity;
    private UserProfile account;
    private int layoutResourceId;
    /**
     * A raw list of String keys. getView casts each element to String, so an element of another
     * type fails there.
     */
    private List items;
    private ColumnType columnType;
    private LayoutInflater inflater;

    public RetweetedByAdapter(RetweetedByActivity activity, UserProfile account, int layoutResourceId, List items, ColumnType columnType) {
        super(activity, layoutResourceId, items);
        this.activity = activity;
        this.account = account;
        this.layoutResourceId = layoutResourceId;
        this.items = items;
        this.columnType = columnType;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TweetViewHolder holder;
        // Rows are recycled, and the view holder travels in the row's tag.
        if (view == null) {
            view = inflater.inflate(layoutResourceId, null);
            holder = new TweetViewHolder(getContext(), view);
            view.setTag(holder);
        } else {
            holder = (TweetViewHolder) view.getTag();
        }

        // A key whose item is no longer in the cache gives null. The row is then not rebound: a
        // recycled row keeps the content it was last bound to, and a new one shows the bare
        // layout.
        TweetData item = ItemCache.loadItem(activity, (String) items.get(position));
        // This is applied on every call, whether or not the item is found.
        holder.applyDisplayType(TweetViewType2.RetweetedBy);
        if (item != null) {
            new TweetItemBinder(activity, account, null, view, holder, item, TweetViewType.RetweetedBy, columnType, DrawableResourceIds.ic_action_search).bind();
        }
        return view;
    }
}
