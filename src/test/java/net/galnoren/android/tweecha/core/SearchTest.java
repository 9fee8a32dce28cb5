/*
 * Exercises the search side of the main activity under Robolectric: keyword and user searches in
 * the search column, the advanced search and keyword history screens it opens for a result, the
 * images marker, the trends column with its location list, and the Enter key. Setup seeds three
 * users and two posts and signs one account in before each launch from the launcher intent.
 * Screens started for a result are built by hand from the intent main recorded, and their result
 * is handed back through receiveResult; the column's text is checked after that. One test also
 * counts the rate limit the search spends.
 */
package net.galnoren.android.tweecha.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import net.galnoren.android.tweecha.core.activity.AdvancedSearchActivity;
import net.galnoren.android.tweecha.core.activity.KeywordsActivity;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.profile.SearchFragment;

/** Search column, advanced search, keyword history, trends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSignedConsumer.Account.class, ShadowSignedConsumer.Session.class },
		instrumentedPackages = { "net.galnoren.android.model" })
public class SearchTest {
	private Host host;

	@Before
	public void startHost() throws Exception {
		host = new Host();
		host.service.createUser("alice", "Alice");
		// Only this display name holds "cook", so the user search has a single match.
		host.service.createUser("bob", "Bob the cook");
		host.service.createUser("carol", "Carol");
		host.service.post(host.service.user("bob").id(), "baking bread today #food");
		host.service.post(host.service.user("carol").id(), "running in the park");
		host.signIn("alice");
	}

	@After
	public void stopHost() {
		host.stop();
	}

	private MainActivity launch() {
		Intent launcher = host.context.getPackageManager().getLaunchIntentForPackage(host.context.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		Host.settle();
		return main;
	}

	private SearchFragment searchColumn(MainActivity main) {
		// Selects the column by key, then returns whatever fragment is now current, cast to the
		// search column.
		main.selectColumn("sys:search", false);
		Host.settle();
		return (SearchFragment) main.getCurrentFragment();
	}

	@Test
	public void searchColumnFindsMatchingTweets() {
		MainActivity main = launch();
		SearchFragment search = searchColumn(main);
		AutoCompleteTextView box = (AutoCompleteTextView) search.getView().findViewById(ViewIds.searchAutoCompleteTextView);
		box.setText("bread");
		// Go on the editor is the box's submit path.
		box.onEditorAction(EditorInfo.IME_ACTION_GO);
		Host.settle();
		String screen = Host.screenText(search.getView());
		System.out.println(screen);
		assertTrue(screen.contains("baking bread today"));
		assertFalse(screen.contains("running in the park"));
	}

	// Selects the column, types text and submits with Go; called again on the same main it
	// reselects the same column.
	private SearchFragment searchFor(MainActivity main, String text) {
		SearchFragment search = searchColumn(main);
		AutoCompleteTextView box = (AutoCompleteTextView) search.getView().findViewById(ViewIds.searchAutoCompleteTextView);
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_GO);
		Host.settle();
		return search;
	}

	@Test
	public void searchUsersFindsMatchingUsers() {
		MainActivity main = launch();
		SearchFragment search = searchFor(main, "cook");
		// The user-search button runs the typed word as a user search.
		search.getView().findViewById(ViewIds.searchUserImageButton).performClick();
		Host.settle();
		String screen = Host.screenText(search.getView());
		System.out.println(screen);
		assertTrue(screen.contains("@bob"));
		assertFalse(screen.contains("@carol"));
	}

	@Test
	public void advancedSearchQueryCarriesItsOptions() {
		// Only this post has a link, so a links filter keeps it and drops the seeded bread post.
		host.service.post(host.service.user("carol").id(), "bread recipe https://example.com/bread");
		MainActivity main = launch();
		SearchFragment search = searchFor(main, "bread");
		// Menu item 12001 opens the advanced search screen for a result; the screen is built from
		// the intent main recorded.
		search.onContextItemSelected(new RoboMenuItem(12001));
		Intent open = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		AdvancedSearchActivity advanced = Robolectric.buildActivity(AdvancedSearchActivity.class, open).setup().get();
		advanced.views.containingLinksCheckBox.setChecked(true);
		advanced.views.retweetsSpinner.setSelection(1);
		advanced.views.searchButton.performClick();
		Intent result = Shadows.shadowOf(advanced).getResultIntent();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(advanced).getResultCode());
		// The query keeps the typed word and adds one operator per option: spinner index 1 gives
		// include:retweets and the ticked links box gives filter:links.
		assertEquals("bread include:retweets filter:links", result.getStringExtra("keyword"));
		// The result goes to main as the system would hand it back, and the column then runs the
		// built query.
		Shadows.shadowOf(main).receiveResult(open, Activity.RESULT_OK, result);
		Host.settle();
		String screen = Host.screenText(search.getView());
		assertTrue(screen.contains("bread recipe"));
		assertFalse(screen.contains("baking bread today"));
	}

	@Test
	public void advancedQuestionSearchFindsTweetsThatAsk() {
		// Both posts contain "tonight"; only the first ends in a question mark.
		host.service.post(host.service.user("carol").id(), "anyone at the pier tonight?");
		host.service.post(host.service.user("bob").id(), "the pier closes early tonight");
		MainActivity main = launch();
		SearchFragment search = searchFor(main, "tonight");
		search.onContextItemSelected(new RoboMenuItem(12001));
		Intent open = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		AdvancedSearchActivity advanced = Robolectric.buildActivity(AdvancedSearchActivity.class, open).setup().get();
		advanced.views.questionCheckBox.setChecked(true);
		advanced.views.searchButton.performClick();
		Shadows.shadowOf(main).receiveResult(open, Activity.RESULT_OK, Shadows.shadowOf(advanced).getResultIntent());
		Host.settle();
		String screen = Host.screenText(search.getView());
		assertTrue(screen.contains("anyone at the pier tonight?"));
		assertFalse(screen.contains("the pier closes early tonight"));
	}

	@Test
	public void searchedWordLandsInHistory() {
		MainActivity main = launch();
		SearchFragment search = searchFor(main, "bread");
		// A second search follows, so the column shows the park result before the history pick,
		// and bread rows afterwards can come only from that pick.
		searchFor(main, "park");
		// Menu item 12002 opens the keyword history screen for a result.
		search.onContextItemSelected(new RoboMenuItem(12002));
		Intent open = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		KeywordsActivity history = Robolectric.buildActivity(KeywordsActivity.class, open).setup().get();
		Host.settle();
		android.view.View page = history.getWindow().getDecorView();
		assertTrue(Host.screenText(page).contains("bread"));
		// Picking it with "search now" ticked (the default) searches it again in the column.
		assertTrue(((android.widget.CheckBox) page.findViewById(ViewIds.searchNowCheckBox)).isChecked());
		ListView words = (ListView) page.findViewById(ViewIds.keywordListView);
		int at = -1;
		for (int i = 0; i < words.getCount(); i++) {
			// Each history row is a Draft whose value is a searched word; the last match wins.
			if ("bread".equals(((net.galnoren.android.tweecha.core.model.Draft) words.getItemAtPosition(i)).getValue())) at = i;
		}
		// The clicked view is the child at the position minus the first visible position, since
		// the list's children hold only laid-out rows.
		words.performItemClick(words.getChildAt(at - words.getFirstVisiblePosition()), at, at);
		// Whatever code and intent the history screen set go back to main unchanged.
		Shadows.shadowOf(main).receiveResult(open, Shadows.shadowOf(history).getResultCode(), Shadows.shadowOf(history).getResultIntent());
		Host.settle();
		String screen = Host.screenText(search.getView());
		assertTrue(screen.contains("baking bread today"));
		assertFalse(screen.contains("running in the park"));
	}

	@Test
	public void trendsComeFromTheServiceAndSearchOnTap() {
		// A second post with the hashtag the seeded bread post already carries.
		host.service.post(host.service.user("carol").id(), "fresh #food again");
		MainActivity main = launch();
		main.selectColumn("sys:trends", false);
		Host.settle();
		android.view.View trends = main.getCurrentFragment().getView();
		String screen = Host.screenText(trends);
		System.out.println(screen);
		assertTrue(screen.contains("#food"));
		// A place from the location list shows its own trends and is kept as the location setting.
		ListView places = (ListView) trends.findViewById(ViewIds.trendLocationListView);
		// The place's index in the location list's adapter is clicked as both position and id.
		int japan = ((android.widget.ArrayAdapter<String>) places.getAdapter()).getPosition("Japan");
		places.performItemClick(null, japan, japan);
		Host.settle();
		screen = Host.screenText(trends);
		System.out.println(screen);
		assertTrue(screen.contains("Tokyo"));
		assertEquals("Japan", net.galnoren.android.tweecha.core.action.AppSettings.getTrendsLocation(main));
		ListView keywords = (ListView) trends.findViewById(ViewIds.trendKeywordLostView);
		// The first keyword shown equals the first key the stub returns for the place id used
		// here.
		assertEquals(host.service.trends(23424856).get(0).getKey(), keywords.getItemAtPosition(0));
		// Tapping a keyword leads to a column whose text must hold the seeded bread post.
		keywords.performItemClick(null, 0, 0);
		Host.settle();
		assertTrue(Host.screenText(main.getCurrentFragment().getView()).contains("baking bread today"));
	}

	@Test
	public void imagesMarkerFindsTweetsWithImageLinks() {
		host.service.post(host.service.user("bob").id(), "lunch https://pic.twitter.com/abc");
		host.service.post(host.service.user("carol").id(), "lunch at noon");
		MainActivity main = launch();
		// The keyword menu's images marker is sent as an OR group of image hosts.
		SearchFragment search = searchFor(main, "lunch");
		search.onContextItemSelected(new RoboMenuItem(12004));
		Host.settle();
		String screen = Host.screenText(search.getView());
		// The row shows the link without its scheme.
		assertTrue(screen.contains("lunch pic.twitter.com/abc"));
		assertFalse(screen.contains("lunch at noon"));
	}

	/** Enter in the search box, pressed and let go, runs the search once. */
	@Test
	public void enterKeySearchesOnce() throws Exception {
		MainActivity main = launch();
		SearchFragment search = searchColumn(main);
		AutoCompleteTextView box = (AutoCompleteTextView) search.getView().findViewById(ViewIds.searchAutoCompleteTextView);
		box.setText("bread");
		// Remaining search quota before the key presses.
		int before = searchesLeft();
		box.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
		// A full press sends down and then up; the count below shows only one of the two ran a
		// search.
		box.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
		Host.settle();
		assertTrue(Host.screenText(search.getView()).contains("baking bread today"));
		// Exactly one search was spent.
		assertEquals(before - 1, searchesLeft());
	}

	/** The searches the service still allows the account in its window. */
	private int searchesLeft() throws Exception {
		// Reads the app's client from its stored config, then the remaining calls for the tweet
		// search endpoint within the search resource family.
		return net.galnoren.android.tweecha.core.action.TimelineUtils.getConfig(host.context).getTwitter()
				.getRateLimitStatus("search").get("/search/tweets").getRemaining();
	}
}
