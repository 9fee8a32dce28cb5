/*
 * Shows a list of slash-separated keys as rows whose text view holds only the last segment, so
 * "a/b/c" appears as "c". Each call inflates a new row from the layout given to the constructor.
 */
package net.galnoren.android.tweecha.core.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.galnoren.android.tweecha.core.ViewIds;

public class TrendsAdapter extends ArrayAdapter<String> {

  private int						layoutResId;

  private List<String>	items;

  private LayoutInflater	inflater;

  public TrendsAdapter(Context context, int refId, List<String> _items ) {
    super( context, refId, _items );

    this.layoutResId = refId;
    this.items = _items ;
    this.inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
  }

  @Override
  public View getView( int pos, View view, ViewGroup parent ) {
    view = inflater.inflate( layoutResId, null );

    // A key without a slash gives one segment and is shown whole; the full key stays the adapter
    // item that click handlers read.
    String[] splits = this.items.get(pos).split("/");
    String label = splits[splits.length-1];

    TextView textView = (TextView) view.findViewById(ViewIds.trendsTextView);
    textView.setText(label);

    return view;
  }

  
  
}
