/*
 * Tests the list features. setup creates alice and bob, alice's public Friends list with bob as a
 * member, and a tweet from bob, then signs alice in. Tests reach lists through MainActivity's side
 * menu, whose rows have keys like "@lists:<id>", and check the outcome against host.service, the
 * server's state. Activities opened from other screens are built from their recorded intents, and
 * confirmations use the latest AlertDialog. Host.settle follows each step.
 */
package net.galnoren.android.tweecha.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.activity.AddToListActivity;
import net.galnoren.android.tweecha.core.activity.EditListActivity;
import net.galnoren.android.tweecha.core.activity.ListMemberActivity;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.activity.SubActivity;
import stub.twitter.StubState;

/** Lists: list columns, members, add to a list, create, edit, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSignedConsumer.Account.class, ShadowSignedConsumer.Session.class },
		instrumentedPackages = { "net.galnoren.android.model" })
public class ListsTest {
	private Host host;
	// Server ids that later calls on host.service need.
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
		// Null menu entries are skipped. contains means "@lists:" matches any list row, and -1
		// when none match lets the delete test show that every list row is gone.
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
		// The item click gets the position from row() and a null view, then the test checks that
		// the pager moved to that list's column.
		menu.performItemClick(null, row(main, "@lists:" + friends.id()), 0);
		Host.settle();
		assertEquals("@lists:" + friends.id(), main.getColumnNames().get(main.getPager().getCurrentItem()));
		assertTrue(Host.screenText(main.getWindow().getDecorView()).contains("hello from a list"));

		// Work is created after the menu has loaded, so only a refresh can bring it in.
		long work = host.service.createList(alice, "Work", false, "").id();
		// The refresh icon sits on the lists category row. Its view is built through the adapter
		// for that position and then clicked.
		menu.getAdapter().getView(row(main, "_category_lists"), null, menu).findViewById(ViewIds.refreshImageView).performClick();
		confirm();
		// After confirming, the refresh restarts MainActivity. The test builds the restarted
		// activity from the recorded intent.
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		Host.settle();
		assertTrue(restarted.getColumnNames().contains("@lists:" + work));
	}

	/** The shown view with this id whose tag passes. */
	private static View find(View view, int id, Predicate<Object> tag) {
		// Depth-first, returning the first view whose id and tag both match, or null. The tag test
		// tells apart same-id icons in different rows.
		if (view.getId() == id && tag.test(view.getTag())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), id, tag);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the icon of the list's row in the menu and picks the context menu item starting with label. */
	private static void pickOnList(MainActivity main, long listId, String label) {
		openListMenu(main, listId);
		pick(label);
	}

	private static void openListMenu(MainActivity main, long listId) {
		main.findViewById(ViewIds.listsImageButton).performClick();
		Host.settle();
		// The icon's tag is the row's SavedPosition, matched by the end of its key.
		find(main.getMenuFragment().getView(), ViewIds.iconImageView,
				t -> t instanceof SavedPosition && ((SavedPosition) t).getKey().endsWith("@lists:" + listId)).performClick();
	}

	/** Picks the item starting with label in the context menu shown. */
	private static void pick(String label) {
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Every item whose title starts with label is clicked, not just the first.
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			if (((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString().startsWith(label)) {
				Shadows.shadowOf(menu).clickOnItem(i);
			}
		}
		Host.settle();
	}

	@Test
	public void membersAndRemoveOne() {
		MainActivity main = main();
		pickOnList(main, friends.id(), "List members");
		ListMemberActivity members = Robolectric.buildActivity(ListMemberActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		Host.settle();
		// The members screen lists bob before removal, so his disappearing afterwards is
		// meaningful.
		assertTrue(Host.screenText(members.getWindow().getDecorView()).contains("@bob"));
		ListView rows = (ListView) members.findViewById(ViewIds.mainListView);
		// The context menu is opened for the first visible row, which is bob, the only member.
		rows.showContextMenuForChild(rows.getChildAt(0));
		pick("Remove");
		confirm();
		assertFalse(host.service.list(alice, friends.id()).members().contains(bob));
		assertFalse(Host.screenText(members.getWindow().getDecorView()).contains("@bob"));
	}

	@Test
	public void addUserToList() {
		// Work is created before the screens load, so the add screen offers it.
		long work = host.service.createList(alice, "Work", true, "").id();
		main();
		Intent intent = new Intent(host.context, SubActivity.class).putExtra("screen_name", "bob").putExtra("item_name", "sys:profile");
		SubActivity profile = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
		Host.settle();
		profile.findViewById(ViewIds.addToListLayout).performClick();
		AddToListActivity add = Robolectric.buildActivity(AddToListActivity.class, Shadows.shadowOf(profile).getNextStartedActivity()).setup().get();
		Host.settle();
		// The heading comes first, then Work ahead of Friends. That order makes position 0 below
		// select Work.
		assertTrue(Host.screenText(add.getWindow().getDecorView()).startsWith("Add to list\nWork\nFriends\n"));
		((ListView) add.findViewById(ViewIds.mainListView)).performItemClick(null, 0, 0);
		Host.settle();
		// After the click, the server has bob on Work, the screen finishes, and the
		// info_added_to_list toast shows.
		assertTrue(host.service.list(alice, work).members().contains(bob));
		assertTrue(add.isFinishing());
		assertEquals(add.getString(ResourceIds.info_added_to_list), ShadowToast.getTextOfLatestToast());
	}

	/** Fills in the list screen started by from, saves, and hands its result back to from. */
	private static void saveList(android.app.Activity from, String name, String description, int privacy) {
		// from must have started EditListActivity for result. privacy is a spinner index.
		Intent started = Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
		EditListActivity edit = Robolectric.buildActivity(EditListActivity.class, started).setup().get();
		((EditText) edit.findViewById(ViewIds.nameEditText)).setText(name);
		((EditText) edit.findViewById(ViewIds.descriptionEditText)).setText(description);
		((Spinner) edit.findViewById(ViewIds.privacySpinner)).setSelection(privacy);
		edit.findViewById(ViewIds.saveButton).performClick();
		confirm();
		// The result goes back to from, so the calling screen can update its lists.
		Shadows.shadowOf(from).receiveResult(started, Shadows.shadowOf(edit).getResultCode(), Shadows.shadowOf(edit).getResultIntent());
		Host.settle();
	}

	@Test
	public void createListWhileAddingToOne() {
		long carol = host.service.createUser("carol", "Carol").id();
		// alice follows carol's News list, so the add screen has a list it must leave out.
		host.service.subscribeList(alice, host.service.createList(carol, "News", true, "").id());
		main();
		// The add screen for bob is built directly, with only member_id in its intent.
		AddToListActivity add = Robolectric.buildActivity(AddToListActivity.class, new Intent().putExtra("member_id", bob)).setup().get();
		add.findViewById(ViewIds.createNewListButton).performClick();
		saveList(add, "Club", "chess", 0);
		// listsOf puts the new Club first. Spinner index 0 gives a list that is not public.
		StubState.UserList club = host.service.listsOf(alice, alice, true).get(0);
		assertEquals("Club", club.name());
		assertEquals("chess", club.description());
		assertFalse(club.isPublic());
		// [Private] is the content description of a view without text, as screenText shows it,
		// placed right after Club.
		assertTrue(Host.screenText(add.getWindow().getDecorView()).startsWith("Add to list\nClub\n[Private]\nFriends\n"));
		// A list the account only follows is still not offered.
		assertFalse(Host.screenText(add.getWindow().getDecorView()).contains("News"));
	}

	@Test
	public void editListFromItsMenu() {
		MainActivity main = main();
		pickOnList(main, friends.id(), "Edit");
		// Index 1 of the privacy spinner is used here. After saving, main's menu row shows the new
		// label.
		saveList(main, "Best friends", "the best", 1);
		assertEquals("Best friends", host.service.list(alice, friends.id()).name());
		assertEquals("the best", host.service.list(alice, friends.id()).description());
		assertEquals("Best friends", main.getMenuList().get(row(main, "@lists:" + friends.id())).getLabel());
	}

	@Test
	public void deleteOwnListAndUnsubscribeOther() {
		long carol = host.service.createUser("carol", "Carol").id();
		long news = host.service.createList(carol, "News", true, "").id();
		host.service.subscribeList(alice, news);
		MainActivity main = main();
		// On alice's own list, "Delete list" deletes it from the server.
		pickOnList(main, friends.id(), "Delete list");
		confirm();
		// On a followed list, the same item only unsubscribes. carol's News survives with no
		// subscribers.
		pickOnList(main, news, "Delete list");
		confirm();
		assertTrue(host.service.listsOf(alice, alice, true).isEmpty());
		assertTrue(host.service.listsOf(carol, carol, true).get(0).subscribers().isEmpty());
		// No menu key still contains "@lists:".
		assertEquals(-1, row(main, "@lists:"));
		assertEquals(main.getString(ResourceIds.info_deleted), ShadowToast.getTextOfLatestToast());
	}

	/** "Read more" on the members goes on from the cursor the first page gave. */
	@Test
	public void membersReadMoreFollowsTheCursor() {
		// 24 more members plus bob make 25.
		for (int i = 0; i < 24; i++) {
			host.service.addListMember(alice, friends.id(), host.service.createUser("m" + i, "M" + i).id());
		}
		Intent intent = new Intent().putExtra("list_owner_id", alice).putExtra("list_id", friends.id()).putExtra("list_name", "Friends");
		ListMemberActivity members = Robolectric.buildActivity(ListMemberActivity.class, intent).setup().get();
		Host.settle();
		ListView rows = (ListView) members.findViewById(ViewIds.mainListView);
		// The first page shows 20 members plus the read-more row.
		assertEquals(20 + 1, rows.getAdapter().getCount()); // a page of members and "read more"
		int last = rows.getAdapter().getCount() - 1;
		// Scrolling to the last position gives that row a child view. Its child index is the
		// position minus the first visible position.
		rows.setSelection(last);
		Host.settle();
		rows.performItemClick(rows.getChildAt(last - rows.getFirstVisiblePosition()), last, 0);
		Host.settle();
		// The next page brings all 25, and the read-more row stays one above them.
		assertEquals(25 + 1, rows.getAdapter().getCount());
	}

	/** A list the account only follows is neither edited nor offered for adding members. */
	@Test
	public void othersListIsNotEditable() {
		long carol = host.service.createUser("carol", "Carol").id();
		long news = host.service.createList(carol, "News", true, "").id();
		host.service.subscribeList(alice, news);
		openListMenu(main(), news);
		ListAdapter items = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().getAdapter();
		// A followed list offers only these two items, with no Edit.
		assertEquals("List members, Delete list", ((MenuItem) items.getItem(0)).getTitle() + ", " + ((MenuItem) items.getItem(1)).getTitle());
		AddToListActivity add = Robolectric.buildActivity(AddToListActivity.class, new Intent().putExtra("member_id", bob)).setup().get();
		// Only one entry appears, although alice also follows News.
		assertEquals(1, ((ListView) add.findViewById(ViewIds.mainListView)).getAdapter().getCount());
	}
}
