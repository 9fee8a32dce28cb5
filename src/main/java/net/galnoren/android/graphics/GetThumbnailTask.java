/*
 * Resolves one tweet's thumbnails off the UI thread and binds them to a row's image views.
 * doInBackground joins media and expanded URLs, expands short links, and stores the
 * Thumbnail.getThumnailUrls result on the shared TweetData so later tasks reuse it. onPostExecute
 * drops the result if a newer task has retagged the layout, picks an image size from preferences,
 * and starts GetImageTask for each view. When it built the list in this run, it also posts a
 * delayed scroll correction.
 */
package net.galnoren.android.graphics;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.task.AsyncTaskOnExecutor;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.TwitterViewInfo;
import net.galnoren.android.tweecha.core.util.TweechaPreference;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.cache.ExpandedUrlCache;
import net.galnoren.util.StringUtils;

public class GetThumbnailTask extends AsyncTaskOnExecutor<Void, Void, Boolean> {

	private Context _context;
	private ListView _listView;
	private TwitterViewInfo _twitterViewInfo;
	private TweetData _tweetData;

	private View _layout;
	private View[] _layouts;
	private ImageView[] _views;
	private ImageView[] _playViews;

	/**
	 * Saved in onPostExecute before images load: the first visible position and its child's top
	 * offset, which the delayed resize methods restore, shifted by the height change.
	 */
	private int _topPosition = 0;
	private int _topPositionY = 0;
	private Boolean _isBig;
	/**
	 * True only when doInBackground built the thumbnail list in this run; otherwise no delayed
	 * relayout is posted.
	 */
	private boolean _isUrlsUpdated = true;
	private ImageView _loadingImageView;
	private GetImageTask.AnimationType _loadingAnimationType;

	private String _tagKey;

	/**
	 * Tagging the layout with tagKey lets onPostExecute detect that a later task has since claimed
	 * the same row view and retagged it.
	 */
	public GetThumbnailTask(Context context, ListView listView, TweetData tweetData, Boolean isBig, View layout, String tagKey, TwitterViewInfo twitterViewInfo, ImageView[] views, ImageView[] playViews, ImageView loadingImageView, GetImageTask.AnimationType animationType) {

		this._context = context;
		this._listView = listView;
		this._tweetData = tweetData;
		this._isBig = isBig;
		this._layout = layout;

		this._twitterViewInfo = twitterViewInfo;
		this._layouts = this._twitterViewInfo._tweetViewHolder
				.getThumbnailLayouts(_isBig ? TwitterViewInfo.ItemType.Detail
						: TwitterViewInfo.ItemType.Timeline);

		this._views = views;
		this._playViews = playViews;
		this._loadingImageView = loadingImageView;
		this._loadingAnimationType = animationType;

		_tagKey = tagKey;
		_layout.setTag(tagKey);
	}

	public GetThumbnailTask(Context context, ListView listView,
			TweetData tweetData, Boolean isBig, View layout, String tagKey,
			ImageView[] views, ImageView loadingImageView,
			GetImageTask.AnimationType animationType) {

		this._context = context;
		this._listView = listView;
		this._tweetData = tweetData;
		this._isBig = isBig;
		this._layout = layout;

		this._views = views;
		this._loadingImageView = loadingImageView;
		this._loadingAnimationType = animationType;

		_tagKey = tagKey;
		_layout.setTag(tagKey);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (_tweetData._thumbnailUrls != null) {
			_isUrlsUpdated = false;
			return true;
		}

		// Padding the types with unknown keeps index i of urls paired with index i of mediaTypes,
		// given one type per media URL.
		List<MediaType> mediaTypes = new ArrayList<MediaType>(
				_tweetData._mediaTypes);
		List<String> urls = new ArrayList<String>(_tweetData._mediaUrls);
		urls.addAll(_tweetData._expandedUrls);

		// 展開済みURLの分のメディアタイプは不明として埋める
		for (int i = 0; i < _tweetData._expandedUrls.size(); i++) {
			mediaTypes.add(MediaType.unknown);
		}

		// 短縮URLを展開する
		for (int i = 0; i < urls.size(); i++) {
			String url = urls.get(i);
			// Each short link found replaces the whole entry with its expansion, so with several
			// in one entry the last expansion wins.
			Pattern pattrrn = Pattern
					.compile("https?://(t.co|bit.ly|goo.gl)/\\w+");
			Matcher matcher = pattrrn.matcher(url);

			while (matcher.find()) {
				String expandedUrl = "";
				// If the request throws, the entry becomes an empty string, which no service
				// pattern matches, so it gives no thumbnail.
				try {
					expandedUrl = ExpandedUrlCache.getWithRequest(matcher
							.group());
				} catch (ProtocolException e) {
					LogUtilsAndroid.e("tweecha", "ERR-GetThumbnailTask-003: "
							+ e.getMessage());
					e.printStackTrace();
				} catch (IOException e) {
					LogUtilsAndroid.e("tweecha", "ERR-GetThumbnailTask-004: "
							+ e.getMessage());
					e.printStackTrace();
				}

				// 短縮URLを展開したURLに差し替え
				urls.set(i, expandedUrl);
			}
		}

		_tweetData._thumbnailUrls = Thumbnail.getThumnailUrls(mediaTypes
				.toArray(new MediaType[0]), urls.toArray(new String[0]));

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		if (!result) {
			return;
		}
		// A newer task owns this row view now, so binding would show another tweet's thumbnails.
		if (!_tagKey.equals(_layout.getTag())) {
			return;
		}

		if (_tweetData._thumbnailUrls.size() == 0) {
			return;
		}

		// Read before images change row heights; with an empty list only the position is saved and
		// the offset stays 0.
		if (_listView != null) {
			_topPosition = _listView.getFirstVisiblePosition();
			if (_listView.getCount() > 0) {
				_topPositionY = _listView.getChildAt(0).getTop();
			}
		}

		// サムネイル画像読み込み
		for (int i = 0; i < _tweetData._thumbnailUrls.size(); i++) {
			Thumbnail.ThumbnailUrl thumbnailUrl = _tweetData._thumbnailUrls
					.get(i);
			if (i >= _views.length) {
				break;
			}

			// 設定からイメージ領域のURLを取得
			String imageUrlString = "";
			TweechaPreference.ImageQualityType imageQualityType = TweechaPreference.ImageQualityType.medium;
			// An unset or unknown preference name makes valueOf throw, leaving the medium default.
			try {
				if (_isBig) {
					imageQualityType = TweechaPreference.ImageQualityType.valueOf(TweechaPreference.getImageQualityOnDetailScreen(_context));
				} else {
					imageQualityType = TweechaPreference.ImageQualityType.valueOf(TweechaPreference.getImageQualityOnTimeline(_context));
				}
			} catch (Exception e) {
				// 設定項目の値を読み込みに失敗したらデフォルト値を適用する
			}

			if (TweechaPreference.ImageQualityType.high == imageQualityType) {
				imageUrlString = thumbnailUrl._imageUrlLarge;
			} else if (TweechaPreference.ImageQualityType.low == imageQualityType) {
				imageUrlString = thumbnailUrl._imageUrlSmall;
			} else {
				imageUrlString = thumbnailUrl._imageUrlMedium;
			}

			// 動画か
			_playViews[i].setVisibility(View.GONE);
			// Video, animated GIF, and YouTube, Vine or GifAnimation URLs get the play overlay;
			// every overlay is hidden first so a reused row drops an earlier one.
			ImageView playImageView = null;
			if (MediaType.video == thumbnailUrl._mediaType) {
				playImageView = _playViews[i];
			} else if (MediaType.animated_gif == thumbnailUrl._mediaType) {
				playImageView = _playViews[i];
			} else if (thumbnailUrl._originalUrl.matches(Thumbnail.ImageService.YouTube._pattern)) {
				playImageView = _playViews[i];

			} else if (thumbnailUrl._originalUrl.matches(Thumbnail.ImageService.Vine._pattern)) {
				playImageView = _playViews[i];

			} else if (thumbnailUrl._originalUrl.matches(Thumbnail.ImageService.GifAnimation._pattern)) {
				playImageView = _playViews[i];

			}

			// Vine and GifAnimation have empty templates and always land here; the layout is shown
			// only when a play overlay applies.
			if (StringUtils.isNullOrEmpty(imageUrlString)) {
				// 画像URLが無い場合はサムネイル情報だけタグに保持する
				_views[i].setTag(R.string.tag_thumbnail_url, thumbnailUrl);
				_views[i].setImageBitmap(null);

				if (playImageView != null) {
					_layouts[i].setVisibility(View.VISIBLE);
					playImageView.setVisibility(View.VISIBLE);
				}
			} else {
				URL url = null;
				try {
					url = new URL(imageUrlString);
				} catch (MalformedURLException e) {
					// An unparsable URL shows a toast and skips only this thumbnail.
					DialogUtils.showWarningToast(_context, e, imageUrlString);
					e.printStackTrace();
					continue;
				}

				try {
					GetImageTask.get(_context, _twitterViewInfo, thumbnailUrl, url,
							_layouts[i], _views[i],
							playImageView, _isBig, _loadingImageView,
							_loadingAnimationType);
				} catch (Exception e) {
					// 多重起動につき、取得失敗
					DialogUtils.showWarning(_context, e,
							_context.getString(R.string.info_rejected_async_task));
					continue;
				}
			}

			if (_isBig) {
				_views[i].setVisibility(View.VISIBLE);
			}
		}

		// Posted with a 5 ms delay, so it runs after this method returns.
		if (_isUrlsUpdated) {
			if (!_isBig) {
				new Handler().postDelayed(_delayResizeImageLayout, 5);
			} else {
				new Handler().postDelayed(_delayResizeBigImageLayout, 5);
			}
		}

		postExecute2();
	}

	protected void postExecute2() {
		// 継承先で移譲
	}

	/**
	 * setThumbnailLayouts returns how much the thumbnail area shrank, and the saved offset is
	 * reduced by it: position 4 at -30 with a diff of 100 gives setSelectionFromTop(4, -130). A
	 * position of 0 or 1, or an offset of 0, moves nothing.
	 */
	public void resizeImageLayout() {
		// 縮小したサムネイル分の表示領域を縮める
		int heightDiff = _twitterViewInfo.setThumbnailLayouts();

		if (1 < _topPosition && _topPositionY != 0) {
			_listView.setSelectionFromTop(_topPosition, _topPositionY
					- heightDiff);
		}
	}

	private final Runnable _delayResizeImageLayout = new Runnable() {
		@Override
		public void run() {
			resizeImageLayout();
		}
	};

	private final Runnable _delayResizeBigImageLayout = new Runnable() {
		@Override
		public void run() {
			scroolPosition();
		}
	};

	public void scroolPosition() {
		int imageLayoutHeight = 0;

		// Detail mode sums height plus margins over image views not GONE: two 200-high views with
		// margins 8 and 8 give 432; otherwise the layout's own size is used.
		if (_isBig) {
			for (View v : _views) {
				if (View.GONE != v.getVisibility()) {
					ViewGroup.MarginLayoutParams marginLayout = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
					imageLayoutHeight += marginLayout.height + marginLayout.topMargin + marginLayout.bottomMargin;
				}
			}
		} else {
			ViewGroup.MarginLayoutParams marginLayout = (ViewGroup.MarginLayoutParams)_layout.getLayoutParams();
			imageLayoutHeight += marginLayout.height + marginLayout.topMargin + marginLayout.bottomMargin;
		}

		// Only a layout still GONE is revealed; unlike resizeImageLayout, a position above 1 or a
		// nonzero offset alone triggers the scroll.
		if (View.GONE == _layout.getVisibility()) {
			_layout.setVisibility(View.VISIBLE);

			if (1 < _topPosition || _topPositionY != 0) {
				_listView.setSelectionFromTop(_topPosition, _topPositionY
						- imageLayoutHeight);
			}

			_layout.invalidate();
		}
	}
}
