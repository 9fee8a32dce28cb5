/*
 * Builds and handles the long-press context menu for tweet list columns. onCreateContextMenu reads
 * the pressed row's tweet from TweetDataCache and adds only the entries that fit it: gift, colour
 * labels, mutes, plugin share, tweet or DM deletion. onContextItemSelected later maps the chosen
 * item ID back to an action: scrolling, read/unread marking saved through a SQLite task, colour
 * labels, mutes, translation, multi-select or deletion. The static _menuPosition carries the
 * pressed row position into selections whose MenuItem has no menu info. Destructive or persistent
 * actions go through confirmation dialogs, whose listeners run after this method has returned.
 */
package net.galnoren.android.tweecha.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.tweecha.activity.MainActivity;
import net.galnoren.android.tweecha.activity.SelectMultipleTweetsActivity;
import net.galnoren.android.tweecha.adapter.TweetAdapter;
import net.galnoren.android.tweecha.cache.ColorLabelCache;
import net.galnoren.android.tweecha.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.data.ColorLabelData;
import net.galnoren.android.tweecha.data.MuteData;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.task.DeleteTweetTask;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetData.TweetDataType;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwiccaUtils;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.StringUtils;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public final class TweechaListUtils {
	
	/**
	 * Callback the caller supplies so a confirmed "refresh column" choice can reload the list.
	 */
	public interface OnRefreshListListener {
		void onRefreshList();
	}

	private TweechaListUtils() {
		// nop
	}

	/**
	 * Request code for SelectMultipleTweetsActivity; the caller's onActivityResult must match on
	 * it.
	 */
	public static final int					REQUEST_SELECT_MULTIPLE						= 1;

	/**
	 * Item IDs must be unique across the menu and its submenus, because the selection switch tells
	 * entries apart only by ID; the submenu children use the 701, 901 and higher ranges for this.
	 */
	public static final int					CONTEXT_ITEM_ACCEPT_TWEECHA_GIFT			= 0;
	public static final int					CONTEXT_ITEM_MOVE_TO_FIRLST					= 1;
	public static final int					CONTEXT_ITEM_MOVE_TO_LAST					= 2;
	public static final int					CONTEXT_ITEM_MOVE_TO_UNREAD					= 3;
	public static final int					CONTEXT_ITEM_MARK_AS_READ					= 4;
	public static final int					CONTEXT_ITEM_MARK_AS_UNREAD					= 5;
	public static final int					CONTEXT_ITEM_REFRESH_LIST					= 6;
	public static final int					CONTEXT_ITEM_SELECT_COLOR_LABEL				= 7;
	public static final int					CONTEXT_ITEM_DELETE_TWEET					= 8;
	public static final int					CONTEXT_ITEM_MUTE							= 9;
	
	public static final int					CONTEXT_ITEM_SELECT_COLOR_LABEL_DEFAULT		= 701;
	public static final int					CONTEXT_ITEM_SELECT_COLOR_LABEL_RED			= 702;
	public static final int					CONTEXT_ITEM_SELECT_COLOR_LABEL_ORANGE		= 703;
	public static final int					CONTEXT_ITEM_SELECT_COLOR_LABEL_YELLOW		= 704;
	public static final int					CONTEXT_ITEM_SELECT_COLOR_LABEL_LIGHT_GREEN	= 705;
	public static final int					CONTEXT_ITEM_SELECT_COLOR_LABEL_GREEN		= 706;
	public static final int					CONTEXT_ITEM_SELECT_COLOR_LABEL_SKYBULE		= 707;
	public static final int					CONTEXT_ITEM_SELECT_COLOR_LABEL_BLUE		= 708;
	public static final int					CONTEXT_ITEM_SELECT_COLOR_LABEL_PURPLE		= 709;
	public static final int					CONTEXT_ITEM_SELECT_COLOR_LABEL_PINK		= 710;
	
	public static final int					CONTEXT_ITEM_MUTE_USER						= 901;
	public static final int					CONTEXT_ITEM_MUTE_APP						= 902;
	public static final int					CONTEXT_ITEM_MUTE_TEXT						= 903;

	public static final int					CONTEXT_ITEM_TRANSLATE						= 1001;
	public static final int					CONTEXT_ITEM_SELECT_MULTIPLE				= 1101;

	public static final int					CONTEXT_ITEM_DELETE_DM						= 1201;

	public static final int					CONTEXT_ITEM_SHARE_TO_TWICCA_PLUGIN			= 1301;

	/**
	 * Adapter position of the most recently pressed row. It is updated whenever a selected item
	 * carries AdapterContextMenuInfo and reused when it does not. Being static, it is shared by
	 * every list that uses these helpers.
	 */
	public static int						_menuPosition								= 0;

	/**
	 * Adds nothing when the long-pressed row is position 0, or when its tweet (or the retweeted
	 * tweet) cannot be loaded.
	 */
	public static void onCreateContextMenu(
		MainActivity mainActivity,
		ContextMenu menu,
		ListView listView,
		String columnId,
		View view,
		ContextMenuInfo menuInfo
	) {
		// A menu that already has entries is left alone, so a repeated call does not add duplicate
		// items.
		if (menu.size() > 0) {
			return;
		}

		final AdapterContextMenuInfo menuinfo = (AdapterContextMenuInfo) menuInfo;

		// Position 0 is excluded, so only rows from position 1 on get a menu.
		final int position = menuinfo.position - 1;
		if (position < 0) {
			return;
		}

		// List items are cache keys (Strings); the tweet itself is fetched from TweetDataCache,
		// and a null result ends the method below.
		TweetData tweetData = TweetDataCache.getAndShowError(mainActivity, (String) listView.getItemAtPosition(menuinfo.position));
		// Mute and plugin entries refer to the retweeted status when there is one
		TweetData displayTweetData = tweetData;
		// For a retweet, the mute and plugin entries describe the original author and tweet, not
		// the retweeter.
		if (tweetData != null && TweetDataType.status == tweetData.getType() && tweetData.hasRetweetedStatus()) {
			displayTweetData = TweetDataCache.getAndShowError(mainActivity, tweetData.getRetweetedStatusDataKey());
		}
		if (displayTweetData == null) {
			return;
		}

		view.getId();
		// The gift entry appears only for a status whose own text contains the gift hashtag.
		if (tweetData != null && TweetDataType.status == tweetData.getType() && TweechaGift.containsHashtag(tweetData.getText())) {
			menu.add(0, CONTEXT_ITEM_ACCEPT_TWEECHA_GIFT, 0, mainActivity.getString(R.string.label_accept_a_tweecha_gift));
		}
		menu.add(0, CONTEXT_ITEM_MOVE_TO_FIRLST, 0, mainActivity.getString(R.string.label_move_to_firlst));
		menu.add(0, CONTEXT_ITEM_MOVE_TO_LAST, 0, mainActivity.getString(R.string.label_move_to_last));
		menu.add(0, CONTEXT_ITEM_MOVE_TO_UNREAD, 0, mainActivity.getString(R.string.label_move_to_unread));
		menu.add(0, CONTEXT_ITEM_MARK_AS_READ, 0, mainActivity.getString(R.string.label_mark_as_read));
		menu.add(0, CONTEXT_ITEM_MARK_AS_UNREAD, 0, mainActivity.getString(R.string.label_mark_as_unread));

		// Each colour child uses an ID from 701 to 710, which the selection handler turns back
		// into a colour name.
		SubMenu subMenu = menu.addSubMenu(0, CONTEXT_ITEM_SELECT_COLOR_LABEL, 0, R.string.label_select_color_label);
		subMenu.add(0, CONTEXT_ITEM_SELECT_COLOR_LABEL_DEFAULT, 0, mainActivity.getString(R.string.label_color_default));
		subMenu.add(0, CONTEXT_ITEM_SELECT_COLOR_LABEL_RED, 0, mainActivity.getString(R.string.label_color_red));
		subMenu.add(0, CONTEXT_ITEM_SELECT_COLOR_LABEL_ORANGE, 0, mainActivity.getString(R.string.label_color_orange));
		subMenu.add(0, CONTEXT_ITEM_SELECT_COLOR_LABEL_YELLOW, 0, mainActivity.getString(R.string.label_color_yellow));
		subMenu.add(0, CONTEXT_ITEM_SELECT_COLOR_LABEL_LIGHT_GREEN, 0, mainActivity.getString(R.string.label_color_light_green));
		subMenu.add(0, CONTEXT_ITEM_SELECT_COLOR_LABEL_GREEN, 0, mainActivity.getString(R.string.label_color_green));
		subMenu.add(0, CONTEXT_ITEM_SELECT_COLOR_LABEL_SKYBULE, 0, mainActivity.getString(R.string.label_color_skyblue));
		subMenu.add(0, CONTEXT_ITEM_SELECT_COLOR_LABEL_BLUE, 0, mainActivity.getString(R.string.label_color_blue));
		subMenu.add(0, CONTEXT_ITEM_SELECT_COLOR_LABEL_PURPLE, 0, mainActivity.getString(R.string.label_color_purple));
		subMenu.add(0, CONTEXT_ITEM_SELECT_COLOR_LABEL_PINK, 0, mainActivity.getString(R.string.label_color_pink));

		menu.add(0, CONTEXT_ITEM_TRANSLATE, 0, mainActivity.getString(R.string.label_translate));
		
		subMenu = menu.addSubMenu(0, CONTEXT_ITEM_MUTE, 0, R.string.label_mute);
		subMenu.setHeaderTitle(R.string.label_mute);
		// The title shows the screen name with its mark, while the mute that is saved later uses
		// the plain screen name.
		subMenu.add(0, CONTEXT_ITEM_MUTE_USER, 0, mainActivity.getString(R.string.label_user) + ": " + displayTweetData.getScreenNameWithMark());
		// The source field is HTML, so it is turned into text first; an empty result means no
		// "app" mute entry.
		String source = StringUtils.toTextFromHtml(displayTweetData.getSource());
		if (!StringUtils.isNullOrEmpty(source)) {
			subMenu.add(0, CONTEXT_ITEM_MUTE_APP, 0, mainActivity.getString(R.string.label_app) + ": " + source);
		}
		// One entry per hashtag, all sharing ID 903, so the handler must recover the hashtag from
		// the item title instead of the ID.
		List<String> hashtags = StringUtils.matchHashTag(displayTweetData.getText());
		for (String hashtag : hashtags) {
			subMenu.add(0, CONTEXT_ITEM_MUTE_TEXT, 0, mainActivity.getString(R.string.label_text2) + ": " + hashtag);
		}

		menu.add(0, CONTEXT_ITEM_SELECT_MULTIPLE, 0, mainActivity.getString(R.string.label_select_multiple_tweets));
		// Sharing to plugins is offered only when the preference is on and the displayed tweet's
		// author is not protected.
		if (
			TweechaPreference.isUseTwitterPluginsEnabled(mainActivity) &&
				!displayTweetData.isProtected()
		) {
			menu.add(0, CONTEXT_ITEM_SHARE_TO_TWICCA_PLUGIN, 0, mainActivity.getString(R.string.label_share_to_twicca_plugin));
		}
		menu.add(0, CONTEXT_ITEM_REFRESH_LIST, 0, mainActivity.getString(R.string.label_refresh_column));

		// Deletion compares the row's own tweet with the signed-in account, not the retweeted
		// status.
		if (tweetData != null && TweetDataType.status == tweetData.getType() &&
			mainActivity.getAccount().getScreenName().equals(tweetData.getScreenName())) {
			menu.add(0, CONTEXT_ITEM_DELETE_TWEET, 0, mainActivity.getString(R.string.label_delete_tweet));
		}

		// DM deletion is offered when the column ID contains either direct-message marker.
		if (
			columnId.contains("sys:direct_messages") ||
				columnId.contains("sys:sent_direct_messages")
		) {
			menu.add(0, CONTEXT_ITEM_DELETE_DM, 0, mainActivity.getString(R.string.label_delete));
		}
	}

	/**
	 * Always returns true, so the selection counts as handled even when the tweet cannot be loaded
	 * or the ID is unknown.
	 */
	public static boolean onContextItemSelected(
		final MainActivity mainActivity,
		final ListView listView,
		final ListAdapter listAdapter,
		final String currentColumnId,
		final TweetList tweetList,
		final OnRefreshListListener onRefreshListListener,
		MenuItem item
	) {
		AdapterContextMenuInfo menuinfo = (AdapterContextMenuInfo) item.getMenuInfo();

		final List<TweetData> tweetDatas = new ArrayList<TweetData>();
		final TweetAdapter tweetAdapter = (TweetAdapter) listAdapter;
		// Items picked from a submenu may carry no menu info; in that case the position stored
		// earlier is reused.
		if (menuinfo != null) {
			_menuPosition = menuinfo.position;
		}
		TweetData tweetData = TweetDataCache.getAndShowError(mainActivity, (String) listView.getItemAtPosition(_menuPosition));

		if (tweetData == null) {
			return true;
		}
		// Resolved the same way as when the menu was built, so labels, mutes, translate and share
		// act on the original tweet of a retweet.
		if (TweetDataType.status == tweetData.getType() && tweetData.hasRetweetedStatus()) {
			tweetData = TweetDataCache.getAndShowError(mainActivity, tweetData.getRetweetedStatusDataKey());
		}
		if (tweetData == null) {
			return true;
		}
		// Effectively-final copy that the anonymous and block-scoped cases can capture.
		final TweetData selectedTweetData = tweetData;
		switch (item.getItemId()) {
		case CONTEXT_ITEM_ACCEPT_TWEECHA_GIFT:
			TweechaGift.accept(mainActivity, mainActivity._account.getScreenName(), tweetData);
			break;
		case CONTEXT_ITEM_MOVE_TO_FIRLST:
			// Position 1 is the first tweet row, matching the rule that position 0 gets no menu.
			listView.setSelection(1);
			break;
		case CONTEXT_ITEM_MOVE_TO_LAST:
			listView.setSelection(listView.getCount() - 1);
			break;
		case CONTEXT_ITEM_MOVE_TO_UNREAD:
			// Scans upward from the last row to position 1 and stops at the first unread
			// (recently) row that is not a read_more row. With 10 rows where rows 3 and 7 are
			// unread, it selects row 7.
			for (int i = listView.getCount() - 1 ; i >= 1 ; i--) {
				// A failure on one row is shown as a toast and the scan moves on to the next row.
				try {
					TweetData oldestTweetData = TweetDataCache.get(mainActivity, (String) listView.getItemAtPosition(i));
					if (TweetDataType.read_more != oldestTweetData.getType() && oldestTweetData.isRecently()) {
						// Evaluates to i, the matching row itself.
						int position = i - 1 + 1;
						listView.setSelection(position);
						break;
					}
				} catch (final Exception e) {
					DialogUtils.showErrorToast(mainActivity, e, null);
				}
			}
			break;
		case CONTEXT_ITEM_MARK_AS_READ:
			// Marks the pressed row and every row after it as read. With position 3 and a count of
			// 6, rows 3, 4 and 5 are checked, and only those that were unread are collected.
			for (int i = menuinfo.position ; i < listView.getCount() ; i++) {
				try {
					TweetData tweet = TweetDataCache.get(mainActivity, (String) listView.getItemAtPosition(i));
					if (TweetDataType.read_more != tweet.getType() && tweet.isRecently()) {
						tweet.setRecently(false);
						tweetDatas.add(tweet);
					}
				} catch (final Exception e) {
					DialogUtils.showErrorToast(mainActivity, e, null);
				}
			}
			// The adapter is redrawn first; then only the changed tweets are saved, which may be
			// an empty array.
			tweetAdapter.notifyDataSetChanged();
			new TweechaSQLiteOpenHelper.InsertOrReplaceTweetDataTask(mainActivity, tweetDatas.toArray(new TweetData[0]))
				.execute();
			break;
		case CONTEXT_ITEM_MARK_AS_UNREAD:
			// The reverse of mark-as-read: rows 1 through the pressed row, inclusive, are set
			// unread, and only rows that changed are saved.
			for (int i = 1; i <= menuinfo.position ; i++) {
				try {
					TweetData tweet = TweetDataCache.get(mainActivity, (String) listView.getItemAtPosition(i));
					if (TweetDataType.read_more != tweet.getType() && !tweet.isRecently()) {
						tweet.setRecently(true);
						tweetDatas.add(tweet);
					}
				} catch (final Exception e) {
					DialogUtils.showErrorToast(mainActivity, e, null);
				}
			}
			tweetAdapter.notifyDataSetChanged();
			new TweechaSQLiteOpenHelper.InsertOrReplaceTweetDataTask(mainActivity, tweetDatas.toArray(new TweetData[0]))
				.execute();
			break;
		case CONTEXT_ITEM_REFRESH_LIST:
			// The refresh callback runs only when the positive button is pressed; any other button
			// just closes the dialog.
			DialogUtils.showConfirm(
				mainActivity,
				mainActivity.getString(R.string.dialog_confirm_refresh_list),
				new Dialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case Dialog.BUTTON_POSITIVE:
							onRefreshListListener.onRefreshList();
							break;
						case Dialog.BUTTON_NEGATIVE:
						default:
						}
					}
				}
			);
			break;
		case CONTEXT_ITEM_DELETE_TWEET:
			// The key is read now because the static _menuPosition can change before the dialog is
			// answered.
			final String deleteTweetKey = (String) listView.getItemAtPosition(_menuPosition);
			DialogUtils.showConfirm(
				mainActivity,
				mainActivity.getString(R.string.dialog_confirm_delete_tweet),
				new Dialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case Dialog.BUTTON_POSITIVE:
							try {
								new DeleteTweetTask(
									mainActivity,
									tweetAdapter,
									tweetList,
									deleteTweetKey
								).execute();
							} catch (final Exception e) {
								DialogUtils.showError(mainActivity, e, null);
							}
							break;
						case Dialog.BUTTON_NEGATIVE:
						default:
						}
					}
				}
			);
			break;
		// "Default" removes the label stored under the account screen name plus the tweet author's
		// user ID.
		case CONTEXT_ITEM_SELECT_COLOR_LABEL_DEFAULT:
			ColorLabelCache.delete(
				mainActivity,
				ColorLabelData.createKey(mainActivity.getAccount().getScreenName(), tweetData.getUserId())
			);
			tweetAdapter.notifyDataSetChanged();
			break;
		case CONTEXT_ITEM_SELECT_COLOR_LABEL_RED:
		case CONTEXT_ITEM_SELECT_COLOR_LABEL_ORANGE:
		case CONTEXT_ITEM_SELECT_COLOR_LABEL_YELLOW:
		case CONTEXT_ITEM_SELECT_COLOR_LABEL_LIGHT_GREEN:
		case CONTEXT_ITEM_SELECT_COLOR_LABEL_GREEN:
		case CONTEXT_ITEM_SELECT_COLOR_LABEL_SKYBULE:
		case CONTEXT_ITEM_SELECT_COLOR_LABEL_BLUE:
		case CONTEXT_ITEM_SELECT_COLOR_LABEL_PURPLE:
		case CONTEXT_ITEM_SELECT_COLOR_LABEL_PINK:
			// read_more rows never get a colour label.
			if (tweetData == null || TweetDataType.read_more == tweetData.getType()) {
				break;
			}
			// Maps the item ID to the stored colour name; for example, 704 gives "yellow".
			String color = "";
			switch (item.getItemId()) {
			case CONTEXT_ITEM_SELECT_COLOR_LABEL_RED:
				color = "red";
				break;
			case CONTEXT_ITEM_SELECT_COLOR_LABEL_ORANGE:
				color = "orange";
				break;
			case CONTEXT_ITEM_SELECT_COLOR_LABEL_YELLOW:
				color = "yellow";
				break;
			case CONTEXT_ITEM_SELECT_COLOR_LABEL_LIGHT_GREEN:
				color = "light_green";
				break;
			case CONTEXT_ITEM_SELECT_COLOR_LABEL_GREEN:
				color = "green";
				break;
			case CONTEXT_ITEM_SELECT_COLOR_LABEL_SKYBULE:
				color = "skyblue";
				break;
			case CONTEXT_ITEM_SELECT_COLOR_LABEL_BLUE:
				color = "blue";
				break;
			case CONTEXT_ITEM_SELECT_COLOR_LABEL_PURPLE:
				color = "purple";
				break;
			case CONTEXT_ITEM_SELECT_COLOR_LABEL_PINK:
				color = "pink";
				break;
			}
			// The label is tied to the author's user ID for the signed-in account, so it applies
			// to all of that user's tweets.
			ColorLabelData colorLabelData = new ColorLabelData(
				mainActivity.getAccount().getScreenName(),
				tweetData.getUserId(),
				tweetData.getScreenName(),
				color
			);
			// If storing fails, the error is shown and logged, and the adapter is still refreshed.
			try {
				ColorLabelCache.set(mainActivity, colorLabelData);
			} catch (final Exception e) {
				DialogUtils.showError(mainActivity, e, null);
				e.printStackTrace();
			}
			tweetAdapter.notifyDataSetChanged();
			break;
		case CONTEXT_ITEM_MUTE_USER:
			// The name with its mark is only for the dialog and toast; the saved mute uses the
			// plain screen name.
			final String screenName = tweetData.getScreenNameWithMark();
			final MuteData muteData = new MuteData("user", tweetData.getScreenName(), true);
			DialogUtils.showConfirm(
				mainActivity,
				mainActivity.getString(R.string.dialog_confirm_mute, screenName),
				new Dialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case Dialog.BUTTON_POSITIVE:
							TweechaSQLiteOpenHelper dbHelper = TweechaSQLiteOpenHelper.getInstance(mainActivity);
							dbHelper.insertOrReplaceMute(muteData);
							// Redraws the rows in view so the new mute is taken into account on
							// screen.
							listView.invalidateViews();
							DialogUtils.showInfoToast(mainActivity, mainActivity.getString(R.string.info_muted, screenName));
							break;
						case Dialog.BUTTON_NEGATIVE:
						default:
						}
					}
				}
			);
			break;
		case CONTEXT_ITEM_MUTE_APP:
			// Converted the same way as when the menu was built, so the muted value matches the
			// app name the user saw.
			final String app = StringUtils.toTextFromHtml(tweetData.getSource());
			final MuteData muteApp = new MuteData("app", app, true);
			DialogUtils.showConfirm(
				mainActivity,
				mainActivity.getString(R.string.dialog_confirm_mute, app),
				new Dialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case Dialog.BUTTON_POSITIVE:
							TweechaSQLiteOpenHelper dbHelper = TweechaSQLiteOpenHelper.getInstance(mainActivity);
							dbHelper.insertOrReplaceMute(muteApp);
							listView.invalidateViews();
							DialogUtils.showInfoToast(mainActivity, mainActivity.getString(R.string.info_muted, app));
							break;
						case Dialog.BUTTON_NEGATIVE:
						default:
						}
					}
				}
			);
			break;
		case CONTEXT_ITEM_MUTE_TEXT:
			// Takes the hashtag from the title built in onCreateContextMenu. For example,
			// "<label>: #foo" splits at ": " and yields "#foo".
			final String text = item.getTitle().toString().split(": ")[1];
			final MuteData muteText = new MuteData("text", text, true);
			DialogUtils.showConfirm(
				mainActivity,
				mainActivity.getString(R.string.dialog_confirm_mute, text),
				new Dialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case Dialog.BUTTON_POSITIVE:
							TweechaSQLiteOpenHelper dbHelper = TweechaSQLiteOpenHelper.getInstance(mainActivity);
							dbHelper.insertOrReplaceMute(muteText);
							listView.invalidateViews();
							DialogUtils.showInfoToast(mainActivity, mainActivity.getString(R.string.info_muted, text));
							break;
						case Dialog.BUTTON_NEGATIVE:
						default:
						}
					}
				}
			);
			break;
		// Sends the tweet's display text to the translate app, passing a prompt to show if that
		// app needs installing.
		case CONTEXT_ITEM_TRANSLATE:
			AndroidUtils.callGoogleTranslateApp(
				mainActivity,
				mainActivity.getString(R.string.dialog_confirm_install_translate),
				tweetData.getDisplayText()
			);
			break;
		case CONTEXT_ITEM_SELECT_MULTIPLE: {
			// Multi-select opens only for keys containing the status or user type name; other rows
			// do nothing here.
			final String key = tweetData.getKey();
			if (
				key.contains(TweetDataType.status.name()) ||
					key.contains(TweetDataType.user.name())
			) {
				Intent intent = new Intent(mainActivity, SelectMultipleTweetsActivity.class);
				intent.putExtra("column_id", currentColumnId);
				// Passes the whole adapter key list, the pressed key and the scroll state (first
				// visible row minus 1, plus the top offset of the first child) so the new screen
				// can open at the same place.
				intent.putStringArrayListExtra("item_ids", tweetAdapter.getData());
				intent.putExtra("selected_id", (String) listView.getItemAtPosition(_menuPosition));
				intent.putExtra("list_position", listView.getFirstVisiblePosition() - 1);
				intent.putExtra("list_position_y", listView.getChildAt(0).getTop());
				mainActivity.startActivityForResult(intent, REQUEST_SELECT_MULTIPLE);
			}
		} break;
		case CONTEXT_ITEM_DELETE_DM: {
			// The DM is deleted by its cache key through MainActivity, and only after the user
			// confirms.
			final String statusKey = tweetData.getKey();
			DialogUtils.showConfirm(
				mainActivity,
				mainActivity.getString(R.string.dialog_confirm_delete),
				new Dialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case Dialog.BUTTON_POSITIVE:
							mainActivity.deleteDirectMessage(tweetAdapter, statusKey);
							break;
						case Dialog.BUTTON_NEGATIVE:
						default:
						}
					}
				}
			);
		} break;
		case CONTEXT_ITEM_SHARE_TO_TWICCA_PLUGIN: {
			TwiccaUtils.shareToShowTweet(mainActivity, selectedTweetData);
		} break;
		// Any other ID, including menu IDs this switch does not handle, shows a "not implemented"
		// toast.
		default:
			DialogUtils.showNotImplementedToast(mainActivity);
			break;
		}

		return true;
	}
}
