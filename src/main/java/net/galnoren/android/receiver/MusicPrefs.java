/*
 * Reads and writes the current artist, album, track and cover path in PreferenceStore, with each
 * getter defaulting to an empty string, and builds the now-playing text from the first three.
 */
package net.galnoren.android.receiver;

import android.content.Context;

import net.galnoren.android.util.PreferenceStore;
import net.galnoren.text.StringUtils;

public final class MusicPrefs {
	
	public static String getArtist(Context context) {
		return PreferenceStore.getString(context, "artist", "");
	}
	public static void setArtist(Context context, String value) {
		PreferenceStore.putString(context, "artist", value);
	}
	
	public static String getAlbum(Context context) {
		return PreferenceStore.getString(context, "album", "");
	}
	public static void setAlbum(Context context, String value) {
		PreferenceStore.putString(context, "album", value);
	}
	
	public static String getTrack(Context context) {
		return PreferenceStore.getString(context, "track", "");
	}
	public static void setTrack(Context context, String value) {
		PreferenceStore.putString(context, "track", value);
	}
	
	public static String getAlbumArtPath(Context context) {
		return PreferenceStore.getString(context, "album_art_path", "");
	}
	public static void setAlbumArtPath(Context context, String value) {
		PreferenceStore.putString(context, "album_art_path", value);
	}
	
	public static String getNowPlayingText(Context context) {
		String artist = getArtist(context);
		String album  = getAlbum(context);
		String track  = getTrack(context);
		
		// With all three empty there is nothing to show, so callers must expect
		// IllegalStateException; one non-empty field is enough, and the others then appear as
		// empty text.
		if(StringUtils.isEmpty(artist) && StringUtils.isEmpty(album) && StringUtils.isEmpty(track)) {
			throw new IllegalStateException();
		}
		
		// Example: track "Song", artist "Band" and album "LP" give "Song - Band (LP)" between the
		// template's symbols, followed by #NowPlaying; placeholders are replaced in the order
		// artist, album, track.
		String result = "\u266c $track - $artist ($album) \u266a #NowPlaying".replace("$artist", artist)
				.replace("$album", album).replace("$track", track);
		return result;
	}
	
}
