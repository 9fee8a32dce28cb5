/*
 * Checks text helpers that run without Android: date parsing and arithmetic in DateUtils,
 * classifying Twitter links with TwitterUrl, normalizing search text, and an AesCipher round trip.
 * Each test pairs good input with bad input and expects the bad input to give null, an empty
 * string, unknown or an exception rather than a wrong value.
 */
package net.galnoren.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import net.galnoren.crypto.AesCipher;
import net.galnoren.text.DateUtils;
import net.galnoren.twitter.PageType;
import net.galnoren.twitter.ParamKey;
import net.galnoren.twitter.SearchTextNormalizer;
import net.galnoren.twitter.TwitterUrl;

public class TextRulesTest {
	@Test
	public void datesRefuseBadTextAndCompare() {
		// Text that does not parse gives null rather than an exception, and so does an empty
		// string.
		assertNull(DateUtils.parseMillis("not a date"));
		assertNull(DateUtils.parseMillis(""));
		assertEquals("", DateUtils.formatMillis(null));

		Date hourAgo = DateUtils.addField(Calendar.HOUR, -1);
		// An hour ago falls within an offset of 90 minutes but not one of 30.
		assertTrue(DateUtils.isAfterOffset(hourAgo, Calendar.MINUTE, 90));
		assertTrue(!DateUtils.isAfterOffset(hourAgo, Calendar.MINUTE, 30));
		assertTrue(!DateUtils.isFuture(null));
		// From the last day of a 31-day month, addTime with 0, 1, 1 must land on the first day of
		// the month after next.
		assertEquals(DateUtils.parseSeconds("2024-03-01 00:00:00"),
				DateUtils.addTime(DateUtils.parseSeconds("2024-01-31 00:00:00"), 0, 1, 1));
	}

	@Test
	public void classifiesTwitterUrls() {
		// A path with "#!" still reads as a status page, and the number after status becomes
		// status_id.
		TwitterUrl status = TwitterUrl.parse("https://twitter.com/#!/jack/status/20");
		assertEquals(PageType.status, status.pageType);
		assertEquals("20", status.firstParam(ParamKey.status_id));

		TwitterUrl search = TwitterUrl.parse("https://twitter.com/search/%23java%20tips");
		assertEquals(PageType.search, search.pageType);
		// Percent escapes in the path are decoded, so the encoded hash and space come back as
		// "#java tips". On the next line, a plus in the query decodes to a space.
		assertEquals("#java tips", search.firstParam(ParamKey.q));
		assertEquals("x y", TwitterUrl.parse("https://twitter.com/search?q=x+y").firstParam(ParamKey.q));

		// On the mobile host, a single path segment is a user's profile, classified as follow with
		// that screen_name.
		TwitterUrl user = TwitterUrl.parse("https://mobile.twitter.com/bob");
		assertEquals(PageType.follow, user.pageType);
		assertEquals("bob", user.firstParam(ParamKey.screen_name));

		TwitterUrl intent = TwitterUrl.parse(
				"https://twitter.com/intent/tweet?text=hi%20there&url=http://a.example&hashtags=x,y&in_reply_to=77");
		assertEquals(PageType.tweet, intent.pageType);
		// toTweetText joins text, url, each comma-separated hashtag with "#" and the given name
		// with "@", separated by spaces; in_reply_to is read as a number.
		assertEquals("hi there http://a.example #x #y @me", intent.toTweetText("me"));
		assertEquals(77, intent.inReplyToId());

		assertEquals("hello", TwitterUrl.parse("https://twitter.com/home?status=hello").firstParam(ParamKey.text));
		// A host other than Twitter's, or two path segments that match no page, classify as
		// unknown.
		assertEquals(PageType.unknown, TwitterUrl.parse("https://example.com/jack").pageType);
		assertEquals(PageType.unknown, TwitterUrl.parse("https://twitter.com/a/b").pageType);
	}

	@Test
	public void normalizesSearchText() {
		// Case is lowered, and spaces, "#" and punctuation are removed.
		assertEquals("javatips", SearchTextNormalizer.normalize(" #Java, tips! "));
	}

	@Test
	public void cipherRoundTripsAndRefusesBadText() {
		String code = AesCipher.encrypt("key", "secret text");
		assertTrue(!code.contains("secret"));
		assertEquals("secret text", AesCipher.decrypt("key", code));
		try {
			// Text that is not Base64 must throw a RuntimeException wrapping a CryptoException;
			// reaching the next line fails the test.
			AesCipher.decrypt("key", "%%% not base64");
			throw new AssertionError("decrypt accepted bad text");
		} catch (RuntimeException expected) {
			assertTrue(expected.getCause() instanceof net.galnoren.crypto.CryptoException);
		}
	}
}
