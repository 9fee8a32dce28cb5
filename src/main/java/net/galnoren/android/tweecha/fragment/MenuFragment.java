/*
 * Runs the side menu beside MainActivity's pager: a strip of account icons above a list of tweet
 * lists. onActivityCreated caches the activity, wires the list click listener, fills the account
 * icons, registers the list for context menus, then waits for the activity's menu list so it can
 * attach a MenuAdapter. Tapping a row moves the main pager to that list's page. Tapping an account
 * icon either opens the profile page or switches accounts and restarts the activity. _activity
 * stays null until onActivityCreated runs, so setAccounts and selectAccount depend on that order.
 */
package net.galnoren.android.tweecha.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.graphics.ImageUtils;
import net.galnoren.android.tweecha.activity.MainActivity;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaPrimeUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetList;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;

public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
  // ------------------------------------------------------------------
  // fields.
  // ------------------------------------------------------------------
  public Activity _activity = null;

  // ------------------------------------------------------------------
  // methods.
  // ------------------------------------------------------------------

  /**
   * MainActivityを取得
   */
  public MainActivity getMainActivity() {
    return ((MainActivity) getActivity());
  }

  public static final int CONTEXT_ITEM_LIST_MEMBER = 1;
  public static final int CONTEXT_ITEM_LIST_EDIT = 2;
  public static final int CONTEXT_ITEM_LIST_DELETE = 3;
  
  /**
   * Fills the account icon strip from the stored accounts. The preference picks the side: "left"
   * uses the five left-hand image views and hides the right layout, any other value except
   * "invisible" uses the right-hand set and hides the left layout, and "invisible" hides both.
   * Each shown icon gets its AccountData as tag and this fragment as click listener, which onClick
   * later reads back.
   */
  public void setAccounts() {
    String showAccountList = TweechaPreference.getShowAccontList(_activity);
    View layout = this.getView();
    if (!"invisible".equals(showAccountList)) {
      List<ImageView> list = new ArrayList<ImageView>();
      if ("left".equals(showAccountList)) {
        layout.findViewById(R.id.accountLayoutRight).setVisibility(View.GONE);
        
        list.add((ImageView) layout.findViewById(R.id.accountImageViewLeft1));
        list.add((ImageView) layout.findViewById(R.id.accountImageViewLeft2));
        list.add((ImageView) layout.findViewById(R.id.accountImageViewLeft3));
        list.add((ImageView) layout.findViewById(R.id.accountImageViewLeft4));
        list.add((ImageView) layout.findViewById(R.id.accountImageViewLeft5));
      }
      else {
        layout.findViewById(R.id.accountLayoutLeft).setVisibility(View.GONE);

        list.add((ImageView) layout.findViewById(R.id.accountImageView1));
        list.add((ImageView) layout.findViewById(R.id.accountImageView2));
        list.add((ImageView) layout.findViewById(R.id.accountImageView3));
        list.add((ImageView) layout.findViewById(R.id.accountImageView4));
        list.add((ImageView) layout.findViewById(R.id.accountImageView5));
      }
      List<AccountData> accounts = new ArrayList<AccountData>();
      try {
        // On any failure an error dialog is shown and the method returns before the hiding loop
        // runs, so the icons keep their previous state.
        TweechaSQLiteOpenHelper.getInstance(this._activity).selectAccount(null, accounts);
      }
      catch (Exception e) {
        DialogUtils.showError(this._activity, e, null);
        return;
      }
      // All five views are hidden first so slots beyond the account count stay hidden; with two
      // accounts, only slots 0 and 1 become visible again.
      for (ImageView iv : list) {
        iv.setVisibility(ImageView.GONE);
      }
      for (int i=0; i<accounts.size(); i++) {
        ImageView iv = list.get(i);
        AccountData ad = accounts.get(i);
        iv.setImageBitmap(ImageUtils.toBitmap(ad.getIcon()));
        iv.setVisibility(ImageView.VISIBLE);
        iv.setTag(ad);
        iv.setOnClickListener(this);
      }
    }
    else {
      layout.findViewById(R.id.accountLayoutLeft).setVisibility(View.GONE);
      layout.findViewById(R.id.accountLayoutRight).setVisibility(View.GONE);
    }
  }
  
  /**
   * Looks the list up in the fragment's view on each call, so it only works after onCreateView has
   * returned a view.
   */
  public ListView getListView() {
    return (ListView) getView().findViewById(R.id.menuListView);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Cached here for setAccounts, selectAccount and the adapter code that run later.
    _activity = getActivity();

    ListView listView = getListView();
    listView.setOnItemClickListener(this);
    setAccounts();
    getActivity().registerForContextMenu(listView);

    // Polls MainActivity for a non-empty menu list. On success it builds a MenuAdapter with
    // row_menu as the regular row layout, attaches it and returns. i counts passes: after 50
    // sleeps of 100 ms, about 5 seconds, the next pass shows a warning and gives up, leaving the
    // list without an adapter. An exception in a pass, including an interrupted sleep, is printed
    // and the loop carries on.
    if (listView.getAdapter() == null) {
      // wait until the activity has built the menu list
      int i=0;
      while (true) {
        i++;
        try {
          if (50 < i) {
            DialogUtils.showWarning2(getMainActivity(), "MenuFragment", "onActivityCreated", "MenuList is not initialized. Please contact support@mail.example");
            return;
          }
          Thread.sleep(100);
          if (getMainActivity().getMenuList() != null && 0 != getMainActivity().getMenuList().size()) {
            MenuAdapter adapter = new MenuAdapter(getActivity(), R.layout.row_menu, getMainActivity().getMenuList());
            listView.setAdapter(adapter);
            // Handed to MainActivity so the activity works with the same adapter instance the list
            // shows.
            getMainActivity()._menuAdapter = adapter;
            return;
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_menu, container, false);
    return view;
  }

  /**
   * メニューリストがクリックされたときにTabの切り替えを行う
   */
  @Override
  public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

    // Items come straight from the adapter, so position matches the menu list. Null spacer rows
    // and category headers (keys containing "category") are not pages and are ignored.
    TweetList tl = (TweetList) getListView().getAdapter().getItem(position);
    if (tl != null && !tl.getKey().contains("category")) {
        // The pager index is the key's position in MainActivity's item id list; a key third in
        // that list selects page 2.
        int index = getMainActivity().getItemIds().indexOf(tl.getKey());
      this.getMainActivity().setCurrentPagerItem(index, false);
    }
  }

  /**
   * Tapping the current account's icon (same screen name as the stored one) only shows the profile
   * page. For any other account, its login time is stamped in the database and its user id and
   * screen name are stored as current. The activity is then restarted with an info message so
   * everything reloads under that account.
   */
  public void selectAccount(AccountData ad) {
    String screenName = ad.getScreenName();
    if (screenName.equals(TweechaPreference.getScreenName(_activity))) {
      ((MainActivity) _activity).setCurrentPagerItem("sys:profile", false);
    }
    else {
      TweechaSQLiteOpenHelper.getInstance(_activity).updateAccountLoggedInAt(ad.getKey());
      TweechaPreference.setUserId(this._activity, ad.getUserId());
      TweechaPreference.setScreenName(this._activity, screenName);
      AndroidUtils.restartActivity(this._activity, false, getString(R.string.info_restarting));
    }
  }

  /**
   * create context menu.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    // Create a Context menu on LongClick
    super.onCreateContextMenu(menu, v, menuInfo);
  }

  // ------------------------------------------------------------------
  // controller.
  // ------------------------------------------------------------------

  public Integer getAccountIndex(int id) {
    // Maps the right-hand and left-hand icon ids to the same slots 0–4, so onClick treats both
    // strips alike; any other id gives -1.
    return 
      id == R.id.accountImageView1 ? Integer.valueOf(0) :
      id == R.id.accountImageView2 ? Integer.valueOf(1) :
      id == R.id.accountImageView3 ? Integer.valueOf(2) :
      id == R.id.accountImageView4 ? Integer.valueOf(3) :
      id == R.id.accountImageView5 ? Integer.valueOf(4) :
      id == R.id.accountImageViewLeft1 ? Integer.valueOf(0) :
      id == R.id.accountImageViewLeft2 ? Integer.valueOf(1) :
      id == R.id.accountImageViewLeft3 ? Integer.valueOf(2) :
      id == R.id.accountImageViewLeft4 ? Integer.valueOf(3) :
      id == R.id.accountImageViewLeft5 ? Integer.valueOf(4) :
      /*else*/ Integer.valueOf(-1);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();

    Integer index = getAccountIndex(id);
    if (index >= 0) {
      // Slots at or above the allowed account count ignore taps; with a maximum of 3, the icons in
      // slots 3 and 4 do nothing.
      if (TweechaPrimeUtils.getMaxAccount(getActivity()) <= index.intValue()) {
        return;
      }
      // The tag is set by setAccounts; a view without an AccountData tag is ignored.
      Object o = v.getTag();
      if (o == null)
          return;
      if (o instanceof AccountData)
          selectAccount((AccountData) o);
    }
    else {
      // Any other clicked view only gets a not-implemented toast.
      DialogUtils.showNotImplementedToast(_activity);
    }
  }

  // ------------------------------------------------------------------
  // inner classes.
  // ------------------------------------------------------------------

  public class MenuAdapter extends ArrayAdapter<TweetList> implements View.OnClickListener {
    private Context _context;
    /**
     * Layout inflated for regular rows; category and spacer rows use fixed layouts instead.
     */
    private int _layout;
    /**
     * The same list handed to ArrayAdapter; getView reads rows from it directly, and getData
     * exposes it.
     */
    private List<TweetList> _items;
    private LayoutInflater _inflater;

    public List<TweetList> getData() {
      return _items;
    }

    public MenuAdapter(Context context, int textViewResourceId, List<TweetList> objects) {
      super(context, textViewResourceId, objects);
      _context = context;
      _layout = textViewResourceId;
      _items = objects;
      _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * The row's spacer stays only when the account strip is on the left, so rows leave room for it
     * just in that layout.
     */
    public void setVisibleAccountSpacer(View view) {
      //Spacer
      String showAccountList = TweechaPreference.getShowAccontList(this._context);
      if (!"left".equals(showAccountList)) 
          view.findViewById(R.id.accountListSpaceLayout).setVisibility(View.GONE);
    }

    /**
     * viewを生成する
     */
    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
      // A new view is inflated on each call.
      View view = null;

      TweetList item = _items.get(index);

      // Three row kinds: a null item gives a spacer row, a name containing "category" gives a
      // title-only header, and anything else gives a regular row with icon, title and lock.
      if (item == null) {
        view = _inflater.inflate(R.layout.row_spacer_old, null);
      }
      else if (item.getName().contains("category")) {
        view = _inflater.inflate(R.layout.row_menu_category, null);
        TextView menuTitleTextView = (TextView) view.findViewById(R.id.titleTextView);
        menuTitleTextView.setText(item.getTitle());
        setVisibleAccountSpacer(view);
      }
      else {
        view = _inflater.inflate(_layout, null);
        // アイコンをセット
        ImageView iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
        TextView menuTitleTextView = (TextView) view.findViewById(R.id.titleTextView);
        ImageView lockImageView = (ImageView) view.findViewById(R.id.lockImageView);
        setVisibleAccountSpacer(view);
        boolean lockVisible = false;
        // The profile row shows the logged-in account's icon and needs the context to be a
        // MainActivity.
        if (item.getName().contains("sys:profile")) {
          iconImageView.setImageBitmap(ImageUtils.toBitmap(((MainActivity) _context).getAccount().getIcon()));
          menuTitleTextView.setText(item.getTitle());
        }
        else {
          // On user-list rows the icon becomes tappable, tagged with its item so
          // MenuAdapter.onClick can open the context menu. Private lists (_isPublic false) also
          // show the lock icon.
          if (item.getName().contains("@lists:")) {
            // click to create context menu on list.
            iconImageView.setOnClickListener(this);
            iconImageView.setTag(item);
            if (!item._twitterUserList._isPublic)
                lockVisible = true;
          }
          iconImageView.setImageResource(item.getIconId());
          menuTitleTextView.setText(item.getTitle());
        }
        // The lock is hidden for every row that is not a private user list.
        lockImageView.setVisibility(lockVisible ? ImageView.VISIBLE : ImageView.GONE);
      }
      return view;
    }

    @Override
    public void onClick(View v) {
      int id = v.getId();

      // Only user-list icons get this listener. A tagged icon opens the activity's context menu
      // for that view without a long press.
      if (id == R.id.iconImageView) {
        TweetList list = (TweetList) v.getTag();
        if (list != null) {
          AndroidUtils.openContextMenuWithoutLongClick(getActivity(), v);
        }
      }
      else {
        DialogUtils.showNotImplementedToast(this.getContext());
      }
    }
  }

}
