/*
 * Maps link URLs to image URLs for known photo and video services. getThumnailUrls tries every
 * ImageService regex against each URL and turns each match into a ThumbnailUrl whose large, medium
 * and small image URLs come from the service's replacement templates, caching results by matched
 * URL in ThumbnailUrlCache. The FlicKr and FlickrCom entries instead look up their image URLs
 * through FlickrUtils, and getViaMeUrl fills them from an HTTP response.
 */
package net.galnoren.android.graphics;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.util.StringUtils;

public final class Thumbnail {
	public static final String THUMBS_SEARCH_KEY = " ( pic.twitter.com OR twimg.com OR twitpic.com OR flickr.com OR flic.kr OR moby.to OR yfrog.com OR movapic.com OR f.hatena.ne.jp OR img.ly OR twitgoo.com OR imgur.com OR youtube.com OR youtu.be OR ow.ly/i OR instagram.com OR instagr.am OR photozou.jp/photo OR p.twipple.jp) ";

	// For ViaMe Service
	public final static String VIAME_CLIENT_ID = "YOUR_VIAME_CLIENT_ID";

	private Thumbnail() {}

	/**
	 * Each entry holds a host label, a regex whose groups feed the three replacement templates
	 * through $n back-references, and templates for large, medium and small images. An empty
	 * template yields an empty image URL, which GetThumbnailTask treats as having no image.
	 */
	public enum ImageService {
		Twitter("pic.twitter.com", "https?://pic\\.twitter\\.com/([\\w\\-]+)", "http://pic.twitter.com/$1:large", "http://pic.twitter.com/$1:medium", "http://pic.twitter.com/$1:small"),
		Twimg("twimg.com", "https?://([\\w\\-]+)\\.twimg\\.com/([\\w\\-\\./]+)", "http://$1.twimg.com/$2:large", "http://$1.twimg.com/$2:medium", "http://$1.twimg.com/$2:small"),
		Twitpic("twitpic.com", "https?://twitpic\\.com/([\\w\\-]+)", "http://twitpic.com/show/full/$1", "http://twitpic.com/show/large/$1", "http://twitpic.com/show/thumb/$1"),
		FlickrCom("flickr.com", "https?:\\/\\/www\\.flickr\\.com\\/photos\\/[\\w-_@]+\\/(\\d+)", "$1", "$1", "$1"),
		FlicKr("flic.kr", "https?:\\/\\/flic\\.kr\\/p\\/(\\w+)", "$1", "$1", "$1"),
		Mobypicture("moby.to", "https?://moby\\.to/([\\w\\-]+)", "http://moby.to/$1:full", "http://moby.to/$1:view", "http://moby.to/$1:small"),
		Yfrog("yfrog.com", "https?://yfrog\\.com/([\\w\\-]+)", "http://yfrog.com/$1:medium", "http://yfrog.com/$1:medium", "http://yfrog.com/$1:iphone"),
		Movapic("movapic.com", "https?://movapic\\.com/pic/([\\w\\-]+)", "http://image.movapic.com/pic/m_$1.jpeg", "http://image.movapic.com/pic/m_$1.jpeg", "http://image.movapic.com/pic/s_$1.jpeg"),
		/**
		 * With user kx and photo number 1234567890, group 2 is k, group 4 is the first eight
		 * digits 12345678 and group 3 the whole number, giving the path
		 * fotolife/k/kx/12345678/1234567890.jpg, with _m before .jpg for the small size.
		 */
		HatenaPhotoLife("f.hatena.ne.jp", "https?://f\\.hatena\\.ne\\.jp/(([\\w\\-])[\\w\\-]+)/((\\d{8})\\d+)", "http://img.f.hatena.ne.jp/images/fotolife/$2/$1/$4/$3.jpg", "http://img.f.hatena.ne.jp/images/fotolife/$2/$1/$4/$3.jpg", "http://img.f.hatena.ne.jp/images/fotolife/$2/$1/$4/$3_m.jpg"),
		ImgLy("img.ly", "https?://img\\.ly/([\\w\\-]+)", "http://img.ly/show/full/$1", "http://img.ly/show/large/$1", "http://img.ly/show/thumb/$1"),
		Twitgoo("twitgoo.com", "https?://twitgoo\\.com/([\\w\\-]+)", "http://twitgoo.com/$1/img", "http://twitgoo.com/$1/img", "http://twitgoo.com/$1/mini"),
		ImgurGallery("imgur.com/gallery", "https?://imgur\\.com/gallery/([\\w\\-]+)", "http://i.imgur.com/$1.jpg", "http://i.imgur.com/$1l.jpg", "http://i.imgur.com/$1m.jpg"),
		Imgur("imgur.com", "https?://(?:i.)?imgur\\.com/([\\w\\-]+)\\.jpg", "http://i.imgur.com/$1.jpg", "http://i.imgur.com/$1l.jpg", "http://i.imgur.com/$1m.jpg"),
		YouTube("yotube.com", "https?://(?:www\\.youtube\\.com/watch(?:\\?|#!)v=|youtu\\.be/)([\\w\\-]+)(?:[-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]*)", "http://i.ytimg.com/vi/$1/hqdefault.jpg", "http://i.ytimg.com/vi/$1/hqdefault.jpg", "http://i.ytimg.com/vi/$1/hqdefault.jpg"),
		OwLy("ln.is/ow.ly", "https?://(?:ln.is/|)ow\\.ly/i/([\\w\\-]+)", "http://static.ow.ly/photos/original/$1.jpg", "http://static.ow.ly/photos/normal/$1.jpg", "http://static.ow.ly/photos/thumb/$1.jpg"),
		InstagramCom("instagram.com", "https?://instagr\\.am/p/([\\w\\-]+)/", "https://instagram.com/p/$1/media/?size=l", "https://instagram.com/p/$1/media/?size=m", "https://instagram.com/p/$1/media/?size=t"),
		InstagrAm("instagr.am", "https?://instagram\\.com/p/([\\w\\-]+)/", "https://instagram.com/p/$1/media/?size=l", "https://instagram.com/p/$1/media/?size=m", "https://instagram.com/p/$1/media/?size=t"),
		Photozou("photozou.jp", "https?://photozou\\.jp/photo/show/\\d+/([\\d]+)", "http://kura3.photozou.jp/bin/photo/$1/org.bin?size=", "http://kura3.photozou.jp/bin/photo/$1/org.bin?size=800", "http://kura3.photozou.jp/bin/photo/$1"),
		Twipple("p.twipple.jp", "https?://p\\.twipple\\.jp/([\\w\\-]+)", "http://p.twpl.jp/show/orig/$1", "http://p.twipple.jp/show/large/$1", "http://p.twipple.jp/show/thumb/$1"),
		Vine("vine.co", "https?://vine.co/v/.*", "", "", ""),
		GifAnimation("twitter.com", "https?://twitter.com/.*/photo/", "", "", "");

		public final String _url;
		public final String _pattern;
		public final String _largeImageUrlReplacement;
		public final String _mediumImageUrlReplacement;
		public final String _smallImageUrlReplacement;

		ImageService(String url, String pattern, String largeImageUrlReplacement, String mediumImageUrlReplacement, String smallImageUrlReplacement) {
			this._url = url;
			this._pattern = pattern;
			this._largeImageUrlReplacement = largeImageUrlReplacement;
			this._mediumImageUrlReplacement = mediumImageUrlReplacement;
			this._smallImageUrlReplacement = smallImageUrlReplacement;
		}
	}

	/**
	 * One matched link and its image URLs. _originalUrl is the cache key; _replacedUrl holds an
	 * intermediate value, the Flickr photo ID or the ViaMe request URL; _mediaType is reassigned
	 * when a cached instance is reused.
	 */
	public static class ThumbnailUrl {
		public MediaType _mediaType = null;
		public final String _originalUrl;
		public String _replacedUrl = null;
		public String _imageUrlLarge = null;
		public String _imageUrlMedium = null;
		public String _imageUrlSmall = null;

		public ThumbnailUrl(MediaType mediaType, String originalUrl) {
			this._mediaType = mediaType;
			this._originalUrl = originalUrl;
		}
	}

	/**
	 * mediaTypes is indexed in step with urls, and an index past its end counts as unknown. Each
	 * URL is tested against every service and each match adds an entry, so one URL can give
	 * several thumbnails, and a URL matching none gives none.
	 */
	public static List<ThumbnailUrl> getThumnailUrls(MediaType[] mediaTypes, String[] urls) {
		List<ThumbnailUrl> thumbnailUrls = new ArrayList<ThumbnailUrl>();

		for (int i = 0; i < urls.length; i++) {
			String url = urls[i];
			for (ImageService imageService : ImageService.values()) {
				Pattern pattern = Pattern.compile(imageService._pattern);
				Matcher matcher = pattern.matcher(url);

				while (matcher.find()) {
					String originalUrl = matcher.group();

					// A cached entry is shared, not copied: its media type is overwritten with
					// this call's value, which every holder of that object sees.
					ThumbnailUrl thumbnailUrl = ThumbnailUrlCache.get(originalUrl);
					MediaType mediaType = (mediaTypes.length > i) ? mediaTypes[i] : MediaType.unknown;

					if (thumbnailUrl != null) {
						thumbnailUrl._mediaType = mediaType;
						thumbnailUrls.add(thumbnailUrl);
					} else {
						thumbnailUrl = new ThumbnailUrl(mediaType, originalUrl);

						// For the FlicKr and FlickrCom entries all three templates are $1, so
						// _replacedUrl receives only the captured ID, which getFlickrUrl turns
						// into image URLs.
						if (ImageService.FlicKr == imageService
								|| ImageService.FlickrCom == imageService) {
							// FlickrのIDは短縮化されているか否かがわからないので生のパターンをとっておく
							thumbnailUrl._replacedUrl = pattern.matcher(
									matcher.group()).replaceFirst(
									imageService._largeImageUrlReplacement);

							getFlickrUrl(thumbnailUrl, imageService._pattern);
						}
						else
						{
							// 置換後URL
							thumbnailUrl._imageUrlLarge = pattern.matcher(
									matcher.group()).replaceFirst(
									imageService._largeImageUrlReplacement);
							thumbnailUrl._imageUrlMedium = pattern.matcher(
									matcher.group()).replaceFirst(
									imageService._mediumImageUrlReplacement);
							thumbnailUrl._imageUrlSmall = pattern.matcher(
									matcher.group()).replaceFirst(
									imageService._smallImageUrlReplacement);
						}

						// Cached only on a miss, keyed by the matched URL.
						ThumbnailUrlCache.set(
								thumbnailUrl._originalUrl, thumbnailUrl);
						thumbnailUrls.add(thumbnailUrl);
					}
				}
			}
		}

		return thumbnailUrls;
	}

	/**
	 * FlickrのURLはリンクと画像のURLが異なる
	 *
	 * @param thumbnailUrl
	 * @param patternString
	 */
	public static void getFlickrUrl(ThumbnailUrl thumbnailUrl, String patternString) {
		String photoId = "";

		// The pattern string is checked for the literal flic\.kr, which only the FlicKr regex
		// contains; its IDs are Base58 and get decoded, while FlickrCom IDs are used as captured.
		if (patternString.indexOf("flic\\.kr") >= 0) {
			// 短縮URLのIDはBase58表記なので、生のFlickrのIDに直す
			photoId = FlickrUtils.decodeBase58(thumbnailUrl._replacedUrl);
		} else {
			// URLからIDを取得
			photoId = thumbnailUrl._replacedUrl;
		}

		// Any exception from the lookup is logged and swallowed; image URLs it did not set stay
		// null, which GetThumbnailTask shows as no image.
		try {
			FlickrUtils.getImageUrl(thumbnailUrl, photoId, "YOUR_FLICKR_API_KEY");

		} catch (Exception e) {
			LogUtilsAndroid.e("net.galnoren.android", "flickr" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * ViaMeのURLはAPIのレスポンスからリンクと画像のURLが異なる
	 *
	 * @param thumbnailUrl
	 */
	public static void getViaMeUrl(ThumbnailUrl thumbnailUrl) {
		// _replacedUrl must be set before calling; its %CLIENT_ID% placeholder is filled from
		// VIAME_CLIENT_ID and the URL is fetched with GET, redirects not followed. Network errors
		// are printed and leave the image fields unchanged.
		HttpURLConnection urlConn = null;
		BufferedReader reader = null;

		try {
			String urlString = thumbnailUrl._replacedUrl.replace("%CLIENT_ID%", VIAME_CLIENT_ID);
			URL url = new URL(urlString);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestMethod("GET");
			urlConn.setInstanceFollowRedirects(false);
			urlConn.connect();

			String text = StringUtils.toStringFromStream(urlConn.getInputStream());

			Pattern pattrrnNormal = Pattern.compile("media_url\":\"(.+?)\"");
			Matcher matcherNormal = pattrrnNormal.matcher(text);
			// Every media_url match overwrites the last, so the final one in the body wins; large
			// and medium share it, and thumb_url sets small the same way.
			while (matcherNormal.find()) {
				thumbnailUrl._imageUrlLarge = pattrrnNormal.matcher(matcherNormal.group()).replaceFirst("$1");
				thumbnailUrl._imageUrlMedium = thumbnailUrl._imageUrlLarge;
			}
			Pattern pattrrnThumbnail = Pattern.compile("thumb_url\":\"(.+?)\"");
			Matcher matcherThumbnail = pattrrnThumbnail.matcher(text);
			while (matcherThumbnail.find()) {
				thumbnailUrl._imageUrlSmall = pattrrnThumbnail.matcher(matcherThumbnail.group()).replaceFirst("$1");
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The connection is released whether or not the request succeeded.
			if (urlConn != null) {
				urlConn.disconnect();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
