package net.galnoren.android.media;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galnoren.android.log.Logger;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.TweetItemBinder;
import net.galnoren.android.tweecha.core.TweetViewType;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.Priority;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.text.HttpClient;
import net.galnoren.text.StringUtils;

/**
 * Works out the media of a tweet's attached and linked URLs in the background (short links are
 * followed first), then starts a PhotoLoadTask for each thumbnail slot and corrects the list scroll
 * so that the rows above keep their place when the row grows. The layout's tag marks the row that
 * this task belongs to; a row rebound in the meantime ignores the result.
 */
public class ThumbnailLoadTask2 extends ContextAsyncTask<Void, Void, Boolean> {

	/** Links of these shorteners are followed before media are looked for. */
	private static final Pattern SHORT_URL = Pattern.compile("https?://(t.co|bit.ly|goo.gl)/\\w+");

	private final ListView listView;
	private final TweetData status;
	private final boolean isDetail;
	private final View layout;
	private final String key;
	private final TweetItemBinder binder;
	private final View[] layouts;
	private final ImageView[] views;
	private final ImageView[] playViews;
	private final ImageView loadingView;
	private final LoadMode mode;

	/** The media found by doInBackground, in URL order. */
	private List<MediaInfo> medias = null;

	private int topPosition = 0;
	private int topOffset = 0;

	public ThumbnailLoadTask2(Context context, ListView listView, TweetData status, boolean isDetail,
			View layout, String key, TweetItemBinder binder, ImageView[] views, ImageView[] playViews,
			ImageView loadingView, LoadMode mode) {
		this.context = context;
		this.listView = listView;
		this.status = status;
		this.isDetail = isDetail;
		this.layout = layout;
		this.key = key;
		this.binder = binder;
		this.layouts = binder.holder.getThumbnailLayouts(isDetail ? TweetViewType.Detail : TweetViewType.Timeline);
		this.views = views;
		this.playViews = playViews;
		this.loadingView = loadingView;
		this.mode = mode;
		// onPostExecute compares this tag, so a row bound to another tweet meanwhile is left alone.
		this.layout.setTag(key);
	}

	/**
	 * Starts the task on the thread pool; the name its caller uses.
	 */
	public void resolveMedia(Void... params) {
		executeParallel(params);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// mediaTypes stays index-aligned with urls: the attached media first, then the linked URLs
		// with an unknown type.
		List<MediaType> mediaTypes = new ArrayList<MediaType>();
		List<String> urls = new ArrayList<String>();
		for (Object type : this.status.mediaTypes) {
			mediaTypes.add((MediaType) type);
		}
		for (Object url : this.status.mediaUrls) {
			urls.add(String.valueOf(url));
		}
		for (Object url : this.status.expandedUrls) {
			urls.add(String.valueOf(url));
			mediaTypes.add(MediaType.unknown);
		}

		for (int i = 0; i < urls.size(); i++) {
			Matcher matcher = SHORT_URL.matcher(urls.get(i));
			if (matcher.find()) {
				// A link that can't be followed becomes "", which matches no service.
				String expanded = "";
				try {
					expanded = HttpClient.getRedirectedUrl(new URL(matcher.group()), 3);
				} catch (IOException e) {
					Logger.error("net.galnoren.android", "short url " + e.getMessage());
				}
				urls.set(i, expanded);
			}
		}

		this.medias = MediaExtractor.extractMedia(mediaTypes.toArray(new MediaType[0]),
				urls.toArray(new String[0]));
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!result || this.medias == null || this.medias.isEmpty()) {
			return;
		}
		if (!this.key.equals(this.layout.getTag())) {
			return;
		}

		// The first visible row and its offset, restored after the row heights change.
		if (this.listView != null) {
			this.topPosition = this.listView.getFirstVisiblePosition();
			if (this.listView.getChildCount() > 0) {
				this.topOffset = this.listView.getChildAt(0).getTop();
			}
		}

		Priority quality = imageQuality();
		for (int i = 0; i < this.medias.size() && i < this.views.length; i++) {
			MediaInfo media = this.medias.get(i);

			// MediaExtractor fills imageUrl from the large, mediaUrl from the medium and pageUrl
			// from the small URL format of the service.
			String imageUrl = Priority.high == quality ? media.imageUrl
					: Priority.low == quality ? media.pageUrl : media.mediaUrl;

			ImageView playView = null;
			this.playViews[i].setVisibility(View.GONE);
			if (MediaType.video == media.provider || MediaType.animated_gif == media.provider
					|| media.url.matches(ImageService.YouTube.urlPattern)
					|| media.url.matches(ImageService.Vine.urlPattern)
					|| media.url.matches(ImageService.GifAnimation.urlPattern)) {
				playView = this.playViews[i];
			}

			if (StringUtils.isEmpty(imageUrl)) {
				// No image: the media stays on the tag for the click, and a play overlay is still
				// shown when one applies.
				this.views[i].setTag(ResourceIds.tag_thumbnail_url, media);
				this.views[i].setImageBitmap(null);
				if (playView != null) {
					this.layouts[i].setVisibility(View.VISIBLE);
					playView.setVisibility(View.VISIBLE);
				}
			} else {
				URL url;
				try {
					url = new URL(imageUrl);
				} catch (MalformedURLException e) {
					// A bad URL skips only this thumbnail.
					DialogHelper.showWarningFor(this.context, e, imageUrl);
					continue;
				}
				PhotoLoadTask.start(this.context, this.binder, media, url, this.layouts[i], this.views[i],
						playView, this.isDetail, this.loadingView, this.mode);
			}

			if (this.isDetail) {
				this.views[i].setVisibility(View.VISIBLE);
			}
		}

		// Posted so that the new bindings are applied before the sizes are read.
		new Handler().postDelayed(this.isDetail ? this.revealTask : this.resizeTask, 5);
	}

	/**
	 * The quality setting of the screen; medium when the stored value names no Priority.
	 */
	private Priority imageQuality() {
		try {
			return Priority.valueOf(this.isDetail ? AppSettings.getImageQualityOnDetailScreen(this.context)
					: AppSettings.getImageQualityOnTimeline(this.context));
		} catch (Exception e) {
			return Priority.medium;
		}
	}

	/**
	 * Lays the timeline cells out again and moves the list by the height the row changed, so the
	 * rows above stay where they were.
	 */
	void resizeThumbnails() {
		int heightDiff = this.binder.layoutThumbnails();
		if (this.listView != null && 1 < this.topPosition && this.topOffset != 0) {
			this.listView.setSelectionFromTop(this.topPosition, this.topOffset - heightDiff);
		}
	}

	/**
	 * Shows the detail thumbnail area the first time, moving the list up by its height.
	 */
	void revealThumbnails() {
		int height = 0;
		for (View view : this.views) {
			if (View.GONE != view.getVisibility()) {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
				height += params.height + params.topMargin + params.bottomMargin;
			}
		}
		if (View.GONE == this.layout.getVisibility()) {
			this.layout.setVisibility(View.VISIBLE);
			if (this.listView != null && (1 < this.topPosition || this.topOffset != 0)) {
				this.listView.setSelectionFromTop(this.topPosition, this.topOffset - height);
			}
			this.layout.invalidate();
		}
	}

	private final Runnable resizeTask = new Runnable() {
		@Override
		public void run() {
			resizeThumbnails();
		}
	};

	private final Runnable revealTask = new Runnable() {
		@Override
		public void run() {
			revealThumbnails();
		}
	};
}
