/*
 * Binds a list of account records to list rows: each row is inflated from the layout resource
 * given at construction. Its icon view gets the account's icon, converted by ImageUtils.toBitmap.
 * Its name view gets the screen name as formatted by TwitterUtils.getScreenNameWithMark.
 */
package net.galnoren.android.twitter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.galnoren.android.graphics.ImageUtils;
import net.galnoren.android.tweecha.R;

public class AccountAdapter extends ArrayAdapter<AccountData> {
	private int _layout;
	private List<AccountData> _items;
	private LayoutInflater _inflater;

	public List<AccountData> getData() {
		return _items;
	}

	public AccountAdapter(Context context, int textViewResourceId, List<AccountData> objects) {
		super(context, textViewResourceId, objects);
		_layout = textViewResourceId;
		_items = objects;
		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so the layout must
		// contain both iconImageView and screenNameTextView.
		View v = _inflater.inflate(_layout, null);

		AccountData d = _items.get(position);
		((ImageView) v.findViewById(R.id.iconImageView)).setImageBitmap(ImageUtils.toBitmap(d.getIcon()));
		((TextView) v.findViewById(R.id.screenNameTextView)).setText(TwitterUtils.getScreenNameWithMark(d.getScreenName()));

		return v;
	}
}
