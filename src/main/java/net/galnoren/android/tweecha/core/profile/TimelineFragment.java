/*
 * Shows one named timeline column in a pull-to-refresh list. onActivityCreated looks up the
 * column's SavedPosition in the main activity's items map and drops ids that ItemCache no longer
 * holds. It then either starts an UpdateTweetTask for a first page or binds a TimelineAdapter and
 * restores the scroll position. The position is written to the Bundle on every state save, and to
 * PreferenceStore under "<itemName>:position" and "<itemName>:y" on pause when the activity is on
 * its default screen; restorePosition reads them back in that order. Pulls, read_more taps and
 * clearColumn each rebuild the shared paging field through TweetHelper.createPageRequest before a
 * task fetches.
 */
package net.galnoren.android.tweecha.core.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import net.galnoren.android.log.Logger;
import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.model.TimelineFilter;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.model.TweetKind;
import net.galnoren.android.model.TwitterUtils;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.tweecha.core.ColumnType;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.TweetItemBinder;
import net.galnoren.android.tweecha.core.TweetViewType;
import net.galnoren.android.tweecha.core.adapter.TimelineAdapter;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.ColumnFragment;
import net.galnoren.android.tweecha.core.action.ShareTarget;
import net.galnoren.android.tweecha.core.action.TimelineMenuHelper;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.activity.DimensionListener;
import net.galnoren.android.tweecha.core.activity.ItemDetailActivity;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.activity.SubActivity;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.task.UpdateTweetTask;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.android.util.PreferenceStore;

public class TimelineFragment extends com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment implements AbsListView.OnScrollListener,
    AdapterView.OnItemLongClickListener, ColumnFragment {


  /**
   * Stays null if every lookup in onActivityCreated misses; clearColumn and the context menu
   * handler use it afterwards.
   */
  private SavedPosition							timelineItem				= null;

  /**
   * Replaced on each fetch; the status ids of the previous request are passed into the next
   * createPageRequest call.
   */
  private TimelineFilter            paging											= new TimelineFilter();

  public boolean										scrollEnabled;

  public PullToRefreshListView			refreshListView		= null;

  public Map<Long, long[]>					cachedItems			= new HashMap<Long, long[]>();

  /**
   * Set in onAttach, which rejects any activity that is not a DimensionListener; onScroll reports
   * to it.
   */
  public DimensionListener					pagerScrollListener	= null;

  /**
   * Casts the host activity, so a host that is not a MainActivity throws ClassCastException here.
   */
  public MainActivity getMainActivity(){
    return (MainActivity) getActivity();
  }


  public UserProfile getAccount() {
    return getMainActivity().getCurrentUser();
  };

  /**
   * Column index from the "index" argument; onScroll sends it to pagerScrollListener.
   */
  public int getIndex() {
    return getArguments().getInt("index");
  }

  /**
   * The "itemName" argument is the items-map key, the preference-key prefix and the input for the
   * column type.
   */
  public String getItemName() {
    return getArguments().getString("itemName");
  }



  @Override
  public void onPause() {
    super.onPause();


    // Only the default screen writes preferences, which matches restorePosition reading them only
    // when isDefault is true.
    if (getMainActivity().isDefaultScreen() ) {
      try {
        if (getListView().getCount() > 0) {
          String itemName = getItemName();
          PreferenceStore.putLong(getActivity(),
              itemName
              + ":position",
              getListView().getFirstVisiblePosition());
          // y is the top offset in pixels of the first visible child, so a restore puts that row
          // back at the same partial offset.
          PreferenceStore.putLong(getActivity(),
              itemName+
              ":y",
              getListView().getChildAt(0).getTop());
        }
      } catch (Exception e) {
        // A failure here, such as a first child that is not laid out, is printed and the pause
        // continues.
        e.printStackTrace();
      }
    }

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    try {
      // Same two values as onPause, but in the Bundle; restorePosition prefers them over the
      // preferences whenever a Bundle is given.
      if (getListView() != null && getListView().getCount() > 0) {
        outState.putInt("position", getListView().getFirstVisiblePosition());
        outState.putInt("y", getListView().getChildAt(0).getTop());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {

    Logger.instance.begin(true);
    super.onActivityCreated(savedInstanceState);
    Logger.instance.step("super called");

    ListView view = getListView();
    // Every scroll goes to onScroll, which forwards the first visible row to the pager listener.
    view.setOnScrollListener(this);

    ((PullToRefreshListView) getPullToRefreshListView()).setOnRefreshListener(new RefreshListener(this));

    Logger.instance.step("onRefhresh set");

    // Fast scroll follows the "show_fast_scroll" preference and is off when it is unset.
    view.setFastScrollEnabled(PreferenceStore.getBoolean(getActivity(), "show_fast_scroll", false));


    // Long presses open the menu built in onCreateContextMenu and handled in
    // onContextItemSelected.
    registerForContextMenu(view);

    Logger.instance.step("settings set");

    // wait up to 20 times 50 ms for the item of this tab to become available
    int tries = 0;
    // The assignment in the condition keeps the latest lookup, so timelineItem is null only when
    // all 20 tries missed; a hit on the first try ends the loop before any sleep.
    while ((tries++) < 20 && null == (timelineItem = (SavedPosition) this.getMainActivity().getItemsMap().get(getItemName()))){
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        // An interrupt only cuts that one sleep short; polling continues.
        e.printStackTrace();
      }
    }

    // ---- itemIds ----:
    if (timelineItem == null) {

      // A missing item is only reported: no adapter is set and nothing is fetched.
      DialogHelper.showAlert(getActivity(), "_item is null." + getItemName());

    } else if (timelineItem.getItems() == null) {

      DialogHelper.showAlert(getActivity(), "_itemIds is null." + getItemName());

    } else {
      // drop ids whose item is no longer cached
      for (int i = timelineItem.getItems().size() - 1; i >= 0; i--){
        try {
          // Iterating from the end keeps the remaining indexes valid after remove(i). For example,
          // with ids [a, b, c] and b not cached, i=1 removes b and i=0 still points at a.
          if(ItemCache.getItem(getActivity(), (String) timelineItem.getItems().get(i))==null){
            timelineItem.getItems().remove(i);
          }
        } catch (Exception e) {
          // An exception for one id is printed and that id is kept.
          e.printStackTrace();
        }
      }

      // The type derived from the item name goes to both the first-fetch task and the adapter.
      ColumnType timelineCategory = TweetItemBinder.timelineTypeOf(getItemName());

      Logger.instance.step("timelineCategory got");


      // With no cached ids left, the first page is fetched instead of binding an adapter. The
      // three checks below stop before the fetch when the account, the activity or the config is
      // missing.
      if (timelineItem.getItems().size() == 0) {
        if(this.getMainActivity().getCurrentUser()==null){
          DialogHelper.showAlert(getMainActivity(), "The account is not initialized. Please contact support@app.example");
          return;
        }
        if(this.getActivity()==null){
          DialogHelper.showAlert(getMainActivity(), "The activity is initialized. Please contact support@app.example");
          return;
        }
        if(TimelineUtils.getConfig(this.getActivity())==null){
          DialogHelper.showAlert(getMainActivity(), "The twitterInfo is initialized. Please contact support@app.example");
          return;
        }
        try {
          // The first request is built with no list view and position -1, reusing the status ids
          // of the current paging.
          paging = TweetHelper.createPageRequest(getActivity(), null, -1, paging.getStatusIds());
        } catch (Exception e) {
          TweetHelper.createErrorDialog(getActivity(), e, null);
          e.printStackTrace();
          // On failure the error dialog is shown and no task starts, so the list gets no adapter.
          return;
        }
        // clearColumn builds the task with the same arguments, including -2 and no row view or
        // pull list, whereas loadMoreItems passes the row view, its position and, for a pull, the
        // pull list.
        UpdateTweetTask task =
            new
            UpdateTweetTask(
                getMainActivity().isDefaultScreen(),
                getActivity(),
                getMainActivity().getAccount(),
                this,
                null,
                LayoutResourceIds.rowset_timeline,
                getAccount().getDisplayScreenName(),
                -2
                ,
                paging,
                null,
                timelineCategory);
        task.fetchTweets(new SavedPosition[] { timelineItem });
      } else {

        TimelineAdapter adapter = new TimelineAdapter(getActivity(),
            getMainActivity().getAccount(), LayoutResourceIds.rowset_timeline, TweetViewType.Timeline,
            timelineItem.getItems(), timelineCategory);

        setListAdapter(adapter);

        // With a fallback of 1, a saved position is applied only when it is greater than 1; see
        // restorePosition.
        restorePosition(1,
            adapter, savedInstanceState,
            getMainActivity().isDefaultScreen(),
            getItemName());


        // The pending name is matched as a substring of this column's item name. On a match, the
        // scroll refresh runs keeping the position and without jumping to unread.
        if(getMainActivity().pendingViewName!=null){
          if(this.getItemName().contains(getMainActivity().pendingViewName)){
            //clear before set
            getMainActivity().pendingViewName=null;

            this.clearPendingScroll(true, false);
          }
        }

      }

      Logger.instance.step("adapter set");

    }

  }



  /**
   * Takes the row and offset from the Bundle if one is given, else from preferences on the default
   * screen, else fallbackPos with offset 0. The result is applied only when it is greater than
   * fallbackPos, clamped to the last row. For example, with fallbackPos 1, 10 rows and a stored
   * position 15, it selects row 9 at the stored y; a stored position of 1 or less leaves the list
   * where it is.
   */
  public void restorePosition(
      int fallbackPos,
      TimelineAdapter timelineAdapter,
      Bundle savedInstanceState,
      boolean isDefault,
      String tabName) {
    int size = timelineAdapter.getCount();
    if (size >= 0) {
      Logger.debug("tweecha", "setPosition");

      long position, y;
      position = fallbackPos;
      y = 0;
      if (savedInstanceState != null) {
        Logger.debug("tweecha", "setPosition:fromSavedInstanceState");

        // Bundle values are ints and preference values are longs; both end up cast to int for
        // setSelectionFromTop.
        position = savedInstanceState.getInt("position",
            (int) position);
        y = savedInstanceState.getInt("y", (int) y);

      } else if (isDefault) {
        Logger.debug("tweecha", "setPosition:fromPreference");

        position = PreferenceStore.getLong(getActivity(),
            tabName
            + ":position", position);
        y = PreferenceStore.getLong(getActivity(),
        		tabName + ":y",
            y);

      }
      if (fallbackPos < position) {
        if( size <= position ){
          position = size-1;
        }
        getListView().setSelectionFromTop((int) position, (int) y);
        Logger.debug(
            "tweecha",
            "!!setPosition:" + tabName+ ":" + String.valueOf(position)
            + ":" + String.valueOf(y));
      }
    }
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {


    // The list position is shifted down by one before indexing the adapter, so position 0 is
    // ignored.
    int pos = position - 1;
    if (pos >= 0) {
      // Adapter items are string keys; the same key loads the TweetData and is passed as the
      // "tweet_data" extra.
      String str = (String) getListAdapter().getItem(pos);

      TweetData item = ItemCache.loadItem(getActivity(), str);

      if (TweetData.isKeyOfKind(str, TweetKind.read_more)) {
        // The load starts only when setRefreshState accepts the row view; a false result skips it.
        if (UpdateTweetTask.setRefreshState(v, true)) {
          loadMoreItems(l, v, pos, id, false);
        }
      } else if (item != null) {

          if (TweetKind.status == item.getKind() || TweetKind.message == item.getKind()) {

            // Statuses and messages open in the external Twitter app when that setting is chosen.
            // Otherwise they open in ItemDetailActivity with request code 3, which
            // onActivityResult handles.
            if (ShareTarget.twitter_app == AppSettings.getShowTweetDetailOn(getActivity())) {
              // go to twitter.
              TwitterUtils.openTwitterStatus(getActivity(), item.getScreenName(), item.getTweetId());
            } else {
              Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
              intent.putExtra("tweet_data", str);
              startActivityForResult(intent, 3);
            }
          } else if (TweetKind.user == item.getKind()
              || TweetKind.notification == item.getKind()) {
            // Users and notifications open that screen name's tweets in SubActivity; a tap on the
            // signed-in account's own name does nothing.
            if (!getMainActivity().getAccount().getDisplayScreenName()
                .equals(item.getScreenName())) {
              Intent intent = new Intent(getActivity(), SubActivity.class);
              intent.putExtra("screen_name", item.getScreenName());
              intent.putExtra("item_name", "sys:tweets");
              startActivity(intent);
            }
          }
      }

    }


  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	  // Only shows the list position as a toast; returning true consumes the long press.
	  DialogHelper.showToast(getActivity(), Integer.toString(position));

    return true;
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {

    super.onCreateContextMenu(menu, v, menuInfo);

    // The menu contents come from TimelineMenuHelper, given this column's list, item name and the
    // pressed view.
    TimelineMenuHelper.showContextMenu(getMainActivity(), menu, this
        .getListView(), getItemName(), v, menuInfo);

  }

  @Override
  public void clearColumn() {
    // timelineItem must have been found in onActivityCreated(); the ids and the adapter are
    // cleared before the first page is fetched again.
    timelineItem.getItems().clear();
    setListAdapter((ListAdapter) null);
    // With the adapter removed and the list hidden, the fragment shows its progress state until
    // the task fills the column again.
    setListShown(false);
    try {
      paging = TweetHelper.createPageRequest(getActivity(), null, -1, paging.getStatusIds());
    } catch (Exception e) {
      DialogHelper.showErrorDialogFor(getActivity(), e, null);
      e.printStackTrace();
      return;
    }
    UpdateTweetTask task =
        new
        UpdateTweetTask(
            getMainActivity().isDefaultScreen(),
            getActivity(),
            getMainActivity().getAccount(),
            this,
            null,
            LayoutResourceIds.rowset_timeline,
            getAccount().getDisplayScreenName(),
            -2
            ,
            paging,
            null,
            TweetItemBinder.timelineTypeOf(getItemName())
            );

    task.fetchTweets(new SavedPosition[] { timelineItem });

  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // Context item selections go to each fragment in turn until one returns true, so only the
    // fragment visible to the user handles them; the others pass the selection on by returning
    // false.
    if (getUserVisibleHint()) {

      boolean success = TimelineMenuHelper.onItemSelected(getMainActivity(), this
          .getListView(), getListAdapter(), getItemName(),timelineItem, this, item);

      if(success){
        return true;
      }


    }

    return false;
  }


  /**
   * Called for a pull (v null, position -1, pulledFromTop true), for a read_more tap (its row view
   * and adapter index) and from clearPendingScroll. Only a pull hands the pull list to the task.
   * On a request error, that list's refresh is completed so its spinner stops.
   */
  public void loadMoreItems(ListView l, View v, int position, long id, Boolean pulledFromTop) {


    PullToRefreshListView list = null;
    if (pulledFromTop){
      list = (PullToRefreshListView) getPullToRefreshListView();
    }
    try {
      paging = TweetHelper.createPageRequest(
          getActivity(),
          getListView(),
          position,
          pulledFromTop ? paging.getStatusIds() : paging.getStatusIds());
    } catch (Exception e) {
      if (list != null) {
        list.onRefreshComplete();
      }
      TweetHelper.createErrorDialog(getActivity(), e, null);
      e.printStackTrace();
      return;
    }
    UpdateTweetTask task =
        new UpdateTweetTask(
            getMainActivity().isDefaultScreen(),
            getActivity(),
            getMainActivity().getAccount(),
            this,
            v,
            LayoutResourceIds.rowset_timeline,
            getAccount().getDisplayScreenName(),
            position
            ,
            paging
            ,
            list,
            TweetItemBinder.timelineTypeOf(getItemName())
            );

    // The SavedPosition is looked up again by item name rather than taken from timelineItem.
    task.fetchTweets(new SavedPosition[] { (SavedPosition) this.getMainActivity().getItemsMap().get(getItemName()) });

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 3 is the one onListItemClick uses for ItemDetailActivity; the result code is
    // ignored and the main activity refreshes.
    switch (requestCode) {
      case 3:
        this.getMainActivity().refreshAfterResult();
        break;
    }
  }

  /**
   * Returns what MainActivity.refreshTimelineList reports, or false when the list view is not
   * available yet.
   */
  public boolean clearPendingScroll(boolean keepPosition, boolean jumpToUnreadPosition) {
    boolean jumped = false;

    try {
      // getListView throws until the content view exists, which ends the call before
      // pendingViewName is cleared.
      getListView();
      this.getMainActivity().pendingViewName = null;
    } catch (Exception ex) {
      // ignore
      return jumped;
    }


    // The refreshing state is read before refreshTimelineList runs, so a refresh that was already
    // going is not started a second time.
    boolean refreshing = getPullToRefreshListView().isRefreshing();
    jumped = MainActivity.refreshTimelineList(getActivity(), keepPosition, jumpToUnreadPosition, getListView(), (PullToRefreshListView) getPullToRefreshListView());
    // The served pull-to-refresh library's setRefreshing only shows the spinner and never calls
    // the refresh listener, so the load a pull would start is started here.
    if (jumped && !refreshing) {
      loadMoreItems(getListView(), null, -1, -1, true);
    }

    return jumped;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // This makes sure that the container activity has implemented
    // the callback interface. If not, it throws an exception
    if (!(activity instanceof DimensionListener)) {
      throw new ClassCastException("activity is not implemented OnSectionsPagerAdapterScrollListener.");
    }
    pagerScrollListener = (DimensionListener) activity;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {


  }

  @Override
  public void onScroll(AbsListView view, final int firstVisibleItem,
      int visibleItemCount, int totalItemCount)
  {
    // The row sent is one less than firstVisibleItem; for example, row 1 at the top reports 0.
    this.pagerScrollListener.onDimensionsChanged(getIndex(),firstVisibleItem-1);

  }

}
