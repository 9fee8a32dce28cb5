/*
 * Reads the playing track from the content URI carried as the intent's data rather than from
 * extras, and stores title, artist, album and cover path from the first row into MusicPrefs.
 */
package net.galnoren.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

public class WalkmanMediaPlayerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri uri = intent.getData();
		
		Cursor cursor = null;
		cursor = context.getContentResolver().query(
				uri, new String[] {
						"title", "artist",
						"album", "album_art" },
				null, null, null);
		
		// With no cursor, nothing is written and the earlier values stay.
		if(cursor == null) {
			return;
		}
		
		try {
			// the cursor starts before the first row
			if(cursor.moveToFirst()) {
				MusicPrefs.setArtist(context, cursor.getString(cursor.getColumnIndex("artist")));
				MusicPrefs.setAlbum(context, cursor.getString(cursor.getColumnIndex("album")));
				MusicPrefs.setTrack(context, cursor.getString(cursor.getColumnIndex("title")));
				// The cover path comes straight from this row, so no separate album lookup runs;
				// with no row at all, every previous value is kept.
				MusicPrefs.setAlbumArtPath(context, cursor.getString(cursor.getColumnIndex("album_art")));
			}
		} finally {
			cursor.close();
		}
	}
}
