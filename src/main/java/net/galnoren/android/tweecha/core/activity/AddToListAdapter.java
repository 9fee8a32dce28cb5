/*
 * Binds each TwitterList to a newly inflated row. The name goes into the title view, and the lock
 * icon shows when isPublic is false and is removed from the layout otherwise. The list given to
 * the constructor goes to ArrayAdapter and is also kept for lookups by position, so both read the
 * same items.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.galnoren.android.model.TwitterList;
import net.galnoren.android.tweecha.core.ViewIds;

/**
 * Rows of the lists a user can be added to: the list name, with a lock icon on lists that are not
 * public.
 */
public class AddToListAdapter extends ArrayAdapter<TwitterList> {

    final AddToListActivity activity;
    private int layoutResourceId;
    private List<TwitterList> items;
    private LayoutInflater inflater;

    public AddToListAdapter(AddToListActivity activity, Context context, int layoutResourceId, List<TwitterList> items) {
        super(context, layoutResourceId, items);
        this.activity = activity;
        this.layoutResourceId = layoutResourceId;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row and ignores convertView, so nothing from an earlier row
        // carries over.
        View view = inflater.inflate(layoutResourceId, null);
        TwitterList item = items.get(position);
        TextView titleTextView = (TextView) view.findViewById(ViewIds.titleTextView);
        titleTextView.setText(item.name);
        View lockImageView = view.findViewById(ViewIds.lockImageView);
        // GONE is used instead of INVISIBLE, so a public list's row keeps no empty space where the
        // icon would be.
        lockImageView.setVisibility(item.isPublic ? View.GONE : View.VISIBLE);
        return view;
    }
}
