/*
 * Shows a Twitter user's profile, taken from the hosting MainActivity, with header and avatar
 * images, name, bio, counts and follow controls. onCreateView inflates and themes the layout,
 * routes clicks on its views to onClick, then calls setFollowButton and showData. showData starts
 * GetRelationshipTask for another user's profile, or GetFollowerRequestsCountTask for the owner's
 * protected account. Those tasks and FollowTask write the shared fields _followStatus,
 * _isFollowed, _relationship and _followerRequestsCount, then redraw the follow row through
 * setFollowButton. refresh runs RefreshTask, which reloads the account into the activity and
 * reruns showData, using the root view's tag as a busy flag.
 */
package net.galnoren.android.tweecha.core.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import net.galnoren.android.task.AsyncTaskOnExecutor;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.activity.AddToListActivity;
import net.galnoren.android.tweecha.core.activity.EditProfileActivity;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.activity.OAuthActivity;
import net.galnoren.android.tweecha.core.activity.TweetActivity;
import net.galnoren.android.tweecha.core.cache.AccountCache;
import net.galnoren.android.tweecha.core.cache.RelationshipCache;
import net.galnoren.android.tweecha.core.util.TweechaColorUtils;
import net.galnoren.android.tweecha.core.util.TweechaCore;
import net.galnoren.android.tweecha.core.util.TweechaPreference;
import net.galnoren.android.tweecha.core.util.TweechaUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TwiccaUtils;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.android.util.PreferenceUtils;
import net.galnoren.util.DateUtils;
import net.galnoren.util.StringUtils;
import net.ralvidor.android.tweechaimageviewer.TweechaImageViewerUtils;

import twitter4j.IDs;
import twitter4j.Relationship;
import twitter4j.TwitterException;

/**
 * Serves as the click and long-click listener for its own views. onClick and onLongClick tell the
 * source apart by view id; an unmatched id shows a not-implemented toast on click and is reported
 * unhandled on long click.
 */
public class UserFragment extends Fragment implements
        View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Request codes for activities started from this fragment; onActivityResult matches on them to
     * decide whether to refresh.
     */
    public final static int REQUEST_CODE_EDIT_PROFILE = 1;
    public final static int REQUEST_CODE_SHOW_FOLLOWER_REQUESTS = 2;

    /**
     * Casts the host activity, so the fragment must live in a MainActivity. While the fragment is
     * detached, getActivity() is null and so is the result, which GetRelationshipTask checks
     * before use.
     */
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * The profile shown is the activity's current user; showData uses the activity's isOwner() to
     * choose between the owner layout and the follow controls.
     */
    public AccountData getCurrentUser() {
        return getMainActivity().getCurrentUser();
    }

    /**
     * Follow state toward the shown user. Each constant carries its button label, dark and light
     * button backgrounds, the toast shown after FollowTask moves into that state, and the confirm
     * text shown before acting from that state. Loading and NotWorked leave the last two as 0;
     * they are not read in those states, since onClick acts only in active states and FollowTask
     * only ends in NotFollowing, Pending or Following.
     */
    public enum FollowStatus {
        Loading(R.string.info_loading, R.drawable.button_follow, R.drawable.button_follow_light, 0, 0),
        NotWorked(R.string.label_unknown, R.drawable.button_follow, R.drawable.button_follow_light, 0, 0),
        /**
         * The messages look crossed but match the flow: after an unfollow the new state is
         * NotFollowing, so its toast is the unfollow notice, while its confirm text asks to follow
         * because a tap in this state starts a follow.
         */
        NotFollowing(R.string.twitter_follow, R.drawable.button_follow, R.drawable.button_follow_light, R.string.info_unfollow, R.string.dialog_confirm_follow),
        Pending(R.string.label_pending, R.drawable.button_follow, R.drawable.button_follow_light, R.string.info_your_follow_request_was_sent, R.string.dialog_confirm_unfollow),
        Following(R.string.twitter_following_button, R.drawable.button, R.drawable.button_light, R.string.info_follow, R.string.dialog_confirm_unfollow),
        ;

        public final int _textResId;
        public final int _darkButtonResId;
        public final int _lightButtonResId;
        public final int _infoMessageResId;
        public final int _confirmMessageResId;

        FollowStatus(int textResId, int darkButtonResId, int lightButtonResId, int infoMessageResId, int confirmMessageResId) {
            _textResId = textResId;
            _darkButtonResId = darkButtonResId;
            _lightButtonResId = lightButtonResId;
            _infoMessageResId = infoMessageResId;
            _confirmMessageResId = confirmMessageResId;
        }

        /**
         * Picks the background for the current theme; for example, Following with isLight true
         * gives button_light, and with false gives button.
         */
        public int getButtonResId(boolean isLight) {
            return (isLight) ? _lightButtonResId : _darkButtonResId;
        }

        public boolean isFollowing() {
            return (Following == this);
        }

        /**
         * True for the three states where tapping the follow row may start FollowTask; during
         * Loading or after NotWorked the tap is ignored.
         */
        public boolean isActive() {
            return ((NotFollowing == this) || (Pending == this) || (Following == this));
        }
    }

    /**
     * Starts as Loading. GetRelationshipTask replaces it when it finishes, a failed
     * GetRelationshipTask or GetFollowerRequestsCountTask sets NotWorked, and FollowTask advances
     * it from its background thread.
     */
    private FollowStatus _followStatus = FollowStatus.Loading;
    /**
     * Whether the shown user follows the viewer, taken from the relationship; together with
     * Following it makes the send-message button visible.
     */
    private Boolean _isFollowed = false;
    /**
     * Relationship held across showData calls; null means it still has to be fetched.
     */
    private Relationship _relationship = null;
    /**
     * Count of incoming follow requests for the owner; null means unknown, and RefreshTask
     * restores null so the count is fetched again.
     */
    private Integer _followerRequestsCount = null;

    /**
     * Reads the itemName argument; this needs arguments to have been set on the fragment, because
     * getArguments() is null otherwise.
     */
    public String getItemName() {
        return getArguments().getString("itemName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		final View v = inflater.inflate(R.layout.fragment_user, container, false);

        // Theme
        TweechaColorUtils.setBackgroundAndTextColorByIds(getActivity(), true, true, true, v,
            new int[]{
                R.id.sendTweechaGiftLayout,
                R.id.followLayout,
                R.id.favoriteUserLayout,
                R.id.tweetsLayout,
                R.id.followingLayout,
                R.id.followersLayout,
                R.id.favoritesLayout,
                R.id.mentionsLayout,
                R.id.addToListLayout,
                R.id.followerRequestsLayout,
            });

        // Themes the follows-you label on its own, with a different flag set from the rows above.
        TweechaColorUtils.setBackgroundAndTextColorByIds(getActivity(), false, true, false, v,
            new int[]{
                R.id.followsYouTextView,
            });

        // Click Listener
        v.findViewById(R.id.iconImageView).setOnClickListener(this);
        v.findViewById(R.id.largeIconImageView).setOnClickListener(this);
        v.findViewById(R.id.followLayout).setOnClickListener(this);
        v.findViewById(R.id.favoriteUserLayout).setOnClickListener(this);
        v.findViewById(R.id.sendTweechaGiftLayout).setOnClickListener(this);
        v.findViewById(R.id.refreshImageView).setOnClickListener(this);
        v.findViewById(R.id.tweetsLayout).setOnClickListener(this);
        v.findViewById(R.id.followingLayout).setOnClickListener(this);
        v.findViewById(R.id.followersLayout).setOnClickListener(this);
        v.findViewById(R.id.favoritesLayout).setOnClickListener(this);
        v.findViewById(R.id.mentionsLayout).setOnClickListener(this);
        v.findViewById(R.id.showTweetsWithImages).setOnClickListener(this);
        v.findViewById(R.id.sendTweetButton).setOnClickListener(this);
        v.findViewById(R.id.sendMessageButton).setOnClickListener(this);
        v.findViewById(R.id.editProfileButton).setOnClickListener(this);
        v.findViewById(R.id.addToListLayout).setOnClickListener(this);
        v.findViewById(R.id.followerRequestsLayout).setOnClickListener(this);
        // The header image reacts only to long clicks, which open it in the image viewer.
        v.findViewById(R.id.headerImageView).setOnLongClickListener(this);

        // The openFavstarButton gets a listener only when the preference is on; otherwise it is
        // removed from the layout.
        Button openFavstarButton = (Button) v.findViewById(R.id.openFavstarButton);
        if (TweechaPreference.isUseFavstarEnabled(getActivity())) {
            openFavstarButton.setOnClickListener(this);
            openFavstarButton.setVisibility(View.VISIBLE);
        } else {
            openFavstarButton.setVisibility(View.GONE);
        }

        // The plugin button is always shown; the plugin check happens at click time in onClick.
        Button shareToTwiccaPluginButton = (Button) v.findViewById(R.id.openTwiccaPluginButton);
        shareToTwiccaPluginButton.setOnClickListener(this);
        shareToTwiccaPluginButton.setVisibility(View.VISIBLE);

        // Re-expand the images whenever the view width changes.
        ViewTreeObserver vto = v.getViewTreeObserver();
        // Runs after every layout pass, but re-expands the header, the second header and the large
        // icon only when the width differs from _screenWidth. That field is static, so the
        // comparison is against the last width recorded by any instance of this fragment.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Uses getView() instead of the inflated view, so the callback does nothing while
                // the fragment's view is null.
                View v = getView();
                if (v != null && _screenWidth != v.getWidth()) {
                    _screenWidth = v.getWidth();
                    Log.d("addOnGlobalLayoutListener", "screenWidth changed to: " + _screenWidth);

                    ImageView headerImageView = (ImageView) v.findViewById(R.id.headerImageView);
                    ImageView headerImageView2 = (ImageView) v.findViewById(R.id.headerImageView2);
                    ImageView largeIconImageView = (ImageView) v.findViewById(R.id.largeIconImageView);
                    GetImageTask.expandImageView(getActivity(), headerImageView, headerImageView, null, false, null);
                    GetImageTask.expandImageView(getActivity(), headerImageView2, headerImageView2, null, false, null);
                    GetImageTask.expandImageView(getActivity(), largeIconImageView, largeIconImageView, null, false, null);
                }
            }
        });

        // The follow row is drawn first, in the initial Loading state; showData then starts the
        // tasks that redraw it once data arrives.
        setFollowButton(v);
        showData(v);

        return v;
    }

    /**
     * Fills every widget from getCurrentUser() and starts the background lookups. A null view is
     * ignored; RefreshTask passes getView(), which is null once the fragment's view is destroyed.
     */
    private void showData(View v) {

        if (v != null) {
            Context context = this.getActivity();

            // widgets
            TextView updatedTextView = (TextView) v.findViewById(R.id.updatedAtTextView);
            ImageView iconImageView = (ImageView) v.findViewById(R.id.iconImageView);
            ImageView headerImageView = (ImageView) v.findViewById(R.id.headerImageView);
            TextView nameTextView = (TextView) v.findViewById(R.id.nameTextView);
            ImageView verifiedImageView = (ImageView) v.findViewById(R.id.verifiedImageView);
            TextView screenNameTextView = (TextView) v.findViewById(R.id.screenNameTextView);
            TextView followsYouTextView = (TextView) v.findViewById(R.id.followsYouTextView);
            TextView bioTextView = (TextView) v.findViewById(R.id.bioTextView);
            TextView locationTextView = (TextView) v.findViewById(R.id.locationTextView);
            TextView websiteTextView = (TextView) v.findViewById(R.id.websiteTextView);
            TextView tweetsCountTextView = (TextView) v.findViewById(R.id.tweetsCountTextView);
            TextView followingCountTextView = (TextView) v.findViewById(R.id.followingCountTextView);
            TextView followersCountTextView = (TextView) v.findViewById(R.id.followersCountTextView);
            TextView favoritesCountTextView = (TextView) v.findViewById(R.id.favoritesCountTextView);
            TextView listedCountTextView = (TextView) v.findViewById(R.id.listsCountTextView);
            ImageView lockImageView = (ImageView) v.findViewById(R.id.lockImageView);
            Button editProfileButton = (Button) v.findViewById(R.id.editProfileButton);
            LinearLayout followerRequestsLayout = (LinearLayout) v.findViewById(R.id.followerRequestsLayout);

            // Hidden on every call; only GetRelationshipTask shows it again, when the shown user
            // follows the viewer.
            followsYouTextView.setVisibility(View.GONE);

            // For another user, the relationship decides the follow row and the owner-only
            // controls are hidden. For the owner, the follow row is hidden, and pending follower
            // requests are counted only when the account is protected.
            if (!getMainActivity().isOwner()) {
                new GetRelationshipTask(context, v).execute2();

                editProfileButton.setVisibility(View.GONE);
                followerRequestsLayout.setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.followAndFavoriteUserLayout).setVisibility(View.GONE);

                // Follower Request Layout
                if (getCurrentUser().isProtected()) {
                    new GetFollowerRequestsCountTask(context, v).execute2();
                } else {
                    followerRequestsLayout.setVisibility(View.GONE);
                }
            }

            // Show
            iconImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_search));
            // Loads the small avatar and hides the large one and the second header, whatever state
            // the avatar area was left in.
            showSmallIcon(v);

            // Loads the header into headerImageView; a malformed URL is only printed, and the
            // image stays as it was.
            try {
                GetImageTask.get(getActivity(), null, null, new URL(getCurrentUser().getHeaderImageUrl()), headerImageView, headerImageView, null, true, null, TweechaPreference.getLoadingAnimationType(getActivity()), true, false);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Shows the account data's modified time, formatted with the pattern in
            // format_datetime.
            updatedTextView.setText(DateUtils.formatDate(this.getString(R.string.format_datetime), getCurrentUser().getModifiedAt()));
            nameTextView.setText(getCurrentUser().getName());
            screenNameTextView.setText(TwitterUtils.getScreenNameWithMark(getCurrentUser().getScreenName()));
            lockImageView.setVisibility((getCurrentUser().isProtected()) ? View.VISIBLE : View.GONE);
            bioTextView.setText(getCurrentUser().getDescription());
            if (!getCurrentUser().isVerified())
                verifiedImageView.setVisibility(View.GONE);
            // A null or empty location hides the row; otherwise the row is filled and made visible
            // again, which matters when showData reruns after a refresh.
            if (StringUtils.isNullOrEmpty(getCurrentUser().getLocation()))
                locationTextView.setVisibility(View.GONE);
            else {
                locationTextView.setText(getCurrentUser().getLocation());
                locationTextView.setVisibility(View.VISIBLE);
            }
            // The website row gets the theme's link color, so it matches other links in both light
            // and dark themes.
            if (getCurrentUser().getWebsite() == null) {
                websiteTextView.setVisibility(View.GONE);
            } else {
                websiteTextView.setText(getCurrentUser().getWebsite().toString());
                websiteTextView.setVisibility(View.VISIBLE);

                // Color
                Activity activity = getMainActivity();
                int linkedColor = TweechaColorUtils.getLinkColor(activity, AndroidUtils.isLightTheme(activity));
                websiteTextView.setLinkTextColor(linkedColor);
            }
            tweetsCountTextView.setText(TweechaUtils.formatDecimal(getActivity(), getCurrentUser().getStatusesCount()));
            followingCountTextView.setText(TweechaUtils.formatDecimal(getActivity(), getCurrentUser().getFriendsCount()));
            // The follower count text is always set, but the preference decides whether it is
            // shown.
            followersCountTextView.setVisibility(TweechaPreference.showsFollowersCount(getActivity()) ? View.VISIBLE : View.GONE);
            followersCountTextView.setText(TweechaUtils.formatDecimal(getActivity(), getCurrentUser().getFollowersCount()));
            favoritesCountTextView.setText(TweechaUtils.formatDecimal(getActivity(), getCurrentUser().getFavoritesCount()));
            listedCountTextView.setText(TweechaUtils.formatDecimal(getActivity(), getCurrentUser().getListedCount()));
        }
    }

    /**
     * Switches the avatar area to the small icon: it hides the loading image, the large icon and
     * the second header, and shows the main header.
     */
    public void showSmallIcon(View v) {
        ImageView iconImageView = (ImageView) v.findViewById(R.id.iconImageView);
        ImageView loadingImageView = (ImageView) v.findViewById(R.id.loadingImageView);
        ImageView largeIconImageView = (ImageView) v.findViewById(R.id.largeIconImageView);
        ImageView headerImageView2 = (ImageView) v.findViewById(R.id.headerImageView2);
        ImageView headerImageView = (ImageView) v.findViewById(R.id.headerImageView);

        // Icon
        loadingImageView.setVisibility(View.GONE);
        largeIconImageView.setVisibility(View.GONE);

        // User
        headerImageView2.setVisibility(View.GONE);
        headerImageView.setVisibility(View.VISIBLE);

        // The stored quality string must match a constant name, or valueOf throws
        // IllegalArgumentException. high picks the original avatar URL, low picks the normal one,
        // and any other value picks the bigger one.
        TweechaPreference.ImageQualityType qualityType = TweechaPreference.ImageQualityType.valueOf(TweechaPreference.getImageQualityOfAvatar(getActivity()));
        String profileUrl = (TweechaPreference.ImageQualityType.high == qualityType) ? getCurrentUser()._profileUrlOriginal : (TweechaPreference.ImageQualityType.low == qualityType) ? getCurrentUser()._profileUrlNormal : getCurrentUser()._profileUrlBigger;
        GetProfileImageTask.get(getActivity(), profileUrl, iconImageView, false, iconImageView);
    }

    /**
     * Enlarges the avatar: it hides the small icon and the main header, shows the large icon, and
     * loads the original-size avatar into it together with loadingImageView. It then loads the
     * header into headerImageView2.
     */
    public void showLargeIcon(View v) {
        ImageView iconImageView = (ImageView) v.findViewById(R.id.iconImageView);
        ImageView loadingImageView = (ImageView) v.findViewById(R.id.loadingImageView);
        ImageView largeIconImageView = (ImageView) v.findViewById(R.id.largeIconImageView);
        ImageView headerImageView2 = (ImageView) v.findViewById(R.id.headerImageView2);
        ImageView headerImageView = (ImageView) v.findViewById(R.id.headerImageView);

        // Icon
        iconImageView.setVisibility(View.GONE);
        largeIconImageView.setVisibility(View.VISIBLE);

        // User
        headerImageView.setVisibility(View.GONE);

        String imagePath = getCurrentUser()._profileUrlOriginal;
        GetProfileImageTask.get(getActivity(), imagePath, largeIconImageView, true, loadingImageView);

        try {
            GetImageTask.get(getActivity(), null, null, new URL(getCurrentUser().getHeaderImageUrl()), headerImageView2, headerImageView2, null, true, null, TweechaPreference.getLoadingAnimationType(getActivity()), true, false);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns false without starting a task when the root view's tag is set, and true when a
     * RefreshTask was started.
     */
    public boolean refresh() {
        boolean result = false;
        View v = getView();
        // RefreshTask sets the tag in onPreExecute and clears it in postExecute2, so taps during a
        // refresh do nothing; onClick and onActivityResult ignore the returned flag.
        if (v.getTag() == null) {
            new RefreshTask(getActivity(), getView()).execute2();
            result = true;
        }
        return result;
    }

    /**
     * Toggles the shown user in the favorite list stored for the signed-in account, keyed by both
     * user ids, shows a toast, and redraws the follow row so the star icon matches.
     */
    public void executeFavoriteUser() {
        boolean isFavorite = TweechaPreference.containsFavofriteUsers(getActivity(), getMainActivity()._account.getUserId(), getCurrentUser().getUserId());
        if (isFavorite) {
            TweechaPreference.removeFavoriteUser(getActivity(), getMainActivity()._account.getUserId(), getCurrentUser().getUserId());
            DialogUtils.showInfoToast(getActivity(), getActivity().getString(R.string.info_removed_from_favorite_users));
        } else {
            TweechaPreference.addFavoriteUser(getActivity(), getMainActivity()._account.getUserId(), getCurrentUser().getUserId());
            DialogUtils.showInfoToast(getActivity(), getActivity().getString(R.string.info_added_to_favorite_users));
        }

        setFollowButton(getView());
    }

    // Click Listener
    public void onClick(final View v) {
        // Each branch is chosen by view id; an id without a branch shows a not-implemented toast.
        final MainActivity activity = (MainActivity) getActivity();

        int id = v.getId();
        if (id == R.id.iconImageView) {
            // Tapping the small avatar opens the original-size image in the image viewer; tapping
            // the large one goes back to the small layout.
            TweechaImageViewerUtils.startImageViewer(getActivity(), TweechaPreference.getImageViewerButtonsLayout(getActivity()), getCurrentUser()._profileUrlOriginal);
        } else if (id == R.id.largeIconImageView) {
            showSmallIcon(getView());
        } else if (id == R.id.refreshImageView) {
            refresh();
        } else if (id == R.id.tweetsLayout) {
            // These rows switch the activity's pager to a built-in tab named by a sys: key,
            // without the extra behavior the false flag turns off.
            activity.setCurrentPagerItem("sys:tweets", false);
        } else if (id == R.id.followingLayout) {
            activity.setCurrentPagerItem("sys:following", false);
        } else if (id == R.id.followersLayout) {
            activity.setCurrentPagerItem("sys:followers", false);
        } else if (id == R.id.favoritesLayout) {
            activity.setCurrentPagerItem("sys:favorites", false);
        } else if (id == R.id.mentionsLayout) {
            activity.setCurrentPagerItem("sys:mentions", false);
        } else if (id == R.id.showTweetsWithImages) {
            activity.setCurrentPagerItem("sys:tweets_with_images", false);
        } else if (id == R.id.followLayout) {
            // Acts only in NotFollowing, Pending or Following. The confirmation preference
            // defaults to true, so unless it is turned off the user confirms first, using the text
            // of the current state. FollowTask gets the window's root view, so its later lookups
            // search the whole window.
            if (_followStatus.isActive()) {
                // following, pending or not-following
                if (!PreferenceUtils.getBoolean(activity, "confirmation_follow_and_unfollow", true)) {
                    new FollowTask(getActivity(), v.getRootView(), getCurrentUser()).execute2();
                } else {
                    DialogUtils.showConfirm(activity, getString(_followStatus._confirmMessageResId), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                new FollowTask(getActivity(), v.getRootView(), getCurrentUser()).execute2();
                            }
                        }
                    });
                }
            }
        } else if (id == R.id.favoriteUserLayout) {
            // The star works only while following. The confirm text follows the current favorite
            // state: it offers to add the user when absent and to remove the user when present.
            if (_followStatus.isFollowing()) {
                boolean isFavorite = TweechaPreference.containsFavofriteUsers(getActivity(), getMainActivity()._account.getUserId(), getCurrentUser().getUserId());
                if (!PreferenceUtils.getBoolean(activity, "confirmation_follow_and_unfollow", true)) {
                    executeFavoriteUser();
                } else {
                    DialogUtils.showConfirm(activity, getString((isFavorite) ? R.string.info_remove_from_favorite_users : R.string.info_add_to_favorite_users), new DialogInterface.OnClickListener() {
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
        } else if (id == R.id.editProfileButton) {
            Intent intent = new Intent(getActivity(), EditProfileActivity.class);
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult, which refreshes on RESULT_OK.
            startActivityForResult(intent, REQUEST_CODE_EDIT_PROFILE);
        } else if (id == R.id.sendTweetButton) {
            TweechaUtils.startTweetActivityForNewReply(getActivity(), getCurrentUser().getScreenName());
        } else if (id == R.id.sendMessageButton) {
            // Opens the tweet screen with the shown user's screen name as sender_screen_name and
            // an empty starting text.
            Intent intent = new Intent(getActivity(), TweetActivity.class);
            intent.putExtra("sender_screen_name", getCurrentUser().getScreenName());
            intent.putExtra("tweet_texts", "");
            startActivity(intent);
        } else if (id == R.id.addToListLayout) {
            Intent intent = new Intent(getActivity(), AddToListActivity.class);
            intent.putExtra("member_id", getCurrentUser().getUserId());
            startActivity(intent);
        } else if (id == R.id.openFavstarButton) {
            TwitterUtils.openFavstarRecent(getActivity(), getMainActivity().getCurrentUser().getScreenName());
        } else if (id == R.id.openTwiccaPluginButton) {
            // The plugin share runs only after confirmsTwiccaPluginsEnabled returns true; it
            // passes the shown user, the signed-in account and the owner flag.
            if (TweechaUtils.confirmsTwiccaPluginsEnabled(getActivity())) {
                TwiccaUtils.shareToShowUser(getActivity(), getMainActivity().getCurrentUser(), getMainActivity().getAccount(), getMainActivity().isOwner());
            }
        } else if (id == R.id.sendTweechaGiftLayout) {
            // Opens the context menu for this view on a plain tap instead of a long click.
            AndroidUtils.openContextMenuWithoutLongClick(this.getActivity(), v);
        } else if (id == R.id.followerRequestsLayout) {
            // Opens the follower-requests screen; when it returns, a refresh runs whatever the
            // result code.
            TweechaUtils.openUser(this, REQUEST_CODE_SHOW_FOLLOWER_REQUESTS, getCurrentUser().getScreenName());
        } else {
            DialogUtils.showNotImplementedToast(activity);
        }
    }

    // Long Click Listener
    public boolean onLongClick(View v) {
        // Returns true only for the header image, consuming the long click; other views report it
        // unhandled.
        boolean processed = true;

        if (v.getId() == R.id.headerImageView) {
            // Get Original Image
            String headerImageUrl = getCurrentUser().getHeaderImageUrl();
            // Removing a trailing /web segment gives the viewer a second URL. For example, a URL
            // ending in /banner/web is passed first without /web and then unchanged; a URL without
            // that ending is passed unchanged both times.
            TweechaImageViewerUtils.startImageViewer(getActivity(), TweechaPreference.getImageViewerButtonsLayout(getActivity()), headerImageUrl.replaceAll("/web$", ""), headerImageUrl);
        } else {
            processed = false;
        }

        return processed;
    }

    /**
     * Draws the follow row from _followStatus. Every state but Following hides the favorite and
     * gift rows with INVISIBLE, which keeps their space, and uses the theme's primary text color.
     * Following shows both rows, with the star lit when the user is in the favorite list. Both
     * paths end by updating the send-message button.
     */
    public void setFollowButton(View v) {

        // widgets
        LinearLayout followLayout = (LinearLayout) v.findViewById(R.id.followLayout);
        TextView followText = (TextView) v.findViewById(R.id.followTextView);
        LinearLayout favoriteUserLayout = (LinearLayout) v.findViewById(R.id.favoriteUserLayout);
        ImageView favoriteUserImageView = (ImageView) v.findViewById(R.id.favoriteUserImageView);
        LinearLayout sendTweechaGiftLayout = (LinearLayout) v.findViewById(R.id.sendTweechaGiftLayout);

        // Text
        followText.setText(_followStatus._textResId);

        if (!_followStatus.isFollowing()) {
            favoriteUserLayout.setVisibility(View.INVISIBLE);
            sendTweechaGiftLayout.setVisibility(View.INVISIBLE);
            setSendMessageButton(v);

            // Set color
            followText.setTextColor(getResources().getColor((AndroidUtils.isLightTheme(getActivity())) ? android.R.color.primary_text_light : android.R.color.primary_text_dark));
        } else {
            TweechaColorUtils.setTextColor(getActivity(), followText);

            favoriteUserImageView.setImageResource((_followStatus.isFollowing() && TweechaPreference.containsFavofriteUsers(getActivity(), getMainActivity()._account.getUserId(), getCurrentUser().getUserId())) ? R.drawable.btn_star_big_on : R.drawable.btn_star_big_off);
            favoriteUserImageView.setVisibility(View.VISIBLE);
            favoriteUserLayout.setVisibility(View.VISIBLE);
            sendTweechaGiftLayout.setVisibility(View.VISIBLE);

            setSendMessageButton(v);
        }
    }

    /**
     * Shown only for mutual follows; for example, a user who follows the viewer while the viewer
     * does not follow back leaves the button GONE.
     */
    public void setSendMessageButton(View v) {

        // widgets
        Button sendMessageButton = (Button) v.findViewById(R.id.sendMessageButton);
        sendMessageButton.setVisibility((_isFollowed && _followStatus.isFollowing()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Follows or unfollows the shown user while a progress dialog is shown, then redraws the
     * follow row with the new state.
     */
    private class FollowTask extends AsyncTaskOnExecutor<Void, Void, Boolean> {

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

        protected void onPreExecute() {
            _dialog = DialogUtils.showProgress(_context, _context.getString(R.string.info_connecting));
        }

        /**
         * Chooses the action from _followStatus: NotFollowing creates the friendship, and every
         * other state destroys it, so Pending and Following both lead to an unfollow. The status
         * is written here on the background thread and read in onPostExecute.
         */
        protected Boolean doInBackground(Void... params) {
            try {

                if (FollowStatus.NotFollowing == _followStatus) {
                    // Follow/Pending
                    TweechaCore.getTwitterInfo(getActivity()).getTwitter().createFriendship(_currentUser.getUserId());
                    // Following a protected user needs approval, so the follow ends as Pending;
                    // otherwise it ends as Following.
                    _followStatus = _currentUser.isProtected() ? FollowStatus.Pending : FollowStatus.Following;
                } else {
                    // Unfollow
                    TweechaCore.getTwitterInfo(getActivity()).getTwitter().destroyFriendship(_currentUser.getUserId());
                    _followStatus = FollowStatus.NotFollowing;
                }

                // Either action removes the user from the favorite list, so the star is off after
                // following again.
                TweechaPreference.removeFavoriteUser(_context, getMainActivity()._account.getUserId(), _currentUser.getUserId());
                // The held relationship is now stale; the next GetRelationshipTask fetches it again.
                _relationship = null;
            } catch (TwitterException e) {
                _e = e;
                e.printStackTrace();
                // On failure _followStatus keeps its old value, and onPostExecute only shows the
                // error.
                return false;
            }
            return true;
        }

        protected void onPostExecute(Boolean result) {
            DialogUtils.dismiss(_dialog);

            if (result) {
                // The toast comes from the new state; for example, following a protected user
                // shows the request-sent message of Pending.
                DialogUtils.showInfoToast(_context, getString(_followStatus._infoMessageResId));
                setFollowButton(_view);
            }

            if (_e != null) {
                TweechaUtils.showError(_context, _e, null);
            }
        }
    }

    /**
     * Loads the viewer's relationship to the shown user and sets the follow state and the
     * follows-you label from it, with the toolbar spinner running meanwhile.
     */
    private class GetRelationshipTask extends AsyncTaskOnExecutor<Void, Void, Boolean> {
        private Exception _e = null;
        private Context _context = null;
        private View _view = null;

        public GetRelationshipTask(Context context, View view) {
            _context = context;
            _view = view;
        }

        protected void onPreExecute() {
            TweechaUtils.setToolbarProgresBarIndeterminateVisibility((Activity) _context, true);
        }

        protected Boolean doInBackground(Void... params) {
            // The relationship is fetched once per fragment and reused on later showData calls.
            // RefreshTask does not clear it; a follow or unfollow does.
            if (_relationship != null) {
                return true;
            } else {
                try {
                    MainActivity activity = getMainActivity();
                    // A detached fragment has no activity; the task then reports failure without
                    // storing an exception.
                    if (activity == null) return false;

                    AccountData account = activity.getCurrentUser();
                    // The source is the signed-in Twitter id and the target is the shown user's
                    // id, so the flags below read from the viewer's side.
                    _relationship = RelationshipCache.getNew(activity, TweechaCore.getTwitterInfo(activity).getTwitter().getId(), account.getUserId());
                } catch (IllegalStateException e) {
                    _e = e;
                    e.printStackTrace();
                    return false;
                } catch (TwitterException e) {
                    _e = e;
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        }

        protected void onPostExecute(Boolean result) {
            TweechaUtils.setToolbarProgresBarIndeterminateVisibility((Activity) _context, false);

            if (_e != null) {
                DialogUtils.showErrorToast(_context, _e, null);
            }

            if (!result) {
                // A failure marks the state NotWorked, which shows the unknown label and makes the
                // follow row ignore taps.
                _followStatus = FollowStatus.NotWorked;
                setFollowButton(_view);
            } else {
                // Follows You
                TextView followsYouTextView = (TextView) _view.findViewById(R.id.followsYouTextView);
                if (_relationship.isSourceFollowedByTarget()) {
                    followsYouTextView.setText(R.string.twitter_follows_you);
                    followsYouTextView.setVisibility(View.VISIBLE);
                }

                // FollowStatus
                _isFollowed = _relationship.isSourceFollowedByTarget();
                // This task only produces Following or NotFollowing; Pending is set only by
                // FollowTask.
                _followStatus = (_relationship.isSourceFollowingTarget()) ? FollowStatus.Following : FollowStatus.NotFollowing;
                try {
                    // Any exception from redrawing is printed and dropped, so the task still
                    // finishes.
                    setFollowButton(_view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counts incoming follow requests for the owner's protected account and shows the number in
     * brackets.
     */
    private class GetFollowerRequestsCountTask extends AsyncTaskOnExecutor<Void, Void, Boolean> {
        private Exception _e = null;
        private Context _context = null;
        private View _view = null;

        public GetFollowerRequestsCountTask(Context context, View view) {
            _context = context;
            _view = view;
        }

        protected void onPreExecute() {
            TweechaUtils.setToolbarProgresBarIndeterminateVisibility((Activity) _context, true);
        }

        protected Boolean doInBackground(Void... params) {
            // A count already held is reused; RefreshTask clears it first, so a refresh fetches it
            // again.
            if (_followerRequestsCount != null) {
                return true;
            } else {
                try {
                    MainActivity activity = getMainActivity();
                    if (activity == null) return false;

                    // Cursor -1 asks for the first page, and only the ids on that page are
                    // counted.
                    IDs ids = TweechaCore.getTwitterInfo(_context).getTwitter().getIncomingFriendships(-1);
                    _followerRequestsCount = ids.getIDs().length;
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
        }

        protected void onPostExecute(Boolean result) {
            TweechaUtils.setToolbarProgresBarIndeterminateVisibility((Activity) _context, false);

            if (_e != null) {
                DialogUtils.showErrorToast(_context, _e, null);
            }

            if (!result) {
                // A failure marks the follow state NotWorked, even though the owner layout hides
                // the follow row.
                _followStatus = FollowStatus.NotWorked;
                setFollowButton(_view);
            } else {
                // Show followers requests count.
                TextView followerRequestsCountTextView = (TextView) _view.findViewById(R.id.followerRequestsCountText);
                // For example, 3 pending requests show as (3).
                followerRequestsCountTextView.setText("(" + String.valueOf(_followerRequestsCount) + ")");
            }
        }
    }

    /**
     * Reloads the shown account, stores it in the activity and reruns showData, spinning the
     * refresh icon and marking the root view busy meanwhile.
     */
    private class RefreshTask extends AsyncTaskOnExecutor<Void, Void, Boolean> {

        private Exception _e = null;
        private Context _context = null;
        private View _view = null;
        private ImageView _refreshImageView = null;
        private RotateAnimation _animation = null;

        public RefreshTask(Context context, View view) {
            _context = context;
            _view = view;
        }

        protected void onPreExecute() {

            if (_view != null) {
                // Any non-null tag makes refresh() refuse to start another task until postExecute2
                // clears it.
                _view.setTag("processing...");
                _refreshImageView = (ImageView) _view.findViewById(R.id.refreshImageView);
                // Rotates one full turn every 800 ms about the icon's centre, repeating until
                // postExecute2 stops it.
                _animation = new RotateAnimation(0f, 360f * 1, _refreshImageView.getWidth() / 2, _refreshImageView.getHeight() / 2);
                _animation.setDuration(800);
                _animation.setRepeatCount(RotateAnimation.INFINITE);
                _refreshImageView.startAnimation(_animation);

                // clear follow-requests-count
                _followerRequestsCount = null;
                ((TextView) _view.findViewById(R.id.followerRequestsCountText)).setText("(?)");
            }
        }

        protected Boolean doInBackground(Void... p) {
            try {
                AccountData account = null;
                // The owner's account is reloaded by verifying the stored access token and secret;
                // another user's account comes from AccountCache by key. Casting _context to
                // MainActivity needs the task to be built with the host activity, as refresh()
                // does.
                if (getMainActivity().isOwner()) {
                    account = OAuthActivity.verifyCredentialsAndInsertDB(_context, false, null, ((MainActivity) _context).getAccount().getAccessToken(), ((MainActivity) _context).getAccount().getAccessTokenSecret());
                } else {
                    account = AccountCache.getNew(_context, getCurrentUser().getKey());
                }
                // The new account replaces the activity's current user, which showData reads
                // afterwards.
                getMainActivity().setCurrentUser(account);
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

        /**
         * Cancelling still stops the animation and clears the tag; otherwise refresh() would stay
         * blocked.
         */
        protected void onCancelled() {
            super.onCancelled();
            postExecute2();
        }

        protected void onPostExecute(Boolean result) {

            try {
                if (_e != null) {
                    TweechaUtils.showError(_context, _e, null);
                }

                // On success, showData uses the current view. The relationship task then reuses
                // the held _relationship, while the follower-request count, cleared in
                // onPreExecute, is fetched anew.
                if (result) {
                    showData(getView());
                }
            } finally {
                // Runs in finally, so the busy tag is cleared even when showData throws.
                postExecute2();
            }


        }

        protected void postExecute2() {

            // The animation exists only if onPreExecute had a view, so this guard covers a task
            // started without one.
            if (_animation != null) {
                _refreshImageView.clearAnimation();
                _animation.cancel();
                _animation = null;
            }

            try {
                if (_view != null) {
                    _view.setTag(null);
                }
            } catch (Exception e) {
                LogUtilsAndroid.e("tweecha", "ERR-RefreshTask-002: " + e.getMessage());
                DialogUtils.showError(_context, e, null);
            }
        }
    }

    /**
     * Returning from edit profile refreshes only on RESULT_OK, and returning from the
     * follower-requests screen refreshes on any result; other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_EDIT_PROFILE: {
                if (Activity.RESULT_OK == resultCode) {
                    refresh();
                }
            }
            break;

            case REQUEST_CODE_SHOW_FOLLOWER_REQUESTS: {
                refresh();
            }
            break;
        }
    }

    /** --------------------------------------
	 * static variables
	--------------------------------------- **/

    public static int _screenWidth = 0;
}
