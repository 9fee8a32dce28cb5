/*
 * Opens a new ItemDetailActivity for a tapped conversation row, passing the row's key as the
 * "tweet_data" extra, so each tap stacks another detail screen.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class ItemDetailClickListener implements AdapterView.OnItemClickListener {

  final ItemDetailActivity activity;

  ItemDetailClickListener(ItemDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    ListView listview = (ListView) parent;
    // Skips the detailed tweet and the trailing spacer, which the adapter reports as disabled.
    if (!listview.getAdapter().isEnabled(position)) return;
    String tweetData = (String) listview.getAdapter().getItem(position);
    Intent intent = new Intent(activity, ItemDetailActivity.class);
    intent.putExtra("tweet_data", tweetData);
    activity.startActivity(intent);
  }

}
