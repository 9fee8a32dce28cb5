/*
 * Lists the states of the follow relationship with the profile user. For each state it holds the
 * resources the profile screen uses: the button label, the dark and light background drawables,
 * the toast shown after a follow task reaches that state, and the confirmation text for the action
 * taken from it. Loading and NotWorked carry 0 for both texts and are not actionable, so the
 * follow button never reads those texts.
 */
package net.galnoren.android.tweecha.core.profile;

import net.galnoren.android.tweecha.core.DrawableResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;

public enum FollowState {
	Loading(
			ResourceIds.info_loading,
			DrawableResourceIds.button_follow,
			DrawableResourceIds.button_follow_light,
			0,
			0),
	NotWorked(
			ResourceIds.label_unknown,
			DrawableResourceIds.button_follow,
			DrawableResourceIds.button_follow_light,
			0,
			0),
	NotFollowing(
			ResourceIds.twitter_follow,
			DrawableResourceIds.button_follow,
			DrawableResourceIds.button_follow_light,
			ResourceIds.info_unfollow,
			ResourceIds.dialog_confirm_follow),
	Pending(
			ResourceIds.label_pending,
			DrawableResourceIds.button_follow,
			DrawableResourceIds.button_follow_light,
			ResourceIds.info_your_follow_request_was_sent,
			ResourceIds.dialog_confirm_unfollow),
	Following(
			ResourceIds.twitter_following_button,
			DrawableResourceIds.button,
			DrawableResourceIds.button_light,
			ResourceIds.info_follow,
			ResourceIds.dialog_confirm_unfollow);

	public final int labelRes;
	public final int backgroundRes;
	public final int lightBackgroundRes;
	public final int messageRes;
	public final int confirmRes;

	private FollowState(int labelRes,
			int backgroundRes,
			int lightBackgroundRes,
			int messageRes,
			int confirmRes) {
		this.labelRes = labelRes;
		this.backgroundRes = backgroundRes;
		this.lightBackgroundRes = lightBackgroundRes;
		this.messageRes = messageRes;
		this.confirmRes = confirmRes;
	}

	public boolean isFollowing() {
		return Following == this;
	}

	/**
	 * Only these three states let the follow button start a follow or an unfollow.
	 */
	public boolean isActionable() {
		return NotFollowing == this
				|| Pending == this
				|| Following == this;
	}
}
