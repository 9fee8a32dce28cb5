/*
 * Shows one named timeline column of tweets as a pull-to-refresh list inside the main activity. It
 * loads cached tweet ids into a TweetAdapter, or fetches them with UpdateTweetTask when none are
 * cached. It restores the scroll position from saved state or preferences. Row taps open a tweet
 * detail screen, a user's timeline, or load more rows. The _twitterCursor field carries its ids
 * from one fetch into the next, because each fetch builds a new cursor from the previous cursor's
 * ids.
 */
package net.galnoren.android.tweecha.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.markupartist.android.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.tweecha.TwitterViewInfo;
import net.galnoren.android.tweecha.activity.ItemDetailActivity;
import net.galnoren.android.tweecha.activity.MainActivity;
import net.galnoren.android.tweecha.activity.SubActivity;
import net.galnoren.android.tweecha.adapter.TweetAdapter;
import net.galnoren.android.tweecha.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.task.UpdateTweetTask;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaListUtils;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetData.TweetDataType;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwitterCursor;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.android.util.PreferenceUtils;

public class TweechaListFragment extends ListFragment implements AdapterView.OnItemLongClickListener,
      TweechaListUtils.OnRefreshListListener {

   /**
    * The TweetList that the activity's items map holds under this fragment's item name;
    * onActivityCreated resolves it, and later handlers such as onRefreshList use it.
    */
   private TweetList   _item             = null;
   public boolean      _showUpdatingToast = false;
   public PullToRefreshListView _pullToRefreshListView = null;
   /**
    * Rows that are already loading, keyed by adapter index; onListItemClick skips readMore while
    * an entry for the tapped index exists.
    */
   public Map<Integer, View> _processingViews = new HashMap<>();

   /**
    * Replaced on every fetch, and its getIDs() seeds the next cursor, so its ids carry across
    * refreshes.
    */
   private TwitterCursor _twitterCursor = new TwitterCursor(); // cache

   public MainActivity getMainActivity() {
      return (MainActivity) getActivity();
   }

   public AccountData getCurrentUser() {
      return getMainActivity().getCurrentUser();
   }

   public String getItemName() {
      return getArguments().getString("itemName");
   }

   /** {@inheritDoc} */
   @Override
   public void onPause() {
      super.onPause();

      // Only the owner saves the position to preferences, and setPosition only reads it back for
      // the owner. The keys are the item name plus ":position" and ":y", so each column keeps its
      // own entry.
      if (getMainActivity().isOwner()) {
         // Exceptions here, for example when the list view is gone, are printed and ignored so
         // that pausing continues.
         try {
            if (getListView().getCount() > 0) {
               String itemName = getItemName();
               PreferenceUtils.putLong(getActivity(), itemName + ":position", getListView()
                     .getFirstVisiblePosition());
               PreferenceUtils.putLong(getActivity(), itemName + ":y", getListView().getChildAt(0)
                     .getTop());
            }
         }
         catch (Exception ex) {
            ex.printStackTrace();
         }
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      try {
         // The first visible position and the pixel top of its row are both needed to restore the
         // exact scroll offset, not just the row.
         if (getListView() != null && getListView().getCount() > 0) {
            outState.putInt("position", getListView().getFirstVisiblePosition());
            outState.putInt("y", getListView().getChildAt(0).getTop());
         }
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      LogUtilsAndroid.s_instance.outputStopwatchTotalBegin();

      final View view = inflater.inflate(R.layout.fragment_tweet_list, container, false);
      LogUtilsAndroid.s_instance.outputStopwatchDetailStep("fragment inflated");

      // Give the custom layout's containers the ids ListFragment looks for internally
      final ProgressBar pBar = (ProgressBar) view.findViewById(android.R.id.progress);
      // The ids go on the parents of the progress bar and the list, because those parents are the
      // containers that setListShown shows and hides.
      final LinearLayout pframe = (LinearLayout) pBar.getParent();
      pframe.setId(INTERNAL_PROGRESS_CONTAINER_ID);

      final ListView listView = (ListView) view.findViewById(android.R.id.list);
      // Re-enable the internal clicker associated to the selector
      listView.setItemsCanFocus(false);
      final FrameLayout lframe = (FrameLayout) listView.getParent();
      lframe.setId(INTERNAL_LIST_CONTAINER_ID);

      LogUtilsAndroid.s_instance.outputStopwatchDetailStep("fragment onCreateView finished");

      return view;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      LogUtilsAndroid.s_instance.outputStopwatchTotalBegin(true);

      super.onActivityCreated(savedInstanceState);
      LogUtilsAndroid.s_instance.outputStopwatchDetailStep("super called");

      final ListView listView = getListView();

      ((PullToRefreshListView) listView).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
         @Override
         public void onRefresh() {
            readMore(getListView(), null, -1, -1L, true);
         }
      });
      LogUtilsAndroid.s_instance.outputStopwatchDetailStep("onRefhresh set");

      // Fast scroll is off unless the "show_fast_scroll" preference is set.
      listView.setFastScrollEnabled(PreferenceUtils.getBoolean(getActivity(),
            "show_fast_scroll", false));
      registerForContextMenu(listView);
      LogUtilsAndroid.s_instance.outputStopwatchDetailStep("settings set");

      // The item may not be registered yet; wait up to about one second
      for (int i = 0; i < 20; i++) {
         _item = (TweetList) getMainActivity().getItems().get(getItemName());
         if (_item == null) {
            try {
               Thread.sleep(50);
            }
            catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
         else {
            break;
         }
      }

      if (_item == null) {
         DialogUtils
               .showWarning(getActivity(), "_item is null." + getItemName());
         return;
      }

      if (_item.getItemIds() != null) {
         // Drop ids whose tweet data is no longer cached
         for (int i = _item.getItemIds().size() - 1; i >= 0; i--) {
            try {
               if (TweetDataCache.get(getActivity(),
                     (String) _item.getItemIds().get(i)) == null) {
                  _item.getItemIds().remove(i);
               }
            }
            catch (Exception e) {
               e.printStackTrace();
            }
         }

         TwitterViewInfo.MuteCategory timelineCategory = TwitterViewInfo.getTimelineCategory(getItemName());
         LogUtilsAndroid.s_instance.outputStopwatchDetailStep("timelineCategory got");
         // With no cached ids left, the list is filled from the network instead. The account, the
         // activity and the twitter info are checked first, because the task needs all three.
         if (_item.getItemIds().size() == 0) {
            if (getMainActivity().getCurrentUser() == null) {
               DialogUtils.showWarning(
                     getMainActivity(),
                     "The account is not initialized. Please contact support@mail.example");
               return;
            }
            if (getActivity() == null) {
               DialogUtils
                     .showWarning(
                           getMainActivity(),
                           "The activity is initialized. Please contact support@mail.example");
               return;
            }
            if (TweechaCore.getTwitterInfo(getActivity()) == null) {
               DialogUtils
                     .showWarning(
                           getMainActivity(),
                           "The twitterInfo is initialized. Please contact support@mail.example");
               return;
            }

            try {
               _twitterCursor = TweechaUtils.createTwitterCursor(getActivity(), null, -1, _twitterCursor.getIDs());
            }
            catch (final Exception e) {
               TweechaUtils.showError(getActivity(), e, null);
               e.printStackTrace();
               return;
            }

            // Index -2 and a null row view mark a full load of the list rather than a read-more
            // from a tapped row.
            final UpdateTweetTask task = new UpdateTweetTask(
                  getMainActivity().isOwner(), getActivity(), getMainActivity().getAccount(),
                  TweechaListFragment.this, null, R.layout.rowset_timeline, TweechaListFragment.this.getCurrentUser()
                        .getScreenName(), -2, _twitterCursor, null, timelineCategory);
            task.execute(_item);
         }
         else {
            TweetAdapter adapter = new TweetAdapter(getActivity(),
                  getMainActivity().getAccount(), R.layout.rowset_timeline,
                  TwitterViewInfo.ItemType.Timeline, _item.getItemIds(), timelineCategory);
            setListAdapter(adapter);
            // The start value 1 means that saved positions at or above row 1 are never restored;
            // see setPosition.
            setPosition(1, adapter, savedInstanceState, getMainActivity().isOwner(), getItemName());

            // A pending notification for this column is cleared before update runs, so it only
            // triggers one refresh.
            if (getMainActivity()._notifyColumnName != null
                  && getItemName().contains(getMainActivity()._notifyColumnName)) {
               getMainActivity()._notifyColumnName = null;
               update(true);
            }
         }
         LogUtilsAndroid.s_instance.outputStopwatchDetailStep("adapter set");
      }
      else {
         DialogUtils.showWarning(getActivity(), "_itemIds is null."
               + getItemName());
      }
   }

   /**
    * Does the same adapter build as onActivityCreated, but off the main thread. The list is hidden
    * before the build and filled afterwards on the main thread.
    */
   public class AdaptTweetTask extends AsyncTask<Void, Integer, Boolean> {
      @Override
      protected void onPreExecute() {
         // Hiding the list first means that no stale rows show while the new adapter is built.
         setListAdapter(null);
         setListShown(false);
      }
      
      private final Bundle _savedInstanceState;
      private final TwitterViewInfo.MuteCategory _timelineCategory; 
      private TweetAdapter _tweetAdapter = null;

      public AdaptTweetTask(final Bundle savedInstanceState, 
            final TwitterViewInfo.MuteCategory timelineCategory) {
         _savedInstanceState = savedInstanceState;
         _timelineCategory = timelineCategory;
      }
      
      @Override
      protected Boolean doInBackground(final Void... params) {

         // This reads _item from the enclosing fragment, so it must already be resolved when the
         // task starts.
         _tweetAdapter = new TweetAdapter(getActivity(),
               getMainActivity().getAccount(), R.layout.rowset_timeline,
               TwitterViewInfo.ItemType.Timeline, _item.getItemIds(), _timelineCategory);
         return true;
      }
      
      @Override
      protected void onPostExecute(final Boolean result) {

         setListAdapter(_tweetAdapter);
         setPosition(1, _tweetAdapter, _savedInstanceState, getMainActivity().isOwner(), getItemName());
      }

   }
   
   /**
    * Picks the restore point in this order: savedInstanceState first, then the owner's
    * preferences, and otherwise start with offset 0. It scrolls only when the chosen index is past
    * start, and a saved index past the end is clamped to the last row. Example: start 1, saved
    * position 40, adapter count 30 gives index 29, scrolled so that row sits y pixels from the
    * top.
    */
   public void setPosition(int start, TweetAdapter adapter, Bundle savedInstanceState, final boolean isOwner, String itemName) {
      int count = adapter.getCount();
      if (count >= 0) {
         LogUtilsAndroid.d("tweecha", "setPosition");
         long index = start;
         long y = 0;
         if (savedInstanceState != null) {
            LogUtilsAndroid.d("tweecha", "setPosition:fromSavedInstanceState");
            index = savedInstanceState.getInt("position", (int)index);
            y = savedInstanceState.getInt("y", 0);
         }
         else if (isOwner) {
            LogUtilsAndroid.d("tweecha", "setPosition:fromPreference");
            index = PreferenceUtils.getLong(getActivity(), itemName + ":position",
                  index);
            y = PreferenceUtils.getLong(getActivity(), itemName + ":y", 0);
         }
         if (start < index) {
            if (count <= index) {
               index = count - 1;
            }
            getListView().setSelectionFromTop((int)index, (int)y);
            LogUtilsAndroid.d("tweecha", "!!setPosition:" + itemName + ":" + index + ":" + y);
         }
      }
   }
   
   /** {@inheritDoc} */
   @Override
   public void onListItemClick(final ListView l, final View v, final int position, final long id) {
      // Position 0 becomes index -1 and refreshes the list. Other positions shift down by one, so
      // tapping position 3 reads adapter item 2.
      int index = position - 1;
      if (index < 0) {
         update(true);
      }
      else {
         final String itemId = (String) getListAdapter().getItem(index);

         final TweetData itemTweet = TweetDataCache.getAndShowError(
               getActivity(), itemId);

         // Read-more rows are found by their id containing the read_more type name rather than by
         // the cached tweet's type.
         if (itemId.contains(TweetDataType.read_more.name())) {
            if (_processingViews.get(index) == null) {
               readMore(l, v, index, id, false);
            }
         }
         else {
            if (itemTweet != null) {
               if (TweetDataType.status == itemTweet.getType()
                     || TweetDataType.message == itemTweet.getType()) {
                  final Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
                  intent.putExtra("tweet_data", itemId);
                  startActivityForResult(intent, 3);
               }
               else if ((TweetDataType.user == itemTweet.getType())
                     || (TweetDataType.notification == itemTweet.getType())) {
                  // Tapping a user or notification row does nothing when it belongs to the
                  // logged-in account. Otherwise it opens that user's tweets.
                  if (!getMainActivity().getAccount().getScreenName().equals(
                        itemTweet.getScreenName())) {
                     final Intent intent = new Intent(getActivity(), SubActivity.class);
                     intent.putExtra("screen_name", itemTweet.getScreenName());
                     intent.putExtra("item_name", "sys:tweets");
                     startActivity(intent);
                  }
               }
            }
         }

      }
   }

   /** {@inheritDoc} */
   @Override
   public boolean onItemLongClick(final AdapterView<?> parent, final View view,
         final int position, final long id) {
      // Returning true marks the long press as handled.
      DialogUtils.showInfoToast(getActivity(), Integer.toString(position));
      return true;
   }

   @Override
   public void onCreateContextMenu(final ContextMenu menu, final View v,
         final ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);

      TweechaListUtils.onCreateContextMenu(
            getMainActivity(), menu, getListView(), getItemName(), v, menuInfo);
   }

   @Override
   public void onRefreshList() {
      // The ids are cleared before the list is hidden, so the old rows cannot be shown while the
      // fetch runs.
      _item.getItemIds().clear();
      setListAdapter(null);
      setListShown(false);

      try {
         _twitterCursor = TweechaUtils.createTwitterCursor(getActivity(), null, -1, _twitterCursor.getIDs());
      }
      catch (final Exception e) {
         DialogUtils.showError(getActivity(), e, null);
         e.printStackTrace();
         return;
      }

      final UpdateTweetTask task = new UpdateTweetTask(
            getMainActivity().isOwner(), getActivity(), getMainActivity().getAccount(),
            TweechaListFragment.this, null, R.layout.rowset_timeline, TweechaListFragment.this.getCurrentUser()
                  .getScreenName(), -2, _twitterCursor, null, TwitterViewInfo.getTimelineCategory(getItemName()));
      task.execute(_item);
   }

   @Override
   public boolean onContextItemSelected(final MenuItem item) {
      // Context item selections reach fragments one after another; returning false from a fragment
      // that is not visible lets the visible column handle the item.
      if (!this.getUserVisibleHint()) {
         return false;
      }

      return TweechaListUtils.onContextItemSelected(getMainActivity(), getListView(), getListAdapter(), getItemName(), _item,
            TweechaListFragment.this, item);
   }

   /**
    * Removes every entry from the end down to index 1, so only the first entry remains, and then
    * redraws the list. A list of one or zero entries is left unchanged.
    */
   public static void notifyTest(TweetAdapter adapter) {
      ArrayList<String> data = adapter.getData();
      for (int i = data.size() - 1; i > 0; i--) {
         data.remove(i);
      }
      adapter.notifyDataSetChanged();
   }

   /**
    * Assigned as view ids in onCreateView so that ListFragment's internal lookups find this
    * layout's containers.
    */
   private static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;
   private static final int INTERNAL_LIST_CONTAINER_ID     = 0x00ff0003;

   public static ImageView getRefreshImageView(final View view) {
      return (ImageView) view.findViewById(R.id.refreshImageView);
   }

   /**
    * Builds a cursor positioned at the tapped index and starts UpdateTweetTask with the tapped row
    * view and, for pulls only, the pull-to-refresh list. The task gets the list from the
    * activity's items map under this item name, not from _item.
    */
   public void readMore(final ListView l, final View v, final int index, final long id, final Boolean pullToRefresh) {

      PullToRefreshListView pullToRefreshListView = null;
      try {
         if (pullToRefresh) {
            pullToRefreshListView = (PullToRefreshListView) l;
         }
         _twitterCursor = TweechaUtils.createTwitterCursor(getActivity(), getListView(), index, _twitterCursor.getIDs());
      }
      catch (final Exception e) {
         // If the cursor cannot be built, the pull header is finished here, because no task will
         // run to finish it.
         if (pullToRefreshListView != null) {
            pullToRefreshListView.onRefreshComplete(true);
         }
         TweechaUtils.showError(getActivity(), e, null);
         e.printStackTrace();
         return;
      }

      final UpdateTweetTask task = new UpdateTweetTask(
            getMainActivity().isOwner(), getActivity(), getMainActivity().getAccount(),
            TweechaListFragment.this, v, R.layout.rowset_timeline, TweechaListFragment.this.getCurrentUser()
                  .getScreenName(), index, _twitterCursor, pullToRefreshListView,
            TwitterViewInfo.getTimelineCategory(getItemName()));
      task.execute((TweetList) getMainActivity().getItems().get(getItemName()));
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      switch (requestCode) {
      // Request code 3 is the one onListItemClick uses to open ItemDetailActivity, so coming back
      // from a detail screen reloads the current view.
      case 3:
         getMainActivity().invalidateCurrentView();
         break;
      }
   }

   /**
    * Returns false, doing nothing, when the list view does not exist yet. Otherwise it clears the
    * pending notification column and returns MainActivity.refreshListView's result.
    */
   public boolean update(final boolean showUpdatingToast) {
      try {
         // Fails while the list view is not created yet
         getListView();
         getMainActivity()._notifyColumnName = null;
      }
      catch (final Exception ex) {
         return false;
      }

      return MainActivity.refreshListView(getActivity(), showUpdatingToast, (PullToRefreshListView)getListView());
   }

   public static void startUpdateAnimation(ImageView refreshImageView) {
      if (refreshImageView != null) {
         // The pivot is half the view's current width and height, so the view must already be laid
         // out for it to spin about its centre. One full turn takes 800 ms and repeats until
         // stopUpdateAnimation is called.
         final Animation animation = new RotateAnimation(0, 360, refreshImageView
               .getWidth() / 2, refreshImageView.getHeight() / 2);
         animation.setDuration(800);
         animation.setRepeatCount(Animation.INFINITE);
         refreshImageView.startAnimation(animation);
      }
   }

   public static void stopUpdateAnimation(View refreshImageView) {
      if (refreshImageView != null) {
         // Does nothing when the view has no running animation. Otherwise the animation is cleared
         // from the view and cancelled.
         final Animation animation = refreshImageView.getAnimation();
         if (animation != null) {
            refreshImageView.clearAnimation();
            animation.cancel();
         }
      }
   }
}
