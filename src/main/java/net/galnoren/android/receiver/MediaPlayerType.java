/*
 * Lists, for each supported player, the extra keys its broadcast uses for artist, album and track;
 * the Walkman type reads the track from "title" rather than "track".
 */
package net.galnoren.android.receiver;

public enum MediaPlayerType {
	
	MediaPlayer("artist", "album", "track"),
	SonyEricssonMediaPlayer("ARTIST_NAME", "ALBUM_NAME", "TRACK_NAME"),
	WalkmanMediaPlayer("artist", "album", "title")
	;
	
	public final String artistKey;
	public final String albumKey;
	public final String trackKey;
	
	private MediaPlayerType(String artistKey, String albumKey, String trackKey) {
		this.artistKey = artistKey;
		this.albumKey  = albumKey;
		this.trackKey  = trackKey;
	}
}
