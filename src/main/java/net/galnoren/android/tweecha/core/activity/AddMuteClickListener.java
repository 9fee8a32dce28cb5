/*
 * Adds the text typed into the mute field as a new enabled mute for the fragment's section, then
 * rebuilds the list with the new entry selected. Empty text and values already in the activity's
 * shared mute map are ignored.
 */
package net.galnoren.android.tweecha.core.activity;

import android.view.View;
import android.widget.EditText;

import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.model.Mute;
import net.galnoren.text.StringUtils;

	class AddMuteClickListener implements android.view.View.OnClickListener {

		final View v;

		final MuteSettingsFragment fragment;

		AddMuteClickListener(final MuteSettingsFragment fragment, final View v) {
			this.fragment = fragment;
			this.v = v;
		}

		@Override
		public void onClick(final View vv) {
			EditText text = (EditText) v.findViewById(ViewIds.muteEditText);
			final String newValue = text.getText().toString();

			// 空文字は登録できない。既登録の場合は登録しない
			if ((!StringUtils.isEmpty(newValue))
					&& ((((MuteSettingsActivity)fragment.getActivity()).getMuteMap().get(fragment.sectionKey + ":"
							+ newValue)) == null)) {
				// The map lookup key is sectionKey, ':' and the text: section "word" and text
				// "foo" give "word:foo". The field is cleared only when the value is accepted, so
				// a rejected duplicate stays in the box.
				text.setText("");
				final Mute mute = fragment.addMute(newValue, true);

				// リストを再読込
				fragment.reloadList(mute);
			}
		}

	}
