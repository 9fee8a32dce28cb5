/*
 * Builds the long-press menu for a timeline row and then carries out the chosen entry.
 * showContextMenu loads the row's cached item, and for a status with a context name also the item
 * that name points to, then adds entries under fixed ids. onItemSelected dispatches on those ids
 * to move the list, flip and store shown flags, set or clear a colour column for the author, or
 * open mute, translate, share, multi-select and confirm dialogs. The static selectedPosition is
 * the only shared state: onItemSelected records the row whenever menu info is present and reads it
 * back for choices that arrive without it.
 */
package net.galnoren.android.tweecha.core.action;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.model.TweetKind;
import net.galnoren.android.model.TwiccaIntents;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.adapter.TimelineAdapter;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.activity.SelectMultipleTweetsActivity;
import net.galnoren.android.tweecha.core.cache.ColumnCache;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.model.Column;
import net.galnoren.android.tweecha.core.model.Mute;
import net.galnoren.android.tweecha.core.storage.StoreEntriesTask;
import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.text.StringUtils;

/**
 * Builds the long-press menu for a timeline row and handles its choices; item ids added in
 * showContextMenu must match the cases in onItemSelected.
 */
public final class TimelineMenuHelper {

	// List position of the item the context menu was last opened for; submenu items carry no menu info
	public static int selectedPosition = 0;
	
	public static void showContextMenu(MainActivity activity, ContextMenu menu, ListView listView, String columnId, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Returning when the menu already holds items keeps a second call from adding every entry
		// again.
		if (0 < menu.size()) return;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Position 0 never gets a menu; the handlers below likewise treat rows from 1 up as items.
		if (info.position - 1 < 0) return;
		TweetData lite = ItemCache.loadItem(activity, (String) listView.getItemAtPosition(info.position));
		// For a status that has a context name, real is the item stored under that name; otherwise
		// it is lite itself. The user, app and hashtag mute entries use real, while the
		// retweet-mute entry uses lite.
		TweetData real = null != lite && TweetKind.status == lite.getKind() && lite.hasContextName() ? ItemCache.loadItem(activity, lite.getContextName()) : lite;
		if (null == real) return;
		// Every view id falls to the default branch, so all views get the same menu.
		switch (v.getId()) {
		default:
			if (lite != null && TweetKind.status == lite.getKind() && GiftUtils.hasGiftTag(lite.getText())) {
				// Menu.NONE is 0, which is the gift case in onItemSelected.
				menu.add(Menu.NONE, Menu.NONE, 0, activity.getString(ResourceIds.label_accept_a_tweecha_gift));
			}
			menu.add(Menu.NONE, 1, 0, activity.getString(ResourceIds.label_move_to_firlst));
			menu.add(Menu.NONE, 2, 0, activity.getString(ResourceIds.label_move_to_last));
			menu.add(Menu.NONE, 3, 0, activity.getString(ResourceIds.label_move_to_unread));
			menu.add(Menu.NONE, 4, 0, activity.getString(ResourceIds.label_mark_as_read));
			menu.add(Menu.NONE, 5, 0, activity.getString(ResourceIds.label_mark_as_unread));
			// The submenu headers 7 and 9 only open their submenus; their children use ids 701 to
			// 710 and 901 to 904.
			SubMenu colorMenu = menu.addSubMenu(Menu.NONE, 7, 0, ResourceIds.label_select_color_label);
			colorMenu.add(Menu.NONE, 701, 0, activity.getString(ResourceIds.label_color_default));
			colorMenu.add(Menu.NONE, 702, 0, activity.getString(ResourceIds.label_color_red));
			colorMenu.add(Menu.NONE, 703, 0, activity.getString(ResourceIds.label_color_orange));
			colorMenu.add(Menu.NONE, 704, 0, activity.getString(ResourceIds.label_color_yellow));
			colorMenu.add(Menu.NONE, 705, 0, activity.getString(ResourceIds.label_color_light_green));
			colorMenu.add(Menu.NONE, 706, 0, activity.getString(ResourceIds.label_color_green));
			colorMenu.add(Menu.NONE, 707, 0, activity.getString(ResourceIds.label_color_skyblue));
			colorMenu.add(Menu.NONE, 708, 0, activity.getString(ResourceIds.label_color_blue));
			colorMenu.add(Menu.NONE, 709, 0, activity.getString(ResourceIds.label_color_purple));
			colorMenu.add(Menu.NONE, 710, 0, activity.getString(ResourceIds.label_color_pink));
			menu.add(Menu.NONE, 1001, 0, activity.getString(ResourceIds.label_translate));
			SubMenu muteMenu = menu.addSubMenu(Menu.NONE, 9, 0, ResourceIds.label_mute);
			muteMenu.setHeaderTitle(ResourceIds.label_mute);
			muteMenu.add(Menu.NONE, 901, 0, activity.getString(ResourceIds.label_user) + ": " + real.getUserLink());
			String source = StringUtils.toPlainText(real.getSource());
			if (!StringUtils.isEmpty(source)) {
				muteMenu.add(Menu.NONE, 902, 0, activity.getString(ResourceIds.label_app) + ": " + source);
			}
			List<String> hashtags = StringUtils.extractHashtags(real.getText());
			for (String hashtag : hashtags) {
				// The full-width ＃ is turned into #, and the whole title, label prefix included,
				// is what case 903 later passes on.
				muteMenu.add(Menu.NONE, 903, 0, activity.getString(ResourceIds.label_text2) + ": " + hashtag.replace("＃", "#"));
			}
			muteMenu.add(Menu.NONE, 904, 0, activity.getString(ResourceIds.mute_rts, lite.getUserLink()));
			menu.add(Menu.NONE, 1101, 0, activity.getString(ResourceIds.label_select_multiple_tweets));
			if (!real.getProtectedUser()) {
				menu.add(Menu.NONE, 1301, 0, activity.getString(ResourceIds.label_share_to_twicca_plugin));
			}
			menu.add(Menu.NONE, 6, 0, activity.getString(ResourceIds.label_refresh_column));
			// Delete tweet is offered only when the row is a status whose screen name equals the
			// signed-in account's.
			if (lite != null && TweetKind.status == lite.getKind() && activity.getAccount().getScreenName().equals(lite.getScreenName())) {
				menu.add(Menu.NONE, 8, 0, activity.getString(ResourceIds.label_delete_tweet));
			}
			// Direct-message columns also get the key-based delete, id 1201.
			if (columnId.contains("sys:direct_messages") || columnId.contains("sys:sent_direct_messages")) {
				menu.add(Menu.NONE, 1201, 0, activity.getString(ResourceIds.label_delete));
			}
			break;
		}
	}

	public static boolean onItemSelected(MainActivity activity, ListView listView, ListAdapter adapter, String columnId, SavedPosition position, ColumnFragment refreshListener, MenuItem item) {
		// Menu info is null for submenu choices, so selectedPosition then keeps the row from the
		// last call that did carry menu info.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		List<TweetData> changedEntries = new ArrayList<TweetData>();
		TimelineAdapter simpleAdapter = (TimelineAdapter) adapter;
		if (null != info) {
			selectedPosition = info.position;
		}
		TweetData lite = ItemCache.loadItem(activity, (String) listView.getItemAtPosition(selectedPosition));
		// Returning true here, as on every other path, marks the selection handled even though
		// nothing is done.
		if (null == lite) return true;
		TweetData real = TweetHelper.resolveRetweetSource(activity, lite);
		if (null == real) return true;
		switch (item.getItemId()) {
		case 0:
			GiftUtils.acceptGift(activity, activity.account.getScreenName(), real);
			break;
		case 1:
			// A list without a pull header, such as the streaming list, has its first row at 0.
			listView.setSelection(activity.hasListHeader((android.support.v4.app.Fragment) refreshListener) ? 1 : 0);
			break;
		case 2:
			listView.setSelection(listView.getCount() - 1);
			break;
		case 3:
			// Scans upward from the second-to-last row to row 1 and selects the first row whose
			// entry is shown and not read_more; with 10 rows it checks 8, 7, down to 1. A row that
			// fails to load shows an error and the scan goes on.
			for (int i = listView.getCount() - 1 - 1; i >= 1; --i) {
				try {
					TweetData entry = ItemCache.getItem(activity, (String) listView.getItemAtPosition(i));
					if (TweetKind.read_more != entry.getKind() && entry.getShown()) {
						listView.setSelection(i - 1 + 1);
						break;
					}
				} catch (Exception e) {
					DialogHelper.showErrorFor(activity, e, null);
				}
			}
			break;
		case 4:
			// Clears the shown flag from the pressed row down to count - 2, skipping read_more
			// rows, and collects only the entries it changed. The adapter is then redrawn and just
			// those entries are stored in a parallel task.
			for (int i = info.position; i < listView.getCount() - 1; ++i) {
				try {
					TweetData entry = ItemCache.getItem(activity, (String) listView.getItemAtPosition(i));
					if (TweetKind.read_more != entry.getKind() && entry.getShown()) {
						entry.setShown(false);
						changedEntries.add(entry);
					}
				} catch (Exception e) {
					DialogHelper.showErrorFor(activity, e, null);
				}
			}
			simpleAdapter.notifyDataSetChanged();
			new StoreEntriesTask(activity, changedEntries.toArray(new TweetData[0])).executeParallel(new Void[0]);
			break;
		case 5:
			// The reverse of case 4: sets the shown flag on rows 1 through the pressed row and
			// stores only the changed entries.
			for (int i = 1; i <= info.position; ++i) {
				try {
					TweetData entry = ItemCache.getItem(activity, (String)listView.getItemAtPosition(i));
					if (TweetKind.read_more != entry.getKind() && !entry.getShown()) {
						entry.setShown(true);
						changedEntries.add(entry);
					}
				} catch (Exception e) {
					DialogHelper.showErrorFor(activity, e, null);
				}
			}
			simpleAdapter.notifyDataSetChanged();
			new StoreEntriesTask(activity, changedEntries.toArray(new TweetData[0])).executeParallel(new Void[0]);
			break;
		case 6:
			DialogHelper.showConfirm(activity, activity.getString(ResourceIds.dialog_confirm_refresh_list), new RefreshDialogListener(refreshListener));
			break;
		case 7:
		case 9:
			break;
		case 8:
			DialogHelper.showConfirm(activity, activity.getString(ResourceIds.dialog_confirm_delete_tweet), new DeleteTweetDialogListener(activity, simpleAdapter, position, listView));
			break;
		case 701:
			// The default colour is the absence of a column record, so the record keyed by this
			// account and the author's user id is removed.
			ColumnCache.removeColumn(activity, Column.columnKey(activity.getAccount().getScreenName(), real.getUserId()));
			simpleAdapter.notifyDataSetChanged();
			break;
		case 702:
		case 703:
		case 704:
		case 705:
		case 706:
		case 707:
		case 708:
		case 709:
		case 710:
			if (null == real || TweetKind.read_more == real.getKind()) break;
			// The id picks a colour name, for example 705 gives light_green, which is saved with
			// the author's user id and screen name under the signed-in account.
			String colorName = "";
			switch (item.getItemId()) {
			case 702:
				colorName = "red";
				break;
			case 703:
				colorName = "orange";
				break;
			case 704:
				colorName = "yellow";
				break;
			case 705:
				colorName = "light_green";
				break;
			case 706:
				colorName = "green";
				break;
			case 707:
				colorName = "skyblue";
				break;
			case 708:
				colorName = "blue";
				break;
			case 709:
				colorName = "purple";
				break;
			case 710:
				colorName = "pink";
				break;
			}
			Column column = new Column(activity.getAccount().getScreenName(), real.getUserId(), real.getScreenName(), colorName);
			try {
				ColumnCache.saveColumn(activity, column);
			} catch (Exception e) {
				// A failed save shows an error, and the adapter is still redrawn afterwards.
				DialogHelper.showErrorDialogFor(activity, e, null);
				e.printStackTrace();
			}
			simpleAdapter.notifyDataSetChanged();
			break;
		case 901:
			Mute.showAddUserDialog(activity, listView, ResourceIds.dialog_confirm_mute, ResourceIds.info_muted, real.getScreenName());
			break;
		case 902:
			Mute.showAddAppDialog(activity, listView, ResourceIds.dialog_confirm_mute, ResourceIds.info_muted, StringUtils.toPlainText(real.getSource()));
			break;
		case 903:
			// The item title, label and hashtag together, is handed over exactly as
			// showContextMenu built it.
			Mute.showAddTextFromLabel(activity, listView, ResourceIds.dialog_confirm_mute, ResourceIds.info_muted, item.getTitle().toString());
			break;
		case 904:
			// The title here carries the retweeter's user link through the mute_rts format string.
			Mute.showAddRetweetDialog(activity, listView, ResourceIds.mute_rts_conf, ResourceIds.mute_rts_info, item.getTitle().toString());
			break;
		case 1001:
			AppUtils.translateToLocale(activity, activity.getString(ResourceIds.dialog_confirm_install_translate), real.getPlainText());
			break;
		case 1101:
			String id1 = real.toKey();
			// Multi-select opens only when the item's key contains the status or user kind name.
			if (id1.contains(TweetKind.status.name()) || id1.contains(TweetKind.user.name())) {
				Intent intent = new Intent(activity, SelectMultipleTweetsActivity.class);
				intent.putExtra("column_id", columnId);
				intent.putStringArrayListExtra("item_ids", simpleAdapter.getItems());
				intent.putExtra("selected_id", (String) listView.getItemAtPosition(selectedPosition));
				// The first visible position minus 1 and the top pixel offset of the first child
				// pass the current scroll spot along; the result comes back under REQUEST_TWEET.
				intent.putExtra("list_position", listView.getFirstVisiblePosition() - 1);
				intent.putExtra("list_position_y", listView.getChildAt(0).getTop());
				activity.startActivityForResult(intent, MainActivity.REQUEST_TWEET);
			}
			break;
		case 1201:
			final String id2 = real.toKey();
			// DeleteDialogListener removes the item by this key only after the positive button.
			DialogHelper.showConfirm(activity, activity.getString(ResourceIds.dialog_confirm_delete), new DeleteDialogListener(activity, simpleAdapter, id2));
			break;
		case 1301:
			// The tweet is shared only when ensureTwiccaEnabled reports true.
			if (TweetHelper.ensureTwiccaEnabled(activity)) {
				TwiccaIntents.shareTweet(activity, real);
			}
			break;
		default:
			// Any id without its own case lands here.
			DialogHelper.showNotImplemented(activity);
			break;
		}
		return true;
	}
}
