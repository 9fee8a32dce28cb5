/*
 * Renders mute entries as rows, each with a check box for the enabled flag and a text view for the
 * muted value. Rows are read by position from the list the adapter was built with.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.model.Mute;

public class MuteSettingAdapter extends ArrayAdapter {
  private LayoutInflater inflater;
  /**
   * The same list handed to the superclass, kept for typed access by position.
   */
  private List items;
  private int layoutResId;

  public MuteSettingAdapter(Context context, int resource,
                                List items) {
    super(context, resource, items);
    this.layoutResId = resource;
    this.items = items;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // 渡ってきたconvertViewを再利用しない。
    View view = inflater.inflate(layoutResId, null);
    // CheckBox初期化
    CheckBox enableCheckBox = (CheckBox) view.findViewById(ViewIds.enableCheckBox);
    TextView muteSettingTextView = (TextView) view.findViewById(ViewIds.muteSettingTextView);
    // Because every call inflates a fresh row with no parent, the check box and text always come
    // from the current Mute rather than from a recycled view.
    enableCheckBox.setChecked(((Mute) items.get(position)).getEnabled());
    muteSettingTextView.setText(((Mute) items.get(position)).getValue());
    return view;
  }

}
