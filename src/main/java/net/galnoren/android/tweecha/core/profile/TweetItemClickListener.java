/*
 * Handles taps on a StreamingFragment's list by loading the row's key from ItemCache. Statuses
 * open either in the external Twitter app or in ItemDetailActivity, depending on the detail
 * setting. Other kinds, read_more rows and rows not found in the cache do nothing.
 */
package net.galnoren.android.tweecha.core.profile;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import net.galnoren.android.model.TweetData;
import net.galnoren.android.model.TweetKind;
import net.galnoren.android.model.TwitterUtils;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.ShareTarget;
import net.galnoren.android.tweecha.core.activity.ItemDetailActivity;
import net.galnoren.android.tweecha.core.cache.ItemCache;

class TweetItemClickListener implements AdapterView.OnItemClickListener {

  final StreamingFragment	fragment;

  TweetItemClickListener(StreamingFragment f) {
    fragment = f;
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    // Unlike TimelineFragment, the position indexes the adapter directly with no shift.
    String itemJson = (String) ((ListView) adapterView).getAdapter().getItem(position);

    TweetData item = ItemCache.loadItem(fragment.getActivity(), itemJson);
    if (item == null) {
      return;
    }
    // A row that fails to load from the cache does nothing. The read_more check uses the loaded
    // item's kind, so only read_more rows are skipped.
    if (TweetKind.read_more == item.getKind()) {
      return;
    }

    if (TweetKind.status == item.getKind()) {

      if (ShareTarget.twitter_app == AppSettings.getShowTweetDetailOn(fragment.getActivity())) {
        // go to twitter.
        TwitterUtils.openTwitterStatus(fragment.getActivity(), item.getScreenName(), item.getTweetId());
      } else {
        Intent intent = new Intent(fragment.getActivity(), ItemDetailActivity.class);
        intent.putExtra("tweet_data", itemJson);
        // Started without a request code, so no result comes back to the fragment.
        fragment.startActivity(intent);
      }
    }
  }

}
