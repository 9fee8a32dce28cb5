/*
 * Checks media parsing under Robolectric: MediaType maps names to constants and back, and
 * MediaExtractor pulls media of known hosts out of several texts, returning nothing when it gets
 * no types.
 */
package net.galnoren.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.galnoren.android.media.MediaExtractor;
import net.galnoren.android.media.MediaInfo;
import net.galnoren.android.media.MediaType;

@RunWith(RobolectricTestRunner.class)
public class MediaAndPrefsTest {
	@Test
	public void parsesMediaTypes() {
		assertEquals(MediaType.animated_gif, MediaType.parse("animated_gif"));
		assertEquals(MediaType.unknown, MediaType.parse(null));
		assertEquals(MediaType.unknown, MediaType.parse("hologram"));
		// toNames keeps the order of the list it is given.
		assertEquals(Arrays.asList("video", "photo"),
				Arrays.asList(MediaType.toNames(Arrays.asList(MediaType.video, MediaType.photo))));
	}

	@Test
	public void extractsMediaOfKnownHosts() {
		// Two texts with three host links in all give three results. Twitpic's link comes first
		// even though the youtu.be link comes before it in the text.
		List<MediaInfo> medias = MediaExtractor.extractMedia(new MediaType[] { MediaType.video },
				new String[] { "look https://youtu.be/abc-1 and http://twitpic.com/xyz", "http://img.ly/q1" });
		assertEquals(3, medias.size());
		assertEquals(MediaType.video, medias.get(0).provider);
		assertEquals("http://twitpic.com/xyz", medias.get(0).url);
		assertEquals("http://twitpic.com/show/full/xyz", medias.get(0).imageUrl);
		assertEquals("http://twitpic.com/show/thumb/xyz", medias.get(0).pageUrl);
		// The YouTube item's image is built from the id after youtu.be, here abc-1.
		assertEquals("http://i.ytimg.com/vi/abc-1/hqdefault.jpg", medias.get(1).imageUrl);
		assertEquals(MediaType.unknown, medias.get(2).provider);
		assertEquals("http://img.ly/show/large/q1", medias.get(2).mediaUrl);
		// An empty types array yields an empty list, even for a link to an image file.
		assertTrue(MediaExtractor.extractMedia(new MediaType[0], new String[] { "http://example.com/a.jpg" }).isEmpty());
	}
}
