/*
 * Holds a media URL and provider; the text, image, media and page URL fields start null and are
 * set after construction.
 */
package net.galnoren.android.media;

/**
 * メディア情報
 */
public class MediaInfo {
	/* URL */
    public final String url;
	public MediaType provider = null;
	public String text = null;
	/** image url */
	public String imageUrl = null;
	/**
	 * media url
	 */
	public String mediaUrl = null;
	public String pageUrl = null;
    
    public MediaInfo(MediaType service, String url) {
        this.provider = service;
        this.url = url;
    }
}
