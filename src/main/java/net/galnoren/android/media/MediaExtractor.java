package net.galnoren.android.media;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.galnoren.android.log.Logger;

/**
 * Finds the media of known image hosts in URLs and works out their image URLs.
 */
public final class MediaExtractor {
	public static final String FLICKR_API_KEY = "YOUR_FLICKR_API_KEY";

	private MediaExtractor() {
	}

	/**
	 * urls and mediaTypes are parallel; a missing type becomes unknown. Results come in URL order,
	 * then service order, then match order. Entries are cached by the matched URL.
	 */
	public static List<MediaInfo> extractMedia(MediaType[] mediaTypes, String[] urls) {
		List<MediaInfo> medias = new ArrayList<MediaInfo>();

		for (int i = 0; i < urls.length; i++) {
			MediaType mediaType = (mediaTypes.length > i) ? mediaTypes[i] : MediaType.unknown;
			for (ImageService service : ImageService.values()) {
				Pattern pattern = Pattern.compile(service.urlPattern);
				Matcher matcher = pattern.matcher(urls[i]);

				while (matcher.find()) {
					String url = matcher.group();
					MediaInfo info = MediaCache.get(url);
					if (info == null) {
						info = new MediaInfo(mediaType, url);
						if (ImageService.FlicKr == service || ImageService.FlickrCom == service) {
							loadFlickrUrls(info, service, pattern.matcher(url).replaceFirst(service.largeUrlFormat));
						} else {
							info.imageUrl = pattern.matcher(url).replaceFirst(service.largeUrlFormat);
							info.mediaUrl = pattern.matcher(url).replaceFirst(service.mediumUrlFormat);
							info.pageUrl = pattern.matcher(url).replaceFirst(service.smallUrlFormat);
						}
						MediaCache.put(url, info);
					} else {
						info.provider = mediaType;
					}
					medias.add(info);
				}
			}
		}
		return medias;
	}

	private static void loadFlickrUrls(MediaInfo info, ImageService service, String id) {
		// A flic.kr short id is base 58.
		String photoId = ImageService.FlicKr == service ? FlickrUtils.decodeBase58(id) : id;
		try {
			FlickrUtils.loadPhotoUrls(info, photoId, FLICKR_API_KEY);
		} catch (Exception e) {
			Logger.error("net.galnoren.android", "flickr " + e.getMessage());
		}
	}
}
