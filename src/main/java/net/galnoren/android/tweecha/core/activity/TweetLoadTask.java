/*
 * Loads the tweet shown by the detail activity in the background, with a progress dialog from
 * start to end. A held item of kind tweet is reloaded through the cache as a status under the
 * account's display screen name. Otherwise the key passed to execute is loaded. The result goes
 * into the activity's tweet and tweetData fields. onPostExecute builds the views only on success
 * and shows an error dialog for a caught failure.
 */
package net.galnoren.android.tweecha.core.activity;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.text.ParseException;

import net.galnoren.android.model.TweetData;
import net.galnoren.android.model.TweetKind;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.util.DialogHelper;

import twitter4j.TwitterException;

/**
 * ツイート情報ロード
 *
 */
public class TweetLoadTask extends ContextAsyncTask<String, Void, Boolean> {

    final ItemDetailActivity activity;

    private Exception error;
    private TweetData item;
    private Context context;
    private ItemDetailActivity detailActivity;
    private ProgressDialog progressDialog;
    private String key;

    public TweetLoadTask(ItemDetailActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        // The context is cast to ItemDetailActivity. doInBackground writes its results through
        // this reference as well as through activity.
        this.detailActivity = (ItemDetailActivity) this.context;
        // The activity's current tweet decides in doInBackground whether the item is rebuilt from
        // a status key or loaded from the passed key.
        this.item = activity.tweet;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = DialogHelper.showProgress(
                this.context,
                this.context
                        .getString(ResourceIds.info_connecting));
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String itemKey = params[0];
        try {
            // keeps the checked catches below valid
            if (false) {
                throw new IOException();
            }
            if (false) {
                throw new ClassNotFoundException();
            }
            if (false) {
                throw new ParseException(itemKey, 0);
            }
            // For example, a held tweet with id 123 is fetched again under the key built from the
            // display screen name, the status kind and 123. activity.tweetData then takes the
            // fetched item's key.
            if (item != null && TweetKind.tweet == item.getKind()) {
                key = detailActivity.account.getDisplayScreenName();
                item = ItemCache.getOrFetchItem(context,
                        TweetData.buildKey(key,
                                TweetKind.status.name(),
                                item.getTweetId()));
                activity.tweetData = item.toKey();
            } else {
                item = ItemCache.getOrFetchItem(context, itemKey);
            }
            // In the else branch activity.tweetData is not changed here, so detailActivity
            // receives whatever key activity already held.
            detailActivity.tweetData = activity.tweetData;
            detailActivity.tweet = item;
            return true;
        } catch (StreamCorruptedException e) {
            error = e;
            e.printStackTrace();
        } catch (TwitterException e) {
            error = e;
            e.printStackTrace();
        } catch (IOException e) {
            error = e;
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            error = e;
            e.printStackTrace();
        } catch (ParseException e) {
            error = e;
            e.printStackTrace();
        }

        // Reached only after one of the exceptions caught above. Other exceptions are not caught
        // in this method.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A caught failure both sets error and returns false, so the dialog is shown and initViews
        // is skipped.
        if (error != null) {
            TweetHelper.createErrorDialog(context, error, null);
        }
        if (result) {
            activity.initViews();
        }
        dismissProgress();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled task does not reach onPostExecute, so the progress dialog is dismissed here
        // too.
        dismissProgress();
    }

    protected void dismissProgress() {
        DialogHelper.dismissDialog(progressDialog);
    }
}
