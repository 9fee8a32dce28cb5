/*
 * Handles the Sony Ericsson player's broadcast through the shared MediaPlayerReceiver path,
 * reading extras under that player's upper-case keys.
 */
package net.galnoren.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SonyEricssonMediaPlayerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MediaPlayerReceiver.handleMediaIntent(context, intent, MediaPlayerType.SonyEricssonMediaPlayer);
	}
}
