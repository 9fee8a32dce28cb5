/*
 * Browses Twitter trends by location: one list shows child locations of the current place and the
 * other shows that place's trend names. The shared TwitterTrends object kept on MainActivity holds
 * the location tree and cached trends, keyed by a "/"-joined path string. showData puts that
 * object and a target key into a Bundle and restarts the loader. The loader fills the tree once,
 * resolves the key and fetches trends if they are not cached. onLoadFinished writes the object
 * back to the activity, saves the key as a preference and rebuilds both adapters. Tapping a
 * location descends by extending the path, back goes to the parent key, refresh drops the cached
 * trends, and tapping a trend starts a search.
 */
package net.galnoren.android.tweecha.fragment;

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

import net.galnoren.android.tweecha.activity.MainActivity;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.data.TaskLoaderResult;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TrendsUtils;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.DateUtils;

import twitter4j.Location;
import twitter4j.ResponseList;
import twitter4j.Trend;
import twitter4j.Trends;
import twitter4j.TwitterException;

/**
 * トレンドを表示するフラグメント
 */
public class TrendsFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<TaskLoaderResult<Void>>, AdapterView.OnItemClickListener {
	
	// ---------------------------------------------------------- Fields
	public static final String KEY_TWITTER_TRENDS = "twitter_trends";
	/**
	 * Tag stored in each loader result so that onLoadFinished handles only results of the trends
	 * task.
	 */
	public static final String TASK_NAME_GET_TRENDS = "get_trends";
	/**
	 * Bundle key for the location path the loader should show; it may be null, and the loader then
	 * uses worldwide.
	 */
	private static final String KEY_CURRENT_LOCATION = "current_location";
	
	/**
	 * Loader id on the activity's LoaderManager; restartLoader with this id discards an earlier
	 * request in progress.
	 */
	public static final int LOADER_GET_TRENDS = 2;
	
	public TextView _trendTextView = null;
	public ImageButton _backImageButton = null;
	public ImageView _refreshImageView = null;	
	public TextView _updatedAtTextView = null;
	public ListView _trendLocationListView = null;	
	public ListView _trendKeywordListView = null;	
	
	// ---------------------------------------------------------- Override
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }
    
    public AccountData getCurrentUser() {
        return getMainActivity().getCurrentUser();
    }
    
    public String getItemName() {
        return getArguments().getString("itemName");
    }
    
    /**
     * Locationの表示
     */
    private void showData(String locationName) {
        Bundle arg = new Bundle();
        {
            TrendsUtils.TwitterTrends values = getMainActivity()._twitterTrends;
            arg.putString(KEY_CURRENT_LOCATION, locationName);
            arg.putSerializable(KEY_TWITTER_TRENDS, values);
        }
        // The loader is started from the activity's LoaderManager, not the fragment's, and this
        // fragment receives the callbacks.
        getActivity().getSupportLoaderManager().restartLoader(LOADER_GET_TRENDS, arg, this);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    
		// Inflate the layout for this fragment
	    View v = inflater.inflate(R.layout.fragment_trends, container, false);
        
	    // 変数の初期化
	    _trendTextView = (TextView) v.findViewById(R.id.trendNameTextView);
	    _backImageButton = (ImageButton) v.findViewById(R.id.backImageButton);
	    _refreshImageView = (ImageView) v.findViewById(R.id.refreshImageView);
	    _updatedAtTextView = (TextView) v.findViewById(R.id.updatedAtTextView);
	    _trendLocationListView = (ListView) v.findViewById(R.id.trendLocationListView);
	    _trendKeywordListView = (ListView) v.findViewById(R.id.trendKeywordLostView);
	    
	    // onClickListenerのセット
	    _backImageButton.setOnClickListener(this);
	    _refreshImageView.setOnClickListener(this);
	    _trendLocationListView.setOnItemClickListener(this);
	    _trendKeywordListView.setOnItemClickListener(this);
	    
	    _updatedAtTextView.setText(null);
	    
	    // Loading begins as soon as the view is built, starting from the last location saved in
	    // preferences.
	    showData(TweechaPreference.getTrendsLocation(getActivity()));
	    
        return v;
    }
	
    /**
     * 更新
     */
    public void refresh() {
        // 更新
        TrendsUtils.TrendsLocation data = getMainActivity()._twitterTrends.getCurrent();
        if (data != null) {
            // Clearing the cached trends makes loadInBackground fetch them again for this
            // location; with no current location nothing is reloaded.
            data._trends = null;
            showData(getMainActivity()._twitterTrends._currentKey);
        }
    }
    
    /**
     * 一つ前の画面に戻る
     */
    public void goParent() {
        // 前に戻る
        TrendsUtils.TrendsLocation data = getMainActivity()._twitterTrends.getCurrent();
        // At a top-level location, which has no parent key, back does nothing.
        if (data != null && data._parentKey != null) {
            showData(data._parentKey);
        }
    }
    
    @Override
    public void onClick(View v) {
        MainActivity activity = (MainActivity) getActivity();
        int id = v.getId();
        if (R.id.backImageButton == id) { // 一つ戻る
            goParent();
        } else if (R.id.refreshImageView == id) { // 更新
            refresh();
        } else { // 機能未実装の告知
            DialogUtils.showNotImplementedToast(activity);
        }
    }
    
    
    /**
     * ロケーションの取得
     */
    public static void getLocations(Context context, TrendsUtils.TwitterTrends values) throws TwitterException {
        ResponseList<twitter4j.Location> locations = TweechaCore.getTwitterInfo(context).getTwitter().getAvailableTrends();
        
        // WordWide
        for (Location location : locations) {
            // Following the code's own label, the location with woeid 1 is treated as worldwide.
            if (1 == location.getWoeid()) {
                values.addWorldWide(location);
                // The loop breaks right after removing the element, so iteration does not go on
                // over the changed list, and the worldwide entry is not counted again below.
                locations.remove(location);
                break;
            }
        }
        
        // 国
        for (Location location : locations) {
            // Place code 12 marks countries and code 7 marks towns, as the labels say; locations
            // with other codes are not added.
            if (12 == location.getPlaceCode()) {
                values.addCountry(location);
            }
        }
    
        // 都市
        for (Location location : locations) {
            if (7 == location.getPlaceCode()) {
                values.addTown(location);
            }
        }
    }
    
    public void startRefreshAnimation(View v, int cx, int cy){
        // Pivot is half the given size; for example, if 24 dp converts to 48 px the icon spins
        // about (24, 24), one turn every 800 ms, until stopped.
        RotateAnimation ra = new RotateAnimation(0, 360, cx / 2, cy / 2);
        ra.setDuration(800);
        ra.setRepeatCount(Animation.INFINITE);
        v.startAnimation(ra);
    }

    public void stopRefreshAnimation(View v){ 
      Animation animation = v.getAnimation();
      
      if(animation != null){ 
        animation.cancel(); //アニメーションをキャンセルする 
      }
      // Besides cancelling v's animation, the refresh icon's animation is always cleared,
      // whichever view was passed.
      _refreshImageView.clearAnimation();
    } 

	// ------------------------------------------------------ Load Trends

    public static class GetTrendsAsyncTaskLoader extends AsyncTaskLoader<TaskLoaderResult<Void>> { 
        private final Bundle _bundle;
        // ------------------------------------------------------ Constructor
        public GetTrendsAsyncTaskLoader(Context context, Bundle bundle) {
            super(context);
            
            _bundle = bundle;
        }
        
        // ------------------------------------------------------ Methods        
        @Override
        public TaskLoaderResult<Void> loadInBackground() {
            // Result carries the same Bundle back, so onLoadFinished can read the updated
            // TwitterTrends object from it.
            TaskLoaderResult<Void> result = new TaskLoaderResult<Void>(TASK_NAME_GET_TRENDS, null);
            result._bundle = _bundle;
            
            try {
                TrendsUtils.TwitterTrends values = (TrendsUtils.TwitterTrends) _bundle.getSerializable(KEY_TWITTER_TRENDS);
                // Locks the shared trends object, so overlapping loads cannot interleave their
                // updates of its key and cache.
                synchronized (values) {
                values._currentKey = _bundle.getString(KEY_CURRENT_LOCATION);
            
                // Locationの取得
                if (values._values.isEmpty()) {
                    // The available-locations request runs only while the tree is still empty, and
                    // later loads reuse it.
                    getLocations(getContext(), values);
                }
            
                // With no saved location, as on first use, the load starts at the worldwide entry.
                if (values._currentKey == null) {
                    values._currentKey = values._worldWideKey;
                }
            
                // トレンドの取得
                TrendsUtils.TrendsLocation data = values._values.get(values._currentKey);
                // An unknown path, such as a stale saved preference, falls back to worldwide; if
                // even that is missing, the result comes back without data or error and both lists
                // show empty.
                if (data == null) {
                    values._currentKey = values._worldWideKey;
                    data = values._values.get(values._currentKey);
                    if (data == null) {
                        return result;
                    }
                }
                
                // Trends and their as-of time are fetched only when not cached for this location,
                // so browsing back and forth does not repeat requests.
                if (data._trends == null) {
                    Trends trends = TweechaCore.getTwitterInfo(getContext()).getTwitter().getPlaceTrends(data._woeid);
                    data._asOf = trends.getAsOf();
                    data._trends = trends.getTrends();
                } 
                }
                
            } catch (Exception e) {
                // Failures are not thrown on the background thread; they travel in the result and
                // are shown by onLoadFinished on the UI thread.
                result._throwable = e;
            }
            
            return result;
        }
    }

    @Override
    public Loader<TaskLoaderResult<Void>> onCreateLoader(int id, Bundle bundle) {
        AsyncTaskLoader<TaskLoaderResult<Void>> loader = null;
        
        switch (id) {
        case LOADER_GET_TRENDS:
            int size = AndroidUtils.dipToPixel(getActivity(), 24);
            startRefreshAnimation(_refreshImageView, size, size);
            loader = new GetTrendsAsyncTaskLoader(getActivity(), bundle);
            // forceLoad is what starts the background load for an AsyncTaskLoader; the spinner is
            // started first and stopped in onLoadFinished.
            loader.forceLoad();
            break;
        }
        return loader;
    }
    
    @Override
    public void onLoadFinished(Loader<TaskLoaderResult<Void>> loader, TaskLoaderResult<Void> result) {
        stopRefreshAnimation(_refreshImageView);
        
        // Errors are shown to the user, while the lists and the saved location stay as they were.
        if (result.hasThrowable()) {
            TweechaUtils.showError(getActivity(), result._throwable, null);
        } else {
            String taskName = result._taskName;
            if (TASK_NAME_GET_TRENDS.equals(taskName)) {
                TrendsUtils.TwitterTrends value = (TrendsUtils.TwitterTrends) result._bundle.getSerializable(KEY_TWITTER_TRENDS);
                // Stores the loaded object back on the activity, so refresh, goParent and
                // onItemClick work on the latest tree and key.
                getMainActivity()._twitterTrends = value;
                
                _trendTextView.setText(value._currentKey);
                TweechaPreference.setTrendsLocation(getActivity(), value._currentKey);
                TrendsUtils.TrendsLocation data = value.getCurrent();
                
                List<String> location = new ArrayList<String>();
                List<String> trendsList = new ArrayList<String>();
                
                // When no location resolved, both lists get empty adapters and the update time is
                // left unchanged.
                if (data != null) {
                    _updatedAtTextView.setText(DateUtils.formatDate(getActivity().getString(R.string.format_datetime), data._asOf));
                    
                    // 地域の追加
                    for (String str : data._children) {
                        location.add(str);
                    }
                    
                    

                    // トレンドの追加
                    for (Trend trend : data._trends) {
                        trendsList.add(trend.getName());
                    }
                }
                
                // 地域
                TrendsAdapter locationAdapter = new TrendsAdapter(getActivity(), R.layout.row_trends, location);
                // トレンド
                TrendsAdapter keywordAdapter = new TrendsAdapter(getActivity(), R.layout.row_trends, trendsList);

                _trendLocationListView.setAdapter(locationAdapter);
                _trendKeywordListView.setAdapter(keywordAdapter);

            }
        }
    }

    @Override
    public void onLoaderReset(Loader<TaskLoaderResult<Void>> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Both lists share this handler, so the clicked list view's id decides whether to navigate
        // or to search.
        int _id = parent.getId();
        
        if (_id == R.id.trendLocationListView) { // 地域の変更
            String currentLocation = _trendTextView.getText().toString();
            
            String location = (String) parent.getAdapter().getItem(position);
            // Builds the child path from the displayed current key: below worldwide the child name
            // stands alone, and elsewhere it is appended, for example "Japan" plus "Tokyo" gives
            // "Japan/Tokyo".
            if (!getMainActivity()._twitterTrends._worldWideKey.equals(currentLocation)) {
                location =  new StringBuilder(currentLocation).append("/").append(location).toString();
            }

            showData(location);
            
        } else if (_id == R.id.trendKeywordLostView) { // トレンドで検索
            String keyword = (String) parent.getAdapter().getItem(position);
            // Trend names with spaces are wrapped in double quotes, for example New Year becomes
            // "New Year", so the search treats them as one phrase.
            if (keyword.contains(" ")) {
                keyword = "\"" + keyword + "\"";
            }
            getMainActivity().search(keyword);
            
        } else { // 機能未実装の告知
            DialogUtils.showNotImplementedToast(getActivity());
        }
    }
    
    public static class TrendsAdapter extends ArrayAdapter<String> {
        private int _layout;
        private List<String> _items;
        private LayoutInflater _inflater;
        
        public List<String> getData() {
            return _items;
        }
     
        public TrendsAdapter(Context context, int resource, List<String> locations) {
            super(context, resource, locations);
            _layout = resource;
            _items = locations;
            _inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = _inflater.inflate(_layout, null);
            
            // Rows show only the last path segment, so "Japan/Tokyo" is displayed as "Tokyo" while
            // the adapter keeps the full string.
            String[] strs = _items.get(position).split("/");
            String location = strs[strs.length - 1];
            
            ((TextView) view.findViewById(R.id.trendsTextView)).setText(location);
            
            return view;
        }
    }

}
