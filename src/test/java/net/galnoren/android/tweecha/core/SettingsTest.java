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
		host.service.createUser("alice", "Alice");
		host.service.createUser("bob", "Bob");
		host.service.follow(host.service.user("alice").id(), host.service.user("bob").id());
		host.signIn("alice");
	}

	@After
	public void stopHost() {
		host.stop();
	}

	private MainActivity launch(Intent intent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Host.settle();
		return main;
	}

	private Intent launcher() {
		return host.context.getPackageManager().getLaunchIntentForPackage(host.context.getPackageName());
	}

	/** Opens a screen from main's options menu; the started screen, built as the system starts it. */
	private <T extends Activity> T open(MainActivity main, int menuItem, Class<T> screen) {
		Shadows.shadowOf(main).clickMenuItem(menuItem);
		Intent started = Shadows.shadowOf(main).peekNextStartedActivity();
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
			if (rows.getItem(i) == settings.findPreference(key)) {
				list.performItemClick(null, i + list.getHeaderViewsCount(), i);
				Host.settle();
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}

	/** Back on screen: its result goes to main as the system hands it back. */
	private static void back(MainActivity main, Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowActivity shadow = Shadows.shadowOf(screen);
		Shadows.shadowOf(main).receiveResult(Shadows.shadowOf(main).getNextStartedActivity(),
				shadow.getResultCode(), shadow.getResultIntent());
		Host.settle();
	}

	@Test
	public void untickedMentionsButtonLeavesTheMainScreen() {
		MainActivity main = launch(launcher());
		assertEquals(View.VISIBLE, main.findViewById(ViewIds.mentionsImageButton).getVisibility());
		TweechaPreferenceActivity settings = open(main, ViewIds.menu_settings, TweechaPreferenceActivity.class);
		tap(settings, "show_mentions_button");
		back(main, settings);
		assertTrue(settings.isFinishing());
		assertEquals(View.GONE, main.findViewById(ViewIds.mentionsImageButton).getVisibility());
	}
}
