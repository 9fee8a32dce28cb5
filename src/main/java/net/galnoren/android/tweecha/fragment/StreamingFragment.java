/*
 * Shows a live tweet timeline that grows as a streaming connection delivers new tweet ids. When
 * the activity is ready, the fragment takes the id list of the named TweetList held by
 * MainActivity and gives it to both a TweechaStreaming instance and a TweetAdapter. onGetData
 * receives each new id, puts it at the top of that list, trims old ids and notifies the adapter.
 * The button calls setStreaming, which starts or stops the streamer, keeps the screen on or lets
 * it sleep, and refreshes the status label.
 */
package net.galnoren.android.tweecha.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.PullToRefreshListView;

import java.util.ArrayList;

import net.galnoren.android.tweecha.TweechaStreaming;
import net.galnoren.android.tweecha.TwitterViewInfo;
import net.galnoren.android.tweecha.activity.ItemDetailActivity;
import net.galnoren.android.tweecha.activity.MainActivity;
import net.galnoren.android.tweecha.adapter.TweetAdapter;
import net.galnoren.android.tweecha.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.util.TweechaListUtils;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.android.util.PreferenceUtils;

/**
 * ストリームタイムライン
 */
public class StreamingFragment extends Fragment implements View.OnClickListener, TweechaStreaming.StreamingListener, TweechaListUtils.OnRefreshListListener {
	
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }
    
    /**
     * The "itemName" argument is the key used to look up this fragment's TweetList in
     * MainActivity.getItems(), so the fragment must be created with it.
     */
    public String getItemName() {
        return getArguments().getString("itemName");
    }
	
	public ListView getListView() {
	    ListView listView = (ListView) getView().findViewById(R.id.streamingListView);
		return listView;
	} 
	
    public ListAdapter getListAdapter(ListView listView) {
        return AndroidUtils.getListAdapter(getListView());
    } 
	
    public ListAdapter getListAdapter() {
        return getListAdapter(getListView());
    } 
	// ---------------------------------------------------------- Fields
	public static final int STREAMING_OVER = 100;
	/**
	 * The list may grow to MAX_STREAMING + STREAMING_OVER ids (300) before onGetData cuts it back
	 * to MAX_STREAMING (200).
	 */
	public static final int MAX_STREAMING = 200;
	/**
	 * Id list shared with the streamer and the adapter; onGetData and the spacer insert change it
	 * directly, and the adapter is notified afterwards.
	 */
	private ArrayList<String> _ids = null;
	private TweechaStreaming _tweechaStreaming = null;
	/**
	 * Mirrors the requested streaming state for showStatus and onDestroy; onClick checks the
	 * streamer's isWorking() instead.
	 */
	public boolean _isStreaming = false;
	
	// ------------------------------------------------------ Override
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		View v = getView();
		
		// OnClickListenerの登録
		{
			int[] ids = { R.id.streamingButton };
			for (int id : ids) {
				v.findViewById(id).setOnClickListener(this);
			}	
		}	

		// IdListの作成
        TweetList tweetList = (TweetList) getMainActivity().getItems().get(getItemName());

        // This list is passed to both the streamer and the adapter below.
        _ids = tweetList.getItemIds();
		
		// An empty timeline gets a spacer id from the cache for the current user, so the list
		// always has at least one row.
		if (_ids.size() == 0) {
			_ids.add(TweetDataCache.setSpacer(getMainActivity().getCurrentUser().getScreenName()));
		}
		
		// ストリーマの作成
		if (_tweechaStreaming == null) {
			// The streamer survives view recreation because it is built only once, while the
			// fragment instance lives.
			_tweechaStreaming = new TweechaStreaming(getActivity(), getMainActivity().getCurrentUser().getScreenName(), _ids); 
		}
		
		{ // ステータスの表示
			showStatus(v, _isStreaming);
		}
		
		{ // タイムラインの表示
			ListView lv = getListView();
			lv.setFastScrollEnabled(PreferenceUtils.getBoolean(getActivity(), "show_fast_scroll", false));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() { // クリックしたらツイート詳細を表示

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					ListView lv = (ListView) parent;
					
					// Adapter items are tweet id strings, which are resolved through
					// TweetDataCache.
					String id_ = (String) lv.getAdapter().getItem(position);
					TweetData data = TweetDataCache.getAndShowError(getActivity(), id_);
					// Read-more rows and non-status entries are ignored; only real statuses open
					// ItemDetailActivity, which receives the id rather than the tweet object.
					if (data != null && !id_.contains(TweetData.TweetDataType.read_more.name())) {
						if (TweetData.TweetDataType.status == data.getType()) {
							Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
							intent.putExtra("tweet_data", id_);
							startActivity(intent);
						}
					}
				}
				
			});

			// Setting the adapter only once keeps the existing adapter and its scroll state when
			// the activity is recreated.
			if (lv.getAdapter() == null) {
				TweetAdapter adapter = new TweetAdapter(getActivity(), getMainActivity().getAccount(), R.layout.rowset_timeline, TwitterViewInfo.ItemType.Timeline, _ids, TwitterViewInfo.MuteCategory.Timeline);
				lv.setAdapter(adapter);
			}
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_streaming, container, false);
		return v;
	}
	
	/**
	 * ステータスの切り替え
	 */
	private void showStatus(View v, Boolean isStreaming) {
		int colorInfo;
		// While streaming, the label is red; otherwise it uses the theme's primary text colour so
		// it stays readable on light and dark themes.
		if (isStreaming) {
			colorInfo = R.color.red;
		} else if (AndroidUtils.isLightTheme(getActivity())) {
			colorInfo = android.R.color.primary_text_light;
		} else {
			colorInfo = android.R.color.primary_text_dark;
		}
		((TextView) v.findViewById(R.id.streamingTextView)).setTextColor(getResources().getColor(colorInfo));
		((TextView) v.findViewById(R.id.streamingTextView)).setText((isStreaming)? R.string.label_streaming_now : R.string.label_stopped);
		((Button) v.findViewById(R.id.streamingButton)).setText((isStreaming)? R.string.label_stop : R.string.label_start);
	}
	
	/**
	 * ストリーミングの切り替え
	 */
	@Override
	public void onDestroy() {
		// Stops a running stream and releases the keep-screen-on flag, so neither outlives the
		// fragment.
		if (null != _tweechaStreaming && _isStreaming) {
			_tweechaStreaming.stop();
			_isStreaming = false;
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		super.onDestroy();
	}

	public void setStreaming(Boolean isStreaming) {
		_isStreaming = isStreaming;
		// Registers this fragment with the streamer so onGetData is called, then starts it; the
		// keep-screen-on preference defaults to true.
		if (isStreaming)  { // ストリーミングの開始
			_tweechaStreaming.addListener(this);
			_tweechaStreaming.start();

			if (PreferenceUtils.getBoolean(getActivity(), "keep_screen_on_while_streaming", true)) {
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} else { // ストリーミングの中止
			_tweechaStreaming.stop();
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		showStatus(getView(), isStreaming);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.streamingButton == id) { // ストリーミングの切り替え
			// The toggle reads the streamer's own running state, so the button flips whatever the
			// connection is actually doing.
			setStreaming(!_tweechaStreaming.isWorking());
		} else { // 機能未実装の告知
			DialogUtils.showNotImplementedToast(getActivity());
		}
	}
	
	@Override
	public void onGetData(String id) {

		ListView lv = (ListView) getActivity().findViewById(R.id.streamingListView);
		
		// Saves the first visible row and its pixel offset before the insert, so the view can be
		// held in place afterwards.
		int index = lv.getFirstVisiblePosition();
        int top = 0;
        if (lv.getCount() > 0) {
            top = lv.getChildAt(0).getTop();
        }
		
        
		// IDのリストに追加
		_ids.add(0, id);
		
		// 一定数を超えたら古いものから削除
		if (MAX_STREAMING + STREAMING_OVER <= _ids.size()) {
			// Removes from the tail down to index MAX_STREAMING; for example, at 300 ids it
			// removes indices 299 to 200 and leaves 200.
			for (int i = _ids.size() -1; i >= MAX_STREAMING; i--) {
				_ids.remove(i);
			}
		}
		
		TweetAdapter adapter = (TweetAdapter) lv.getAdapter();
		adapter.notifyDataSetChanged();
		
        // If the user had scrolled away from the very top, the view moves one row down to make
        // room for the inserted row, so the visible tweets stay put; at the top, the new tweet
        // becomes visible.
        if (index != 0 || top !=0) {
            lv.setSelectionFromTop(index + 1, top);
        }
	}

	/**
	 * 更新処理
	 * @param showLoading : 更新中の表示をする場合はtrue　しない場合はfalse
	 * @return 更新処理の結果　リストが取得できなかった場合はfalse
	 */
	public boolean update(boolean showLoading) {
		ListView listView;
		// getListView throws when the view does not exist yet, and the method then reports false
		// instead of refreshing.
		try {
			listView = getListView();
		} catch (Exception e) {
			return false;
		}
		return MainActivity.refreshListView(getActivity(), showLoading, (PullToRefreshListView) listView);
	}
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        TweechaListUtils.onCreateContextMenu(getMainActivity(), menu, getListView(), getItemName(), v, menuInfo);
    }
    
    public TweetList getTweetList() {
        return (TweetList) getMainActivity().getItems().get(getItemName());
    }

    @Override
    public void onRefreshList() {
        TweetList list = getTweetList();
        // Clears the TweetList's id list and redraws the adapter, leaving an empty timeline.
        list.getItemIds().clear();

        TweetAdapter adapter = (TweetAdapter) getListAdapter();
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (!getUserVisibleHint() || !getUserVisibleHint()) return false;
        
        return TweechaListUtils.onContextItemSelected(getMainActivity(), getListView(), getListAdapter(), getItemName(), getTweetList(), this, item);
    }
}
