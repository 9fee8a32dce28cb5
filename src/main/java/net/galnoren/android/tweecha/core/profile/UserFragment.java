/*
 * Shows a Twitter user profile inside MainActivity and handles the profile's buttons. onCreateView
 * inflates and themes the layout, registers this fragment as the click and long-click handler,
 * then calls updateFollowButtons and bindProfile. The tasks started by bindProfile and by the
 * click handlers write followState, friendship and incomingRequestCount back into package-private
 * fields, and redraw through updateFollowButtons and updateMessageButton. Clicks are dispatched by
 * view id to column switches, to other activities, or to follow and favorite actions that may pass
 * through a confirmation dialog. Profile data always comes from the host activity, so the methods
 * assume the fragment is attached to a MainActivity.
 */
package net.galnoren.android.tweecha.core.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;

import net.galnoren.android.media.PhotoLoadTask;
import net.galnoren.android.media.ThumbnailLoadTask;
import net.galnoren.android.model.TwiccaIntents;
import net.galnoren.android.model.TwitterUtils;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.tweecha.core.DrawableResourceIds;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.Priority;
import net.galnoren.android.tweecha.core.action.ThemeHelper;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.activity.AddToListActivity;
import net.galnoren.android.tweecha.core.activity.EditProfileActivity;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.activity.TweetActivity;

import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.android.util.PreferenceStore;
import net.galnoren.text.DateUtils;
import net.galnoren.text.StringUtils;

import net.ralvidor.android.tweechaimageviewer.ImageViewerLauncher;

import twitter4j.Relationship;

public class UserFragment extends
		android.support.v4.app.Fragment implements
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * Holds the last width seen by ScreenWidthListener; it is static, so every instance shares it,
	 * and it stays 0 until the first layout pass.
	 */
	public static int screenWidth = 0;

	/**
	 * Casts the host activity, which throws ClassCastException under any other host and returns
	 * null once the fragment is detached.
	 */
	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

	/**
	 * Reads the profile from the activity on every call instead of caching it, so the screen
	 * follows the activity's current profile.
	 */
	public UserProfile getUser() {
		return getMainActivity().getUserProfile();
	}

	/**
	 * Starts as Loading, so the follow button shows the loading label and ignores clicks until a
	 * task sets a real state.
	 */
	FollowState followState = FollowState.Loading;
	/**
	 * The message button appears only when this is true and the state is Following.
	 */
	Boolean canSendDirectMessage = false;
	Relationship friendship = null;
	/**
	 * Stays null until FollowRequestsCountTask fetches the count; once set, later runs of that
	 * task reuse it instead of asking again.
	 */
	Integer incomingRequestCount = null;

	/**
	 * プロフィール画面のビューを生成する。
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout is inflated without being attached, because the fragment manager adds the
		// returned view to the container.
		View view = inflater.inflate(
				LayoutResourceIds.fragment_user,
				container, false);

		ThemeHelper.applyToViewIds(getActivity(),
				true, true, true, view,
				new int[] {
						ViewIds.sendTweechaGiftLayout,
						ViewIds.followLayout,
						ViewIds.favoriteUserLayout,
						ViewIds.tweetsLayout,
						ViewIds.followingLayout,
						ViewIds.followersLayout,
						ViewIds.favoritesLayout,
						ViewIds.mentionsLayout,
						ViewIds.addToListLayout,
						ViewIds.followerRequestsLayout });

		ThemeHelper.applyToViewIds(getActivity(),
				false, true, false, view,
				new int[] {
						ViewIds.followsYouTextView });

		// Each listener set below routes to onClick or onLongClick, which dispatch by view id.
		view.findViewById(ViewIds.iconImageView)
				.setOnClickListener(this);
		view.findViewById(ViewIds.largeIconImageView)
				.setOnClickListener(this);

		view.findViewById(ViewIds.followLayout)
				.setOnClickListener(this);
		view.findViewById(ViewIds.favoriteUserLayout)
				.setOnClickListener(this);
		view.findViewById(ViewIds.sendTweechaGiftLayout)
				.setOnClickListener(this);

		view.findViewById(ViewIds.refreshImageView)
				.setOnClickListener(this);
		view.findViewById(ViewIds.tweetsLayout)
				.setOnClickListener(this);
		view.findViewById(ViewIds.followingLayout)
				.setOnClickListener(this);
		view.findViewById(ViewIds.followersLayout)
				.setOnClickListener(this);
		view.findViewById(ViewIds.favoritesLayout)
				.setOnClickListener(this);
		view.findViewById(ViewIds.mentionsLayout)
				.setOnClickListener(this);
		view.findViewById(ViewIds.showTweetsWithImages)
				.setOnClickListener(this);

		view.findViewById(ViewIds.sendTweetButton)
				.setOnClickListener(this);
		view.findViewById(ViewIds.sendMessageButton)
				.setOnClickListener(this);
		view.findViewById(ViewIds.editProfileButton)
				.setOnClickListener(this);
		view.findViewById(ViewIds.addToListLayout)
				.setOnClickListener(this);
		view.findViewById(ViewIds.followerRequestsLayout).setOnClickListener(this);

		view.findViewById(ViewIds.headerImageView)
				.setOnLongClickListener(this);

		// The Favstar button gets a listener only when the setting is on; when the setting is off
		// the button is GONE and cannot be clicked.
		Button openFavstarButton = (Button) view
				.findViewById(ViewIds.openFavstarButton);
		if (AppSettings.isUseFavstar(getActivity())) {
			openFavstarButton.setOnClickListener(this);
			openFavstarButton.setVisibility(View.VISIBLE);
		} else {
			openFavstarButton.setVisibility(View.GONE);
		}

		Button openTwiccaPluginButton = (Button) view
				.findViewById(ViewIds.openTwiccaPluginButton);
		openTwiccaPluginButton.setOnClickListener(this);
		openTwiccaPluginButton.setVisibility(View.VISIBLE);

		view.getViewTreeObserver().addOnGlobalLayoutListener(new ScreenWidthListener(this));

		// The follow row is drawn before bindProfile, so it shows the Loading label while the
		// tasks started there run.
		updateFollowButtons(view);
		bindProfile(view);

		return view;
	}

	/**
	 * Fills each profile view from getUser() and starts the task that suits whose profile this is;
	 * a null view does nothing.
	 */
	void bindProfile(View view) {

		if (view != null) {

			Context context = getActivity();

			TextView updatedAtTextView = (TextView) view.findViewById(ViewIds.updatedAtTextView);
			ImageView iconImageView = (ImageView) view.findViewById(ViewIds.iconImageView);
			ImageView headerImageView = (ImageView) view.findViewById(ViewIds.headerImageView);
			TextView nameTextView = (TextView) view.findViewById(ViewIds.nameTextView);
			ImageView verifiedImageView = (ImageView) view.findViewById(ViewIds.verifiedImageView);
			TextView screenNameTextView = (TextView) view.findViewById(ViewIds.screenNameTextView);
			TextView followsYouTextView = (TextView) view.findViewById(ViewIds.followsYouTextView);
			TextView bioTextView = (TextView) view.findViewById(ViewIds.bioTextView);
			TextView locationTextView = (TextView) view.findViewById(ViewIds.locationTextView);
			TextView websiteTextView = (TextView) view.findViewById(ViewIds.websiteTextView);
			TextView tweetsCountTextView = (TextView) view.findViewById(ViewIds.tweetsCountTextView);
			TextView followingCountTextView = (TextView) view.findViewById(ViewIds.followingCountTextView);
			TextView followersCountTextView = (TextView) view.findViewById(ViewIds.followersCountTextView);
			TextView favoritesCountTextView = (TextView) view.findViewById(ViewIds.favoritesCountTextView);
			TextView listsCountTextView = (TextView) view.findViewById(ViewIds.listsCountTextView);
			ImageView imgLock = (ImageView) view.findViewById(ViewIds.lockImageView);
			Button editProfileButton = (Button) view.findViewById(ViewIds.editProfileButton);
			LinearLayout followerRequestsLayout = (LinearLayout) view.findViewById(ViewIds.followerRequestsLayout);

			followsYouTextView.setVisibility(View.GONE);
			// On the user's own profile the follow and favorite row is hidden. The
			// follower-requests entry stays visible and its count is fetched only for a protected
			// account.
			if (getMainActivity().isOwnProfile()) {
				view.findViewById(ViewIds.followAndFavoriteUserLayout)
						.setVisibility(View.GONE);
				if (getUser().isProtected()) {
					new FollowRequestsCountTask(this, context, view).executeParallel();
				} else {
					followerRequestsLayout.setVisibility(View.GONE);
				}
			} else {
				// Another user's profile needs its relationship checked and loses the edit and
				// follower-requests entries.
				new FollowCheckTask(this, context, view).executeParallel(new Void[0]);
				editProfileButton.setVisibility(View.GONE);
				followerRequestsLayout.setVisibility(View.GONE);
			}

			// A placeholder icon stays shown until the asynchronous load in loadImages replaces
			// it.
			iconImageView.setImageDrawable(getActivity().getResources()
					.getDrawable(DrawableResourceIds.ic_action_search));

			loadImages(view);
			// A banner URL rejected by new URL is only printed, and the header image then keeps
			// whatever it already showed.
			try {
				PhotoLoadTask.start(getActivity(), null, null, new URL(getUser().getBannerUrl()),
						headerImageView, headerImageView, null, true, null,
						AppSettings.getLoadingAnimationType(getActivity()), true, false);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			updatedAtTextView.setText(DateUtils.format2(getString(ResourceIds.format_datetime), getUser().getCreatedAt()));

			nameTextView.setText(getUser().getName());
			screenNameTextView.setText(TwitterUtils.prependAt(getUser().getScreenName()));
			imgLock.setVisibility(getUser().isProtected() ? View.VISIBLE : View.GONE);

			bioTextView.setText(getUser().getDescription());
			bioTextView.setMovementMethod(LinkMovementMethod.getInstance());

			// The verified mark is only ever hidden here, never made visible, so verified users
			// keep the view's existing visibility.
			if (!getUser().isVerified()) {
				verifiedImageView.setVisibility(View.GONE);
			}

			// The location is hidden when StringUtils.isEmpty reports it empty and shown
			// otherwise.
			if (StringUtils.isEmpty(getUser().getLocation())) {
				locationTextView.setVisibility(View.GONE);
			} else {
				locationTextView.setText(getUser().getLocation());
				locationTextView.setVisibility(View.VISIBLE);
			}

			// The website text is hidden when there is no URL; otherwise the link gets the theme's
			// primary color, chosen for the light or dark theme.
			if (getUser().getUrl() == null) {
				websiteTextView.setVisibility(View.GONE);
			} else {
				websiteTextView.setText(getUser().getUrl().toString());
				websiteTextView.setVisibility(View.VISIBLE);
				MainActivity mainActivity = getMainActivity();
				websiteTextView.setLinkTextColor(ThemeHelper.getPrimaryColor(mainActivity,
						AppUtils.isLightTheme(mainActivity)));
			}

			tweetsCountTextView.setText(TweetHelper.formatTextForDisplay(getActivity(), getUser().getStatusesCount()));

			followingCountTextView.setText(TweetHelper.formatTextForDisplay(getActivity(), getUser().getFriendsCount()));

			// The followers count text is always set, but the view is shown only when the setting
			// allows it.
			followersCountTextView.setVisibility(AppSettings.isShowFollowersCount(getActivity()) ? View.VISIBLE : View.GONE);
			followersCountTextView.setText(TweetHelper.formatTextForDisplay(getActivity(), getUser().getFollowersCount()));

			favoritesCountTextView.setText(TweetHelper.formatTextForDisplay(getActivity(), getUser().getFavouritesCount()));

			listsCountTextView.setText(TweetHelper.formatTextForDisplay(getActivity(), getUser().getListedCount()));
		}
	}

	/**
	 * Resets the image area to the plain header view and loads the avatar at the quality chosen in
	 * settings.
	 */
	public void loadImages(View view) {
		ImageView iconImageView = (ImageView) view.findViewById(ViewIds.iconImageView);
		ImageView imageLoading = (ImageView) view.findViewById(ViewIds.loadingImageView);
		ImageView largeIconImageView = (ImageView) view.findViewById(ViewIds.largeIconImageView);
		ImageView headerImageView2 = (ImageView) view.findViewById(ViewIds.headerImageView2);
		ImageView headerImageView = (ImageView) view.findViewById(ViewIds.headerImageView);

		// Only headerImageView stays visible; the loading indicator, the large icon and the second
		// header are hidden.
		imageLoading.setVisibility(View.GONE);
		largeIconImageView.setVisibility(View.GONE);
		headerImageView2.setVisibility(View.GONE);
		headerImageView.setVisibility(View.VISIBLE);

		// Enum valueOf throws IllegalArgumentException if the stored setting is not the name of a
		// Priority constant.
		Priority priority = Priority.valueOf(AppSettings
				.getImageQualityOfAvatar(getActivity()));

		// high and low pick their own URLs. Any other priority falls back to biggerProfileImageUrl.
		String imageUrl = Priority.high == priority ? getUser().originalProfileImageUrl
				: (Priority.low == priority ? getUser().profileImageUrl
						: getUser().biggerProfileImageUrl);

		ThumbnailLoadTask.load(getActivity(), imageUrl,
				iconImageView, false, iconImageView);
	}

	/**
	 * The view's tag, which RefreshTask sets while it runs, acts as a gate: a refresh starts only
	 * while the tag is null. Returns true only when a RefreshTask was started.
	 */
	public boolean refreshIfNeeded() {
		boolean refreshed = false;
		// getView() must be non-null here, so this may only run while the fragment's view exists.
		if (getView().getTag() == null) {
			new RefreshTask(this, getActivity(), getView())
					.executeParallel(new Void[0]);
			refreshed = true;
		}
		return refreshed;
	}

	/**
	 * Flips the account-and-user favorite pair in settings, shows a toast with the result and
	 * redraws the follow row so the star matches. It needs getView() to be non-null.
	 */
	public void toggleFavoriteUser() {
		if (AppSettings.isFavoriteUserPair(getActivity(),
				getMainActivity().account.getId(),
				getUser().getId())) {
			AppSettings.removeFavoriteUserPair(getActivity(),
					getMainActivity().account.getId(),
					getUser().getId());
			DialogHelper
					.showToast(getActivity(), getActivity().getString(
							ResourceIds.info_removed_from_favorite_users));
		} else {
			AppSettings.addFavoriteUserPair(getActivity(),
					getMainActivity().account.getId(),
					getUser().getId());
			DialogHelper
					.showToast(getActivity(), getActivity().getString(
							ResourceIds.info_added_to_favorite_users));
		}
		updateFollowButtons(getView());
	}

	@Override
	public void onClick(View view) {

		// Cast once here for the column switches and the preference reads below.
		MainActivity activity = (MainActivity) getActivity();

		int id = view.getId();

		if (id == ViewIds.iconImageView) {
			ImageViewerLauncher.open(getActivity(),
					AppSettings.getLayoutImageViewerButtons(getActivity()), getUser().originalProfileImageUrl);

		} else if (id == ViewIds.largeIconImageView) {
			loadImages(getView());

		} else if (id == ViewIds.refreshImageView) {
			refreshIfNeeded();

		} else if (id == ViewIds.tweetsLayout) {
			// Each sys: key selects a column in MainActivity without leaving this screen's
			// activity.
			activity.selectColumn(
					"sys:tweets", false);

		} else if (id == ViewIds.followingLayout) {
			activity.selectColumn(
					"sys:following", false);

		} else if (id == ViewIds.followersLayout) {
			activity.selectColumn(
					"sys:followers", false);

		} else if (id == ViewIds.favoritesLayout) {
			activity.selectColumn(
					"sys:favorites", false);

		} else if (id == ViewIds.mentionsLayout) {
			activity.selectColumn(
					"sys:mentions", false);

		} else if (id == ViewIds.showTweetsWithImages) {
			activity.selectColumn(
					"sys:tweets_with_images", false);

		} else if (id == ViewIds.followLayout) {
			// Only NotFollowing, Pending and Following react to a click. With
			// confirmation_follow_and_unfollow off (it defaults to true) the task starts at once;
			// otherwise a dialog shows the state's confirmRes text first.
			if (followState.isActionable()) {
				if (!PreferenceStore.getBoolean(activity,
						"confirmation_follow_and_unfollow",
						true)) {
					new FollowTask(this, getActivity(),
							view.getRootView(), getUser())
							.executeParallel();
				} else {
					DialogHelper.showConfirm(activity,
							getString(followState.confirmRes),
							new FollowConfirmListener(this, view));
				}
			}

		} else if (id == ViewIds.favoriteUserLayout) {
			// Favoriting is offered only while following. isFavorite picks the add or remove
			// wording, and the same confirmation preference decides whether a dialog is shown.
			if (followState.isFollowing()) {
				final boolean isFavorite = AppSettings
						.isFavoriteUserPair(getActivity(),
								getMainActivity().account.getId(),
								getUser().getId());
				if (!PreferenceStore.getBoolean(activity,
						"confirmation_follow_and_unfollow",
						true)) {
					toggleFavoriteUser();
				} else {
					DialogHelper.showConfirm(
							activity,
							getString(isFavorite ? ResourceIds.info_remove_from_favorite_users
									: ResourceIds.info_add_to_favorite_users),
							new FavoriteConfirmListener(this));
				}
			}

		} else if (id == ViewIds.editProfileButton) {
			// Request code 1 makes onActivityResult refresh the profile when the editor returns
			// RESULT_OK.
			startActivityForResult(new Intent(getActivity(), EditProfileActivity.class), 1);

		} else if (id == ViewIds.sendTweetButton) {
			String screenName = getUser().getScreenName();
			TweetHelper.startMention(getActivity(), screenName);

		} else if (id == ViewIds.sendMessageButton) {
			// Opens TweetActivity with the profile's screen name as sender_screen_name and an
			// empty tweet text.
			Intent intent = new Intent(getActivity(), TweetActivity.class);
			intent.putExtra("sender_screen_name",
					getUser().getScreenName());
			intent.putExtra("tweet_texts", "");
			startActivity(intent);

		} else if (id == ViewIds.addToListLayout) {
			Intent list = new Intent(getActivity(), AddToListActivity.class);
			list.putExtra("member_id",
					getUser().getId());
			startActivity(list);

		} else if (id == ViewIds.openFavstarButton) {
			TwitterUtils.openFavstarUser(getActivity(),
					getMainActivity().getUserProfile().getScreenName());

		} else if (id == ViewIds.openTwiccaPluginButton) {
			if (TweetHelper.ensureTwiccaEnabled(getActivity())) {
				TwiccaIntents.shareUser(getActivity(), getMainActivity().getUserProfile(), getMainActivity().getLoginUser(),
						getMainActivity().isOwnProfile());
			}

		} else if (id == ViewIds.sendTweechaGiftLayout) {
			AppUtils.showContextMenuFor(getActivity(), view);

		} else if (id == ViewIds.followerRequestsLayout) {
			TweetHelper.openUser(this, 2, getUser().getScreenName());

		} else {
			// Reached only for a clicked id that has no branch above.
			DialogHelper.showNotImplemented(activity);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		boolean result = false;
		// Long-pressing the header opens the banner in the image viewer. The regex strips a
		// trailing "/web", so ".../banner/web" opens as ".../banner", and the full URL is passed
		// too. Returning true consumes the press.
		if (view.getId() == ViewIds.headerImageView) {
			String headerUrl = getUser().getBannerUrl();
			ImageViewerLauncher
					.open(getActivity(),
							AppSettings.getLayoutImageViewerButtons(getActivity()),
							headerUrl.replaceAll("/web$", ""), headerUrl);
			result = true;
		}

		return result;
	}

	/**
	 * Draws the follow row from followState. The label is always set, while the favorite star, the
	 * gift entry and the message button are shown only when the state is Following.
	 */
	public void updateFollowButtons(View view) {

		LinearLayout followLayout = (LinearLayout) view.findViewById(ViewIds.followLayout);
		TextView followTextView = (TextView) view.findViewById(ViewIds.followTextView);
		LinearLayout favoriteUserLayout = (LinearLayout) view.findViewById(ViewIds.favoriteUserLayout);
		ImageView favoriteUserImageView = (ImageView) view.findViewById(ViewIds.favoriteUserImageView);
		LinearLayout sendTweechaGiftLayout = (LinearLayout) view.findViewById(ViewIds.sendTweechaGiftLayout);

		followTextView.setText(followState.labelRes);

		if (!followState.isFollowing()) {
			// INVISIBLE, unlike GONE, keeps the views' space, so the row does not shift when the
			// state changes.
			favoriteUserLayout.setVisibility(View.INVISIBLE);
			sendTweechaGiftLayout.setVisibility(View.INVISIBLE);

			followTextView.setTextColor(getResources().getColor(AppUtils.isLightTheme(getActivity())
					? android.R.color.primary_text_light
					: android.R.color.primary_text_dark));

		} else {
			ThemeHelper.applyTextColor(getActivity(), followTextView);

			// The star reads the favorite pair from settings, so it reflects toggleFavoriteUser at
			// once.
			favoriteUserImageView.setImageResource(followState.isFollowing()
					&& AppSettings.isFavoriteUserPair(getActivity(),
							getMainActivity().account.getId(),
							getUser().getId())
							? DrawableResourceIds.btn_star_big_on
							: DrawableResourceIds.btn_star_big_off);
			favoriteUserImageView.setVisibility(View.VISIBLE);

			favoriteUserLayout.setVisibility(View.VISIBLE);
			sendTweechaGiftLayout.setVisibility(View.VISIBLE);

			// The message button is refreshed only in this branch; after an unfollow, FollowTask
			// hides it by calling updateMessageButton itself.
			updateMessageButton(view);
		}
	}

	/**
	 * Both conditions are required, so with the flag's initial false value the button stays GONE.
	 */
	public void updateMessageButton(View view) {
		((Button) view.findViewById(ViewIds.sendMessageButton))
				.setVisibility(canSendDirectMessage && followState.isFollowing()
						? View.VISIBLE
						: View.GONE);
	}

	// 1: プロフィール編集から戻ったとき, 2: フォローリクエスト画面から戻ったとき
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				// An edited profile is reloaded only when the editor reports RESULT_OK, while code
				// 2 always refreshes. refreshIfNeeded still skips while a refresh is running, and
				// other request codes are ignored.
				if (Activity.RESULT_OK == resultCode) {
					refreshIfNeeded();
				}
				break;

			case 2:
				refreshIfNeeded();
				break;
		}
	}
}
