/*
 * Browses trend locations and their trending keywords in two lists. Each selection, back or
 * refresh stores a key in the main activity's LocationTree and restarts loader 2 with that tree,
 * which spins the refresh image while TrendsLoader runs in the background. onLoadFinished stops
 * the spin, keeps the returned tree on the activity and saves its root key as the trends location
 * setting. It then fills the location list with the root's child names and the keyword list with
 * its trend names. Tapping a keyword searches for it; tapping a location descends into it.
 */
package net.galnoren.android.tweecha.core.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.galnoren.android.model.LocationTree;
import net.galnoren.android.model.TrendLocation;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.ThemeHelper;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.model.TaskResult;
import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.text.DateUtils;

import twitter4j.TwitterException;
import twitter4j.Location;
import twitter4j.ResponseList;
import twitter4j.Trend;

public class TrendsFragment extends android.support.v4.app.Fragment implements LoaderManager.LoaderCallbacks<TaskResult>, View.OnClickListener, AdapterView.OnItemClickListener {


  /**
   * These view references are assigned in onCreateView; the loader and click callbacks use them
   * afterwards.
   */
  public TextView													trendNameView	= null;

  public ImageButton											backButton	= null;

  public ImageView												refreshButton	= null;

  public TextView													updatedAtView	= null;

  public ListView													locationList	= null;

  public ListView													keywordList	= null;

  @Override
  public android.support.v4.content.Loader<TaskResult> onCreateLoader(int id, Bundle args) {
    TrendsLoader loader = null;
    // Only id 2 builds a loader; any other id returns null.
    switch (id) {
    case 2:
      int px_5 = AppUtils.dpToPx(getActivity(), 24);
      // The rotation pivot sits at half of the 24 dp size, passed as both width and height.
      startRotation(refreshButton, px_5, px_5);

      loader = new TrendsLoader(getActivity(), args);
      // forceLoad starts loadInBackground now rather than waiting for the loader to be started.
      loader.forceLoad();
      break;
    default:
      break;
    }
    return loader;
  }

  @Override
  public void onLoaderReset(android.support.v4.content.Loader<TaskResult> loader) {
  }

  public MainActivity getMainActivity() {
    return (MainActivity) getActivity();
  }

  /**
   * The key is written into the activity's tree as rootKey before the tree is passed on, so
   * TrendsLoader resolves that key. restartLoader replaces any load already running.
   */
  private void selectLocation(String key) {
    Bundle extras = new Bundle();
    getMainActivity().tweetFilter.rootKey = key;
    extras.putSerializable("twitter_trends", getMainActivity().tweetFilter);
    getActivity().getSupportLoaderManager().restartLoader(2, extras, this);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutResourceIds.fragment_trends, container, false);
    ThemeHelper.applyToViewIdsDefault(this.getActivity(), true, true, view);
    trendNameView = (TextView) view.findViewById(ViewIds.trendNameTextView);
    backButton = (ImageButton) view.findViewById(ViewIds.backImageButton);
    refreshButton = (ImageView) view.findViewById(ViewIds.refreshImageView);
    updatedAtView = (TextView) view.findViewById(ViewIds.updatedAtTextView);
    locationList = (ListView) view.findViewById(ViewIds.trendLocationListView);
    keywordList = (ListView) view.findViewById(ViewIds.trendKeywordLostView);

    backButton.setOnClickListener(this);
    refreshButton.setOnClickListener(this);
    locationList.setOnItemClickListener(this);
    keywordList.setOnItemClickListener(this);

    updatedAtView.setText(null);
    // The saved trends location gives the first key, so the fragment reopens where onLoadFinished
    // last saved it.
    String woeid = AppSettings.getTrendsLocation(this.getActivity());
    selectLocation(woeid);

    return view;
  }

  /**
   * Clearing the cached trends of the current root makes TrendsLoader fetch them again; with no
   * current root, nothing happens.
   */
  public void refreshTrends() {
    TrendLocation currentPlace = getMainActivity().tweetFilter.getRootPlace();
    if (currentPlace == null) {
      return;
    }

    currentPlace.trends = null;
    selectLocation(getMainActivity().tweetFilter.rootKey);
  }

  /**
   * Moves to the parent key; a root with no parentKey stays where it is.
   */
  public void navigateUp() {
    TrendLocation currentPlace = getMainActivity().tweetFilter.getRootPlace();
    if (currentPlace == null) {
      return;
    }
    if (currentPlace.parentKey != null) {
      selectLocation(currentPlace.parentKey);
    }
  }

  @Override
  public void onClick(View v) {

    MainActivity activity = (MainActivity) getActivity();

    if (v.getId() == ViewIds.backImageButton) {
      // back
      navigateUp();

    } else if (v.getId() == ViewIds.refreshImageView) {
      // refresh
      refreshTrends();

    } else {
      // Clicks on any other view show a not-implemented notice.
      DialogHelper.showNotImplemented(activity);
    }

  }

  /**
   * Fills a LocationTree from the available-trends list in three passes, in this order: the woeid
   * 1 entry becomes the root and is removed from the list, then entries with place code 12 are
   * added as child places, then those with place code 7 as country places.
   */
  public static void populateLocations(Context c, LocationTree model) throws TwitterException {

    ResponseList<Location> trendLocations = TimelineUtils
        .getConfig(c).getTwitter()
        .getAvailableTrends();

    for (Location loc : (Iterable<Location>) trendLocations) {
      if (1 == loc.getWoeid()) {
        // root(Worldwide)
        model.addRootPlace(loc);
        // The removal inside the for-each is followed at once by break, so the iterator is never
        // advanced after the list changes.
        trendLocations.remove(loc);
        break;
      }
    }

    for (Location loc : (Iterable<Location>) trendLocations) {
      if (12 == loc.getPlaceCode()) {
        // countries
        model.addChildPlace(loc);
      }
    }

    for (Location loc : (Iterable<Location>) trendLocations) {
      if (7 == loc.getPlaceCode()) {
        model.addCountryPlace(loc);
      }
    }

  }

  public void startRotation(View target, int width, int height) {
    Animation animation = new RotateAnimation(0, +360,
        width / 2, height / 2);
    animation.setDuration(800);
    // A repeat count of -1 (Animation.INFINITE) makes the 800 ms full turn repeat until
    // stopRotation cancels it.
    animation.setRepeatCount(-1);
    target.startAnimation(animation);
  }

  public void stopRotation(View target) {
    Animation animation = target.getAnimation();
    if (animation != null)
      animation.cancel();

    // The animation is cancelled on the target, but the clear is done on refreshButton; the
    // fragment only ever passes refreshButton.
    refreshButton.clearAnimation();
  }

  @Override
  public void onLoadFinished(android.support.v4.content.Loader<TaskResult> loader, TaskResult result) {

    
    // The spin stops before the result is checked, so errors end it as well as successes.
    stopRotation(refreshButton);
    

    // An error only shows a dialog; both lists keep their previous adapters.
    if(result.hasError()){
      TweetHelper.createErrorDialog(getActivity(), result.error, null);
    }else if ("get_trends".equals(result.key)) {

      LocationTree model = (LocationTree) result.extras
          .getSerializable("twitter_trends");
      // The tree carried back in the result extras, with whatever places and trends the loader
      // added, becomes the activity's tree for the next selectLocation.
      getMainActivity().tweetFilter = model;

      trendNameView.setText(model.rootKey);
      // Saved as the setting that onCreateView reads on the next start.
      AppSettings.setTrendsLocation(getActivity(), model.rootKey);
      TrendLocation place = model.getRootPlace();

      List<String> trends = new ArrayList<String>();
      List<String> locations = new ArrayList<String>();
      

      // With no root place, both lists get empty adapters and the updated-at label stays as it
      // was.
      if (place != null) {
        updatedAtView.setText(DateUtils.format2(getActivity().getString(ResourceIds.format_datetime),
            place.updated));

        for (String c : (TreeSet<String>) place.childNames) {
          locations.add(c);
        }

        for (Trend t : place.trends) {
          trends.add(t.getName());
        }

      }

      TrendsAdapter locationAdapter = new TrendsAdapter(getActivity(),
          LayoutResourceIds.row_trends, locations);

      TrendsAdapter trendAdapter = new TrendsAdapter(getActivity(),
          LayoutResourceIds.row_trends, trends);

      locationList.setAdapter(locationAdapter);
      keywordList.setAdapter(trendAdapter);

    }

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    int resId = parent.getId();
    if (resId == ViewIds.trendLocationListView) {
      String location = trendNameView.getText().toString();
      String child = ((String) parent.getAdapter().getItem(position));

      // When the title shows the tree's currentKey, the tapped child name is used as the key on
      // its own. Otherwise it is appended to the shown key with a slash: title "X" and child "Y"
      // select "X/Y".
      if (getMainActivity().tweetFilter.currentKey.equals(location)) {
        selectLocation(child);
      } else {
        selectLocation(location + "/" + child);
      }

    } else if (resId == ViewIds.trendKeywordLostView) {
      String keyword = (String) parent.getAdapter().getItem(position);
      // Keywords with spaces are quoted before searching, so New York is searched as "New York".
      if (keyword.contains(" ")) {
        keyword = "\"" + keyword + "\"";
      }

      getMainActivity().searchKeyword(keyword);
    } else {
      DialogHelper.showNotImplemented(this.getActivity());
    }

  }
}
