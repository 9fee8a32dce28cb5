/*
 * Fetches, in the background, a status that another timeline tweet points to, and places it
 * directly under that tweet in the timeline adapter. runTask loads the status through the item
 * cache, records which tweet it belongs to and saves it to the database. onResult then finds the
 * pointing tweet's row and inserts the new key after it. The index field holds the adapter's
 * visible-position value from when the task started.
 */
package net.galnoren.android.tweecha.core.adapter;

import java.io.IOException;
import java.text.ParseException;

import net.galnoren.android.model.TweetData;
import net.galnoren.android.model.TweetKind;
import net.galnoren.android.task.Callback;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.text.StringUtils;

import twitter4j.TwitterException;

class StatusLoadCallback implements Callback {
  final TimelineAdapter adapter;
  final int index;

  StatusLoadCallback(TimelineAdapter adapter, int index) {
    this.adapter = adapter;
    this.index = index;
  }

  @Override
  public Object runTask(Object[] args) {
    // Arguments arrive in the order loadOlderTweets passes them: the referenced status id, the
    // pointing tweet's id, then its user id, each parsed from its string form.
    long inReplyToStatusId = Long.parseLong(args[0].toString());
    long originalStatusId = Long.parseLong(args[1].toString());
    long userId = Long.parseLong(args[2].toString());
    TweetData inReplyToTweet = null;
    try {
      // Any failure is printed and leaves the result null, so onResult does nothing.
      // keeps the checked catches below valid
      if (false) {
        throw new IOException();
      }
      if (false) {
        throw new ClassNotFoundException();
      }
      if (false) {
        throw new ParseException("", 0);
      }
      inReplyToTweet =
          ItemCache.getOrFetchItem(adapter.activity, TweetData.buildKey(
              adapter.account.getDisplayScreenName(), TweetKind.status.name(),
              inReplyToStatusId, originalStatusId));
    } catch (TwitterException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (ParseException e) {
      e.printStackTrace();
    }
    if (null == inReplyToTweet) {
      return null;
    } else if (inReplyToTweet.active) {
      // positionIndex and cursor are reused to carry the pointing tweet's id and user id, and
      // onResult rebuilds the pointing tweet's key from positionIndex.
      inReplyToTweet.positionIndex = originalStatusId;
      inReplyToTweet.cursor = userId;
      TweechaDatabase.getInstance(adapter.activity).insertTweets(new TweetData[]{inReplyToTweet});
    }
    return inReplyToTweet;
  }

  @Override
  public void onResult(Object result) {
    if (null == result) {
      return;
    }

    TweetData inReplyToTweet = (TweetData) result;
    String originalKey =
        TweetData.buildKey(adapter.account.getDisplayScreenName(),
            TweetKind.status.name(), inReplyToTweet.positionIndex);
    int position = adapter.getPosition(originalKey);
    if (0 <= position) {
      // The row is added only when the start value is at or below the current one, so nothing is
      // inserted once the list has moved back up. The next check stops a second copy when the row
      // below already holds this key.
      if (index <= adapter.lastVisiblePosition) {
        if (position + 1 < adapter.getCount()) {
          String insertedKey = (String) adapter.getItem(position + 1);
          if (StringUtils.isEqual(insertedKey, inReplyToTweet.toKey())) {
            return;
          }
        }
        adapter.insert(inReplyToTweet.toKey(), position + 1);
        adapter.notifyDataSetChanged();
      }
    }
  }
}
