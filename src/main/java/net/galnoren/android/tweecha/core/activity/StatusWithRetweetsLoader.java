package net.galnoren.android.tweecha.core.activity;

import android.support.v4.content.AsyncTaskLoader;

import net.galnoren.android.model.TweetData;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.model.PagedResponse;
import net.galnoren.android.tweecha.core.model.TaskResult;
import net.galnoren.android.tweecha.core.model.TimelineLoader;

import twitter4j.Status;
import twitter4j.Twitter;

/**
 * Loads the status whose id the request carries in sinceId and, when it has been retweeted, its
 * retweets (statuses/retweets/:id). The result value is a PagedResponse of the status whose items
 * are the ItemCache keys of the retweets. A failure is returned in the result's error.
 */
public class StatusWithRetweetsLoader extends AsyncTaskLoader {
    private final TimelineLoader request;

    public StatusWithRetweetsLoader(TimelineLoader request) {
        super(request.context);
        this.request = request;
    }

    @Override
    public Object loadInBackground() {
        return getRetweets();
    }

    public TaskResult getRetweets() {
        TaskResult result = new TaskResult("retweeted_by", null);
        try {
            Twitter twitter = request.twitter;
            String screenName = twitter.getScreenName();
            Status status = twitter.showStatus(request.sinceId);
            PagedResponse response = new PagedResponse(status);
            result.value = response;

            // Retweets are fetched only when the status reports some.
            if (0 < status.getRetweetCount()) {
                TweetData item = TweetHelper.createTweetItem(getContext(), screenName, status);
                TweetData cached = ItemCache.getItem(getContext(), item.toKey());
                // The status is stored again only when it is new or its retweet count changed.
                if (null == cached || cached.getRetweetCount() != item.getRetweetCount()) {
                    ItemCache.saveItem(getContext(), item);
                }
                for (Status retweet : twitter.getRetweets(request.sinceId)) {
                    response.items.add(ItemCache.putItem(TweetHelper.createTweetItem(getContext(), screenName, retweet)));
                }
            }
        } catch (Exception e) {
            result.error = e;
        }
        return result;
    }
}
