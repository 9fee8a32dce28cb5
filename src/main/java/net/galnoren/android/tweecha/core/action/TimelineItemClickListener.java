/*
 * Routes a click on a timeline row by the kind of its cached item. A read-more row triggers the
 * binder's listener. A status opens its detail either in the Twitter app or in ItemDetailActivity,
 * depending on a setting. A user opens SubActivity. Adapter items are JSON strings loaded through
 * ItemCache, and a row that fails to load is ignored.
 */
package net.galnoren.android.tweecha.core.action;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import net.galnoren.android.model.TweetData;
import net.galnoren.android.model.TweetKind;
import net.galnoren.android.model.TwitterUtils;
import net.galnoren.android.tweecha.core.activity.ItemDetailActivity;
import net.galnoren.android.tweecha.core.activity.SubActivity;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.task.UpdateTweetTask;
import net.galnoren.android.util.AppUtils;

class TimelineItemClickListener implements AdapterView.OnItemClickListener {
    final TimelineClickBinder binder;

    TimelineItemClickListener(TimelineClickBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ListView lv = (ListView) parent;
        ListAdapter ba = AppUtils.getBaseAdapter(lv);
        // The adapter index is the click position minus one: position 3 reads item 2, and
        // onReadMore also receives 2.
        Object item = ba.getItem(position - 1);
        String json = (String) item;
        TweetData tweet = ItemCache.loadItem(binder.activity, json);
        if (tweet == null) {
            return;
        }
        // A read-more row is detected by its loaded kind. This
        // check runs before the other kind-based branches.
        if (TweetKind.read_more == tweet.getKind()) {
            // onReadMore runs only when setRefreshState returns true for this view and a listener
            // has been set; otherwise the click does nothing more.
            if (UpdateTweetTask.setRefreshState(view, true)) {
                if (binder.readMoreListener != null) {
                    binder.readMoreListener.onReadMore(view, position - 1, id);
                }
            }
        } else if (TweetKind.status == tweet.getKind()) {
            if (ShareTarget.twitter_app == AppSettings.getShowTweetDetailOn(binder.activity)) {
                TwitterUtils.openTwitterStatus(binder.activity, tweet.getScreenName(), tweet.getTweetId());
            } else {
                Intent it = new Intent(binder.activity, ItemDetailActivity.class);
                // The detail screen receives the raw JSON string rather than the loaded TweetData,
                // and its result comes back under request code 6.
                it.putExtra("tweet_data", json);
                binder.activity.startActivityForResult(it, 6);
            }
        } else if  (TweetKind.user == tweet.getKind()) {
            // Clicking a user whose screen name equals the binder's key opens nothing.
            if (!binder.key.equals(tweet.getScreenName())) {
                Intent it = new Intent(binder.activity, SubActivity.class);
                it.putExtra("screen_name", tweet.getScreenName());
                binder.activity.startActivity(it);
            }
        }
    }
}
