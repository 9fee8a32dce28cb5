/*
 * Shows stored account profiles in a list, one row per profile with its decoded icon bitmap and
 * its screen name prefixed by an at sign. Rows at or past the hosting activity's account limit are
 * drawn in gray, and the rest in the theme's primary text color. The context passed in must be
 * that account activity, since the limit is read through a cast.
 */
package net.galnoren.android.tweecha.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.galnoren.android.media.ImageUtils;
import net.galnoren.android.model.TwitterUtils;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.tweecha.core.ColorRes;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.activity.AccountActivity;
import net.galnoren.android.util.AppUtils;

public class AccountAdapter extends ArrayAdapter {
  private Context context;
  private int layoutResId;
  private List items;
  private LayoutInflater inflater;

  public AccountAdapter(Context context, int layoutResId, List items) {
    super(context, layoutResId, items);
    this.context = context;
    this.layoutResId = layoutResId;
    this.items = items;
    this.inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A new row is inflated on every call, so convertView is never reused and no view holder is
    // kept.
    View view = inflater.inflate(layoutResId, null);
    UserProfile item = (UserProfile) items.get(position);

    // icon
    ImageView iconImageView = (ImageView) view.findViewById(ViewIds.iconImageView);
    iconImageView.setImageBitmap(ImageUtils.decodeBytes(item.getImageBytes()));

    // screen name
    TextView screenNameTextView = (TextView) view.findViewById(ViewIds.screenNameTextView);
    screenNameTextView.setText(TwitterUtils.prependAt(item.getDisplayScreenName()));
    int theColor =
        context.getResources().getColor(
            AppUtils.isLightTheme(context) ? ColorRes.primary_text_light
                : ColorRes.primary_text_dark);
    // Example: with maxAccounts 3, positions 0 to 2 use the theme color and position 3 onward is
    // gray.
    screenNameTextView.setTextColor(((AccountActivity)context).maxAccounts <= position ? Color.GRAY : theColor);

    return view;
  }
}
