/*
 * Mutable holder of the settings for one UpdateTweetLoader run, filled by the caller field by
 * field; unset fields keep the defaults below: zero, null, false and TweetViewType.Timeline.
 */
package net.galnoren.android.tweecha.core.task;

import android.app.Activity;

import java.io.Serializable;

import net.galnoren.android.image.view.ListAdapterTarget;
import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.model.TimelineFilter;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.tweecha.core.ColumnType;
import net.galnoren.android.tweecha.core.TweetViewType;

/**
 * UpdateTweetLoaderに引き渡すパラメータクラス
 *
 */
public class UpdateTweetParams implements Serializable {
	public Activity activity = null;
	public boolean notifyEnabled = false;
	public UserProfile  account = null;
	public ListAdapterTarget adapterHolder = null;
	public int columnId = 0;
	public TweetViewType timelineType = TweetViewType.Timeline;
	public String screenName = null;
	public int position = 0;
	public TimelineFilter tweetSettings = null;
	/**
	 * Both bounds default to 0; the loader passes sinceId and maxId straight to TimelineLoader.
	 */
	public long sinceId = 0;
	public long maxId = 0;
	public SavedPosition tweetSource =null;
	public ColumnType searchType = null;
}
