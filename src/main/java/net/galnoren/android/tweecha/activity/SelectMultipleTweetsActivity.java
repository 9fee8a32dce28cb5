/*
 * Lets the user pick several timeline items and turns the picks into a reply draft. onCreate reads
 * the column, item ids, first selected id and scroll position from the starting intent, lists the
 * items through TweetAdapter, and seeds the selection with the first selected id. Taps on status
 * or user rows toggle their ids in _selectedItemIds, and onDataAssigned repaints each row to
 * match. The reply button opens TweetActivity with a mention line built from the selection. A
 * RESULT_OK from that screen is passed back to this screen's caller with its key_status extra, and
 * this screen then finishes.
 */
package net.galnoren.android.tweecha.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.galnoren.android.ErrorReporter;
import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.tweecha.TwitterViewInfo;
import net.galnoren.android.tweecha.adapter.TweetAdapter;
import net.galnoren.android.tweecha.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.data.ColorLabelData;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaPrimeUtils;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;

public class SelectMultipleTweetsActivity extends Activity
      implements AdapterView.OnItemClickListener, View.OnClickListener, TweetAdapter.TweetAdapterListener {
  /**
   * Keys of the extras that onCreate reads from the starting intent, sent by the caller.
   */
  public static final String INTENT_COLUMN_ID = "column_id";
  public static final String INTENT_ITEM_IDS = "item_ids";
  public static final String INTENT_SELECTED_ID = "selected_id";
  public static final String INTENT_LIST_POSITION = "list_position";
  public static final String INTENT_LIST_POSITION_Y = "list_position_y";
  public static final String INTENT_MUTED_ITEM_IDS = "muted_item_ids";
  private String _columnId = null;
  private ArrayList<String> _itemIds = null;
  private String _selectedId = null;
  private int _position = 0;
  private int _positionY = 0;
  /**
   * Ids currently toggled on, in the order they were chosen; onDataAssigned checks this list when
   * painting rows, and the reply button reads it.
   */
  private List<String> _selectedItemIds = new ArrayList<String>();
  /**
   * Rebuilt on every reply tap; insertion order keeps the mention order, and the set drops
   * repeated screen names.
   */
  private LinkedHashSet<String> _selectedNames = new LinkedHashSet<String>();

  @Override
  public void onSaveInstanceState(final Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    // このActivityでは特に値を保存するものはないので何もしない。
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    // The theme is applied before super.onCreate, because Android uses it when the activity's
    // views are created.
    LogUtilsAndroid.s_instance.outputStopwatchTotalBegin(true);
    TweechaCore.setTheme(this);
    super.onCreate(savedInstanceState);
    ErrorReporter.setup(this);

    AndroidUtils.setContentView(this, R.layout.activity_select_multiple_tweets,
          TweechaPrimeUtils.getIcon(this), true,
          TweechaPreference.isGpuRenderingForced(this));
    TweechaPrimeUtils.setAppTitle(this);
    TweechaUtils.setBackgroundImage(this);

    // 送られてきたintentを処理する
    // 状態は保存しないので、intentがなく再生成された場合は何もせず終了する。
    Bundle args = getIntent().getExtras();
    if (args != null) {
      _columnId = args.getString(INTENT_COLUMN_ID);
      _itemIds = args.getStringArrayList(INTENT_ITEM_IDS);
      _selectedId = args.getString(INTENT_SELECTED_ID);
      _position = args.getInt(INTENT_LIST_POSITION);
      _positionY = args.getInt(INTENT_LIST_POSITION_Y);
    } else if (savedInstanceState != null) {
      finish();
      return;
    }

    // listviewにイベントをバインド
    final ListView listView = (ListView) findViewById(R.id.mainListView);
    listView.setOnItemClickListener(this);

    // ImageButtonにイベントをバインド
    ImageButton replyIbtn = (ImageButton) findViewById(R.id.replyImageButton);
    ImageButton cancelIbtn = (ImageButton) findViewById(R.id.cancelImageButton);
    replyIbtn.setOnClickListener(this);
    cancelIbtn.setOnClickListener(this);

    // 選択したIDを最初に追加する
    _selectedItemIds.add(_selectedId);

    // タイムラインカテゴリの判定
    TwitterViewInfo.MuteCategory muteCategory = TwitterViewInfo.getTimelineCategory(_columnId);

    // アダプタを作成
    TweetAdapter tweetAdapter = null;
    try {
      // Passing this as the listener makes the adapter call onDataAssigned for rows it binds, so
      // recycled row views get the right background.
      tweetAdapter = new TweetAdapter(SelectMultipleTweetsActivity.this,
            TweechaCore.getAccount(SelectMultipleTweetsActivity.this),
            R.layout.rowset_timeline, TwitterViewInfo.ItemType.Timeline,
            _itemIds, muteCategory, this);
    } catch (Exception e) {
      // If the adapter cannot be built, an error is shown and the screen closes, because there is
      // no list to select from.
      DialogUtils.showError(this, e, null);
      e.printStackTrace();
      finish();
      return;
    }
    listView.setAdapter(tweetAdapter);
    // Restores the caller's scroll position: the same item index and pixel offset from the top.
    listView.setSelectionFromTop(_position, _positionY);
    LogUtilsAndroid.s_instance.outputStopwatchTotalEnd();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return true;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
    ListView list = (ListView) parent;
    // The adapter's items are the id strings passed in _itemIds.
    String itemId = (String) list.getAdapter().getItem(position);
    // Only ids containing the enum names "status" or "user" can be toggled; taps on other rows are
    // ignored.
    if (itemId.contains(TweetData.TweetDataType.status.name())
          || itemId.contains(TweetData.TweetDataType.user.name())) {
      if (_selectedItemIds.contains(itemId)) {
        _selectedItemIds.remove(itemId);
      } else {
        _selectedItemIds.add(itemId);
      }
      // Repaints the tapped row at once, since the adapter only calls back when it binds a row.
      onDataAssigned(itemId, view);
    }
  }

  /*
   * ボタン類の処理
   */
  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    if (viewId == R.id.cancelImageButton) {
      finish();
    } else if (viewId == R.id.replyImageButton) {
      if (_selectedItemIds.size() > 0) {
        // 選択したアイテムから@付きのユーザ名を取得し、
        // ツイート本文を作成
        _selectedNames.clear();
        // Each id is looked up in TweetDataCache for its screen name with mark. Picks by the same
        // user collapse to one entry in the set.
        for (String itemId : _selectedItemIds) {
          _selectedNames.add(TweetDataCache.getAndShowError(
                SelectMultipleTweetsActivity.this,
                itemId).getScreenNameWithMark());
        }
        StringBuilder sb = new StringBuilder();
        for (String name : _selectedNames) {
          sb.append(name + " ");
        }
        // Example: picks by alice, bob, then alice give ".@alice @bob " — a period, each unique
        // name once, and a trailing space.
        String tweetText = "." + sb.toString();

        // 本文を渡してTweetActivityを起動する
        Intent intent = new Intent(SelectMultipleTweetsActivity.this,
              TweetActivity.class);
        intent.putExtra("tweet_texts", tweetText);
        // The result comes back in onActivityResult under REQUEST_TWEET.
        startActivityForResult(intent, REQUEST_TWEET);
      }
    } else {
      DialogUtils.showNotImplementedToast(this);
    }
  }

  @Override
  public void onDataAssigned(final String itemId, final View tweetView) {
    // A color of 0 makes setBackgroundResource clear the background, so unselected rows lose a
    // highlight left on a reused view.
    int color = 0;
    if (_selectedItemIds.contains(itemId)) {
      String backgroundColor = TweechaPreference
            .getBackgroundColorOfMe(this);
      color = ColorLabelData.getBackgroundColorResourceId(backgroundColor);
    }
    tweetView.setBackgroundResource(color);
  }

  /*
   * サブウィンドウからのステートの取り出し処理
   */
  // TweetActivity呼び出し用のリクエストコード
  public static final int REQUEST_TWEET = 1;

  @Override
  protected void onActivityResult(final int requestCode,
        final int resultCode, final Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // A cancelled tweet screen keeps this screen open with the selection unchanged.
    if (Activity.RESULT_OK != resultCode) {
      return;
    }

    switch (requestCode) {
      case REQUEST_TWEET: {
        // Forwards the tweet screen's key_status to the caller and closes, so the caller gets the
        // posted status directly.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("key_status",
              intent.getStringExtra("key_status"));
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
        break;
      }
    }
  }
}
