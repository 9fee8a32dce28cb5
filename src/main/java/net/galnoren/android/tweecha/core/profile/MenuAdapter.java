/*
 * Builds the side menu's rows from a list of SavedPosition items, choosing one of three layouts
 * per item: a spacer for a null entry, a category header when the key contains the category
 * marker, and a regular entry otherwise. The adapter is also the click listener for the views it
 * creates. A list entry's icon opens a context menu on the fragment's activity. The refresh icon
 * on the lists header asks for confirmation and passes the answer to a RestartListener, which
 * reaches the fragment back through this adapter.
 */
package net.galnoren.android.tweecha.core.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.galnoren.android.media.ImageUtils;
import net.galnoren.android.model.SavedPosition;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.TimelineCategory;
import net.galnoren.android.tweecha.core.activity.MainActivity;
import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.DialogHelper;

public class MenuAdapter extends ArrayAdapter implements View.OnClickListener {

    /**
     * Owning fragment; package-visible so RestartListener can reach its activity, main activity
     * and strings.
     */
    final MenuFragment fragment;

    private int layoutResource;
    private Context context;
    /**
     * Same list handed to the superclass; getView reads it by position, and null entries are
     * expected there (they become spacers).
     */
    private List items;

    private LayoutInflater inflater;

    public MenuAdapter(MenuFragment fragment, Context context,
                       int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.fragment = fragment;
        this.context = context;
        this.layoutResource = textViewResourceId;
        this.items = objects;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The account-list spacer stays only when the setting is exactly "left"; any other value,
     * including null, hides it, since the literal is the receiver of equals.
     */
    public void hideSpaceLayout(View view){

        String displayAccountList = AppSettings.getShowAccountList(context);

        if( ! "left".equals(displayAccountList)) {

            View spaceLayout = view.findViewById(ViewIds.accountListSpaceLayout);
            spaceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertRow, ViewGroup parent) {

        View row;

        SavedPosition sp = (SavedPosition) items.get(position);

        // Null is tested first because the other branches dereference the item's key.
        if (sp==null) {
            row = inflater.inflate(LayoutResourceIds.row_spacer_old, null);
        } else if (sp.getItemKey().contains(TimelineCategory._category_.name())) {
            row = inflater.inflate(LayoutResourceIds.row_menu_category, null);
            View refreshImageView = row.findViewById(ViewIds.refreshImageView);
            if (sp.getItemKey().contains(TimelineCategory._category_lists.name())) {
                // The key is kept as the tag so onClick can check again that the refresh came from
                // the lists header.
                refreshImageView.setTag(sp.getItemKey());
                refreshImageView.setVisibility(View.VISIBLE);
                refreshImageView.setOnClickListener(this);
            } else {
                refreshImageView.setVisibility(View.GONE);
            }
            TextView textView = (TextView) row.findViewById(ViewIds.titleTextView);
            textView.setText(sp.getLabel());

            hideSpaceLayout(row);

        } else {
            row = inflater.inflate(layoutResource, null);

            ImageView iconImageView = (ImageView) row.findViewById(ViewIds.iconImageView);
            TextView textView = (TextView) row.findViewById(ViewIds.titleTextView);
            ImageView lockImageView = (ImageView) row.findViewById(ViewIds.lockImageView);

            boolean isShowLock = false;

            hideSpaceLayout(row);

            if (sp.getItemKey().contains("sys:profile")) {

                // The context is cast to MainActivity, so this adapter must be built with that
                // activity as its context.
                MainActivity activity = (MainActivity) this.context;
                iconImageView.setImageBitmap(ImageUtils.decodeBytes(activity.getAccount().getImageBytes()));
                textView.setText(sp.getLabel());

            } else {

                // List entries get a tappable icon that carries the SavedPosition as its tag, and
                // a lock when the list's cursor is not public.
                if (sp.getItemKey().contains("@lists:")) {
                    iconImageView.setOnClickListener(this);
                    iconImageView.setTag(sp);
                    isShowLock = !sp.cursor.isPublic;
                }
                // The item's count value is used as the drawable resource id for the icon.
                iconImageView.setImageResource(sp.getCount());
                textView.setText(sp.getDisplayLabel(false, AppSettings.isScrollPositionShowInColumnMenu(context)));
            }

            // isShowLock can only become true on the list branch, so every other entry row hides
            // its lock.
            lockImageView.setVisibility(isShowLock ? View.VISIBLE : View.GONE);
        }

        return row;
    }

    @Override
    public void onClick(View view) {

        if(ViewIds.iconImageView == view.getId()) {

            SavedPosition sp = (SavedPosition) view.getTag();
            if(sp == null) return;

            AppUtils.showContextMenuFor(fragment.getActivity(), view);

        } else if(ViewIds.refreshImageView == view.getId()) {

            // String.valueOf turns a missing tag into "null", which fails the lists check, so
            // nothing happens.
            String key = String.valueOf(view.getTag());

            if (key.contains(TimelineCategory._category_lists.name())) {
                DialogHelper.showConfirmYesNo(fragment.getActivity(), fragment.getString(ResourceIds.conf_refresh_lists), new RestartListener(this));
            }

        } else {
            // Any other clicked view id shows the not-implemented notice.
            DialogHelper.showNotImplemented(getContext());
        }
    }
}
