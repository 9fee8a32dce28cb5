/*
 * Toggles a mute when its row is tapped. The entry's value is saved again through addMute with its
 * enabled flag inverted, and the list is rebuilt with the new entry selected.
 */
package net.galnoren.android.tweecha.core.activity;

import android.view.View;
import android.widget.AdapterView;

import net.galnoren.android.tweecha.core.model.Mute;

	class MuteItemClickListener implements AdapterView.OnItemClickListener {
		final MuteSettingsFragment fragment;

		MuteItemClickListener(final MuteSettingsFragment mainActivity) {
			this.fragment = mainActivity;
		}

		@Override
		public void onItemClick(final AdapterView parent, final View v,
				final int position, final long id) {
			final Mute mute = (Mute) parent.getItemAtPosition(position);
			final Mute newMute = fragment.addMute(mute.getValue(), !mute.getEnabled());

			// リストを再読込
			fragment.reloadList(newMute);

		}

	}
