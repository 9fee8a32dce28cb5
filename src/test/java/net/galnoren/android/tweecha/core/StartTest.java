package net.galnoren.android.tweecha.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import net.galnoren.android.model.UserProfile;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.activity.OAuthActivity;
import stub.twitter.StubState;
import stub.twitter.TwitterStubServer;

import net.galnoren.android.tweecha.core.activity.AccountActivity;
import net.galnoren.android.tweecha.core.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private TwitterStubServer server;

	@Before
	public void startService() throws Exception {
		server = TwitterStubServer.start(8089);
		// The host installs the app unsigned; give it a signature (not the maker's), as a device would.
		Context context = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new android.content.pm.Signature[] { new android.content.pm.Signature("0a1b2c3d") };
	}

	@After
	public void stopService() {
		server.stop();
	}

	@Test
	public void firstStartGoesToAccounts() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Intent next = Shadows.shadowOf(controller.get()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
	}
}
