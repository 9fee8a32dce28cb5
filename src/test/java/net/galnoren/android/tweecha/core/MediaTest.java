/*
 * Checks how posted photos, GIFs and links behave, from the home timeline through the detail
 * screen to the image viewer, the video player and the screens links route to. Each test has bob
 * post through host.service. detail() then signs the reader in, launches the main screen, binds
 * and taps the matching home row, and builds the detail screen from the intent that tap started.
 * tapMedia and tapLink act on a row of the detail list and return the next started intent, which a
 * test either inspects or builds into its target activity. detail() also records in thumbnailShown
 * whether the home row's thumbnail got a bitmap, so that field is only meaningful after a detail()
 * call.
 */
package net.galnoren.android.tweecha.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.VideoView;
import android.widget.TextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import java.io.File;
import java.util.Base64;
import org.robolectric.shadows.ShadowVideoView;
import net.galnoren.android.tweecha.activity.VideoPlayerActivity;
import net.ralvidor.android.tweechaimageviewer.TweechaImageViewerActivity;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import net.galnoren.android.tweecha.core.activity.ItemDetailActivity;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.activity.SubActivity;

/** Images, video and links: thumbnails, the image viewer, the video player, twitter.com links. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSignedConsumer.Account.class, ShadowSignedConsumer.Session.class },
		instrumentedPackages = { "net.galnoren.android.model" })
public class MediaTest {
	// Made in startHost and stopped in stopHost, so no test sees another's users or posts.
	private Host host;
	// Id of the author of every post the tests make.
	private long bob;
	// Set only by detail(), so it is only meaningful after that call.
	private boolean thumbnailShown;
	// Static, so it keeps counting across every test of the class in one run: the first test reads
	// as alice1, the next as alice2, and so on.
	private static int runs;
	private String reader;

	@Before
	public void startHost() throws Exception {
		host = new Host();
		// The app's item cache is static and the stand-in's ids start anew: each test has its own reader.
		reader = "alice" + (++runs);
		long alice = host.service.createUser(reader, "Alice").id();
		bob = host.service.createUser("bob", "Bob").id();
		// The reader follows bob, which is what puts bob's posts on the reader's home column.
		host.service.follow(alice, bob);
	}

	@After
	public void stopHost() {
		host.stop();
	}

	// A 40 by 30 image encoded as PNG in memory; the save and viewer tests check for that width of
	// 40 after decoding.
	private static byte[] png() throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, 1), "png", out);
		return out.toByteArray();
	}

	/** The row of list showing text, bound anew and with its media loaded; with click, tapped. */
	private static View row(ListView list, String text, boolean click) {
		// Binds a fresh view for each adapter position in turn and stops at the first whose screen
		// text contains text; if none does, throws an AssertionError carrying the text.
		for (int position = 0; position < list.getCount(); position++) {
			View row = list.getAdapter().getView(position, null, list);
			if (Host.screenText(row).contains(text)) {
				// Settles after binding, so work the binding started, such as a thumbnail load, is
				// done before the caller reads the row.
				Host.settle();
				if (click) {
					// Clicks with the adapter's own id for that position, as a real tap would
					// report it.
					list.performItemClick(row, position, list.getItemIdAtPosition(position));
				}
				return row;
			}
		}
		throw new AssertionError(text);
	}

	/** Signs the reader in, opens the home column and taps the row showing text: the detail screen. */
	private ItemDetailActivity detail(String text) throws Exception {
		host.signIn(reader);
		// Built from the package's launch intent, as the launcher would start it, then taken
		// through create, start and resume.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				host.context.getPackageManager().getLaunchIntentForPackage(host.context.getPackageName())).setup().get();
		Host.settle();
		ListView home = ((net.galnoren.android.tweecha.core.profile.TimelineFragment) main.getFragment("sys:timeline")).getListView();
		ImageView thumbnail = row(home, text, true).findViewById(ViewIds.thumbnailImageView1);
		// Read right after the row settled: true only when the thumbnail view holds a loaded
		// bitmap rather than a placeholder or nothing.
		thumbnailShown = thumbnail.getDrawable() instanceof BitmapDrawable;
		// The row tap only records the intent; the detail screen exists only once it is built here
		// from that intent.
		ItemDetailActivity detail = Robolectric.buildActivity(ItemDetailActivity.class,
				Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		Host.settle();
		return detail;
	}

	/** Taps the detail screen's first thumbnail; gives the screen it starts. */
	private static Intent tapMedia(ItemDetailActivity detail, String text) {
		// click is false: the row is only bound and settled, and the thumbnail inside it takes the
		// tap.
		row((ListView) detail.findViewById(ViewIds.detailListView), text, false).findViewById(ViewIds.detailThumbnailImageView1).performClick();
		return Shadows.shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void photoThumbnailOpensViewer() throws Exception {
		// The id of the first media item of bob's post; the viewer URL and the saved file name
		// both end in it.
		long media = host.service.update(bob, "my photo", -1, "p.png", png(), false, "web").media().get(0).id();
		Intent viewer = tapMedia(detail("my photo"), "my photo");
		assertTrue(thumbnailShown);
		assertEquals(TweechaImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer gets its images as a string array extra; the first URL ends in the media id
		// and extension, so media 7 would give a URL ending in 7.png.
		assertTrue(viewer.getStringArrayExtra("url")[0].endsWith(media + ".png"));
	}

	@Test
	public void viewerSavesImage() throws Exception {
		long media = host.service.update(bob, "my photo", -1, "p.png", png(), false, "web").media().get(0).id();
		Intent intent = tapMedia(detail("my photo"), "my photo");
		TweechaImageViewerActivity viewer = Robolectric.buildActivity(TweechaImageViewerActivity.class, intent).setup().get();
		Host.settle();
		// Saving writes into the public Pictures directory under tweecha, named by media id.
		viewer.findViewById(ViewIds.saveImageButton).performClick();
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "tweecha/" + media + ".png");
		// Decoding the saved file and finding width 40 shows the bytes written are the image png()
		// made.
		assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());
	}

	/** Another app's VIEW of an image link on the image host resolves to the viewer, which shows it. */
	@Test
	public void imageLinkFromAnotherAppOpensViewer() throws Exception {
		String url = host.service.mediaUrl(host.service.update(bob, "my photo", -1, "p.png", png(), false, "web").media().get(0));
		// Both data and MIME type are set, so only filters that match an image type on that URL
		// take it.
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "image/png");
		// MATCH_DEFAULT_ONLY counts only activities whose filter carries the default category, as
		// a plain startActivity would.
		android.content.pm.ActivityInfo found = host.context.getPackageManager()
				.resolveActivity(view, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
		assertEquals(TweechaImageViewerActivity.class.getName(), found.name);
		TweechaImageViewerActivity viewer = Robolectric.buildActivity(TweechaImageViewerActivity.class,
				view.setClassName(found.packageName, found.name)).setup().get();
		Host.settle();
		// The viewer shows the image on its matrix image view; width 40 means the PNG was fetched
		// and decoded.
		assertEquals(40, ((BitmapDrawable) ((ImageView) viewer.findViewById(ViewIds.matrixImageView)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void detailImageMenuSavesImage() throws Exception {
		long media = host.service.update(bob, "my photo", -1, "p.png", png(), false, "web").media().get(0).id();
		ItemDetailActivity detail = detail("my photo");
		View image = row((ListView) detail.findViewById(ViewIds.detailListView), "my photo", false).findViewById(ViewIds.detailThumbnailImageView1);
		// The context menu is built by hand and handed to the screen's onCreateContextMenu for the
		// image view, then the item with id 1 is chosen; the assertion below shows it to be the
		// save action.
		com.android.internal.view.menu.ContextMenuBuilder menu = new com.android.internal.view.menu.ContextMenuBuilder(detail);
		detail.onCreateContextMenu(menu, image, null);
		detail.onContextItemSelected(menu.findItem(1));
		Host.settle();
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "tweecha/" + media + ".png");
		assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());
	}

	@Test
	public void animatedGifPlaysLooping() throws Exception {
		// A small GIF given inline as Base64; its extension, gif, is what sends it to the video
		// player.
		byte[] gif = Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACH5BAAKAAAALAAAAAABAAEAAAICRAEAIfkEAAoAAAAsAAAAAAEAAQAAAgJEAQA7");
		host.service.update(bob, "funny gif", -1, "a.gif", gif, false, "web");
		Intent intent = tapMedia(detail("funny gif"), "funny gif");
		VideoView video = (VideoView) Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get().findViewById(R.id.videoView);
		assertTrue(Shadows.shadowOf(video).getVideoURIString().endsWith(".gif"));
		// The player must have been started and given a completion listener; the test takes that
		// listener as the sign of looping.
		assertEquals(ShadowVideoView.START, Shadows.shadowOf(video).getCurrentVideoState());
		assertNotNull(Shadows.shadowOf(video).getOnCompletionListener());
	}

	/** Taps the first link of the detail text as a finger does; gives what it starts. */
	private Intent tapLink(String text) throws Exception {
		ItemDetailActivity detail = detail(text);
		View row = row((ListView) detail.findViewById(ViewIds.detailListView), text, false);
		// Measured at an exact width of 480 and laid out, so the message view has a Layout that
		// maps character offsets to coordinates.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
		row.layout(0, 0, 480, row.getMeasuredHeight());
		TextView message = (TextView) row.findViewById(ViewIds.detailMessageTextView);
		Spannable spans = (Spannable) message.getText();
		// One character past the start of the first link, so the tap falls inside the link and not
		// on its edge.
		int at = spans.getSpanStart(spans.getSpans(0, spans.length(), URLSpan.class)[0]) + 1;
		Layout layout = message.getLayout();
		// The layout measures from the text's edge, so the view's padding is added to reach view
		// coordinates.
		float x = layout.getPrimaryHorizontal(at) + message.getTotalPaddingLeft();
		// One pixel below the top of the link's line, so the point falls within that line; a line
		// top of 0 and padding of 8 give y = 9.
		float y = layout.getLineTop(layout.getLineForOffset(at)) + message.getTotalPaddingTop() + 1;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Down then up at the same point goes to the view's movement method, which is where a
			// tap on a span is turned into a link click.
			message.getMovementMethod().onTouchEvent(message, spans, MotionEvent.obtain(0, 0, action, x, y, 0));
		}
		return Shadows.shadowOf(detail).getNextStartedActivity();
	}

	/** Opens the app's screen the system routes a twitter.com link to. */
	private MainActivity route(Intent link) {
		// Flags of 0 resolve the tapped link as the system would, and the assertion pins it to the
		// main screen.
		assertEquals(MainActivity.class.getName(), host.context.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
		Host.settle();
		return main;
	}

	@Test
	public void statusLinkOpensDetail() throws Exception {
		// Carol's post id builds the status link that bob posts next.
		long id = host.service.post(host.service.createUser("carol", "Carol").id(), "news from carol").id();
		host.service.post(bob, "look https://twitter.com/carol/status/" + id);
		// The main screen takes the routed status link and starts the detail screen for it, built
		// on the next line.
		MainActivity main = route(tapLink("look"));
		ItemDetailActivity shown = Robolectric.buildActivity(ItemDetailActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		Host.settle();
		assertTrue(Host.screenText(shown.getWindow().getDecorView()).contains("news from carol"));
	}

	@Test
	public void profileLinkOpensProfile() throws Exception {
		host.service.createUser("carol", "Carol");
		host.service.post(bob, "meet https://twitter.com/carol");
		MainActivity main = route(tapLink("meet"));
		// The profile column shows carol's handle, so the link was read as her profile.
		assertTrue(Host.screenText(main.getFragment("sys:profile").getView()).contains("@carol"));
	}

	@Test
	public void mentionOpensProfile() throws Exception {
		host.service.createUser("carol", "Carol");
		host.service.post(bob, "hi @carol");
		// A mention is tapped inside the app, so it starts the sub screen directly instead of
		// going through link routing.
		Intent intent = tapLink("hi @carol");
		SubActivity profile = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
		Host.settle();
		assertTrue(Host.screenText(profile.getFragment("sys:profile").getView()).contains("@carol"));
	}

	@Test
	public void hashtagLinkSearches() throws Exception {
		host.service.post(host.service.createUser("carol", "Carol").id(), "carol on #cats");
		host.service.post(bob, "bob on #cats");
		// The reader does not follow carol, so her post can only reach the search column through
		// the hashtag search.
		MainActivity main = route(tapLink("bob on"));
		assertTrue(Host.screenText(main.getFragment("sys:search").getView()).contains("carol on"));
	}

	@Test
	public void detailMenuSharesTweet() throws Exception {
		long id = host.service.post(bob, "worth sharing").id();
		ItemDetailActivity detail = detail("worth sharing");
		// Clicking the share item records a send intent instead of opening a chooser.
		Shadows.shadowOf(detail).clickMenuItem(ViewIds.menu_share);
		Intent share = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The full format (menu_share_text, the text and URL alone, is WritingTest's).
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).matches(
				"Bob @bob\n\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\nworth sharing\nvia web\nhttps://twitter.com/bob/status/" + id));
	}
}
