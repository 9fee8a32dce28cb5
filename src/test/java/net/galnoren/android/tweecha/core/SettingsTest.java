/*
 * Checks settings jobs under Robolectric through main's options menu: each test launches main,
 * opens a settings screen from a menu item and builds it from the intent main recorded, changes
 * something by tapping rows or buttons, then presses back and hands that screen's result to main.
 * Assertions then read main's views, its column list, whether it is finishing, the home column's
 * text or stored preferences. Each test signs in a new account that follows the same two users.
 * open only peeks at main's started intent, so back can take that same intent as the request that
 * receiveResult answers.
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
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.activity.MuteSettingsActivity;
import net.galnoren.android.tweecha.core.activity.MuteSettingsFragment;
import net.galnoren.android.tweecha.core.activity.TweechaPreferenceActivity;

/** Settings jobs: the preference screen, the pro-settings switch, mute settings and themes, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSignedConsumer.Account.class, ShadowSignedConsumer.Session.class },
		instrumentedPackages = { "net.galnoren.android.model" })
public class SettingsTest {
	private Host host;

	@Before
	public void startHost() throws Exception {
		host = new Host();
		host.service.createUser("bob", "Bob");
		host.service.createUser("carol", "Carol");
	}

	@After
	public void stopHost() {
		host.stop();
	}

	/** Each test signs in its own user (following bob and carol): the app's item cache is static and outlives a test. */
	private MainActivity launch(String who) throws Exception {
		return launch(who, host.context.getPackageManager().getLaunchIntentForPackage(host.context.getPackageName()));
	}

	private MainActivity launch(String who, Intent intent) throws Exception {
		// The handle doubles as the display name; the two follows give the home column its rows.
		host.service.createUser(who, who);
		host.service.follow(host.service.user(who).id(), host.service.user("bob").id());
		host.service.follow(host.service.user(who).id(), host.service.user("carol").id());
		host.signIn(who);
		return launch(intent);
	}

	private MainActivity launch(Intent intent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Host.settle();
		return main;
	}

	/** Opens a screen from main's options menu; the started screen, built as the system starts it. */
	private <T extends Activity> T open(MainActivity main, int menuItem, Class<T> screen) {
		// Runs main's options-menu handling for the given item id.
		Shadows.shadowOf(main).clickMenuItem(menuItem);
		// Peeking leaves the intent queued, so back can take it later as the request to answer.
		Intent started = Shadows.shadowOf(main).peekNextStartedActivity();
		// Fails the test if the menu started a different screen.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		T opened = Robolectric.buildActivity(screen, started).setup().get();
		Host.settle();
		return opened;
	}

	/** Taps the preference's row on the settings list. */
	private static void tap(PreferenceActivity settings, String key) {
		android.widget.ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
		ListView list = settings.getListView();
		for (int i = 0; i < rows.getCount(); i++) {
			// The row is matched by identity with the preference found by key.
			if (rows.getItem(i) == settings.findPreference(key)) {
				// The list position skips header views, while the id stays the adapter index.
				list.performItemClick(null, i + list.getHeaderViewsCount(), i);
				Host.settle();
				return;
			}
		}
		// Reached only when no row holds the preference.
		throw new AssertionError("no row " + key);
	}

	/** Back on screen: its result goes to main as the system hands it back. */
	private static void back(MainActivity main, Activity screen) {
		// Down then up, as a real key press sends.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowActivity shadow = Shadows.shadowOf(screen);
		// getNextStartedActivity takes the intent open peeked at, pairing the result with its
		// request.
		Shadows.shadowOf(main).receiveResult(Shadows.shadowOf(main).getNextStartedActivity(),
				shadow.getResultCode(), shadow.getResultIntent());
		Host.settle();
	}

	@Test
	public void untickedMentionsButtonLeavesTheMainScreen() throws Exception {
		MainActivity main = launch("alice");
		assertEquals(View.VISIBLE, main.findViewById(ViewIds.mentionsImageButton).getVisibility());
		TweechaPreferenceActivity settings = open(main, ViewIds.menu_settings, TweechaPreferenceActivity.class);
		tap(settings, "show_mentions_button");
		back(main, settings);
		// Back finished the settings screen; main's mentions button is then gone.
		assertTrue(settings.isFinishing());
		assertEquals(View.GONE, main.findViewById(ViewIds.mentionsImageButton).getVisibility());
	}

	@Test
	public void proSettingsOffKeepDefaultColumnsOnApplyTheChoice() throws Exception {
		MainActivity main = launch("amy");
		assertTrue(main.getColumnNames().contains("sys:favorites"));
		TweechaPreferenceActivity settings = open(main, ViewIds.menu_settings, TweechaPreferenceActivity.class);
		// With pro settings off, this change leaves main running and its columns as they were.
		tap(settings, "column_favorites");
		back(main, settings);
		assertFalse(main.isFinishing());
		assertTrue(main.getColumnNames().contains("sys:favorites"));

		settings = open(main, ViewIds.menu_settings, TweechaPreferenceActivity.class);
		tap(settings, "enable_pro_settings");
		back(main, settings);
		// Turning pro settings on makes main finish and start itself again; the restarted activity
		// is built from the intent it started.
		assertTrue(main.isFinishing());
		MainActivity restarted = launch(Shadows.shadowOf(main).getNextStartedActivity());
		assertFalse(restarted.getColumnNames().contains("sys:favorites"));
		assertTrue(restarted.getColumnNames().contains("sys:timeline"));
	}

	/** The home column's text, as a person swipes to it. */
	private static String home(MainActivity main) {
		main.getPager().setCurrentItem(main.getColumnIndex("sys:timeline"));
		Host.settle();
		return Host.screenText(main.getFragment("sys:timeline").getView());
	}

	/** The mute settings tab now shown (the user tab on opening). */
	private static MuteSettingsFragment shownTab(MuteSettingsActivity mutes) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) mutes.findViewById(ViewIds.pager);
		// Pager fragments are found by the tag android:switcher:<pager id>:<position>, the form
		// FragmentPagerAdapter gives them.
		return (MuteSettingsFragment) mutes.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + ViewIds.pager + ":" + pager.getCurrentItem());
	}

	@Test
	public void userMuteAddedOnItsTabHidesRowsAndRemovedShowsThem() throws Exception {
		host.service.post(host.service.user("bob").id(), "bob talks");
		host.service.post(host.service.user("carol").id(), "carol talks");
		MainActivity main = launch("mia");
		assertTrue(home(main).contains("bob talks"));

		MuteSettingsActivity mutes = open(main, ViewIds.menu_mute_settings, MuteSettingsActivity.class);
		View tab = shownTab(mutes).getView();
		((android.widget.EditText) tab.findViewById(ViewIds.muteEditText)).setText("bob");
		tab.findViewById(ViewIds.addButton).performClick();
		Host.settle();
		// The added handle is listed on the tab at once, before back.
		assertTrue(Host.screenText(tab).contains("bob"));
		back(main, mutes);
		assertFalse(home(main).contains("bob talks"));
		assertTrue(home(main).contains("carol talks"));

		mutes = open(main, ViewIds.menu_mute_settings, MuteSettingsActivity.class);
		MuteSettingsFragment userTab = shownTab(mutes);
		ListView rows = (ListView) userTab.getView().findViewById(ViewIds.muteSettingListView);
		// Menu info for the first row, since a bare RoboMenuItem carries none for the tab's
		// handler to read.
		final android.view.ContextMenu.ContextMenuInfo pressed =
				new android.widget.AdapterView.AdapterContextMenuInfo(rows.getChildAt(0), 0, 0);
		// Item id 1 opens a confirmation dialog; its positive button removes the row.
		userTab.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(1) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return pressed;
			}
		});
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		// The list is empty after removal, and back brings the author's rows home again.
		assertEquals(0, rows.getAdapter().getCount());
		back(main, mutes);
		assertTrue(home(main).contains("bob talks"));
	}

	/** The mute settings' tab at index, as a person swipes to it. */
	private static String tab(MuteSettingsActivity mutes, int index) {
		((android.support.v4.view.ViewPager) mutes.findViewById(ViewIds.pager)).setCurrentItem(index);
		Host.settle();
		return Host.screenText(shownTab(mutes).getView().findViewById(ViewIds.muteSettingListView));
	}

	@Test
	public void textMuteIsListedOnTheTextTabOnly() throws Exception {
		MainActivity main = launch("nia");
		MuteSettingsActivity mutes = open(main, ViewIds.menu_mute_settings, MuteSettingsActivity.class);
		// Index 3 is the tab the text mute is entered on; index 2 is later checked not to list it.
		tab(mutes, 3);
		((android.widget.EditText) shownTab(mutes).getView().findViewById(ViewIds.muteEditText)).setText("happy hour");
		shownTab(mutes).getView().findViewById(ViewIds.addButton).performClick();
		Host.settle();
		back(main, mutes);
		// Reopening builds the tabs afresh from what was stored.
		mutes = open(main, ViewIds.menu_mute_settings, MuteSettingsActivity.class);
		assertFalse(tab(mutes, 2).contains("happy hour"));
		assertTrue(tab(mutes, 3).contains("happy hour"));
	}

	/** The text view showing text in view. */
	private static android.widget.TextView showing(View view, String text) {
		// Depth-first with an exact text match; returns the first view found, or null.
		if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
			return (android.widget.TextView) view;
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			android.widget.TextView found = showing(((android.view.ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void themeAppLaunchStoresItsThemeAndRowsTakeItsColours() throws Exception {
		host.service.post(host.service.user("bob").id(), "bob talks");
		// A theme intent aimed at main carries the theme package and a dark text colour as extras.
		Intent theme = new Intent("net.galnoren.android.tweecha.action.THEME")
				.setClassName(host.context, MainActivity.class.getName())
				.putExtra("theme_package_name", "com.example.theme.night")
				.putExtra("theme_dark_text_color", 0xff123456);
		MainActivity main = launch("tom", theme);
		// Launching with it stores the package name in the theme preferences.
		assertEquals("com.example.theme.night", net.galnoren.android.tweecha.theme.ThemePrefs.getPackageName(main));
		home(main);
		// The home row's text is drawn in the colour from the extra.
		assertEquals(0xff123456, showing(main.getFragment("sys:timeline").getView(), "bob talks").getCurrentTextColor());
	}
}
