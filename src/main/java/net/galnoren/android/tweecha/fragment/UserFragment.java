/*
 * Shows the profile of the user that MainActivity holds as its current user, and handles the
 * actions offered on it. onCreateView inflates the layout, routes every clickable view to onClick,
 * and then calls setFollowButton and showData; for a user other than the owner, showData starts
 * GetRelationshipTask. The fields _followStatus, _isFollowed and _relationship are shared by
 * onClick and the three AsyncTasks: the tasks write them and then call setFollowButton, which
 * redraws the follow, favorite, gift and message buttons from them. RefreshTask reloads the user
 * and calls showData again, using the tag on the refresh view as its busy flag.
 */
package net.galnoren.android.tweecha.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import net.galnoren.android.graphics.GetImageTask;
import net.galnoren.android.graphics.GetProfileImageTask;
import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.tweecha.TweechaThemePreference;
import net.galnoren.android.tweecha.activity.AddToListActivity;
import net.galnoren.android.tweecha.activity.EditProfileActivity;
import net.galnoren.android.tweecha.activity.MainActivity;
import net.galnoren.android.tweecha.activity.OAuthActivity;
import net.galnoren.android.tweecha.activity.TweetActivity;
import net.galnoren.android.tweecha.cache.AccountCache;
import net.galnoren.android.tweecha.cache.RelationshipCache;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaPreference.ImageQualityType;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TwiccaUtils;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.android.util.PreferenceUtils;
import net.galnoren.util.DateUtils;
import net.galnoren.util.StringUtils;

import twitter4j.Relationship;
import twitter4j.TwitterException;

public class UserFragment extends Fragment implements View.OnClickListener {
	
	public MainActivity getMainActivity() {
		return ((MainActivity)getActivity());
	}
	
	/**
	 * Every display method reads the shown user through this call, so they all need the fragment
	 * attached to a MainActivity; RefreshTask swaps the returned object through setCurrentUser.
	 */
	public AccountData getCurrentUser() {
		return getMainActivity().getCurrentUser();
	}
	
	public String getItemName() {
		return getArguments().getString("itemName");
	}
	
	/**
	 * Each constant bundles the follow button's label, its dark and light backgrounds, the toast
	 * shown once FollowTask has moved into this state, and the confirmation asked before leaving
	 * it. For example, an unfollow from Following confirms with dialog_confirm_unfollow, and the
	 * task then sets NotFollowing, whose info_unfollow becomes the toast. Loading and NotWorked
	 * hold 0 for both messages, and onClick reads the confirmation only after isActive, which is
	 * false for them.
	 */
	public enum FollowStatus {
		Loading(R.string.info_loading, R.drawable.button_follow, R.drawable.button_follow_light, 0, 0),
		NotWorked(R.string.label_unknown, R.drawable.button_follow, R.drawable.button_follow_light, 0, 0),
		NotFollowing(R.string.twitter_follow, R.drawable.button_follow, R.drawable.button_follow_light, R.string.info_unfollow, R.string.dialog_confirm_follow),
		Pending(R.string.label_pending, R.drawable.button_follow, R.drawable.button_follow_light, R.string.info_your_follow_request_was_sent, R.string.dialog_confirm_unfollow),
		Following(R.string.twitter_following_button, R.drawable.button, R.drawable.button_light, R.string.info_follow, R.string.dialog_confirm_unfollow);
		public final int _textResId;
		public final int _darkButtonResId;
		public final int _lightButtonResId;
		public final int _infoMessageResId;
		public final int _confirmMessageResId;
		private FollowStatus(int textResId, int darkButtonResId, int lightButtonResId, int infoMessageResId, int confirmMessageResId) {
			_textResId = textResId;
			_darkButtonResId = darkButtonResId;
			_lightButtonResId = lightButtonResId;
			_infoMessageResId = infoMessageResId;
			_confirmMessageResId = confirmMessageResId;
		}
		public int getButtonResId(boolean isLight) {
			return isLight? _lightButtonResId: _darkButtonResId;
		}
		public boolean isFollowing() {
			return Following == this;
		}
		/**
		 * True for the three states that come from a known relationship; onClick lets the follow
		 * button start a task only in these, so a tap while Loading or after a failed fetch does
		 * nothing.
		 */
		public boolean isActive() {
			return NotFollowing == this || Pending == this || Following == this;
		}
	}
	/**
	 * Starts as Loading so the button shows the loading label until GetRelationshipTask sets
	 * Following, NotFollowing or NotWorked; FollowTask switches it after a follow or an unfollow.
	 */
	private FollowStatus _followStatus = FollowStatus.Loading;
	/**
	 * Whether the displayed user follows the logged-in account; set only from a fetched
	 * relationship and combined with Following in setSendMessageButton, so it stays false until a
	 * fetch succeeds.
	 */
	private Boolean _isFollowed = false;
	/**
	 * Last relationship fetched by this instance; GetRelationshipTask reuses it while it is
	 * non-null, and FollowTask sets it back to null.
	 */
	private Relationship _relationship = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user, container, false);
		
		// イベントリスナの登録
		view.findViewById(R.id.iconImageView)				.setOnClickListener(this);
		view.findViewById(R.id.largeIconImageView)			.setOnClickListener(this);
		view.findViewById(R.id.followLayout)				.setOnClickListener(this);
		view.findViewById(R.id.favoriteUserLayout)			.setOnClickListener(this);
		view.findViewById(R.id.sendTweechaGiftLayout)		.setOnClickListener(this);
		view.findViewById(R.id.refreshImageView)			.setOnClickListener(this);
		view.findViewById(R.id.tweetsLayout)				.setOnClickListener(this);
		view.findViewById(R.id.followingLayout)				.setOnClickListener(this);
		view.findViewById(R.id.followersLayout)				.setOnClickListener(this);
		view.findViewById(R.id.favoritesLayout)				.setOnClickListener(this);
		view.findViewById(R.id.mentionsLayout)				.setOnClickListener(this);
		view.findViewById(R.id.showTweetsWithImages)		.setOnClickListener(this);
		view.findViewById(R.id.sendTweetButton)				.setOnClickListener(this);
		view.findViewById(R.id.sendMessageButton)			.setOnClickListener(this);
		view.findViewById(R.id.editProfileButton)			.setOnClickListener(this);
		view.findViewById(R.id.addToListLayout)				.setOnClickListener(this);
		
		// favstarボタンの表示、非表示を制御する
		{
			Button openFavstarButton = (Button)view.findViewById(R.id.openFavstarButton);
			// The click listener is attached only when the button is shown, so a gone favstar
			// button never reaches onClick.
			if (TweechaPreference.isUseFavstarEnabled(getActivity())) {
				openFavstarButton.setOnClickListener(this);
				openFavstarButton.setVisibility(View.VISIBLE);
			} else {
				openFavstarButton.setVisibility(View.GONE);
			}
		}
		
		// Twitterプラグインボタンの表示、非表示を制御する
		{
			Button shareToTwiccaPluginButton = (Button)view.findViewById(R.id.openTwiccaPluginButton);
			if (TweechaPreference.isUseTwitterPluginsEnabled(getActivity())) {
				shareToTwiccaPluginButton.setOnClickListener(this);
				shareToTwiccaPluginButton.setVisibility(View.VISIBLE);
			} else {
				shareToTwiccaPluginButton.setVisibility(View.GONE);
			}
		}
		
		// Viewの幅を変化に合わせて、各Viewの大きさを調整する
		ViewTreeObserver vto = view.getViewTreeObserver(); 
		// Runs on every layout pass, but compares against the static _screenWidth so that the
		// three image views are re-expanded only when the width actually changes, for example from
		// 720 to 1280; getView() is checked for null so a pass with no view does nothing.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				View view = getView();
				if (view != null && _screenWidth != view.getWidth()) {
					_screenWidth = view.getWidth();
					Log.d("addOnGlobalLayoutListener", "screenWidth changed to: " + _screenWidth);
					ImageView headerImageView	= (ImageView)view.findViewById(R.id.headerImageView);
					ImageView headerImageView2	= (ImageView)view.findViewById(R.id.headerImageView2);
					ImageView largeIconImageView= (ImageView)view.findViewById(R.id.largeIconImageView);
					
					GetImageTask.expandImageView(getActivity(), headerImageView,	false, null);
					GetImageTask.expandImageView(getActivity(), headerImageView2,	false, null);
					GetImageTask.expandImageView(getActivity(), largeIconImageView,	false, null);
				}
			}
		});
			
		// フォローボタンの更新
		setFollowButton(view);
		
		// 各項目を表示する
		showData(view);
		return view;
	}
	
	/**
	 * 各項目を表示する
	 */
	private void showData(View view) {
		// showData is also called with getView() after a refresh, so a fragment with no view makes
		// it a no-op.
		if (view != null) {
			Context context = getActivity();
			
			TextView  updatedTextView	= (TextView)view.findViewById(R.id.updatedAtTextView);
			ImageView iconImageView		= (ImageView)view.findViewById(R.id.iconImageView);
			ImageView headerImageView	= (ImageView)view.findViewById(R.id.headerImageView);
			TextView  nameTextView		= (TextView)view.findViewById(R.id.nameTextView);
			ImageView verifiedImageView	= (ImageView)view.findViewById(R.id.verifiedImageView);
			TextView  screenNameTextView= (TextView)view.findViewById(R.id.screenNameTextView);
			TextView  followsYouTextView= (TextView)view.findViewById(R.id.followsYouTextView);
			TextView  bioTextView		= (TextView)view.findViewById(R.id.bioTextView);
			TextView  locationTextView	= (TextView)view.findViewById(R.id.locationTextView);
			TextView  websiteTextView	= (TextView)view.findViewById(R.id.websiteTextView);
			TextView  tweetsCountTextView		= (TextView)view.findViewById(R.id.tweetsCountTextView);
			TextView  followingCountTextView	= (TextView)view.findViewById(R.id.followingCountTextView);
			TextView  followersCountTextView	= (TextView)view.findViewById(R.id.followersCountTextView);
			TextView  favoritesCountTextView	= (TextView)view.findViewById(R.id.favoritesCountTextView);
			TextView  listedCountTextView		= (TextView)view.findViewById(R.id.listsCountTextView);
			ImageView lockImageView		= (ImageView)view.findViewById(R.id.lockImageView);
			Button editProfileButton	= (Button)view.findViewById(R.id.editProfileButton);
			
			// フォローされている場合は「フォローされて(い)ます。」を表示する
			followsYouTextView.setVisibility(View.GONE);
			// The follows-you label is hidden first so that only a relationship showing a follow
			// back can make it visible. For another user the relationship is fetched in the
			// background and the edit button is hidden; for the owner the follow and favorite row
			// is hidden instead, no relationship is requested, and _followStatus stays Loading.
			if (!getMainActivity().isOwner()) {
				new GetRelationshipTask(context, view).execute();
				
				// 自分以外の場合は、プロフィール編集ボタンを隠す
				editProfileButton.setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.followAndFavoriteUserLayout)	.setVisibility(View.GONE);
			}
			
			// アイコンを表示する
			iconImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_search));
			// The search drawable is set first so the view is not empty while showSmallIcon loads
			// the avatar.
			showSmallIcon(view);
			
			// ヘッダー画像を表示する
			try {
				// Loads the header into the small-mode header view; a URL that fails to parse is
				// only printed, and the view is left as it was.
				GetImageTask.get(getActivity(), null, new URL(getCurrentUser().getHeaderImageUrl()), headerImageView, true, null, TweechaPreference.getLoadingAnimationType(getActivity()), true, false);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			
			// その他の項目を表示する
			updatedTextView		.setText(DateUtils.formatDate(getString(R.string.format_datetime), getCurrentUser().getModifiedAt()));
			nameTextView		.setText(getCurrentUser().getName());
			screenNameTextView	.setText(TwitterUtils.getScreenNameWithMark(getCurrentUser().getScreenName()));
			lockImageView		.setVisibility(getCurrentUser().isProtected()? View.VISIBLE: View.GONE);
			bioTextView			.setText(getCurrentUser().getDescription());
			if (!getCurrentUser().isVerified()) {
				verifiedImageView.setVisibility(View.GONE);
			}
			
			// A null or empty location hides the row; VISIBLE is set again explicitly because
			// showData also runs after a refresh, when an earlier call may have hidden it.
			if (StringUtils.isNullOrEmpty(getCurrentUser().getLocation())) {
				locationTextView.setVisibility(View.GONE);
			} else {
				locationTextView.setText(getCurrentUser().getLocation());
				locationTextView.setVisibility(View.VISIBLE);
			}
			// A null website hides the row; otherwise its toString is shown, with a link colour
			// taken from the light or dark theme preference to match the current theme.
			if (getCurrentUser().getWebsite() == null) {
				websiteTextView .setVisibility(View.GONE);
			} else {
				websiteTextView	.setText(getCurrentUser().getWebsite().toString());
				websiteTextView.setVisibility(View.VISIBLE);
				Activity activity = getMainActivity();
				websiteTextView			.setLinkTextColor(AndroidUtils.isLightTheme(activity)? TweechaThemePreference.getLightLinkColor(activity): TweechaThemePreference.getDarkLinkColor(activity));
			}
			tweetsCountTextView		.setText(StringUtils.formatDecimal(getCurrentUser().getStatusesCount()));
			followingCountTextView	.setText(StringUtils.formatDecimal(getCurrentUser().getFriendsCount()));
			// Only the followers count's visibility depends on the preference; its text is set
			// either way.
			followersCountTextView	.setVisibility(TweechaPreference.showsFollowersCount(getActivity())? View.VISIBLE: View.GONE);
			followersCountTextView	.setText(StringUtils.formatDecimal(getCurrentUser().getFollowersCount()));
			favoritesCountTextView	.setText(StringUtils.formatDecimal(getCurrentUser().getFavoritesCount()));
			listedCountTextView		.setText(StringUtils.formatDecimal(getCurrentUser().getListedCount()));
		}
	}
	
	/**
	 * 小アイコンを表示する。
	 */
	public void showSmallIcon(View view) {
		// Puts the header in small-icon mode: the loading view, the large icon and the second
		// header are hidden and the first header is shown.
		ImageView iconImageView		= (ImageView)view.findViewById(R.id.iconImageView);
		ImageView loadingImageView	= (ImageView)view.findViewById(R.id.loadingImageView);
		ImageView largeIconImageView= (ImageView)view.findViewById(R.id.largeIconImageView);
		ImageView headerImageView2	= (ImageView)view.findViewById(R.id.headerImageView2);
		ImageView headerImageView	= (ImageView)view.findViewById(R.id.headerImageView);
		
		loadingImageView.setVisibility(View.GONE);
		largeIconImageView.setVisibility(View.GONE);
		headerImageView2.setVisibility(View.GONE);
		headerImageView	.setVisibility(View.VISIBLE);
		
		// The stored preference string goes through valueOf, which throws IllegalArgumentException
		// unless it names an ImageQualityType constant. high picks the original-size URL, low the
		// normal one, and any other constant the bigger one.
		ImageQualityType imageQualityType = ImageQualityType.valueOf(TweechaPreference.getImageQualityOfAvatar(getActivity()));
		String imagePath = (ImageQualityType.high == imageQualityType)?
				getCurrentUser()._profileUrlOriginal:
				(
				(ImageQualityType.low == imageQualityType)?
						getCurrentUser()._profileUrlNormal:
						getCurrentUser()._profileUrlBigger
				);
		
		GetProfileImageTask.get(getActivity(), imagePath, iconImageView, false, iconImageView);
	}
	
	/**
	 * 大アイコンを表示する。
	 */
	public void showLargeIcon(View view) {
		// Counterpart of showSmallIcon; onClick toggles between them when either icon is tapped.
		// It always requests the original-size URL, whatever the quality preference, passes
		// loadingImageView as the last argument, and loads the header into headerImageView2
		// instead of the first header view.
		ImageView iconImageView		= (ImageView)view.findViewById(R.id.iconImageView);
		ImageView loadingImageView	= (ImageView)view.findViewById(R.id.loadingImageView);
		ImageView largeIconImageView= (ImageView)view.findViewById(R.id.largeIconImageView);
		ImageView headerImageView2	= (ImageView)view.findViewById(R.id.headerImageView2);
		ImageView headerImageView	= (ImageView)view.findViewById(R.id.headerImageView);

		iconImageView	.setVisibility(View.GONE);
		largeIconImageView.setVisibility(View.VISIBLE);
		headerImageView	.setVisibility(View.GONE);
		
		String imagePath = getCurrentUser()._profileUrlOriginal;
		
		GetProfileImageTask.get(getActivity(), imagePath, largeIconImageView, true, loadingImageView);
		
		// 一緒にヘッダー画像を表示する
		try {
			GetImageTask.get(getActivity(), null, new URL(getCurrentUser().getHeaderImageUrl()), headerImageView2, true, null, TweechaPreference.getLoadingAnimationType(getActivity()), true, false);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 最新の情報に取得しなおす
	 * @return		最新情報に取得しなおすプロセスを開始した場合、true。既に何かプロセスが走っている場合、false。
	 */
	public boolean refresh() {
		// The refresh view's tag is the busy flag: RefreshTask sets it in onPreExecute, which runs
		// on this thread inside execute(), and clears it when it finishes or is cancelled. A
		// second call while one task runs therefore returns false. getView() must be non-null
		// here.
		View v = getView().findViewById(R.id.refreshImageView);
		if (v.getTag() == null) {
			// The refresh view itself is passed as the task's view; findViewById on a view with
			// the matching id returns that view, so the task animates and tags this same view.
			new RefreshTask(getActivity(), v).execute();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Toggles whether the displayed user is a favorite of the logged-in account, stored in
	 * preferences under both user ids, and then redraws so the star shows the new state.
	 */
	public void executeFavoriteUser() {
		boolean isFavorited = TweechaPreference.containsFavofriteUsers(getActivity(), getMainActivity()._account.getUserId(), getCurrentUser().getUserId());
		if (isFavorited) {
			TweechaPreference.removeFavoriteUser(getActivity(), getMainActivity()._account.getUserId(), getCurrentUser().getUserId());
			DialogUtils.showInfoToast(getActivity(), getActivity().getString(R.string.info_removed_from_favorite_users));
		} else {
			TweechaPreference.addFavoriteUser(getActivity(), getMainActivity()._account.getUserId(), getCurrentUser().getUserId());
			DialogUtils.showInfoToast(getActivity(), getActivity().getString(R.string.info_added_to_favorite_users));
		}
		
		// 処理結果を表示するために、フォローボタンを更新する
		setFollowButton(getView());
	}
	
	/**
	 * 各画面項目を処理する。
	 */
	@Override
	public void onClick(final View v) {
		// Dispatches by view id: the icons swap size, the count rows move the ViewPager, and the
		// remaining views open screens or start tasks.
		MainActivity activity = (MainActivity)getActivity();
		int id = v.getId();
		if (id == R.id.iconImageView) {
			showLargeIcon(getView());
		} else if (id == R.id.largeIconImageView) {
			showSmallIcon(getView());
		} else if (id == R.id.refreshImageView) {
			refresh();
		
		// アイテムの遷移処理
		} else if (id == R.id.tweetsLayout) {
			// The pager position is the index of a fixed item key in MainActivity's short item id
			// list; indexOf returns -1 when that key is not in the list.
			activity.getViewPager().setCurrentItem(activity.getShortItemIds().indexOf("sys:tweets"), false);
		} else if (id == R.id.followingLayout) {
			activity.getViewPager().setCurrentItem(activity.getShortItemIds().indexOf("sys:following"), false);
		} else if (id == R.id.followersLayout) {
			activity.getViewPager().setCurrentItem(activity.getShortItemIds().indexOf("sys:followers"), false);
		} else if (id == R.id.favoritesLayout) {
			activity.getViewPager().setCurrentItem(activity.getShortItemIds().indexOf("sys:favorites"), false);
		} else if (id == R.id.mentionsLayout) {
			activity.getViewPager().setCurrentItem(activity.getShortItemIds().indexOf("sys:mentions"), false);
		} else if (id == R.id.showTweetsWithImages) {
			activity.getViewPager().setCurrentItem(activity.getShortItemIds().indexOf("sys:tweets_with_images"), false);
		
		// フォロー処理
		} else if (id == R.id.followLayout) {
			// The confirmation preference defaults to true. When it is on, the dialog text comes
			// from the current state and only the positive button starts FollowTask. The window's
			// root view is passed so that setFollowButton can find the button views.
			if (_followStatus.isActive()) {
				if (!PreferenceUtils.getBoolean(activity, "confirmation_follow_and_unfollow", true)) {
					new FollowTask(getActivity(), v.getRootView(), getCurrentUser()).execute();
				} else {
					DialogUtils.showConfirm(activity, getString(_followStatus._confirmMessageResId), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (DialogInterface.BUTTON_POSITIVE == which) {
								new FollowTask(getActivity(), v.getRootView(), getCurrentUser()).execute();
							}
						}
					});
				}
			}
		
		// お気に入りユーザーの設定処理
		} else if (id == R.id.favoriteUserLayout) {
			// Favoriting is offered only while following. It shares the follow confirmation
			// preference, and the dialog wording depends on whether the user is already a
			// favorite.
			if (_followStatus.isFollowing()) {
				boolean isFavorited = TweechaPreference.containsFavofriteUsers(getActivity(), getMainActivity()._account.getUserId(), getCurrentUser().getUserId());
				if (!PreferenceUtils.getBoolean(activity, "confirmation_follow_and_unfollow", true)) {
					executeFavoriteUser();
				} else {
					DialogUtils.showConfirm(activity, getString(isFavorited? R.string.info_remove_from_favorite_users: R.string.info_add_to_favorite_users), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (DialogInterface.BUTTON_POSITIVE == which) {
								executeFavoriteUser();
							}
						}
					});
				}
			}
		
		// プロフィール編集ボタン
		} else if (id == R.id.editProfileButton) {
			Intent i = new Intent(getActivity(), EditProfileActivity.class);
			// The result comes back in onActivityResult under REQUEST_EDIT_PROFILE.
			startActivityForResult(i, REQUEST_EDIT_PROFILE);
			
		// ツイートボタン
		} else if (id == R.id.sendTweetButton) {
			Intent i2 = new Intent(getActivity(), TweetActivity.class);
			String screenName = getCurrentUser().getScreenName();
			i2.putExtra("in_reply_to_screen_name", screenName);
			// The reply draft is prefilled with the marked screen name and a trailing space, and
			// the plain screen name is passed as the in-reply-to extra.
			i2.putExtra("tweet_texts", new StringBuilder().append(TwitterUtils.getScreenNameWithMark(screenName)).append(" ").toString());
			startActivity(i2);
			
		// メッセージボタン
		} else if (id == R.id.sendMessageButton) {
			Intent intent = new Intent(getActivity(), TweetActivity.class);
			// Opens the same TweetActivity but with sender_screen_name instead of a reply target,
			// and with an empty text.
			intent.putExtra("sender_screen_name", getCurrentUser().getScreenName());
			intent.putExtra("tweet_texts", "");
			startActivity(intent);
			
		// ユーザーの貼り付け・削除
		} else if (id == R.id.addToListLayout) {
			Intent i3 = new Intent(getActivity(), AddToListActivity.class);
			i3.putExtra("member_id", getCurrentUser().getUserId());
			
			startActivity(i3);
			
		// favstarボタン
		} else if (id == R.id.openFavstarButton) {
			TwitterUtils.openFavstarRecent(getActivity(), getMainActivity().getCurrentUser().getScreenName());
			
		// Twitterプラグインへプロフィールを送信するボタン
		} else if (id == R.id.openTwiccaPluginButton) {
			TwiccaUtils.shareToShowUser(getActivity(), getMainActivity().getCurrentUser(), getMainActivity().getAccount(), getMainActivity().isOwner());
			
		// Tweechaギフトボタン
		} else if (id == R.id.sendTweechaGiftLayout) {
			AndroidUtils.openContextMenuWithoutLongClick(getActivity(), v);
		
		} else {
			DialogUtils.showNotImplementedToast(activity);
		}
	}
	
	/**
	 * Redraws only from _followStatus and the favorite preference, so it must run after each
	 * change to them; onCreateView, executeFavoriteUser and the tasks all call it. The follow and
	 * favorite layouts share the state's background for the current theme. When not following, the
	 * favorite and gift layouts become INVISIBLE and keep their space; only in the following
	 * branch is the star set from membership and the message button recomputed.
	 */
	public void setFollowButton(View view) {
		LinearLayout followLayout		= (LinearLayout)view.findViewById(R.id.followLayout);
		TextView     followText			= (TextView)view.findViewById(R.id.followTextView);
		
		LinearLayout favoriteUserLayout		= (LinearLayout)view.findViewById(R.id.favoriteUserLayout);
		ImageView    favoriteUserImageView	= (ImageView)view.findViewById(R.id.favoriteUserImageView);
		
		LinearLayout sendTweechaGiftLayout	= (LinearLayout)view.findViewById(R.id.sendTweechaGiftLayout);
		
		boolean isLight				= AndroidUtils.isLightTheme(getActivity());
		int     buttonResId			= _followStatus.getButtonResId(isLight);
		
		followLayout	.setBackgroundResource(_followStatus.getButtonResId(isLight));
		
		favoriteUserLayout	.setBackgroundResource(buttonResId);
		
		followText		.setText(_followStatus._textResId);
		if (!_followStatus.isFollowing()) {
			favoriteUserLayout	.setVisibility(View.INVISIBLE);
			sendTweechaGiftLayout	.setVisibility(View.INVISIBLE);
		} else {
			favoriteUserImageView	.setImageResource(_followStatus.isFollowing() && TweechaPreference.containsFavofriteUsers(getActivity(), getMainActivity()._account.getUserId(), getCurrentUser().getUserId())? R.drawable.btn_star_big_on: R.drawable.btn_star_big_off);
			
			favoriteUserImageView	.setVisibility(View.VISIBLE);
			
			favoriteUserLayout	.setVisibility(View.VISIBLE);
			sendTweechaGiftLayout	.setVisibility(View.VISIBLE);
			
			// フォローしている場合は、メッセージボタンの表示を更新する。
			setSendMessageButton(view);
		}
	}
	
	/**
	 * フォローボタンの状態に応じて、メッセージボタンの表示の有無を変更する
	 */
	public void setSendMessageButton(View view) {
		
		Button sendMessageButton = (Button)view.findViewById(R.id.sendMessageButton);
		
		// 相互フォローの場合のみ、DMを送信できるため、メッセージボタンを表示する
		sendMessageButton.setVisibility((_isFollowed && _followStatus.isFollowing())? View.VISIBLE: View.GONE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the edit-profile request is handled: RESULT_OK reloads the data through refresh,
		// and any other result is ignored.
		switch (requestCode) {
		case REQUEST_EDIT_PROFILE:
			if (Activity.RESULT_OK == resultCode) {
				// プロフィールの編集ボタンを押して、プロフィールの変更を行った場合は、更新する
				refresh();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Viewの幅
	 */
	public static int _screenWidth = 0;
	
    /**
     * Follows or unfollows the user captured when onClick created it, showing a progress dialog
     * while the call runs.
     */
    private class FollowTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog _dialog = null;
		private Exception _e = null;
		private Context _context = null;
		private View _view = null;
		private AccountData _currentUser = null;
		
		public FollowTask(Context context, View view, AccountData currentUser) {
			_context = context;
			_view = view;
			_currentUser = currentUser;
		}
		
		@Override
		protected void onPreExecute() {
			_dialog = DialogUtils.showProgress(_context, _context.getString(R.string.info_connecting));
		}
			
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Only NotFollowing creates a friendship; Pending and Following both destroy it. A
				// protected account moves to Pending instead of Following because the follow
				// becomes a request.
				if (FollowStatus.NotFollowing == _followStatus) {
					TweechaCore.getTwitterInfo(getActivity()).getTwitter().createFriendship(_currentUser.getUserId());
					_followStatus = _currentUser.isProtected()? FollowStatus.Pending: FollowStatus.Following;
				} else {
					TweechaCore.getTwitterInfo(getActivity()).getTwitter().destroyFriendship(_currentUser.getUserId());
					_followStatus = FollowStatus.NotFollowing;
				}
				
				// The favorite-user entry is dropped after a follow and after an unfollow alike.
				TweechaPreference.removeFavoriteUser(_context, getMainActivity()._account.getUserId(), _currentUser.getUserId());
				// The held relationship is now stale; the next GetRelationshipTask fetches it again.
				_relationship = null;
			} catch (TwitterException e) {
				_e = e;
				e.printStackTrace();
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtils.dismiss(_dialog);
			if (result) {
				// The toast uses the message of the state just set, for example info_follow after
				// moving to Following.
				DialogUtils.showInfoToast(_context, getString(_followStatus._infoMessageResId));
				setFollowButton(_view);
			}
			
			if (_e != null) {
				TweechaUtils.showError(_context, _e, null);
			}
		}
	}
    
    /**
     * Relationshipを取得し（フォローの状態など）設定する。
     */
    private class GetRelationshipTask extends AsyncTask<Void, Void, Boolean> {
		private Exception _e = null;
		private Context _context = null;
		private View _view = null;
		
		public GetRelationshipTask(Context context, View view) {
			_context = context;
			_view = view;
		}
		
		@Override
		protected void onPreExecute() {
			((Activity)_context).setProgressBarIndeterminateVisibility(true);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// The relationship is fetched once per fragment instance. A later run, such as the one
			// showData starts after a refresh, reuses it without asking Twitter again, unless a
			// follow or unfollow has cleared it.
			if (_relationship != null) {
				return true;
			}
			try {
				// Returns false without a call when the fragment is no longer attached to an
				// activity.
				MainActivity mainActivity = getMainActivity();
				if (mainActivity == null) {
					// Activityから切り離されている場合は、処理しない
					return false;
				}
				AccountData account = mainActivity.getCurrentUser();
				
				// sourceIdは自分自身、targetIdは表示中のユーザー
				_relationship = RelationshipCache.getNew(mainActivity, TweechaCore.getTwitterInfo(mainActivity).getTwitter().getId(), account.getUserId());
			} catch (IllegalStateException e) {
				_e = e;
				e.printStackTrace();
				return false;
			} catch (TwitterException e) {
				_e = e;
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			((Activity)_context).setProgressBarIndeterminateVisibility(false);
			
			if (_e != null) {
				DialogUtils.showErrorToast(_context, _e, null);
			}
			// A failed or skipped fetch sets NotWorked, whose label reads unknown and which
			// isActive rejects, so the follow button stays inert until a later fetch succeeds.
			if (!result) {
				_followStatus = FollowStatus.NotWorked;
				setFollowButton(_view);
			} else {
				TextView followsYouTextView	= (TextView)_view.findViewById(R.id.followsYouTextView);
				// The follows-you label is only ever made visible here; showData hides it at the
				// start of each display.
				if (_relationship.isSourceFollowedByTarget()) {
					followsYouTextView	.setText(R.string.twitter_follows_you);
					followsYouTextView	.setVisibility(View.VISIBLE);
				}
				_isFollowed = _relationship.isSourceFollowedByTarget();
				// Only Following or NotFollowing is derived from the relationship; Pending arises
				// only from FollowTask.
				_followStatus = _relationship.isSourceFollowingTarget()? FollowStatus.Following: FollowStatus.NotFollowing;
				try {
					setFollowButton(_view);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}

    /**
     * ユーザー情報を再取得する
     */
    private class RefreshTask extends AsyncTask<Void, Void, Boolean> {
		private Exception _e = null;
		private Context _context = null;
		private View _view = null;
		private ImageView _refreshImageView = null;
		private RotateAnimation _animation = null;
		
		public RefreshTask(Context context, View view) {
			_context = context;
			_view = view;
		}
		
		@Override
		protected void onPreExecute() {
			// onPreExecute runs inside execute() on the caller's thread, so the busy tag is
			// already set when refresh() returns.
			if (_view != null) {
				_view.setTag("processing...");
				_refreshImageView = (ImageView)_view.findViewById(R.id.refreshImageView);
				
				// アニメーションを開始する
				_animation = new RotateAnimation(
				        0.0f, 360.0f,
				        _refreshImageView.getWidth()/2, _refreshImageView.getHeight()/2);
			    // アニメーションが終わらない（繰り返す）
				_animation.setDuration(800);
				// The pivot is half the view's width and height in pixels (a 48x48 icon turns
				// around 24,24), one turn takes 800 ms, and it repeats until onPostExecute2 stops
				// it.
				_animation.setRepeatCount(Animation.INFINITE);
				_refreshImageView.startAnimation(_animation);
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			AccountData accountData;
			try {
				// For the owner, fresh account data is stored again and also set as the app's
				// login account; for another user it is fetched again by its key. Either way
				// setCurrentUser makes the following showData read the new object. Any of the four
				// checked exceptions is stored and returns false, so showData is skipped.
				if (getMainActivity().isOwner()) {
					// 自分の場合は、最新のアカウント情報をDBに登録しなおす
					accountData = OAuthActivity.addAccountDataToDB(_context, false, null, ((MainActivity)_context).getAccount().getAccessToken(), ((MainActivity)_context).getAccount().getAccessTokenSecret());
					
					// アプリに設定されているログインアカウントに設定する
					TweechaCore.setAccount(accountData);
				} else {
					// 他のユーザーの場合は、キャッシュから取り直す
					accountData = AccountCache.getNew(_context, getCurrentUser().getKey());
				}
				
				getMainActivity().setCurrentUser(accountData);
			} catch (TwitterException e) {
				_e = e;
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				_e = e;
				e.printStackTrace();
				return false;
			} catch (URISyntaxException e) {
				_e = e;
				e.printStackTrace();
				return false;
			} catch (ClassNotFoundException e) {
				_e = e;
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// The cancel path also stops the animation and clears the busy tag, so refresh can
			// start again.
			onPostExecute2();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The finally block ensures the animation is stopped and the tag cleared even if
			// showing the error or showData throws.
			try {
				if (_e != null) {
					TweechaUtils.showError(_context, _e, null);
				}
				if (result) {
					showData(getView());
				}
			} finally {
				onPostExecute2();
			}
		}
			
		protected void onPostExecute2() {
			// _animation stays null when _view was null, since nothing was started in that case.
			if (_animation != null) {
				_refreshImageView.clearAnimation();
				_animation.cancel();
				_animation = null;
			}
			
			try {
				if (_view != null) {
				    // Clearing the tag is what lets refresh() start a new task.
				    _view.setTag(null);
				}
			} catch (Exception e) {
				LogUtilsAndroid.e("tweecha", "ERR-RefreshTask-002: " + e.getMessage());
				DialogUtils.showError(_context, e, null);
			}
		}
	}
    
    /**
     * Request code that onActivityResult matches to trigger a refresh after the profile is edited.
     */
    public static final int REQUEST_EDIT_PROFILE = 3;
}
