/*
 * Shows a Twitter user's profile page and lets the viewer follow or unfollow, reply, send a
 * message, edit their own profile or refresh the data. onCreateView wires every clickable view to
 * onClick and fills the page through showData, which reads the user from the hosting MainActivity.
 * Three AsyncTasks do the network work off the UI thread and then update the views:
 * GetRelationshipTask loads the follow state, FollowTask toggles it and RefreshTask reloads the
 * user. The fields _isFollowing and _isFollowed are shared by these tasks and decide how the
 * follow button and the message button look.
 */
package net.galnoren.android.tweecha;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.URISyntaxException;

import net.galnoren.DateUtils;
import net.galnoren.StringUtils;
import net.galnoren.android.AndroidUtils;
import net.galnoren.android.DialogUtils;
import net.galnoren.android.LogUtilsAndroid;
import net.galnoren.android.PreferenceUtils;
import net.galnoren.android.graphics.GetProfileImageTask;
import net.galnoren.android.twitter.AccountCache;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.OAuthActivity;
import net.galnoren.android.twitter.RelationshipCache;
import net.galnoren.android.twitter.TwitterUtils;

import twitter4j.Relationship;
import twitter4j.TwitterException;

public class UserFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code sent with the edit-profile activity; onActivityResult matches it to decide
     * whether to reload.
     */
    static final int REQUEST_EDIT_PROFILE = 3;

    /**
     * Set from the loaded relationship and flipped by FollowTask after each successful call; it
     * picks the follow button style and text and which API call FollowTask makes.
     */
    private Boolean _isFollowing = false;
    /**
     * True when the displayed user follows the viewer; together with _isFollowing it decides
     * whether the message button is shown.
     */
    private Boolean _isFollowed = false;

    public MainActivity getMainActivity() {
        return ((MainActivity) getActivity());
    }

    public AccountData getCurrentUser() {
        return getMainActivity().getCurrentUser();
    }

    // Accessors
    public String getItemName() {
        // Requires arguments with an "itemName" entry; getArguments() is null when the fragment
        // was created without any.
        return this.getArguments().getString("itemName");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);

        // Every listener is this fragment, so onClick tells the views apart by id; a wired id that
        // has no case there falls through to the "not implemented" toast.
        view.findViewById(R.id.iconImageView).setOnClickListener(this);
        view.findViewById(R.id.thumbnailImageView01).setOnClickListener(this);
        view.findViewById(R.id.refreshImageView).setOnClickListener(this);
        view.findViewById(R.id.tweetsLayout).setOnClickListener(this);
        view.findViewById(R.id.followingLayout).setOnClickListener(this);
        view.findViewById(R.id.followersLayout).setOnClickListener(this);
        view.findViewById(R.id.favoritesLayout).setOnClickListener(this);
        view.findViewById(R.id.followLayout).setOnClickListener(this);
        view.findViewById(R.id.sendTweetButton).setOnClickListener(this);
        view.findViewById(R.id.sendMessageButton).setOnClickListener(this);
        view.findViewById(R.id.editProfileButton).setOnClickListener(this);

        // Fills the new view straight away from the user already held by the activity, before the
        // view is attached.
        showData(view);

        return view;
    }

    private void showData(View view) {
        // Does nothing when there is no view, so a refresh that finishes after the view is gone
        // leaves nothing to update.
        if (view != null) {
            Context context = getActivity();

            TextView updatedTextView = (TextView) view.findViewById(R.id.updatedAtTextView);
            ImageView iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
            TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            TextView screenNameTextView = (TextView) view.findViewById(R.id.screenNameTextView);
            TextView bioTextView = (TextView) view.findViewById(R.id.bioTextView);
            TextView locationTextView = (TextView) view.findViewById(R.id.locationTextView);
            TextView websiteTextView = (TextView) view.findViewById(R.id.websiteTextView);
            TextView tweetsCountTextView = (TextView) view.findViewById(R.id.tweetsCountTextView);
            TextView followingCountTextView = (TextView) view.findViewById(R.id.followingCountTextView);
            TextView followersCountTextView = (TextView) view.findViewById(R.id.followersCountTextView);
            TextView favoritesCountTextView = (TextView) view.findViewById(R.id.favoritesCountTextView);
            TextView listedCountTextView = (TextView) view.findViewById(R.id.listsCountTextView);
            ImageView lockImageView = (ImageView) view.findViewById(R.id.lockImageView);

            Button editProfileButton = (Button) view.findViewById(R.id.editProfileButton);

            // For someone else's profile the follow state is loaded in the background and the edit
            // button is removed; on the owner's own page the follow layout keeps whatever
            // visibility the layout file gives it.
            if (!getMainActivity().isOwner()) {
                new GetRelationshipTask(context, view).execute();
                editProfileButton.setVisibility(View.GONE);
            }

            // Puts a placeholder drawable in place first, so the previous picture is not shown
            // while showSmallIcon loads the new one.
            iconImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_search));
            showSmallIcon(view);

            updatedTextView.setText(DateUtils.formatDate(getString(R.string.format_datetime), getCurrentUser().getModifiedAt()));
            nameTextView.setText(getCurrentUser().getName());
            screenNameTextView.setText(TwitterUtils.getScreenNameWithMark(getCurrentUser().getScreenName()));
            lockImageView.setVisibility((getCurrentUser().isProtected()) ? View.VISIBLE : View.GONE);
            bioTextView.setText(getCurrentUser().getDescription());

            // A null or empty location hides its row; a set one is shown again, because after a
            // refresh the same view may have been hidden earlier.
            if (StringUtils.isNullOrEmpty(getCurrentUser().getLocation())) {
                locationTextView.setVisibility(View.GONE);
            } else {
                locationTextView.setText(getCurrentUser().getLocation());
                locationTextView.setVisibility(View.VISIBLE);
            }

            // Only null hides the website row; any non-null value is shown through its toString().
            if (getCurrentUser().getWebsite() == null) {
                websiteTextView.setVisibility(View.GONE);
            } else {
                websiteTextView.setText(getCurrentUser().getWebsite().toString());
                websiteTextView.setVisibility(View.VISIBLE);
            }

            // Counts go through StringUtils.formatDecimal for display rather than being shown as
            // raw numbers.
            tweetsCountTextView.setText(StringUtils.formatDecimal(getCurrentUser().getStatusesCount()));
            followingCountTextView.setText(StringUtils.formatDecimal(getCurrentUser().getFriendsCount()));
            followersCountTextView.setText(StringUtils.formatDecimal(getCurrentUser().getFollowersCount()));
            favoritesCountTextView.setText(StringUtils.formatDecimal(getCurrentUser().getFavoritesCount()));
            listedCountTextView.setText(StringUtils.formatDecimal(getCurrentUser().getListedCount()));
        }
    }

    /**
     * Switches back from the large picture: hides the loading indicator and the large image, shows
     * the small icon, then loads the normal-size image URL into it.
     */
    public void showSmallIcon(View view) {
        ImageView iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
        ImageView loadingImageView = (ImageView) view.findViewById(R.id.loadingImageView);
        ImageView largeIconImageView = (ImageView) view.findViewById(R.id.thumbnailImageView01);

        loadingImageView.setVisibility(View.GONE);
        largeIconImageView.setVisibility(View.GONE);
        iconImageView.setVisibility(View.VISIBLE);

        GetProfileImageTask.get(getActivity(), getCurrentUser().getIconUrl().toString(), iconImageView, false, iconImageView);
    }

    /**
     * Hides the small icon and shows the large image view, then loads the enlarged picture with
     * the loading view passed to the loader.
     */
    public void showLargeIcon(View view) {
        ImageView iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
        ImageView loadingImageView = (ImageView) view.findViewById(R.id.loadingImageView);
        ImageView largeIconImageView = (ImageView) view.findViewById(R.id.thumbnailImageView01);

        iconImageView.setVisibility(View.GONE);
        largeIconImageView.setVisibility(View.VISIBLE);

        // Builds the large image URL by removing every "_normal" from the icon URL, so
        // ".../abc_normal.png" becomes ".../abc.png".
        String imagePath = getCurrentUser().getIconUrl().toString().replace("_normal", "");

        GetProfileImageTask.get(getActivity(), imagePath, largeIconImageView, true, loadingImageView);
    }

    /**
     * Returns true only when a new RefreshTask was started.
     */
    public boolean refresh() {
        boolean result = false;
        View v = getView().findViewById(R.id.refreshImageView);

        // A non-null tag on the refresh icon means a RefreshTask is still running; RefreshTask
        // sets it before starting and clears it in postExecute2, so taps during a refresh are
        // ignored.
        if (v.getTag() == null) {
            new RefreshTask(getActivity(), v).execute();
            result = true;
        }

        return result;
    }

    @Override
    public void onClick(final View v) {
        MainActivity activity = (MainActivity) getActivity();

        switch (v.getId()) {
        // Tapping the large image goes back to the small icon, and tapping the small icon opens
        // the large one.
        case R.id.thumbnailImageView01:
            showSmallIcon(getView());
            break;

        case R.id.iconImageView:
            showLargeIcon(getView());
            break;

        case R.id.refreshImageView:
            refresh();
            break;

        case R.id.tweetsLayout:
            // The four count rows jump to the pager page whose short item id matches, without a
            // scroll animation.
            activity.getViewPager().setCurrentItem(activity.getShortItemIds().indexOf("sys:tweets"), false);
            break;

        case R.id.followingLayout:
            activity.getViewPager().setCurrentItem(activity.getShortItemIds().indexOf("sys:following"), false);
            break;

        case R.id.followersLayout:
            activity.getViewPager().setCurrentItem(activity.getShortItemIds().indexOf("sys:followers"), false);
            break;


        case R.id.favoritesLayout:
            activity.getViewPager().setCurrentItem(activity.getShortItemIds().indexOf("sys:favorites"), false);
            break;

        case R.id.editProfileButton:
            {
                Intent editIntent = new Intent(getActivity(), EditProfileActivity.class);
                // Started for a result so that a successful edit triggers refresh() in
                // onActivityResult.
                startActivityForResult(editIntent, REQUEST_EDIT_PROFILE);
            }
            break;

        case R.id.sendTweetButton:
            {
                Intent tweetIntent = new Intent(getActivity(), TweetActivity.class);
                String screenName = getCurrentUser().getScreenName();

                tweetIntent.putExtra("in_reply_to_screen_name", screenName);
                // Prefills the tweet with the marked screen name and one trailing space, so typing
                // continues after the name.
                tweetIntent.putExtra("tweet_texts", new StringBuilder(String.valueOf(TwitterUtils.getScreenNameWithMark(screenName))).append(" ").toString());
                startActivity(tweetIntent);
            }
            break;

        case R.id.followLayout:
            // The preference defaults to true, so the confirmation dialog is shown unless the user
            // turned it off; with it off the task starts at once.
            if (!PreferenceUtils.getBoolean(activity, "confirmation_follow_and_unfollow", true)) {
                // The root view is passed because FollowTask updates the follow button and the
                // message button through findViewById on it.
                new FollowTask(getActivity(), v.getRootView(), getCurrentUser()).execute();
                break;
            }


            // The question matches the current state: unfollow when _isFollowing is true, follow
            // otherwise.
            DialogUtils.showConfirm(activity, getString((_isFollowing) ? R.string.dialog_confirm_unfollow: R.string.dialog_confirm_follow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // Only the positive button starts the task; any other button just closes the
                    // dialog.
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        new FollowTask(getActivity(), v.getRootView(), getCurrentUser()).execute();
                    }
                }
            });
            break;

        case R.id.sendMessageButton:
            {
                Intent intent = new Intent(getActivity(), TweetActivity.class);

                intent.putExtra("sender_screen_name", getCurrentUser().getScreenName());
                // An empty text plus the screen name under "sender_screen_name" opens the composer
                // for a direct message instead of a tweet.
                intent.putExtra("tweet_texts", "");
                startActivity(intent);
            }
            break;

        default:
            DialogUtils.showNotImplementedToast(activity);
        }
    }

    public void setFollowButton(View view) {
        LinearLayout followLayout = (LinearLayout) view.findViewById(R.id.followLayout);
        TextView followText = (TextView) view.findViewById(R.id.followTextView);

        // Four backgrounds are possible: theme (light or dark) times state (following or not).
        if (AndroidUtils.isLightTheme(getActivity())) {
            followLayout.setBackgroundResource((_isFollowing) ? R.drawable.button_light: R.drawable.button_follow_light);
        } else {
            followLayout.setBackgroundResource((_isFollowing) ? R.drawable.button: R.drawable.button_follow);
        }

        followText.setText((_isFollowing) ? R.string.twitter_following_button : R.string.twitter_follow);

        // Called last so the message button always reflects the state just applied to the follow
        // button.
        setSendMessageButton(view);
    }

    public void setSendMessageButton(View view) {
        Button sendMessageButton = (Button) view.findViewById(R.id.sendMessageButton);

        // Shown only when the follow is mutual: both flags must be true.
        sendMessageButton.setVisibility((_isFollowed && _isFollowing) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case REQUEST_EDIT_PROFILE:
            // A cancelled or failed edit leaves the page as it is.
            if (Activity.RESULT_OK == resultCode) {
                refresh();
            }
            break;
        }
    }

    /**
     * Loads the relationship between the signed-in account and the displayed user and, on success,
     * updates the follow flags and buttons.
     */
    private class GetRelationshipTask extends AsyncTask<Void, Void, Boolean> {
        private Exception _e = null;
        private Context _context = null;
        private View _view = null;
        private Relationship _relationship = null;

        public GetRelationshipTask(Context context, View view) {
            super();

            // The context must be an Activity, because onPreExecute and onPostExecute cast it to
            // switch the title progress indicator.
            _context = context;
            _view = view;
        }

        @Override
        protected void onPreExecute() {
            ((Activity) _context).setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = true;

            try {
                // Compares the signed-in account's id (source) with the displayed user's id
                // (target); any failure is kept in _e and reported on the UI thread.
                _relationship = RelationshipCache.getNew(getActivity(), Program.getTwitterInfo(getActivity()).getTwitter().getId(), getCurrentUser().getUserId());

            } catch (IllegalStateException e) {
                _e = e;
                e.printStackTrace();

                result = false;
            } catch (TwitterException e) {
                _e = e;
                e.printStackTrace();

                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            ((Activity) _context).setProgressBarIndeterminateVisibility(false);

            if (result) {
                TextView followsYouTextView = (TextView) _view.findViewById(R.id.followsYouTextView);
                LinearLayout followLayout = (LinearLayout) _view.findViewById(R.id.followLayout);

                // The "follows you" label is only ever shown here, never hidden, so it relies on
                // the layout's starting visibility.
                if (_relationship.isSourceFollowedByTarget()) {
                    followsYouTextView.setText(R.string.twitter_follows_you);
                    followsYouTextView.setVisibility(View.VISIBLE);
                }

                _isFollowed = _relationship.isSourceFollowedByTarget();
                _isFollowing = _relationship.isSourceFollowingTarget();

                // The follow button is revealed only after the state is known, so it never shows a
                // wrong label.
                followLayout.setVisibility(View.VISIBLE);

                // Errors while styling the buttons are printed instead of being thrown out of
                // onPostExecute.
                try {
                    setFollowButton(_view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failure shows a toast and leaves the follow button as it was.
            if (_e != null) {
                DialogUtils.showErrorToast(_context, _e, null);
            }
        }
    }

    /**
     * Follows or unfollows the displayed user depending on _isFollowing, then updates the buttons
     * and tells the user the result.
     */
    private class FollowTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog _dialog = null;
        private Exception _e = null;
        private Context _context = null;
        private View _view = null;
        private AccountData _currentUser = null;

        public FollowTask(Context context, View view, AccountData currentUser) {
            super();

            _context = context;
            _view = view;
            _currentUser = currentUser;
        }

        @Override
        protected void onPreExecute() {
            // A progress dialog stays up for the whole call and is dismissed in onPostExecute.
            _dialog = DialogUtils.showProgress(_context, _context.getString(R.string.info_connecting));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The call is chosen from the state before the toggle: following means
                // destroyFriendship, otherwise createFriendship.
                if (_isFollowing) {
                    Program.getTwitterInfo(getActivity()).getTwitter().destroyFriendship(_currentUser.getUserId());
                } else {
                    Program.getTwitterInfo(getActivity()).getTwitter().createFriendship(_currentUser.getUserId());
                }

                // Flipped only after the call returns; a TwitterException skips this line, so the
                // state stays as it was.
                _isFollowing = !_isFollowing;
            } catch (TwitterException e) {
                _e = e;
                e.printStackTrace();

                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            DialogUtils.dismiss(_dialog);

            if (result) {
                // The flag already holds the new state, so true means the follow just succeeded.
                if (_isFollowing) {
                    DialogUtils.showInfoToast(_context, getString(R.string.info_follow));
                } else {
                    DialogUtils.showInfoToast(_context, getString(R.string.info_unfollow));
                }

                setFollowButton(_view);
            }

            if (_e != null) {
                TwitterUtils.showError(_context, _e, null);
            }
        }
    }

    /**
     * Reloads the displayed user, spins the refresh icon while working and redraws the page when
     * done.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Boolean> {
        private Exception _e = null;
        private Context _context = null;
        private View _view = null;
        private ImageView _refreshImageView = null;
        private RotateAnimation _animation = null;

        public RefreshTask(Context context, View view) {
            super();

            _context = context;
            _view = view;
        }

        @Override
        protected void onPreExecute() {
            if (_view != null) {
                // Marks a refresh as running; refresh() will not start another until postExecute2
                // clears the tag.
                _view.setTag("processing...");

                // The task is given the refresh icon itself, and findViewById on a view also
                // matches that view's own id.
                _refreshImageView = (ImageView) _view.findViewById(R.id.refreshImageView);
                // Rotates a full turn around the icon's centre every 800 ms; repeat count -1
                // repeats until cleared.
                _animation = new RotateAnimation(0, 360, _refreshImageView.getWidth() / 2, _refreshImageView.getHeight() / 2);
                _animation.setDuration(800);
                _animation.setRepeatCount(-1);

                _refreshImageView.startAnimation(_animation);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = true;

            try {
                AccountData accountData;

                // On the owner's page the account is fetched again with the stored access token
                // and secret, saved and set as the program account; for another user it is loaded
                // through AccountCache by its key.
                if (getMainActivity().isOwner()) {
                    accountData = OAuthActivity.addAccountDataToDB(_context, false, ((MainActivity) _context).getAccount().getAccessToken(), ((MainActivity) _context).getAccount().getAccessTokenSecret());
                    Program.setAccount(accountData);
                } else {
                    accountData = AccountCache.getNew(_context, getCurrentUser().getKey());
                }

                // Stores the new data in the activity, where showData reads it through
                // getCurrentUser.
                getMainActivity().setCurrentUser(accountData);

            } catch (TwitterException e) {
                _e = e;
                e.printStackTrace();

                result = false;
            } catch (IOException e) {
                _e = e;
                e.printStackTrace();

                result = false;
            } catch (URISyntaxException e) {
                _e = e;
                e.printStackTrace();

                result = false;
            } catch (ClassNotFoundException e) {
                _e = e;
                e.printStackTrace();

                result = false;
            }

            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            postExecute2();
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // The finally block runs cleanup even when showing the error or redrawing throws.
            try {
                if (_e != null) {
                    TwitterUtils.showError(_context, _e, null);
                }

                if (result) {
                    // Redraws the fragment's current view with the data stored by doInBackground.
                    showData(getView());
                }
            } finally {
                postExecute2();
            }
        }

        /**
         * Shared cleanup for finishing and cancelling: stops the spin and clears the busy tag so
         * refresh() can run again.
         */
        protected void postExecute2() {
            // The animation exists only when onPreExecute found a view, so it is null when the
            // task had no view.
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
}
