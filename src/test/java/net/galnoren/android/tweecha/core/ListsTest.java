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
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import stub.twitter.StubState;

/** Lists (issue 10): list columns, members, add to a list, create, edit, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSignedConsumer.Account.class, ShadowSignedConsumer.Session.class },
		instrumentedPackages = { "net.galnoren.android.model" })
public class ListsTest {
	private Host host;
	private long alice, bob;
	private StubState.UserList friends;

	@Before
	public void startHost() throws Exception {
		host = new Host();
		alice = host.service.createUser("alice", "Alice").id();
		bob = host.service.createUser("bob", "Bob").id();
		friends = host.service.createList(alice, "Friends", true, "");
		host.service.addListMember(alice, friends.id(), bob);
		host.service.post(bob, "hello from a list");
		host.signIn("alice");
		TimelineUtils.reloadAccount(host.context);
	}

	@After
	public void stopHost() {
		host.stop();
	}

	private MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.settle();
		return main;
	}

	/** The position of the menu row whose key contains key. */
	private static int row(MainActivity main, String key) {
		for (int i = 0; i < main.getMenuList().size(); i++) {
			if (main.getMenuList().get(i) != null && main.getMenuList().get(i).getKey().contains(key)) {
				return i;
			}
		}
		return -1;
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
	}

	@Test
	public void listColumnAndRefresh() {
		MainActivity main = main();
		main.findViewById(ViewIds.listsImageButton).performClick();
		ListView menu = main.getMenuFragment().getMenuListView();
		menu.performItemClick(null, row(main, "@lists:" + friends.id()), 0);
		Host.settle();
		assertEquals("@lists:" + friends.id(), main.getColumnNames().get(main.getPager().getCurrentItem()));
		assertTrue(Host.screenText(main.getWindow().getDecorView()).contains("hello from a list"));

		long work = host.service.createList(alice, "Work", false, "").id();
		menu.getAdapter().getView(row(main, "_category_lists"), null, menu).findViewById(ViewIds.refreshImageView).performClick();
		confirm();
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		Host.settle();
		assertTrue(restarted.getColumnNames().contains("@lists:" + work));
	}
}
