package net.galnoren.android.tweecha.core.action;

/**
 * 設定 - 画像の投稿先
 */
public enum ImageService {

	/**
	 * 画像の投稿先 Twitter
	 */
	TWITTER,
	/**
	 * 画像の投稿先 img.ly
	 */
	IMG_LY,
	/**
	 * 画像の投稿先 MobyPicture
	 */
	MOBYPICTURE,
	/**
	 * 画像の投稿先 Twipple
	 */
	TWIPPLE,
	/**
	 * 画像の投稿先 Twitpic
	 */
	TWITPIC,
	/**
	 * 画像の投稿先 YFROG
	 */
	YFROG;

	public static ImageService parse(String name) {
		// An unrecognised or null name, such as a stored value no longer listed, falls back to
		// TWITTER.
		try {
			return valueOf(name);
		} catch(Exception e) {
			// do nothing;
		}
		return TWITTER;
	}
}
