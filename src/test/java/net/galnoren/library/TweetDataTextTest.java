/*
 * Checks how TweetData renders a status built from JSON by twitter4j. The entity index ranges
 * decide which parts of the text become links, and the rest is HTML-escaped. One test covers each
 * entity kind together with the plain text, media lists and expanded URLs; the other shows that a
 * name outside the marked ranges stays plain.
 */
package net.galnoren.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.galnoren.android.media.MediaType;
import net.galnoren.android.model.TweetData;
import twitter4j.Status;
import twitter4j.TwitterObjectFactory;

@RunWith(RobolectricTestRunner.class)
public class TweetDataTextTest {
	private static Status status(String text, String entities) throws Exception {
		// The text is spliced into the JSON as is, so it must not hold quotes or backslashes. The
		// id, date, source and user are fixed.
		return TwitterObjectFactory.createStatus("{\"id\":42,\"text\":\"" + text + "\","
				+ "\"created_at\":\"Wed Aug 27 13:08:45 +0000 2008\",\"source\":\"web\","
				+ "\"user\":{\"id\":7,\"screen_name\":\"alice\",\"name\":\"Alice\"},"
				+ "\"entities\":" + entities + "}");
	}

	@Test
	public void linksEveryEntityOfTheText() throws Exception {
		// The indices match the text: "@bob" spans 0 to 4, "#tag" 9 to 13, the first t.co link 14
		// to 29 and the second 30 to 45.
		Status s = status("@bob see #tag http://t.co/abc http://t.co/pic 1<2",
				"{\"user_mentions\":[{\"id\":8,\"screen_name\":\"bob\",\"name\":\"Bob\",\"indices\":[0,4]}],"
				+ "\"hashtags\":[{\"text\":\"tag\",\"indices\":[9,13]}],"
				+ "\"urls\":[{\"url\":\"http://t.co/abc\",\"expanded_url\":\"http://example.com/page\",\"display_url\":\"example.com/page\",\"indices\":[14,29]}],"
				+ "\"media\":[{\"id\":9,\"url\":\"http://t.co/pic\",\"media_url\":\"http://pbs.twimg.com/media/x.jpg\",\"media_url_https\":\"https://pbs.twimg.com/media/x.jpg\",\"expanded_url\":\"http://twitter.com/alice/status/42/photo/1\",\"display_url\":\"pic.twitter.com/x\",\"type\":\"photo\",\"indices\":[30,45],\"sizes\":{\"large\":{\"w\":2,\"h\":2,\"resize\":\"fit\"}}}]}");
		TweetData data = new TweetData(RuntimeEnvironment.getApplication(), "alice", s, null);

		String html = data.getHtmlText();
		assertTrue(html, html.startsWith("<a href=\"user://bob\">@bob</a> see "));
		// A hashtag links to a search with the "#" percent-encoded.
		assertTrue(html, html.contains("<a href=\"https://twitter.com/search?q=%23tag\">#tag</a>"));
		assertTrue(html, html.contains("<a href=\"http://example.com/page\">example.com/page</a>"));
		// The media link's href is media_url, not expanded_url, and its text is display_url.
		assertTrue(html, html.contains("<a href=\"http://pbs.twimg.com/media/x.jpg\">pic.twitter.com/x</a>"));
		// "<" in the plain part is escaped as "&lt;".
		assertTrue(html, html.endsWith(" 1&lt;2"));
		assertFalse(html, html.contains("%END%"));
		assertEquals(Arrays.asList("http://pbs.twimg.com/media/x.jpg"), data.mediaUrls);
		assertEquals(Arrays.asList(MediaType.photo), data.mediaTypes);
		// Only the urls entity counts as expanded; the media's expanded_url is not listed.
		assertEquals(Arrays.asList("http://example.com/page"), data.getExpandedUrls());
		// Plain text swaps each t.co link for its display_url and leaves "<" unescaped.
		assertEquals("@bob see #tag example.com/page pic.twitter.com/x 1<2", data.getPlainText());
	}

	@Test
	public void leavesNamesOutsideTheEntitiesAlone() throws Exception {
		// Only the mention the service marked is linked; the same name inside other text is not.
		Status s = status("mail bob@bob.example cc @bob",
				"{\"user_mentions\":[{\"id\":8,\"screen_name\":\"bob\",\"name\":\"Bob\",\"indices\":[24,28]}]}");
		TweetData data = new TweetData(RuntimeEnvironment.getApplication(), "alice", s, null);
		assertEquals("mail bob@bob.example cc <a href=\"user://bob\">@bob</a>", data.getHtmlText());
	}
}
