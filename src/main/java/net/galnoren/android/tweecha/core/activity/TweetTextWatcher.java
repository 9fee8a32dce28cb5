package net.galnoren.android.tweecha.core.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Recounts the remaining characters on every change and, once the change is applied, updates the
 * @-name suggestions for the word at the cursor.
 */
class TweetTextWatcher implements TextWatcher {

	final TweetActivity activity;

	TweetTextWatcher(TweetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.updateCount(s);
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.updateAutoComplete();
	}
}
