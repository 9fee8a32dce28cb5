/*
 * Turns a music player's broadcast into stored now-playing state. handleMediaIntent reads artist,
 * album and track from the intent extras under the keys a MediaPlayerType names and saves them in
 * MusicPrefs. loadAlbumArt then looks up that album's cover path in the media store. The other
 * player receivers reuse handleMediaIntent with their own type.
 */
package net.galnoren.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

public class MediaPlayerReceiver extends BroadcastReceiver {
	
	public static void loadAlbumArt(Context context, String artist, String album) {
		// Cleared first so the previous track's cover never survives a missing name, an empty
		// result or a query that finds nothing.
		MusicPrefs.setAlbumArtPath(context, "");
		
		if(artist == null || album == null) {
			return;
		}
		
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null,
					"artist = ? and album = ?",
					new String[] { artist, album }, null);
			
			if(cursor == null) {
				return;
			}
			
			if(cursor.moveToFirst()) {
				String albumArt = cursor.getString(cursor.getColumnIndex("album_art"));
				Log.d("MediaPlayerReceiver", "albumArtPath:"+albumArt);
				MusicPrefs.setAlbumArtPath(context, albumArt);
			}
		} finally {
			if(cursor != null) { cursor.close(); }
		}
	}
	
	public static void handleMediaIntent(Context context, Intent intent, MediaPlayerType type) {
		Bundle bundle = intent.getExtras();
		
		// Without extras nothing is written, and the previously stored values stay.
		if(bundle == null) {
			return;
		}
		
		Log.d("onReceive ", intent.getAction() + " / " + intent.getStringExtra("command"));
		
		String artist = bundle.getString(type.artistKey);
		// A key missing from the bundle gives null, which is still written over the old value.
		String album  = bundle.getString(type.albumKey);
		String track  = bundle.getString(type.trackKey);
		
		MusicPrefs.setArtist(context, artist);
		MusicPrefs.setAlbum(context, album);
		MusicPrefs.setTrack(context, track);
		
		loadAlbumArt(context, artist, album);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		handleMediaIntent(context, intent, MediaPlayerType.MediaPlayer);
	}
}
