/*
 * Loads a timeline off the main thread for the loader framework and packs everything the caller
 * needs into one TaskResult tagged get_data. The settings come from an UpdateTweetParams copied
 * into final fields at construction, so later edits to that object do not change the copied
 * values, though the object itself is stored in the result. Errors are not thrown out of
 * loadInBackground; they are stored in result.error.
 */
package net.galnoren.android.tweecha.core.task;

import android.app.Activity;

import net.galnoren.android.image.view.ListAdapterTarget;
import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.model.TimelineFilter;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.tweecha.core.ColumnType;
import net.galnoren.android.tweecha.core.TweetViewType;
import net.galnoren.android.tweecha.core.model.TaskResult;
import net.galnoren.android.tweecha.core.model.TimelineLoader;

/**
 * タイムラインを取得し、結果を TaskResult にまとめて返すローダ
 */
public class UpdateTweetLoader extends android.support.v4.content.AsyncTaskLoader {
    private final boolean notifyEnabled;
    private final UserProfile account;
    private final ListAdapterTarget adapterHolder;
    private final int columnId;
    private final TweetViewType timelineType;
    private final String screenName;
    private final int position;
    private final TimelineFilter tweetSettings;
    private final long sinceId;
    private final long maxId;
    private final SavedPosition tweetSource;
    private final ColumnType searchType;
    private final Activity activity;

    private UpdateTweetParams params = null;

    public UpdateTweetLoader(final UpdateTweetParams params) {
        super(params.activity);
        this.params = params;
        this.activity = params.activity;
        this.notifyEnabled = params.notifyEnabled;
        this.account = params.account;
        this.adapterHolder = params.adapterHolder;
        this.columnId = params.columnId;
        this.timelineType = params.timelineType;
        this.screenName = params.screenName;
        this.position = params.position;
        this.tweetSettings = params.tweetSettings;
        this.sinceId = params.sinceId;
        this.maxId = params.maxId;
        this.tweetSource = params.tweetSource;
        this.searchType = params.searchType;
    }

    @Override
    public Object loadInBackground() {
        return buildResult();
    }

    /**
     * Extras are filled in order, so a failure leaves the earlier keys set: with a null
     * tweetSource only update_tweet_params is present next to the error. item_size is the item
     * count before load().
     */
    public TaskResult buildResult() {
        final TaskResult result = new TaskResult("get_data", null);
        try {
            result.extras.putSerializable("update_tweet_params", params);
            result.extras.putInt("item_size", this.tweetSource.getItems().size());
            result.extras.putInt("index", this.position);

            final TimelineLoader tweets = new TimelineLoader(activity, this.notifyEnabled,
                    screenName, this.tweetSource, this.position, tweetSettings, sinceId, maxId);
            tweets.load();
            result.extras.putSerializable("request_data", tweets);
        } catch (final Exception e) {
            result.error = e;
        } catch (final OutOfMemoryError e) {
            result.error = e;
        }

        return result;
    }
}
