/*
 * Describes each recognized image-hosting service by a name, a regular expression matching its
 * page URLs, and three templates for large, medium and small image URLs. The templates are written
 * as regex replacement strings, so $1, $2 and so on stand for the pattern's capture groups.
 */
package net.galnoren.android.media;

/**
 * 画像URLを判定します。
 * 
 */
public enum ImageService {
	/**
	 * Group 1 captures the image id, which each size template puts before a different size suffix.
	 */
	Twitter("pic.twitter.com", "https?://pic\\.twitter\\.com/([\\w\\-]+)",
			"http://pic.twitter.com/$1:large",
			"http://pic.twitter.com/$1:medium",
			"http://pic.twitter.com/$1:small"),
	InstagramCom("instagr.am", "https?://(?:www.)?instagram\\.com/p/([\\w\\-\\_]+)/",
			"https://instagram.com/p/$1/media/?size=l", 
			"https://instagram.com/p/$1/media/?size=m",
			"https://instagram.com/p/$1/media/?size=t"),
	InstagrAm("instagram.com", "https?://(?:www.)?instagr\\.am/p/([\\w\\-\\_]+)/",
			"https://instagram.com/p/$1/media/?size=l", 
			"https://instagram.com/p/$1/media/?size=m",
			"https://instagram.com/p/$1/media/?size=t"),
	/**
	 * Two groups: $1 is the subdomain and $2 the path, followed in each template by a size suffix.
	 */
	Twimg("twimg.com", "https?://([\\w\\-]+)\\.twimg\\.com/([\\w\\-\\./]+)",
			"http://$1.twimg.com/$2:large",
			"http://$1.twimg.com/$2:medium",
			"http://$1.twimg.com/$2:small"),
	Twitpic("twitpic.com", "https?://twitpic\\.com/([\\w\\-]+)",
			"http://twitpic.com/show/full/$1",
			"http://twitpic.com/show/large/$1",
			"http://twitpic.com/show/thumb/$1"),
	/**
	 * The templates hold only $1, the captured numeric photo id.
	 */
	FlickrCom("flickr.com", "https?:\\/\\/www\\.flickr\\.com\\/photos\\/[\\w-_@]+\\/(\\d+)",
			"$1",
			"$1",
			"$1"),
	FlicKr("flic.kr", "https?:\\/\\/flic\\.kr\\/p\\/(\\w+)",
			"$1",
			"$1",
			"$1"),
	Mobypicture("moby.to", "https?://moby\\.to/([\\w\\-]+)",
			"http://moby.to/$1:full",
			"http://moby.to/$1:view",
			"http://moby.to/$1:small"),
	/**
	 * The large and medium templates here are identical.
	 */
	Yfrog("yfrog.com", "https?://yfrog\\.com/([\\w\\-]+)",
			"http://yfrog.com/$1:medium",
			"http://yfrog.com/$1:medium",
			"http://yfrog.com/$1:iphone"),
	Movapic("movapic.com", "https?://movapic\\.com/pic/([\\w\\-]+)",
			"http://image.movapic.com/pic/m_$1.jpeg",
			"http://image.movapic.com/pic/m_$1.jpeg",
			"http://image.movapic.com/pic/s_$1.jpeg"),
	/**
	 * Example: for user xyz and number 1234567890, $1 is xyz, $2 is x, $3 is 1234567890 and $4 is
	 * 12345678. $4 is the first eight digits, so at least nine digits are needed.
	 */
	HatenaPhotoLife("f.hatena.ne.jp", "https?://f\\.hatena\\.ne\\.jp/(([\\w\\-])[\\w\\-]+)/((\\d{8})\\d+)",
			"http://img.f.hatena.ne.jp/images/fotolife/$2/$1/$4/$3.jpg",
			"http://img.f.hatena.ne.jp/images/fotolife/$2/$1/$4/$3.jpg",
			"http://img.f.hatena.ne.jp/images/fotolife/$2/$1/$4/$3_m.jpg"),
	ImgLy("img.ly", "https?://img\\.ly/([\\w\\-]+)",
			"http://img.ly/show/full/$1",
			"http://img.ly/show/large/$1",
			"http://img.ly/show/thumb/$1"),
	Twitgoo("twitgoo.com", "https?://twitgoo\\.com/([\\w\\-]+)",
			"http://twitgoo.com/$1/img",
			"http://twitgoo.com/$1/img",
			"http://twitgoo.com/$1/mini"),
	/**
	 * The pattern requires the /gallery/ path; the medium and small templates append l and m to
	 * the id.
	 */
	ImgurGallery("imgur.com/gallery", "https?://imgur\\.com/gallery/([\\w\\-]+)",
			"http://i.imgur.com/$1.jpg",
			"http://i.imgur.com/$1l.jpg",
			"http://i.imgur.com/$1m.jpg"),
	Imgur("imgur.com", "https?://(?:i.)?imgur\\.com/([\\w\\-]+)\\.jpg",
			"http://i.imgur.com/$1.jpg",
			"http://i.imgur.com/$1l.jpg",
			"http://i.imgur.com/$1m.jpg"),
	/**
	 * Group 1 is the video id, taken after watch?v=, watch#!v= or the short host path. The
	 * trailing class consumes the rest of the URL, and all three templates are the same.
	 */
	YouTube("yotube.com", "https?://(?:www\\.youtube\\.com/watch(?:\\?|#!)v=|youtu\\.be/)([\\w\\-]+)(?:[-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]*)",
			"http://i.ytimg.com/vi/$1/hqdefault.jpg",
			"http://i.ytimg.com/vi/$1/hqdefault.jpg",
			"http://i.ytimg.com/vi/$1/hqdefault.jpg"),
	/**
	 * The empty alternative makes the ln.is/ prefix optional.
	 */
	OwLy("ln.is/ow.ly", "https?://(?:ln.is/|)ow\\.ly/i/([\\w\\-]+)",
			"http://static.ow.ly/photos/original/$1.jpg",
			"http://static.ow.ly/photos/normal/$1.jpg",
			"http://static.ow.ly/photos/thumb/$1.jpg"),
	Photozou("photozou.jp", "https?://photozou\\.jp/photo/show/\\d+/([\\d]+)",
			"http://kura3.photozou.jp/bin/photo/$1/org.bin?size=",
			"http://kura3.photozou.jp/bin/photo/$1/org.bin?size=800",
			"http://kura3.photozou.jp/bin/photo/$1"),
	Twipple("p.twipple.jp", "https?://p\\.twipple\\.jp/([\\w\\-]+)",
			"http://p.twpl.jp/show/orig/$1",
			"http://p.twipple.jp/show/large/$1",
			"http://p.twipple.jp/show/thumb/$1"),
	/**
	 * Vine and GifAnimation have no capture group and empty templates.
	 */
	Vine("vine.co", "https?://vine.co/v/.*",
			"",
			"",
			""),
	GifAnimation("twitter.com", "https?://twitter.com/.*/photo/",
			"",
			"",
			"");
	
	public final String serviceName;
	public final String urlPattern;
	public final String largeUrlFormat;
	public final String mediumUrlFormat;
	public final String smallUrlFormat;
	
	private ImageService(String serviceName, String urlPattern, String largeUrlFormat, String mediumUrlFormat, String smallUrlFormat) {
		this.serviceName = serviceName;
		this.urlPattern = urlPattern;
		this.largeUrlFormat = largeUrlFormat;
		this.mediumUrlFormat = mediumUrlFormat;
		this.smallUrlFormat = smallUrlFormat;
	}
}
