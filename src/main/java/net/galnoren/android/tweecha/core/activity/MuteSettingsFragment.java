/*
 * One page of the mute settings, showing the mutes of a single section whose key arrives in the
 * arguments from the pager adapter. The entries themselves live in the hosting
 * MuteSettingsActivity's mute map. This fragment and its listeners change that map together with
 * the database. addMute and removeMute write both stores, then reloadList rebuilds the list from
 * the map, so each edit is followed by a reload.
 */
package net.galnoren.android.tweecha.core.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.tweecha.core.action.ThemeHelper;
import net.galnoren.android.tweecha.core.model.Mute;
import net.galnoren.android.util.DialogHelper;

public class MuteSettingsFragment extends Fragment {

	/**
	 * Null until onActivityCreated runs; read by reloadList, addMute and the add button's
	 * listener.
	 */
	String sectionKey = null;

	@Override
	public View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedState) {

		final View view = inflater.inflate(
				LayoutResourceIds.fragment_mute_settings, container, false);

		// テーマ適用
		ThemeHelper.applyToViewIds(getActivity(), true, true, true, view);

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Set by MuteSettingsPagerAdapter. It must be non-null, because reloadList calls its
		// equals.
		sectionKey = getArguments().getString("section_key");
		// The add listener gets this root view and reads the input field from it when clicked.
		final View v = getView();
		// 追加ボタン
		final Button addButton = (Button) v.findViewById(ViewIds.addButton);
		addButton.setOnClickListener(new AddMuteClickListener(this, v));

		final ListView listMute = (ListView) getView().findViewById(
				ViewIds.muteSettingListView);
		listMute.setOnItemClickListener(new MuteItemClickListener(this));

		// コンテキストメニュー登録
		registerForContextMenu(listMute);

		// フォーカスを設定
		listMute.requestFocus();

		// First fill of the list, with nothing selected.
		reloadList((Mute) null);
	}

	/**
	 * コンテキストメニューを生成します。
	 *
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// 削除
		menu.add(0, 1, 0, getString(ResourceIds.label_delete));
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {

		// フラグメントが生存していない場合は何もしない
		if (!getUserVisibleHint()) {
			return false;
		}

		final View v = getView();
		final ListView list = (ListView) v.findViewById(ViewIds.muteSettingListView);
		final AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		switch (item.getItemId()) {
		// 削除
		case 1:

			// The menu info's position indexes the list built by the latest reloadList; nothing is
			// deleted until the confirmation dialog's positive button.
			final Mute mute = (Mute) list.getItemAtPosition(adapterInfo.position);

			DialogHelper.showConfirm(getActivity(),
					getString(ResourceIds.dialog_confirm_delete),
					new DeleteMuteListener(this, mute));

			break;
		default:
			DialogHelper.showNotImplemented(this.getActivity());
			break;
		}

		// Reports the item as handled for any id, including after the not-implemented notice.
		return true;
	}

	private List muteSettings = null;

	/**
	 * Each call builds a new list and a new adapter from the whole map. The entry to select is
	 * found with indexOf, so selectedMute must match an entry by equals; otherwise, or when it is
	 * null, nothing is selected.
	 */
	void reloadList(final Mute selectedMute) {

		muteSettings = new ArrayList();
		for (final Object entryObject : ((MuteSettingsActivity) getActivity()).getMuteMap().values()) {
			final Mute entry = (Mute) entryObject;
			// add only entries of this section: those whose name (their MuteType) is sectionKey.
			if (sectionKey.equals(entry.getName())) {
				muteSettings.add(entry);
			}
		}

		final ListView list = (ListView) getView().findViewById(
				ViewIds.muteSettingListView);

		list.setAdapter(new MuteSettingAdapter(
				getActivity(),
				LayoutResourceIds.row_mute_setting,
				muteSettings));

		if (null != selectedMute) {
			final int position = muteSettings.indexOf(selectedMute);
			if (position >= 0) {
				list.setSelection(position);
			}
		}

	}

	/**
	 * Creates an entry for this section and stores it in the database and in the map under its
	 * key; if the key already exists, the map entry is replaced. Returns the new object so
	 * reloadList can select it.
	 */
	public Mute addMute(final String newValue, Boolean enabled) {

		final Mute newMute = new Mute(sectionKey, newValue, enabled);

		// save
		TweechaDatabase.getInstance(getActivity()).insertMute(newMute);

		((MuteSettingsActivity) getActivity()).getMuteMap().put(newMute.getKey(), newMute);

		return newMute;

	}

	/**
	 * Deletes by key from both the database and the map; the visible list changes only on the next
	 * reloadList.
	 */
	public void removeMute(final Mute selectedMute) {
		// remove
		TweechaDatabase.getInstance(getActivity()).deleteMute(selectedMute.getKey());
		((MuteSettingsActivity) getActivity()).getMuteMap().remove(selectedMute.getKey());
	}

}
