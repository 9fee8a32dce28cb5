/*
 * Hosts the side menu: a list of menu entries rendered by MenuAdapter, plus a strip of up to five
 * account icons on the left or right edge. onActivityCreated caches the activity, wires item
 * clicks, fills the account icons from the database, then polls the main activity until its menu
 * list exists before attaching the adapter and sharing it with the activity. Tapping an entry
 * selects its page. Tapping an account icon checks the edition tier, then either jumps to the
 * profile column or saves the chosen user and restarts the activity.
 */
package net.galnoren.android.tweecha.core.profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.media.ImageUtils;
import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.EditionUtil;
import net.galnoren.android.tweecha.core.action.TimelineCategory;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.DialogHelper;

public class MenuFragment extends Fragment implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener {

    /**
     * Assigned in onActivityCreated; updateAccountIcons, switchAccount and the fallback in onClick
     * read it, so they depend on that having run.
     */
    public Activity activity = null;
    public MenuAdapter adapter = null;

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * "invisible" hides both strips, "left" keeps only the left strip, and any other value keeps
     * the right one. getView() must already be non-null, as it is once onActivityCreated runs.
     */
    public void updateAccountIcons(){

        String displayAccountList = AppSettings.getShowAccountList(activity);
        View parent = getView();

        if("invisible".equals(displayAccountList)){

            parent.findViewById(ViewIds.accountLayoutLeft).setVisibility(View.GONE);
            parent.findViewById(ViewIds.accountLayoutRight).setVisibility(View.GONE);

        } else {

            List<ImageView> images = new ArrayList<ImageView>();

            if("left".equals(displayAccountList)){

                parent.findViewById(ViewIds.accountLayoutRight).setVisibility(View.GONE);

                images.add((ImageView) parent.findViewById(ViewIds.accountImageViewLeft1));
                images.add((ImageView) parent.findViewById(ViewIds.accountImageViewLeft2));
                images.add((ImageView) parent.findViewById(ViewIds.accountImageViewLeft3));
                images.add((ImageView) parent.findViewById(ViewIds.accountImageViewLeft4));
                images.add((ImageView) parent.findViewById(ViewIds.accountImageViewLeft5));

            } else {

                parent.findViewById(ViewIds.accountLayoutLeft).setVisibility(View.GONE);

                images.add((ImageView) parent.findViewById(ViewIds.accountImageView1));
                images.add((ImageView) parent.findViewById(ViewIds.accountImageView2));
                images.add((ImageView) parent.findViewById(ViewIds.accountImageView3));
                images.add((ImageView) parent.findViewById(ViewIds.accountImageView4));
                images.add((ImageView) parent.findViewById(ViewIds.accountImageView5));
            }

            List<UserProfile> accounts = new ArrayList<UserProfile>();

            // If loading the accounts fails, an error dialog is shown and the icons in the chosen
            // strip are left as the layout defines them.
            try {

                TweechaDatabase db = TweechaDatabase.getInstance(activity);
                db.loadAccounts(null, accounts);
            } catch (Exception e) {
                DialogHelper.showErrorDialogFor(activity, e, null);
                return;
            }

            // All slots are hidden first, so any slot past the account count stays hidden. Account
            // i goes into slot i, and its profile is kept in the tag for onClick; accounts past the
            // last slot get no icon.
            for (ImageView image : images) {
                image.setVisibility(View.GONE);
            }

            for (int i = 0; i < accounts.size() && i < images.size(); i++) {

                ImageView image = images.get(i);
                UserProfile profile = accounts.get(i);

                image.setImageBitmap(ImageUtils.decodeBytes(profile.getImageBytes()));
                image.setVisibility(View.VISIBLE);

                image.setTag(profile);
                image.setOnClickListener(this);
            }
        }
    }

    public ListView getMenuListView() {
        return (ListView) getView().findViewById(ViewIds.menuListView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        // The list view exists once onCreateView has inflated the fragment layout, which precedes
        // onActivityCreated.
        ListView listView = getMenuListView();

        listView.setOnItemClickListener(this);

        updateAccountIcons();

        getActivity().registerForContextMenu(listView);

        if(listView.getAdapter() == null){

            // Wait until the activity has built the menu list
            int i = 0;
            // Each pass sleeps 100 ms before checking. On the 51st pass the counter exceeds 50, so
            // after 50 sleeps (about 5 seconds) without a non-empty menu list, an error detail is
            // shown and the adapter is never attached. An exception within a pass is printed and
            // the loop continues.
            while(true){
                i += 1;
                try {
                    if(50 < i) {
                        DialogHelper.showErrorDetail(getMainActivity(), "MenuFragment", "onActivityCreated", "MenuList is not initialized. Please contact info@app.example");
                        return;
                    }
                    Thread.sleep(100);

                    if(getMainActivity().getMenuList() == null) continue;
                    if(getMainActivity().getMenuList().size() == 0) continue;

                    adapter = new MenuAdapter(this, getActivity(), LayoutResourceIds.row_menu, getMainActivity().getMenuList());

                    listView.setAdapter(adapter);

                    // The activity keeps the same adapter so it can refresh the menu after it
                    // changes the list.
                    getMainActivity().listAdapter = adapter;

                    return;

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutResourceIds.fragment_menu, container, false);
    }

    /**
     * Null spacer items and category headers do nothing; any other entry selects the page at the
     * position of its key in the activity's item id list.
     */
    @Override
    public void onItemClick(android.widget.AdapterView parent, View view, int pos, long id) {
        SavedPosition sp = (SavedPosition) getMenuListView().getAdapter().getItem(pos);
        if (sp == null) return;

        if (!sp.getKey().contains(TimelineCategory._category_.name())) getMainActivity().selectPage(getMainActivity().getItemIds().indexOf(sp.getKey()), false);
    }

    /**
     * If the tapped account is already the current screen name, the profile column is shown.
     * Otherwise its login time is recorded, its id and screen name become the current settings,
     * and the activity restarts so the app reloads under that account.
     */
    public void switchAccount(UserProfile account){
        String screenName = account.getDisplayScreenName();

        if(screenName.equals(AppSettings.getScreenName(activity))){
            ((MainActivity)activity).selectColumn("sys:profile", false);

        } else {

            TweechaDatabase db = TweechaDatabase.getInstance(activity);
            db.updateAccountLoggedInAt(account.getScreenName());

            AppSettings.setUserId(activity, account.getId());
            AppSettings.setScreenName(activity, screenName);

            AppUtils.restartActivity(activity, false, getString(ResourceIds.info_restarting));
        }
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu, view, menuInfo);
    }

    /**
     * Both strips map to the same slots 0–4, so the edition check in onClick treats left and right
     * icons alike; any other id gives -1.
     */
    public Integer getAccountIndex(int viewId){

        if(viewId == ViewIds.accountImageView1) return 0;
        if(viewId == ViewIds.accountImageView2) return 1;
        if(viewId == ViewIds.accountImageView3) return 2;
        if(viewId == ViewIds.accountImageView4) return 3;
        if(viewId == ViewIds.accountImageView5) return 4;

        if(viewId == ViewIds.accountImageViewLeft1) return 0;
        if(viewId == ViewIds.accountImageViewLeft2) return 1;
        if(viewId == ViewIds.accountImageViewLeft3) return 2;
        if(viewId == ViewIds.accountImageViewLeft4) return 3;
        if(viewId == ViewIds.accountImageViewLeft5) return 4;

        return -1;
    }

    @Override
    public void onClick(View view) {

        Integer index = getAccountIndex(view.getId());

        if(index >= 0){

            int tier = EditionUtil.getEditionTier(getActivity());
            // Slots at or above the edition tier are locked. For example, with tier 2, slots 0 and
            // 1 switch accounts, while slot 2 shows the upgrade message filled with the tier and
            // the prime tier.
            if(tier <= index){
                int prime = EditionUtil.getPrimeTier(getActivity());
                DialogHelper.showInfo(getActivity(), getString(ResourceIds.message_gradeup, new Object[]{tier, prime}));
                return;
            }

            Object tag = view.getTag();
            // An icon without a UserProfile tag is ignored.
            if(tag == null || ! (tag instanceof UserProfile)) return;

            switchAccount((UserProfile)tag);

        } else {
            DialogHelper.showNotImplemented(activity);
        }
    }

    /**
     * Does nothing until onActivityCreated has attached the adapter.
     */
    public void refreshMenu(){

        if(adapter != null) adapter.notifyDataSetChanged();
    }
}
