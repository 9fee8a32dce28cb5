/*
 * One tab of the draft screen: it lists the drafts from the hosting DraftActivity's draft map
 * whose key contains this tab's section key, using a TweetAdapter. Tapping a row goes to
 * DraftItemClickListener. The long-press menu offers delete, which confirms through
 * DeleteConfirmListener2 before deleteDraft and loadDrafts run. The section key arrives in the
 * fragment arguments and is read before the first loadDrafts.
 */
package net.galnoren.android.tweecha.core.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.galnoren.android.model.UserProfile;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.adapter.TweetAdapter;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.model.Bookmark;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.util.DialogHelper;

public class DraftFragment extends Fragment {

  /**
   * Filter substring taken from the "section_key" argument; it stays null until onActivityCreated
   * runs.
   */
  private String sectionKey = null;
  /**
   * Replaced by a new list on every loadDrafts call and handed to a new adapter.
   */
  private List drafts = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutResourceIds.fragment_draft, container, false);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    Bundle args = getArguments();
    // Requires arguments, which DraftPagerAdapter supplies when it creates the fragment.
    sectionKey = args.getString("section_key");
    ListView listView = (ListView) getView().findViewById(ViewIds.draftListView);

    listView.setOnItemClickListener(new DraftItemClickListener(this));
    // Lets a long press open the menu built in onCreateContextMenu.
    registerForContextMenu(listView);
    listView.requestFocus();

    loadDrafts();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.add(Menu.NONE, 1, Menu.NONE, getString(ResourceIds.label_delete));
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // Context-menu selections are delivered to every fragment of the activity, so only the visible
    // tab acts on one.
    if (!getUserVisibleHint()) return false;
    ListView listView = (ListView) getView().findViewById(ViewIds.draftListView);
    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

    boolean handled = true;
    switch (item.getItemId()) {
      case 1:
        // Item id 1 is the delete entry added in onCreateContextMenu; the draft is read from the
        // position the menu was opened on.
        Bookmark draftItem = (Bookmark) listView.getItemAtPosition(menuInfo.position);
        DialogHelper.showConfirm(
            getActivity(),
            getString(ResourceIds.dialog_confirm_delete),
            new DeleteConfirmListener2(this, draftItem));
        break;
      default:
        DialogHelper.showNotImplemented(getActivity());
    }
    return handled;
  }

  final void loadDrafts() {

    drafts = new ArrayList();
    for (Bookmark b : (Collection<Bookmark>) (Collection<?>) ((DraftActivity) getActivity()).getDrafts().values()) {
      // Plain substring test, so a draft appears in every tab whose section key occurs anywhere in
      // its key.
      if (b.getKey().contains(sectionKey)) {
        drafts.add(b);
      }
    }
    ListView listView = (ListView) getView().findViewById(ViewIds.draftListView);
    UserProfile account;
    // If the account can't be read, an error dialog is shown and the list keeps its previous
    // adapter.
    try {
      account = TimelineUtils.getAccount(getActivity());
    }
    catch (Exception e) {
      TweetHelper.createErrorDialog(getActivity(), e, null);
      e.printStackTrace();
      return;
    }
    listView.setAdapter(new TweetAdapter(getActivity(), account, LayoutResourceIds.rowset_timeline, drafts));
  }

  public void deleteDraft(Bookmark draftItem) {
    // Removes the draft from storage first, then from the shared map that loadDrafts reads.
    TweechaDatabase.getInstance(getActivity()).deleteDraft(draftItem.getKey());
    ((DraftActivity) getActivity()).getDrafts().remove(draftItem.getKey());
  }

}
