/*
 * Wraps one streamed status as a Runnable: run builds a tweet item from it, stores it in ItemCache
 * and takes the returned text. It gives that text to the owner's listener, and if there is no
 * listener or the listener throws, it puts the text first in the owner's tracks list.
 */
package net.galnoren.android.tweecha.core;

import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.action.TweetHelper;

import twitter4j.Status;

/**
 * ストリームから取得されたステータスをリスナーへ渡す、渡せなかった場合はリストの先頭に追加するためのRunnableインスタンス
 */
class TweetResultTask implements Runnable {

	final Status status;

	final StatusForwarder owner;

	TweetResultTask(final StatusForwarder owner, final Status status) {
		this.owner = owner;
		this.status = status;
	}

	@Override
	public void run() {
		final String text = ItemCache.putItem(TweetHelper.createTweetItem(
				owner.owner.context, owner.owner.screenName, status));

		Boolean added = false;

		if (owner.owner.listener != null) {
			try {
				owner.owner.listener.onText(text);
				added = true;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Index 0 keeps the newest undelivered text first. When tracks is also null the text
		// reaches neither target.
		if (!added && owner.owner.tracks != null) {
			owner.owner.tracks.add(0, text);
		}
	}
}
