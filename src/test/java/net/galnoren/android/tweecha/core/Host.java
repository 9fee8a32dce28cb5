package net.galnoren.android.tweecha.core;

import android.content.Context;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import net.galnoren.android.model.UserProfile;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.activity.OAuthActivity;
import stub.twitter.StubState;
import stub.twitter.TwitterStubServer;

/**
 * The host the app runs on in tests and in the start command: the service's stand-in on this
 * machine (at the port the build gives twitter4j, -Dstub.port), the maker's information files on
 * this machine, and an installed, signed (not by its maker) app.
 */
public final class Host {
	public final TwitterStubServer server;
	/** The maker's latest-information files, on this machine (UpdateCheckTask reads them at start). */
	public final stub.revision.RevisionInfoStubServer revision;
	public final StubState service;
	public final Context context;

	public Host() throws Exception {
		server = TwitterStubServer.start(new java.net.URL(System.getProperty("twitter4j.restBaseURL")).getPort());
		service = server.state();
		revision = stub.revision.RevisionInfoStubServer.start(0);
		System.setProperty("tweecha.revision.url", revision.url());
		context = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new Signature[] { new Signature("0a1b2c3d") };
		// The app keeps its database in a static; each test's app gets its own, as a fresh install.
		java.lang.reflect.Field db = net.galnoren.android.tweecha.core.storage.TweechaDatabase.class.getDeclaredField("instance");
		db.setAccessible(true);
		db.set(null, null);
	}

	public void stop() {
		server.stop();
		revision.stop();
	}

	/**
	 * Signs screenName in through the app's own account loading, with a token the stand-in's
	 * sign-in service issued, and makes it the current account.
	 */
	public UserProfile signIn(String screenName) throws Exception {
		StubState.Token token = service.issueAccessToken(ShadowSignedConsumer.KEY, screenName);
		UserProfile account = OAuthActivity.loadAccount(context, true, null, token.token(), token.secret());
		AppSettings.setScreenName(context, account.getScreenName());
		AppSettings.setUserId(context, account.getId());
		net.galnoren.android.tweecha.core.action.TimelineUtils.reloadAccount(context);
		return account;
	}

	/** Runs the main looper until it and the pools of the background tasks and of the loaders are idle. */
	public static void settle() {
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		// The support library's loaders run on a pool of their own.
		java.util.concurrent.ThreadPoolExecutor loaders;
		try {
			loaders = (java.util.concurrent.ThreadPoolExecutor) Class.forName("android.support.v4.content.ModernAsyncTask")
					.getField("THREAD_POOL_EXECUTOR").get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		int quiet = 0;
		for (int i = 0; i < 500 && quiet < 3; i++) {
			ShadowLooper.idleMainLooper();
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
					&& loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty()
					&& Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle();
			quiet = idle ? quiet + 1 : 0;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The texts a person sees in view, one per line. */
	public static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		} else if (view.getContentDescription() != null && !(view instanceof ViewGroup)) {
			sb.append('[').append(view.getContentDescription()).append("]\n");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
