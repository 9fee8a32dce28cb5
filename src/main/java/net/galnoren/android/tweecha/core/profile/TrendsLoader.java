/*
 * Runs in the background for TrendsFragment. It takes the LocationTree from the "twitter_trends"
 * argument and fills its locations first when the tree has none. It then resolves the root key
 * and, when that place has no trends yet, fetches them together with their as-of time. The result
 * always has the key "get_trends" and carries the argument Bundle as its extras; any exception is
 * stored as its error.
 */
package net.galnoren.android.tweecha.core.profile;

import android.content.Context;
import android.os.Bundle;

import net.galnoren.android.model.LocationTree;
import net.galnoren.android.model.TrendLocation;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.model.TaskResult;

import twitter4j.Trends;

public class TrendsLoader extends android.support.v4.content.AsyncTaskLoader<TaskResult> {

  private final Bundle				arguments;

  

  @Override
  public TaskResult loadInBackground() {
    return this.fetchTrends();
  }

  public TrendsLoader(Context context, Bundle args) {
    super(context);
    this.arguments = args;
  }

  public TaskResult fetchTrends() {
    TaskResult result = new TaskResult("get_trends", null);

    result.extras =  this.arguments;

    try {
      LocationTree model = (LocationTree) arguments.getSerializable("twitter_trends");

      if (model.placesByKey.isEmpty()) {
        TrendsFragment.populateLocations(getContext(), model);
      }

      // An unset or unknown root key falls back to currentKey. If that key is unknown too, the
      // result returns with no error and nothing fetched.
      if (model.rootKey == null) {
        model.rootKey = model.currentKey;
      }

      TrendLocation place = (TrendLocation) model.placesByKey.get(model.rootKey);

      if (null == place) {
        model.rootKey = model.currentKey;
        place = (TrendLocation) model.placesByKey.get(model.rootKey);

        if (null == place) {
          return result;
        }
      }

      if (place.trends == null) {

        Trends result2 =
            TimelineUtils.getConfig(getContext()).getTwitter()
            .getPlaceTrends(place.woeid);

        place.updated = result2.getAsOf();
        place.trends = result2.getTrends();
      }

    } catch (Exception ex) {
      result.error = ex;
    }

    return result;
  }
}
