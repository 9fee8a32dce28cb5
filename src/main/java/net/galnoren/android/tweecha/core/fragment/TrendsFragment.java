/*
 * Browses Twitter trend locations and lists the trending keywords for the selected one, using one
 * list of child locations and one list of trend names. MainActivity's _twitterTrends holds the
 * location tree and cached trends. showData sets its current key, puts it in a Bundle and restarts
 * a loader. The loader fetches missing locations or trends with twitter4j in the background.
 * onLoadFinished takes the object back from the result Bundle, stores it on the activity, saves
 * the key as the preferred location and fills both lists. Tapping a location drills down with a
 * slash-joined key, the back button goes to the parent key, refresh drops the current location's
 * cached trends, and tapping a keyword starts a search.
 */
package net.galnoren.android.tweecha.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.data.TaskLoaderResult;
import net.galnoren.android.tweecha.core.util.TweechaColorUtils;
import net.galnoren.android.tweecha.core.util.TweechaCore;
import net.galnoren.android.tweecha.core.util.TweechaPreference;
import net.galnoren.android.tweecha.core.util.TweechaUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TrendsUtils;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.DateUtils;

import twitter4j.Location;
import twitter4j.ResponseList;
import twitter4j.Trend;
import twitter4j.Trends;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * トレンドフラグメント。
 */
public class TrendsFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<TaskLoaderResult<Void>>, AdapterView.OnItemClickListener {

	/**
	 * Bundle key under which the TwitterTrends object travels to the loader and back in its
	 * result.
	 */
	public static final String KEY_TWITTER_TRENDS = "twitter_trends";

	/**
	 * Loader id; each restartLoader with this id replaces any earlier trends load.
	 */
	public static final int LOADER_GET_TRENDS = 2;

	/**
	 * Stamped on the loader result; onLoadFinished renders only results carrying this name.
	 */
	public static final String TASK_NAME_GET_TRENDS = "get_trends";

	/**
	 * View fields bound in onCreateView and null before it.
	 */
	public TextView _trendTextView = null;
	public ImageButton _backImageButton = null;
	public ImageView _refreshImageView = null;
	public TextView _updatedAtTextView = null;
	public ListView _trendLocationListView = null;
	public ListView _trendKeywordListView = null;

	public TrendsFragment() {
		super();
	}

	public MainActivity getMainActivity() {
		return (MainActivity)getActivity();
	}

	public AccountData getCurrentUser() {
		return getMainActivity().getCurrentUser();
	}

	public String getItemName() {
		return getArguments().getString("itemName");
	}

	private void showData(String locationKey) {
		Bundle twitterTrends = new Bundle();

		// The key is set before serializing so the loader resolves this location.
		getMainActivity()._twitterTrends._currentKey = locationKey;
		twitterTrends.putSerializable(KEY_TWITTER_TRENDS, getMainActivity()._twitterTrends);
		getActivity().getSupportLoaderManager().restartLoader(LOADER_GET_TRENDS, twitterTrends, TrendsFragment.this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = (View) inflater.inflate(R.layout.fragment_trends, container, false);
		TweechaColorUtils.setBackgroundAndTextColorByIds(getActivity(), true, true, v);

		_trendTextView = (TextView)v.findViewById(R.id.trendNameTextView);
		_backImageButton = (ImageButton)v.findViewById(R.id.backImageButton);
		_refreshImageView = (ImageView)v.findViewById(R.id.refreshImageView);
		_updatedAtTextView = (TextView)v.findViewById(R.id.updatedAtTextView);
		_trendLocationListView = (ListView)v.findViewById(R.id.trendLocationListView);
		_trendKeywordListView = (ListView)v.findViewById(R.id.trendKeywordLostView);

		_backImageButton.setOnClickListener(this);
		_refreshImageView.setOnClickListener(this);
		_trendLocationListView.setOnItemClickListener(this);
		_trendKeywordListView.setOnItemClickListener(this);

		// Stays blank until a load reports an as-of time.
		_updatedAtTextView.setText(null);
		// The first load uses the saved location; if that is null or unknown, the loader falls
		// back to the world-wide key.
		showData(TweechaPreference.getTrendsLocation(getActivity()));

		return v;
	}

	public void refresh() {
		TrendsUtils.TrendsLocation location = getMainActivity()._twitterTrends.getCurrent();
		if (null != location) {
			// Clearing the cached trends makes the loader call getPlaceTrends again; with no
			// current location nothing happens.
			location._trends = null;
			showData(getMainActivity()._twitterTrends._currentKey);
		}
	}

	public void goParent() {
		TrendsUtils.TrendsLocation location = getMainActivity()._twitterTrends.getCurrent();
		if (null != location) {
			// At the top level the parent key is null and the button does nothing.
			if (null != location._parentKey) {
				showData(location._parentKey);
			}
		}
	}

	@Override
	public void onClick(View v) {
		MainActivity activity = (MainActivity)getActivity();
		int id = v.getId();
		if (id == R.id.backImageButton) {
			goParent();
		} else if (id == R.id.refreshImageView) {
			refresh();
		} else {
			DialogUtils.showNotImplementedToast(activity);
		}
	}

	/**
	 * Fills the trends object with every available location: the entry with woeid 1 becomes the
	 * world-wide entry. Then place code 12 entries are added as countries and place code 7 entries
	 * as towns, with every country added before any town.
	 */
	public static void getLocations(Context context, TrendsUtils.TwitterTrends twitterTrends) throws TwitterException {
		Twitter twitter = TweechaCore.getTwitterInfo(context).getTwitter();
		ResponseList<Location> locations = twitter.getAvailableTrends();

		for (Location l : locations) {
			if (1 == l.getWoeid()) {
				twitterTrends.addWorldWide(l);
				// Breaking right after the removal keeps the for-each loop from touching its
				// iterator again, which would raise ConcurrentModificationException.
				locations.remove(l);
				break;
			}
		}

		for (Location l : locations) {
			if (12 == l.getPlaceCode()) {
				twitterTrends.addCountry(l);
			}
		}

		for (Location l : locations) {
			if (7 == l.getPlaceCode()) {
				twitterTrends.addTown(l);
			}
		}
	}

	public void startRefreshAnimation(View view, int pivotX, int pivotY) {
		// RotateAnimation takes absolute pixel pivots, so halving the view size spins it about its
		// centre. For example, 24dp at density 2 is 48px, which gives a pivot at 24,24; each turn
		// takes 800 ms and repeats until stopRefreshAnimation.
		RotateAnimation trendsAnimation = new RotateAnimation(0, 360, pivotX / 2, pivotY / 2);
		trendsAnimation.setDuration(800);
		trendsAnimation.setRepeatCount(Animation.INFINITE);
		view.startAnimation(trendsAnimation);
	}

	public void stopRefreshAnimation(View view) {
		Animation animation = view.getAnimation();
		if (null != animation) {
			animation.cancel();
		}
		_refreshImageView.clearAnimation();
	}

	@Override
	public Loader<TaskLoaderResult<Void>> onCreateLoader(int id, Bundle bundle) {
		Loader<TaskLoaderResult<Void>> loader = null;

		switch (id) {
		case LOADER_GET_TRENDS:
			// The spinner starts when a load is created and stops in onLoadFinished.
			int px = AndroidUtils.dipToPixel(getActivity(), 24);
			startRefreshAnimation(_refreshImageView, px, px);
			loader = new GetTrendsAsyncTaskLoader(getActivity(), bundle);
			// AsyncTaskLoader's default onStartLoading does not begin work, so forceLoad starts
			// it; other ids return null.
			loader.forceLoad();
			break;
		default:
			break;
		}
		return (Loader<TaskLoaderResult<Void>>)loader;
	}

	@Override
	public void onLoadFinished(Loader<TaskLoaderResult<Void>> taskLoader, TaskLoaderResult<Void> taskLoaderResult) {

		// Stopped on both success and failure.
		stopRefreshAnimation(_refreshImageView);

		if(taskLoaderResult.hasThrowable()) {
			// On error the lists and title keep their previous content.
			TweechaUtils.showError(getActivity(),  taskLoaderResult._throwable, null);
		} else {
			String taskName = taskLoaderResult._taskName;
			if (TASK_NAME_GET_TRENDS.equals(taskName)) {
				Bundle bundle = taskLoaderResult._bundle;
				TrendsUtils.TwitterTrends twitterTrends = (TrendsUtils.TwitterTrends)bundle.getSerializable(KEY_TWITTER_TRENDS);
				// Stored back on the activity so refresh, goParent and later showData calls see
				// the fetched data.
				getMainActivity()._twitterTrends = twitterTrends;
				_trendTextView.setText(twitterTrends._currentKey);
				// Saved as the location that onCreateView loads next time.
				TweechaPreference.setTrendsLocation(getActivity(), twitterTrends._currentKey);
				TrendsUtils.TrendsLocation location = twitterTrends.getCurrent();

				List<String> listViewData1 = new ArrayList<String>();
				List<String> listViewData2 = new ArrayList<String>();

				// With no resolvable location, both lists get empty adapters and the updated-at
				// text is unchanged.
				if (null != location) {
					_updatedAtTextView.setText(DateUtils.formatDate(getActivity().getString(R.string.format_datetime), location._asOf));

					for (String child : location._children) {
						listViewData1.add(child);
					}

					for (Trend t : location._trends) {
						listViewData2.add(t.getName());
					}
				}

				TrendsAdapter trendsAdapter1 = new TrendsAdapter(getActivity(), R.layout.row_trends, listViewData1);
				TrendsAdapter trendsAdapter2 = new TrendsAdapter(getActivity(), R.layout.row_trends, listViewData2);

				_trendLocationListView.setAdapter(trendsAdapter1);
				_trendKeywordListView.setAdapter(trendsAdapter2);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<TaskLoaderResult<Void>> taskLoader) {
	}

	/**
	 * Runs the trends fetch off the main thread. Its result always carries the request Bundle, and
	 * any exception is stored in _throwable instead of being thrown.
	 */
	public static class GetTrendsAsyncTaskLoader extends AsyncTaskLoader<TaskLoaderResult<Void>> {

		private final Bundle _bundle;

		public GetTrendsAsyncTaskLoader(Context context, Bundle bundle) {
			super(context);
			_bundle = bundle;
		}

		@Override
		public TaskLoaderResult<Void> loadInBackground() {
			TaskLoaderResult<Void> taskLoaderResult = new TaskLoaderResult<Void>(TASK_NAME_GET_TRENDS, null);
			taskLoaderResult._bundle = _bundle;
			try {
				TrendsUtils.TwitterTrends twitterTrends = (TrendsUtils.TwitterTrends)_bundle.getSerializable(KEY_TWITTER_TRENDS);
				// The location list is fetched only while the tree is still empty.
				if (twitterTrends._values.isEmpty() ) {
					getLocations(getContext(), twitterTrends);
				}

				if (null == twitterTrends._currentKey) {
					twitterTrends._currentKey = twitterTrends._worldWideKey;
				}

				// An unknown key falls back to the world-wide entry; if that is also missing, the
				// result returns without an error and the lists render empty.
				TrendsUtils.TrendsLocation current = twitterTrends._values.get(twitterTrends._currentKey);
				if (null == current) {
					twitterTrends._currentKey = twitterTrends._worldWideKey;
					current = twitterTrends._values.get(twitterTrends._currentKey);
					if (null == current) {
						return taskLoaderResult;
					}
				}

				// Trends are fetched only when not cached; refresh() nulls them to force a fetch.
				if (null == current._trends) {
					Twitter twitter = TweechaCore.getTwitterInfo(getContext()).getTwitter();
					Trends trends = twitter.getPlaceTrends(current._woeid);
					current._asOf = trends.getAsOf();
					current._trends = trends.getTrends();
				}
			} catch (Exception e) {
				taskLoaderResult._throwable = e;
			}

			return taskLoaderResult;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int parentId = parent.getId();
		if (parentId == R.id.trendLocationListView) {
			String parentText = _trendTextView.getText().toString();
			String locName = (String)parent.getAdapter().getItem(position);
			// Child keys are paths: under title "A", tapping "B" loads "A/B", while at the
			// world-wide level the tapped name is used as-is.
			if (!getMainActivity()._twitterTrends._worldWideKey.equals(parentText)) {
				locName = parentText + "/" +locName;
			}
			showData(locName);
		} else if (parentId == R.id.trendKeywordLostView) {
			String prefix = (String)parent.getAdapter().getItem(position);
			// Keywords with spaces are quoted so the search matches the whole phrase.
			if (prefix.contains(" ")) {
				prefix = "\"" + prefix + "\"";
			}
			getMainActivity().search(prefix);
		} else {
			DialogUtils.showNotImplementedToast(getActivity());
		}
	}

	/**
	 * Array adapter for both lists that inflates a new row on every call and shows only the last
	 * path segment of each item.
	 */
	public static class TrendsAdapter extends ArrayAdapter<String> {
		private int _layout;
		private List<String> _items;
		private LayoutInflater _inflater;

		public List<String> getData() {
			return _items;
		}

		public TrendsAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
			_layout = textViewResourceId;
			_items = objects;
			_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 特定の行(position)のデータを得る
			String item = (String)_items.get(position);
			// "A/B" displays as "B"; an item without "/" shows unchanged.
			String[] tmp = item.split("/");
			item = tmp[tmp.length - 1];

			View view = _inflater.inflate(_layout, null);

			TextView trendsTextView = (TextView)view.findViewById(R.id.trendsTextView);
			trendsTextView.setText(item);

			return view;
		}
	}
}
