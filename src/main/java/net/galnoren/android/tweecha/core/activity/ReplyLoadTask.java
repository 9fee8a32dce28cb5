/*
 * Loads the replies to one tweet and places them above it in the detail list. doInBackground
 * fetches replies and a filtered timeline into the local database, then reads the reply keys back.
 * onPostExecute trims the list, inserts those keys at its top, scrolls and may show a toast. The
 * progress bar shown in onPreExecute is hidden when the task ends or is cancelled.
 * ScrollToBottomRunnable reads the replies and listView fields on the UI thread.
 */
package net.galnoren.android.tweecha.core.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.log.Logger;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.text.StringUtils;

/**
 * リプライをロード
 */
public class ReplyLoadTask extends ContextAsyncTask<TweetData, Void, Boolean> {

    final ItemDetailActivity activity;

    /**
     * Keys of the reply items, filled in doInBackground. It stays null when loading fails, which
     * is why onPostExecute returns early on an error before touching it.
     */
    List replies;
    private TweetData item;
    private Exception error;
    /**
     * Extra values for the warning dialog. On failure it holds the screen name of the tweet being
     * loaded.
     */
    private net.galnoren.ValueStore errorParams;
    private boolean showNoReplies;

    private Context context;
    private List items;
    ListView listView;

    public ReplyLoadTask(
            ItemDetailActivity activity,
            Context context,
            ListView listView,
            final int index,
            final twitter4j.Twitter accessToken,
            List items,
            boolean showNoReplies) {
        super();
        this.activity = activity;
        this.context = context;
        this.listView = listView;
        this.items = items;
        this.showNoReplies = showNoReplies;
        this.errorParams = new net.galnoren.ValueStore();
    }


    @Override
    protected void onPreExecute() {
        TweetHelper.setProgressBarVisible(
                ((Activity) this.context), true);
    }

    @Override
    protected Boolean doInBackground(TweetData... params) {
        item = params[0];
        TweetData item2 = item;
        try {
            // A tweet with a context name is replaced by the cached item under that name. The
            // replies are then fetched and read for that item's screen name and tweet id.
            item2 = item.hasContextName() ? ItemCache.getItem(context, item.getContextName())
                    : item;
            long statusId = item2.getTweetId();
            net.galnoren.android.tweecha.core.model.TimelineLoader.fetchReplies(context, item2.getScreenName(), statusId);
            net.galnoren.android.tweecha.core.model.TimelineLoader.fetchFiltered(context, item2.getScreenName(), statusId, statusId, 100, true);

            replies = new ArrayList<String>();

            // Reply items are read from the local database by the signed-in account's screen name,
            // the author and the status id, after the two fetches above have run.
            List<TweetData> replyItems = TweechaDatabase.getInstance(context)
                    .loadReplies(activity.account.getScreenName(),
                            item2.getScreenName(), statusId);
            List<String> ids = new ArrayList<String>();
            // Only keys are kept, because the items list holds key strings, as the string
            // comparison in onPostExecute expects.
            for (TweetData i : replyItems) {
                ids.add(i.toKey());
            }
            replies.addAll(ids);
            return true;
        } catch (Exception e) {
            error = e;
            // item2 starts as the requested item, so if the cache lookup throws, the screen name
            // of the requested tweet is recorded.
            errorParams.putValue("screen_name", item2.getScreenName());
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        try {
            if (error != null) {
                TweetHelper.createWarningDialog(context,
                        error, errorParams);
                return;
            }

            // Walks the list from the end. Once the row whose key equals the tapped item's key is
            // reached, every row above it is removed, while that row and the rows below it stay.
            // For example, [a, b, t, c] with t as the item becomes [t, c]. If no row matches,
            // nothing is removed.
            boolean remove = false;
            int size = showNoReplies ? replies.size() : replies.size();
            if (size > 0) {
                for (int cnt = items.size() - 1; cnt >= 0; cnt--) {
                    if (remove) {
                        items.remove(cnt);
                    } else {
                        remove = StringUtils
                                .isEqual((String) items.get(cnt),
                                        item.toKey());
                    }
                }
                if (replies.size() > 0) {
                    // Replies go in front of the kept rows in the order they were read. For
                    // example, [t, c] becomes [r1, r2, t, c].
                    items.addAll(0, replies);
                }
                ((ItemDetailAdapter) listView.getAdapter())
                        .notifyDataSetChanged();

                // リプライのスクロール位置
                listView.post(new ScrollToBottomRunnable(this));
                // リプライの件数表示
                if (AppSettings
                        .isShowTheReplyNumber(context)) {
                    // The toast shows the number of reply keys loaded, and only when the
                    // reply-number setting is on.
                    DialogHelper.showToast(context,
                            context.getString(
                                    ResourceIds.info_new_replies,
                                    replies.size()));
                }
            } else if (showNoReplies) {
                // リプライなし！
                DialogHelper
                        .showToast(context,
                                context.getString(ResourceIds.info_no_replies));
            }
        } finally {
            // This runs in finally, so the progress is hidden on success, on the early return after
            // an error, and if this block throws.
            hideProgress();
        }
    }

    @Override
    protected void onCancelled() {
        // The progress shown in onPreExecute is hidden here as well, for a cancelled task.
        super.onCancelled();
        hideProgress();

    }

    /**
     * A failure while hiding the progress bar is logged and shown as an error dialog instead of
     * being thrown out of onPostExecute or onCancelled.
     */
    protected void hideProgress() {
        try {
            TweetHelper.setProgressBarVisible((Activity) context,
                    false);
        } catch (Exception e) {
            Logger.error("tweecha",
                    "ERR-ItemDetailActivity-001: " + e.getMessage());
            DialogHelper.showErrorDialogFor(context,
                    e, null);
        }
    }


}
