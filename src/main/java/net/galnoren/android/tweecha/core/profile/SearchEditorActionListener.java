/*
 * Starts a fresh keyword search when the user presses Enter or the keyboard's Go action in the
 * search box, passing the box's text to SearchFragment.search with readMore -2.
 */
package net.galnoren.android.tweecha.core.profile;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
	final SearchFragment fragment;
	
	SearchEditorActionListener(SearchFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
		// Only the Enter key-down event searches, so the matching key-up does not run the search a
		// second time.
		if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			fragment.search(fragment.getView(), "search_keyword", v.getText().toString(), null, -2, -2, false);
		} else if (EditorInfo.IME_ACTION_GO == actionId) {
			fragment.search(fragment.getView(), "search_keyword", v.getText().toString(), null, -2, -2, false);
		}
		// Returns true for every action, so the editor event is consumed even when no search ran.
		return true;
	}
};
