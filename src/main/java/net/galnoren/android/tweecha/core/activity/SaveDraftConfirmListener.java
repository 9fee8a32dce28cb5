package net.galnoren.android.tweecha.core.activity;

import android.content.DialogInterface;

import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.util.DialogHelper;

/**
 * Asked on Back: "yes" saves the text as a draft, "no" deletes the draft made for this screen.
 * The activity finishes after either answer.
 */
class SaveDraftConfirmListener implements DialogInterface.OnClickListener {

	final TweetActivity activity;

	SaveDraftConfirmListener(TweetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (DialogInterface.BUTTON_POSITIVE == which) {
			activity.saveDraft();
			DialogHelper.showToast(activity, activity.getString(ResourceIds.info_saved_draft));
		} else {
			TweechaDatabase.getInstance(activity).deleteDraft(activity.draft.getKey());
		}

		activity.finish();
	}
}
