/*
 * Builds the long-press context menu for a tweet column and carries out the item the user picks.
 * onCreateContextMenu adds items whose ids are the constants below, choosing them from the pressed
 * row and, for retweets, from the retweeted tweet. onContextItemSelected later maps each id to an
 * action on the same row. The two methods share the static _menuPosition, which remembers the
 * pressed row for selections that arrive without menu info. Confirm dialogs read it when the user
 * answers.
 */
package net.galnoren.android.tweecha.core.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.activity.SelectMultipleTweetsActivity;
import net.galnoren.android.tweecha.core.adapter.TweetAdapter;
import net.galnoren.android.tweecha.core.cache.ColorLabelCache;
import net.galnoren.android.tweecha.core.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.data.ColorLabelData;
import net.galnoren.android.tweecha.core.data.MuteData;
import net.galnoren.android.tweecha.core.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.core.task.DeleteTweetTask;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.twitter.TwiccaUtils;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.StringUtils;

/**
 * ListViewに付加する各種機能に関するユーティリティ
 */
public final class TweechaListUtils {
	private TweechaListUtils() {}

	/**
	 * This field is static, so every column shares it and it lasts between calls. It is written
	 * only when a selected item carries AdapterContextMenuInfo, and the delete-tweet confirm reads
	 * it again only when the user answers.
	 */
	public static int _menuPosition = 0;
	public static final int REQUEST_SELECT_MULTIPLE = 1;

	/**
	 * These are the ids of top-level items; 7 and 9 open the color-label and mute submenus, whose
	 * own items use the 7xx and 9xx ranges.
	 */
	public static final int CONTEXT_ITEM_ACCEPT_TWEECHA_GIFT = 0;
	public static final int CONTEXT_ITEM_MOVE_TO_FIRLST = 1;
	public static final int CONTEXT_ITEM_MOVE_TO_LAST = 2;
	public static final int CONTEXT_ITEM_MOVE_TO_UNREAD = 3;
	public static final int CONTEXT_ITEM_MARK_AS_READ = 4;
	public static final int CONTEXT_ITEM_MARK_AS_UNREAD = 5;
	public static final int CONTEXT_ITEM_REFRESH_LIST = 6;
	/** カラーラベル選択 */
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL = 7;
	public static final int CONTEXT_ITEM_DELETE_TWEET = 8;

	// ミュート
	public static final int CONTEXT_ITEM_MUTE = 9;
	/**
	 * These are the item ids inside the mute submenu. MUTE_TEXT is added once per hashtag, so
	 * several items can share that id, and the handler tells them apart by title.
	 */
	public static final int CONTEXT_ITEM_MUTE_USER = 901;
	public static final int CONTEXT_ITEM_MUTE_APP = 902;
	public static final int CONTEXT_ITEM_MUTE_TEXT = 903;
	public static final int CONTEXT_ITEM_MUTE_RT = 904;

	public static final int CONTEXT_ITEM_TRANSLATE = 1001;

	public static final int CONTEXT_ITEM_SELECT_MULTIPLE = 1101;

	public static final int CONTEXT_ITEM_DELETE_DM = 1201;

	public static final int CONTEXT_ITEM_SHARE_TO_TWICCA_PLUGIN = 1301;

	/** カラーラベル なし */
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL_DEFAULT = 701;
	/** カラーラベル 赤 */
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL_RED = 702;
	/** カラーラベル オレンジ */
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL_ORANGE = 703;
	/** カラーラベル 黄 */
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL_YELLOW = 704;
	/** カラーラベル 黄緑 */
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL_LIGHT_GREEN = 705;
	/** カラーラベル 緑 */
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL_GREEN = 706;
	/** カラーラベル 水 */
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL_SKYBULE = 707;
	/** カラーラベル 青 */
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL_BLUE = 708;
	/** カラーラベル 紫 */
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL_PURPLE = 709;
	/** カラーラベル ピンク */
	public static final int CONTEXT_ITEM_SELECT_COLOR_LABEL_PINK = 710;

	/**
	 * Called when the user confirms the refresh-column dialog opened by CONTEXT_ITEM_REFRESH_LIST.
	 */
	public interface OnRefreshListListener {
		public void onRefreshList();
	}

	/**
	 * カラムのコンテキストメニューを作成する。
	 */
	public static void onCreateContextMenu(
			final MainActivity activity, final ContextMenu menu,
			final ListView listView, final String cid,
			final View v, final ContextMenuInfo menuInfo) {
		// When the menu already holds items, only the item with id -1 is removed and nothing is
		// added; items are built only into an empty menu.
		if (menu.size() > 0) {
			menu.removeItem(-1);
		} else {
			final AdapterContextMenuInfo menuinfo = (AdapterContextMenuInfo) menuInfo;
			// Position 0 gives index -1, so no items are added for that row; index serves only
			// this test.
			final int index = menuinfo.position - 1;

			if (index >= 0) {
				TweetData data = TweetDataCache.getAndShowError(activity, (String) listView.getItemAtPosition(menuinfo.position));
				// A row whose key is not in the cache gets no menu.
				if (null == data) {
					return;
				}
				// data is the row itself, and dataFor becomes the retweeted original for a status
				// retweet. Mute user, mute app, hashtag mutes and the protected check use the
				// original, while the gift item, mute retweets and delete use the retweeting row.
				TweetData dataFor = data;

				if (TweetData.TweetDataType.status == data.getType() && data.hasRetweetedStatus()) {
					dataFor = TweetDataCache.getAndShowError(activity, data.getRetweetedStatusDataKey());
					if (null == dataFor) {
						return;
					}
				}

				v.getId();

				// 誰でも tweecha gift 承認
				if (null != data) {
					// The gift item is offered for any status that has the hashtag, whoever it is
					// addressed to; the full check waits until accept.
					if (TweetData.TweetDataType.status == data.getType()
					 && TweechaGift.containsHashtag(data.getText())) {
						menu.add(Menu.NONE, CONTEXT_ITEM_ACCEPT_TWEECHA_GIFT, Menu.NONE, activity.getString(R.string.label_accept_a_tweecha_gift));
					}
				}

				// すべてのカラムに移動・既読/未読にする
				menu.add(Menu.NONE, CONTEXT_ITEM_MOVE_TO_FIRLST, Menu.NONE, activity.getString(R.string.label_move_to_firlst));
				menu.add(Menu.NONE, CONTEXT_ITEM_MOVE_TO_LAST, Menu.NONE, activity.getString(R.string.label_move_to_last));
				menu.add(Menu.NONE, CONTEXT_ITEM_MOVE_TO_UNREAD, Menu.NONE, activity.getString(R.string.label_move_to_unread));
				menu.add(Menu.NONE, CONTEXT_ITEM_MARK_AS_READ, Menu.NONE, activity.getString(R.string.label_mark_as_read));
				menu.add(Menu.NONE, CONTEXT_ITEM_MARK_AS_UNREAD, Menu.NONE, activity.getString(R.string.label_mark_as_unread));

				// カラーラベル
				final SubMenu subMenuColor = menu.addSubMenu(Menu.NONE, CONTEXT_ITEM_SELECT_COLOR_LABEL, Menu.NONE, R.string.label_select_color_label);

				subMenuColor.add(Menu.NONE, CONTEXT_ITEM_SELECT_COLOR_LABEL_DEFAULT, Menu.NONE, activity.getString(R.string.label_color_default));
				subMenuColor.add(Menu.NONE, CONTEXT_ITEM_SELECT_COLOR_LABEL_RED, Menu.NONE, activity.getString(R.string.label_color_red));
				subMenuColor.add(Menu.NONE, CONTEXT_ITEM_SELECT_COLOR_LABEL_ORANGE, Menu.NONE, activity.getString(R.string.label_color_orange));
				subMenuColor.add(Menu.NONE, CONTEXT_ITEM_SELECT_COLOR_LABEL_YELLOW, Menu.NONE, activity.getString(R.string.label_color_yellow));
				subMenuColor.add(Menu.NONE, CONTEXT_ITEM_SELECT_COLOR_LABEL_LIGHT_GREEN, Menu.NONE, activity.getString(R.string.label_color_light_green));
				subMenuColor.add(Menu.NONE, CONTEXT_ITEM_SELECT_COLOR_LABEL_GREEN, Menu.NONE, activity.getString(R.string.label_color_green));
				subMenuColor.add(Menu.NONE, CONTEXT_ITEM_SELECT_COLOR_LABEL_SKYBULE, Menu.NONE, activity.getString(R.string.label_color_skyblue));
				subMenuColor.add(Menu.NONE, CONTEXT_ITEM_SELECT_COLOR_LABEL_BLUE, Menu.NONE, activity.getString(R.string.label_color_blue));
				subMenuColor.add(Menu.NONE, CONTEXT_ITEM_SELECT_COLOR_LABEL_PURPLE, Menu.NONE, activity.getString(R.string.label_color_purple));
				subMenuColor.add(Menu.NONE, CONTEXT_ITEM_SELECT_COLOR_LABEL_PINK, Menu.NONE, activity.getString(R.string.label_color_pink));

				// 翻訳
				menu.add(Menu.NONE, CONTEXT_ITEM_TRANSLATE, Menu.NONE, activity.getString(R.string.label_translate));

				// ミュート
				final SubMenu subMenuMute = menu.addSubMenu(Menu.NONE, CONTEXT_ITEM_MUTE, Menu.NONE, R.string.label_mute);

				subMenuMute.setHeaderTitle(R.string.label_mute);
				subMenuMute.add(Menu.NONE, CONTEXT_ITEM_MUTE_USER, Menu.NONE, activity.getString(R.string.label_user) + ": " + dataFor.getScreenNameWithMark());

				// The source is HTML, and its plain text names the app; the app item is skipped
				// when that text is null or empty.
				final String app = StringUtils.toTextFromHtml(dataFor.getSource());

				if (!StringUtils.isNullOrEmpty(app)) {
					subMenuMute.add(Menu.NONE, CONTEXT_ITEM_MUTE_APP, Menu.NONE, activity.getString(R.string.label_app) + ": " + app);
				}

				final List<String> hashtags = StringUtils.matchHashTag(dataFor.getText());

				for (final String hashtag : hashtags) {
					// Full-width ＃ becomes # in the title. The handler passes this whole title,
					// including the label prefix, to muteHashtag.
					subMenuMute.add(Menu.NONE, CONTEXT_ITEM_MUTE_TEXT, Menu.NONE, activity.getString(R.string.label_text2) + ": " + hashtag.replace("＃", "#"));
				}

				// Muting retweets names the retweeting user from data, not the original author.
				subMenuMute.add(Menu.NONE, CONTEXT_ITEM_MUTE_RT, Menu.NONE, activity.getString(R.string.mute_rts, data.getScreenNameWithMark()));

				// 複数選択
				menu.add(Menu.NONE, CONTEXT_ITEM_SELECT_MULTIPLE, Menu.NONE, activity.getString(R.string.label_select_multiple_tweets));

				// TwiccaPlugins
				if (!dataFor.isProtected()) {
					// Sharing to a Twicca plugin is offered only when the original tweet is not
					// protected.
					menu.add(Menu.NONE, CONTEXT_ITEM_SHARE_TO_TWICCA_PLUGIN, Menu.NONE, activity.getString(R.string.label_share_to_twicca_plugin));
				}

				// リスト更新
				menu.add(Menu.NONE, CONTEXT_ITEM_REFRESH_LIST, Menu.NONE, activity.getString(R.string.label_refresh_column));
				// ツイート削除機能
				if (null != data
				 && TweetData.TweetDataType.status == data.getType()
				 && activity.getAccount().getScreenName().equals(data.getScreenName())) {
					// Delete is offered only for a status whose author screen name equals the
					// signed-in account's.
					menu.add(Menu.NONE, CONTEXT_ITEM_DELETE_TWEET, Menu.NONE, activity.getString(R.string.label_delete_tweet));
				}
				// Direct-message columns are recognised by these substrings in the column id.
				if (cid.contains("sys:direct_messages")
				 || cid.contains("sys:sent_direct_messages")) {
					menu.add(Menu.NONE, CONTEXT_ITEM_DELETE_DM, Menu.NONE, activity.getString(R.string.label_delete));
				}
			}
		}
	}

	/**
	 * ポップアップメニューのアクションを実行する。
	 */
	public static boolean onContextItemSelected(
			final MainActivity mainActivity, final ListView listView, final ListAdapter adapter,
			final String cid, final TweetList tweets,
			final OnRefreshListListener listener, final MenuItem item) {
		final AdapterContextMenuInfo menuinfo = ((AdapterContextMenuInfo) item.getMenuInfo());
		// temp collects only the tweets whose read flag changed in the read and unread cases, so
		// that only those are written back.
		final List<TweetData> temp = new ArrayList<TweetData>();
		final TweetAdapter ta = (TweetAdapter) adapter;

		if (null != menuinfo) {
			// When menuinfo is null, as for the parent items of a submenu, the position saved by
			// an earlier selection is kept.
			_menuPosition = menuinfo.position;
		}

		TweetData data = TweetDataCache.getAndShowError(mainActivity, (String) listView.getItemAtPosition(_menuPosition));

		if (null == data) {
			return true;
		}

		// From here on, data is whatever getRetweetedTweetData returns for the row, and every
		// action below uses it; a null result ends with true and no action.
		data = TweechaUtils.getRetweetedTweetData(mainActivity, data);

		if (null == data) {
			return true;
		}

		// Every path returns true, so the menu event is always treated as handled.
		switch (item.getItemId()) {
			case CONTEXT_ITEM_ACCEPT_TWEECHA_GIFT:
				TweechaGift.accept(mainActivity, mainActivity._account.getScreenName(), data);
				break;
			case CONTEXT_ITEM_MOVE_TO_FIRLST:
				// Row 1 is the first row that gets a menu.
				listView.setSelection(1);
				break;
			case CONTEXT_ITEM_MOVE_TO_LAST:
				listView.setSelection(listView.getCount() - 1);
				break;
			case CONTEXT_ITEM_MOVE_TO_UNREAD:
				// The scan runs upward from count minus 2 down to 1 and selects the first recent
				// row that is not read_more, which is the lowest such row; with 10 rows it checks
				// 8 down to 1. The inner break leaves only the for loop, and an exception on one
				// row shows a toast while the scan goes on.
				for (int i = listView.getCount() - 1 - 1; i >= 1; i--) {
					try {
						final TweetData td = TweetDataCache.get(mainActivity, (String) listView.getItemAtPosition(i));

						if (TweetData.TweetDataType.read_more != td.getType()
						 && td.isRecently()) {
							listView.setSelection(i - 1 + 1);
							break;
						}
					} catch (final Exception e) {
						DialogUtils.showErrorToast(mainActivity, e, null);
					}
				}
				break;
			case CONTEXT_ITEM_MARK_AS_READ:
				// Clears the recent flag from the pressed row down to count minus 2; pressing row
				// 3 of 10 covers rows 3 to 8. The changed tweets are saved in one
				// InsertOrReplaceTweetDataTask after the adapter redraws.
				for (int i = menuinfo.position; i < listView.getCount() - 1; i++) {
					try {
						final TweetData td = TweetDataCache.get(mainActivity, (String) listView.getItemAtPosition(i));

						if (TweetData.TweetDataType.read_more != td.getType()
						 && td.isRecently()) {
							td.setRecently(false);
							temp.add(td);
						}
					} catch (final Exception e) {
						DialogUtils.showErrorToast(mainActivity, e, null);
					}
				}

				ta.notifyDataSetChanged();
				new TweechaSQLiteOpenHelper.InsertOrReplaceTweetDataTask(mainActivity, temp.toArray(new TweetData[0])).execute2();
				break;
			case CONTEXT_ITEM_MARK_AS_UNREAD:
				// This mirrors mark-as-read: rows 1 up to and including the pressed row get the
				// recent flag back, and only the rows that changed are saved.
				for (int i = 1; i <= menuinfo.position; i++) {
					try {
						final TweetData td = TweetDataCache.get(mainActivity, (String) listView.getItemAtPosition(i));

						if (TweetData.TweetDataType.read_more != td.getType()
						 && !td.isRecently()) {
							td.setRecently(true);
							temp.add(td);
						}
					} catch (final Exception e) {
						DialogUtils.showErrorToast(mainActivity, e, null);
					}
				}

				ta.notifyDataSetChanged();
				new TweechaSQLiteOpenHelper.InsertOrReplaceTweetDataTask(mainActivity, temp.toArray(new TweetData[0])).execute2();
				break;
			case CONTEXT_ITEM_REFRESH_LIST:
				DialogUtils.showConfirm(
						mainActivity,
						mainActivity.getString(R.string.dialog_confirm_refresh_list),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								dialog.dismiss();
								// -1 is DialogInterface.BUTTON_POSITIVE, so only the confirm
								// button triggers the refresh.
								if (-1 == which) {
									listener.onRefreshList();
								}
							}
						});
				break;
			case CONTEXT_ITEM_SELECT_COLOR_LABEL:
			// These parent items only open their submenus, so no action is taken here.
			case CONTEXT_ITEM_MUTE:
				// サブメニューを開くだけ
				break;
			case CONTEXT_ITEM_SELECT_COLOR_LABEL_DEFAULT:
				// Color labels are keyed by account screen name plus the tweet's user id, so one
				// label applies to every tweet of that user; deleting the key restores the default
				// look.
				ColorLabelCache.delete(mainActivity, ColorLabelData.createKey(mainActivity.getAccount().getScreenName(), data.getUserId()));
				ta.notifyDataSetChanged();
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
				// read_more rows cannot be labelled. The inner switch maps each id that reaches
				// this branch to the label name stored in ColorLabelData.
				if (null != data && TweetData.TweetDataType.read_more != data.getType()) {
					String labelName = "";

					switch (item.getItemId()) {
						case CONTEXT_ITEM_SELECT_COLOR_LABEL_RED:
							labelName = "red";
							break;
						case CONTEXT_ITEM_SELECT_COLOR_LABEL_ORANGE:
							labelName = "orange";
							break;
						case CONTEXT_ITEM_SELECT_COLOR_LABEL_YELLOW:
							labelName = "yellow";
							break;
						case CONTEXT_ITEM_SELECT_COLOR_LABEL_LIGHT_GREEN:
							labelName = "light_green";
							break;
						case CONTEXT_ITEM_SELECT_COLOR_LABEL_GREEN:
							labelName = "green";
							break;
						case CONTEXT_ITEM_SELECT_COLOR_LABEL_SKYBULE:
							labelName = "skyblue";
							break;
						case CONTEXT_ITEM_SELECT_COLOR_LABEL_BLUE:
							labelName = "blue";
							break;
						case CONTEXT_ITEM_SELECT_COLOR_LABEL_PURPLE:
							labelName = "purple";
							break;
						case CONTEXT_ITEM_SELECT_COLOR_LABEL_PINK:
							labelName = "pink";
							break;
					}

					final ColorLabelData colorLabelData = new ColorLabelData(
							mainActivity.getAccount().getScreenName(),
							data.getUserId(),
							data.getScreenName(),
							labelName);

					// If storing fails, an error dialog is shown and the trace is printed; the
					// adapter is redrawn either way.
					try {
						ColorLabelCache.set(mainActivity, colorLabelData);
					} catch (final Exception e) {
						DialogUtils.showError(mainActivity, e, null);
						e.printStackTrace();
					}
					ta.notifyDataSetChanged();
				}
				break;
			case CONTEXT_ITEM_DELETE_TWEET:
				DialogUtils.showConfirm(
						mainActivity,
						mainActivity.getString(R.string.dialog_confirm_delete_tweet),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								dialog.dismiss();
								if (DialogInterface.BUTTON_POSITIVE == which) {
									try {
										// The row key is read from _menuPosition when the user
										// confirms, not when the menu item was picked.
										new DeleteTweetTask(mainActivity, ta, tweets, (String) listView.getItemAtPosition(_menuPosition)).execute2();
									} catch (final Exception e) {
										DialogUtils.showError(mainActivity, e, null);
									}
								}
							}
						});
				break;
			case CONTEXT_ITEM_TRANSLATE:
				AndroidUtils.callGoogleTranslateApp(mainActivity, mainActivity.getString(R.string.dialog_confirm_install_translate),
						data.getDisplayText());
				break;
			case CONTEXT_ITEM_MUTE_USER:
				// The user to mute comes from data, after the retweet handling above.
				MuteData.muteUser(mainActivity, listView, R.string.dialog_confirm_mute, R.string.info_muted, data.getScreenName());
				break;
			case CONTEXT_ITEM_MUTE_APP:
				MuteData.muteApp(mainActivity, listView, R.string.dialog_confirm_mute, R.string.info_muted, StringUtils.toTextFromHtml(data.getSource()));
				break;
			case CONTEXT_ITEM_MUTE_TEXT:
				// The menu title is passed as the text, including its label prefix; the
				// mute-retweets case below does the same with its formatted title.
				MuteData.muteHashtag(mainActivity, listView, R.string.dialog_confirm_mute, R.string.info_muted, item.getTitle().toString());
				break;
			case CONTEXT_ITEM_MUTE_RT:
				MuteData.muteRetweets(mainActivity, listView, R.string.mute_rts_conf, R.string.mute_rts_info, item.getTitle().toString());
				break;
			case CONTEXT_ITEM_SELECT_MULTIPLE:
				final String key = data.getKey();

				// Multi-select opens only for rows whose key contains the status or user type
				// name; any other row does nothing.
				if (key.contains(TweetData.TweetDataType.status.name())
				 || key.contains(TweetData.TweetDataType.user.name())) {
					final Intent smtiIntent = new Intent(mainActivity, SelectMultipleTweetsActivity.class);

					smtiIntent.putExtra("column_id", cid);
					smtiIntent.putStringArrayListExtra("item_ids", ta.getData());
					smtiIntent.putExtra("selected_id", (String) listView.getItemAtPosition(_menuPosition));
					// list_position is the first visible position minus 1, so a first visible
					// position of 5 gives 4; list_position_y is the top offset of the first child
					// view.
					smtiIntent.putExtra("list_position", listView.getFirstVisiblePosition() - 1);
					smtiIntent.putExtra("list_position_y", listView.getChildAt(0).getTop());
					mainActivity.startActivityForResult(smtiIntent, REQUEST_SELECT_MULTIPLE);
				}
				break;
			case CONTEXT_ITEM_DELETE_DM:
				// The key is taken before the dialog opens, so the confirm callback deletes the
				// message that was pressed.
				final String statusKey = data.getKey();

				DialogUtils.showConfirm(mainActivity, mainActivity.getString(R.string.dialog_confirm_delete), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						if (DialogInterface.BUTTON_POSITIVE == which) {
							mainActivity.deleteDirectMessage(ta, statusKey);
						}
					}
				});
				break;
			case CONTEXT_ITEM_SHARE_TO_TWICCA_PLUGIN:
				// Shares only when TweechaUtils.confirmsTwiccaPluginsEnabled returns true.
				if (TweechaUtils.confirmsTwiccaPluginsEnabled(mainActivity)) {
					TwiccaUtils.shareToShowTweet(mainActivity, data);
				}
				break;
			default:
				// Any item id not handled above gets a not-implemented toast.
				DialogUtils.showNotImplementedToast(mainActivity);
				break;
		}

		return true;
	}
}
