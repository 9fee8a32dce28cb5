/*
 * Binds a list of AccountData to list rows, each showing the account's icon as a bitmap and its
 * screen name with the mark added by TwitterUtils. The name is drawn in the theme's primary text
 * color, or in gray when the row index is at or past the hosting AccountActivity's _maxAccount.
 * The context given to the constructor must be an AccountActivity, because getView casts it to
 * read that limit.
 */
package net.galnoren.android.tweecha.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.galnoren.android.graphics.ImageUtils;
import net.galnoren.android.tweecha.activity.AccountActivity;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.util.AndroidUtils;

public class AccountAdapter extends ArrayAdapter<AccountData> {
	private Context _context;
	private LayoutInflater _inflater;
	private int _layout;
	private List<AccountData> _items;
	public List<AccountData> getData() { return _items; }
	
	public AccountAdapter(Context context, int layout, List<AccountData> objects) {
		super(context, layout, objects);
		_context = context;
		_layout = layout;
		_items = objects;
		_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call inflates a fresh row from _layout.
		View view = _inflater.inflate(_layout, null);
		
		AccountData accountData = _items.get(position);
		
		ImageView iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
		iconImageView.setImageBitmap(ImageUtils.toBitmap(accountData.getIcon()));
		
		TextView screenNameTextView = (TextView) view.findViewById(R.id.screenNameTextView);
		screenNameTextView.setText(TwitterUtils.getScreenNameWithMark(accountData.getScreenName()));
		
		// Chooses the light or dark primary text color from the current theme; rows past the
		// account limit overwrite it below.
		int textColor = _context.getResources().getColor(AndroidUtils.isLightTheme(_context) ? R.color.primary_text_light : R.color.primary_text_dark);
		// 上限を超えるアカウントはグレー表示
		if(((AccountActivity)_context)._maxAccount <= position) {
			// Example: with _maxAccount 3, positions 0 to 2 keep the theme color and positions 3
			// and later turn gray.
			textColor = Color.GRAY;
		} 
		screenNameTextView.setTextColor(textColor);
		
		return view;
	}
}
