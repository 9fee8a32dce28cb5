/*
 * Lists the users who retweeted one tweet. onCreate reads the status ID from the launching intent,
 * or from saved state when there are no extras, and restarts loader 0 with it. onCreateLoader
 * shows a progress dialog and force-starts RetweetedByAsyncTaskLoader. The loader fetches the
 * tweet and, when it has retweets, the retweeting statuses, caching each one in TweetDataCache and
 * collecting the returned keys. onLoadFinished closes the dialog, appends the retweet count to the
 * title and binds the keys to RetweetedByAdapter, which looks each key up in the cache to draw its
 * row. Tapping a row opens SubActivity for that user unless it is the signed-in account.
 */
package net.galnoren.android.tweecha.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import net.galnoren.android.ErrorReporter;
import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.tweecha.TweetViewHolder;
import net.galnoren.android.tweecha.TwitterViewInfo;
import net.galnoren.android.tweecha.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.data.TaskLoaderResult;
import net.galnoren.android.tweecha.data.TweechaRequestData;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaPrimeUtils;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.StringUtils;

import twitter4j.ResponseList;

public class RetweetedByActivity extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<
		TaskLoaderResult<TaskLoaderResult.RetweetedByData>>,
		AdapterView.OnItemClickListener
{
	//====================================================================
	// Public member variables.
	//====================================================================
	/**
	 * ステータスID。
	 */
	public static final String KEY_STATUS_ID = "status_id";
	//====================================================================
	// Private member variables.
	//====================================================================
	/**
	 * ステータスID。
	 */
	private long _statusId = 0l;
	/**
	 * ダイアログ。
	 */
	private ProgressDialog _progressDialog = null;
	/**
	 * アダプター。
	 */
	private RetweetedByAdapter _adapter = null;
	//====================================================================
	// Public methods.
	//====================================================================
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// Saved for the branch in onCreate that reads the ID from saved state when the intent has
		// no extras.
		savedInstanceState.putLong(KEY_STATUS_ID, _statusId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        LogUtilsAndroid.s_instance.outputStopwatchTotalBegin(true);

        // The theme is set before super.onCreate so that it applies to the views created
        // afterwards.
        TweechaCore.setTheme(this);

		super.onCreate(savedInstanceState);

        ErrorReporter.setup(this);

        AndroidUtils.setContentView(this,
                R.layout.activity_retweeted_by,
                TweechaPrimeUtils.getIcon(this),
                true,
                TweechaPreference.isGpuRenderingForced(this));

		TweechaPrimeUtils.setAppTitle(this);

        TweechaUtils.setBackgroundImage(this);

		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle)
		{
			long statusId = bundle.getLong(KEY_STATUS_ID);
			// Only a positive ID from the extras is taken, so a missing or zero value leaves
			// _statusId at 0. When extras exist, the saved state is not consulted at all.
			if (0 < statusId)
			{
				_statusId = statusId;
			}
		}
		else
		{
			if (null != savedInstanceState)
			{
                // 画面回転時
				_statusId = savedInstanceState.getLong(KEY_STATUS_ID);
			}
		}

		// リストビューを取得してイベントを設定
		ListView listView = (ListView) this.findViewById(R.id.mainListView);
		listView.setOnItemClickListener(this);

        // リトゥイートしたユーザー取得
		Bundle loaderBundle = new Bundle();
		loaderBundle.putLong(KEY_STATUS_ID, _statusId);
		// restartLoader discards any loader already under ID 0, so every onCreate runs a fresh
		// fetch with the current status ID.
		this.getSupportLoaderManager().restartLoader(0, loaderBundle, this);

        LogUtilsAndroid.s_instance.outputStopwatchTotalEnd();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_retweeted_by, menu);
		return true;
	}

	@Override
	public Loader<TaskLoaderResult<TaskLoaderResult.RetweetedByData>> onCreateLoader(
			int id, Bundle args)
	{
		long statusId = args.getLong(KEY_STATUS_ID);

		// ツイートにリトゥイートをしたユーザーを取得
		TweechaRequestData data = new TweechaRequestData(this, statusId);

		// プログレスダイアログを表示
		_progressDialog = DialogUtils.showProgress(this, this.getString(R.string.info_connecting));

		RetweetedByAsyncTaskLoader taskLoader = new RetweetedByAsyncTaskLoader(data);
		// forceLoad starts the work at once; this loader does not override onStartLoading.
		taskLoader.forceLoad();

		return taskLoader;
	}

	@Override
	public void onLoadFinished(
			Loader<TaskLoaderResult<TaskLoaderResult.RetweetedByData>> loader,
			TaskLoaderResult<TaskLoaderResult.RetweetedByData> data)
	{
		// プログレスダイアログを閉じる
		DialogUtils.dismiss(_progressDialog);

		if (data.hasThrowable())
		{
			TweechaUtils.showError(this, data._throwable, null);
		}
		else
		{
			// The count comes from the fetched status and not from the number of retweets
			// returned, so the title and the empty check both use Twitter's reported total.
			long retweetedCount = data._value._status.getRetweetCount();

			// リトゥイート数をタイトルに追記
			this.setTitle(this.getTitle() + " (" + StringUtils.formatDecimal(retweetedCount)+ ")");

			// A count of zero or less only shows a toast and leaves the list without an adapter.
			if (0 >= retweetedCount)
			{
				// まだ誰もリトゥイートしていません
				DialogUtils.showInfoToast(this, this.getString(R.string.info_no_retweets));
			}
			else
			{
				// アダプタ設定
				try
				{
					// If building the adapter throws, for example while getting the account, the
					// error is shown and the list keeps no adapter.
					_adapter =
							new RetweetedByAdapter(
									this,
									TweechaCore.getAccount(this),
									R.layout.rowset_user,
									data._value._retweetedByTweetDataIds,
									TwitterViewInfo.MuteCategory.Others);
				}
				catch (Exception e)
				{
					TweechaUtils.showError(this, e, null);
					return;
				}
				ListView listView = (ListView) this.findViewById(R.id.mainListView);
				listView.setAdapter(_adapter);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<TaskLoaderResult<TaskLoaderResult.RetweetedByData>> loaderResult)
	{
		// リセットする場合には何もしない
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id)
	{
		// リストビューから選択された項目のキーを取得
		ListView listView = (ListView) adapterView;
		// Adapter items are cache keys rather than TweetData, so the row's tweet is looked up in
		// TweetDataCache again here.
		String itemKey = (String) listView.getAdapter().getItem(position);

		TweetData tweetData = TweetDataCache.getAndShowError(this, itemKey);

		try
		{
			// Rows whose screen name is the signed-in account's do nothing, and other users open
			// SubActivity with their screen name. Any exception here, including one from a missing
			// cache entry, is shown in an error dialog.
			if (false == TweechaCore.getAccount(this).getScreenName().equals(
					tweetData.getScreenName()))
			{
				// ユーザーが自分と異なる場合、サブアクティビティ起動
				Intent userActivity =
						new Intent(this, SubActivity.class);
				userActivity.putExtra(
						"screen_name",
						tweetData.getScreenName());
				this.startActivity(userActivity);
			}
		}
		catch (Exception e)
		{
			DialogUtils.showError(this, e, null);
			e.printStackTrace();
		}
	}

	//====================================================================
	// Inner and Anonymous Classes
	//====================================================================
	/**
	 * リトゥイートしたユーザー取得タスクローダークラス。
	 */
	public static class RetweetedByAsyncTaskLoader extends
			AsyncTaskLoader<TaskLoaderResult<TaskLoaderResult.RetweetedByData>>
	{
		private final TweechaRequestData _param;

		public RetweetedByAsyncTaskLoader(final TweechaRequestData param)
		{
			super(param._context);
			_param = param;
		}

		@Override
		public TaskLoaderResult<TaskLoaderResult.RetweetedByData> loadInBackground()
		{
            TaskLoaderResult<TaskLoaderResult.RetweetedByData> result =
					new TaskLoaderResult<TaskLoaderResult.RetweetedByData>();

			// ユーザーとしてアクセス
            try
            {
            	// The signed-in user's screen name, which is passed to createTweetData for the
            	// main status and for every retweet.
            	String screenName = _param._twitter.getScreenName();
            	twitter4j.Status status = _param._twitter.showStatus(_param._statusId);

            	result._value = new TaskLoaderResult.RetweetedByData(status);

            	// メインのツイートデータ取得
            	TweetData tweetData =
            			TweechaUtils.createTweetData(_param._context, screenName, status);

            	// With a reported retweet count of zero, there is no cache write and no
            	// getRetweets call, and the result holds only the status.
            	if (0 < status.getRetweetCount())
            	{
            		TweetData oldTweetData =
            				TweetDataCache.get(this.getContext(), tweetData.getKey());
            		// The main tweet is written to the cache and the database only when it is not
            		// cached yet or its cached retweet count differs, so unchanged counts skip the
            		// write.
            		if ((null == oldTweetData)
            				|| (oldTweetData.getRetweetCount() != tweetData.getRetweetCount()))
            		{
            			// リトゥイート数が前回と異なる場合は現在のメインツイートを保存
                		TweetDataCache.set(tweetData);
                		TweechaSQLiteOpenHelper.getInstance(this.getContext()).insertOrReplaceTweetData(
                				new TweetData[]{tweetData});
            		}

            		ResponseList<twitter4j.Status> retweetReponseStatuses =
            				_param._twitter.getRetweets(_param._statusId);

            		// リトゥイートをしたユーザーのツイートをキャッシュに登録。
        			for(twitter4j.Status item : retweetReponseStatuses)
        			{
        				// TweetDataCache.set returns the key it stored the item under. That key is
        				// what goes into the list, and the adapter and onItemClick later look it
        				// up.
        				TweetData itemTweetData =
        						TweechaUtils.createTweetData(_param._context, screenName, item);

        				// リトゥイートユーザーリストに追加
        				result._value._retweetedByTweetDataIds.add(
        						TweetDataCache.set(itemTweetData));
        			}
            	}
            }
            catch (Exception e)
            {
            	// 例外をセットして戻す
            	result._throwable = e;
            }

            // On failure _throwable is set, and _value may already hold the status. onLoadFinished
            // checks hasThrowable first and then ignores _value.
            return result;
		}
	}

	//====================================================================

	//====================================================================
	/**
	 * リトゥイートアダプタークラス。
	 * TweetDataリスト対応。
	 */
	public static class RetweetedByAdapter extends ArrayAdapter<String>
	{
		//====================================================================
		// Private member variables.
		//====================================================================
		/**
		 * アカウントデータ。
		 */
		private AccountData _account = null;

		/**
		 * アクティビティ。
		 */
		private Activity _activity = null;
		/**
		 * レイアウト。
		 */
		private int _layout = 0;
		/**
		 * ツイートデータIDリスト。
		 */
		private List<String> _itemIds = null;
		/**
		 * 種別。
		 */
		private TwitterViewInfo.MuteCategory _timelineCategory;
		/**
		 * レイアウトインフレータ。
		 */
		private LayoutInflater _inflater = null;
		//====================================================================
		// Public methods.
		//====================================================================
		/**
		 * @return テキストのリスト
		 */
		public List<String> getData() {
			// Returns the same list given to the constructor, which ArrayAdapter also uses as its
			// backing list, so changes to it change the rows.
			return _itemIds;
		}
		/**
		 * コンストラクタ。
		 * @param activity アクティビティ。
		 * @param account アカウントデータ。
		 * @param textViewResourceId レイアウト。
		 * @param objects テキストリスト。
		 * @param timelineCategory 種別。
		 */
		public RetweetedByAdapter(
				final Activity activity,
				AccountData account,
				int textViewResourceId,
				List<String> objects,
				TwitterViewInfo.MuteCategory timelineCategory) {
			// The layout ID goes to ArrayAdapter as its resource, but getView below inflates it
			// itself instead of calling the superclass.
			super(activity, textViewResourceId, objects);

			_activity = activity;
			_account = account;
			_layout = textViewResourceId;
			_itemIds = objects;
			_timelineCategory = timelineCategory;

			_inflater = (LayoutInflater) activity.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LogUtilsAndroid.s_instance.outputStopwatchTotalBegin();

			// ビューホルダ
			View view = convertView;

			TweetViewHolder tweetViewHolder = null;
			// A new view gets a TweetViewHolder stored as its tag, and a recycled view takes its
			// holder back from that tag. Both branches depend on the tag being set here.
			if (null == view)
			{
				view = _inflater.inflate(_layout, null);

				// 各ビューの保持しておく
				tweetViewHolder =
						new TweetViewHolder(this.getContext(), view);

				view.setTag(tweetViewHolder);
			}
			else
			{
				// 保持しているビューホルダーを取得
				tweetViewHolder = (TweetViewHolder) view.getTag();
			}

			// ツイートデータを取得
			String tweetDataId = _itemIds.get(position);
			TweetData tweetData =
					TweetDataCache.getAndShowError(
							_activity,
							tweetDataId);

			// リトゥイート表示モードに設定
			tweetViewHolder.setViewMode(TweetViewHolder.ViewMode.RetweetedBy);

			// When no TweetData is found for the key, the view is returned without being bound.
			if (null != tweetData)
			{
				TwitterViewInfo twitterViewInfo =
						new TwitterViewInfo(
								_activity,
								_account,
								null,
								view,
								tweetViewHolder,
								tweetData,
								TwitterViewInfo.ItemType.RetweetedBy,
								_timelineCategory,
								R.drawable.ic_action_search);

				// ## 表示に必要な画像、日付などを設定
				twitterViewInfo.updateViews();
			}

			return view;
		}
		//====================================================================
	}
	//====================================================================
}
