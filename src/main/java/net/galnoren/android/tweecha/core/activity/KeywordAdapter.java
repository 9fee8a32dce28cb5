/*
 * Shows Draft keywords as list rows. Each row has a checkbox set from the keyword's enabled flag
 * and a text view holding its value.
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
import net.galnoren.android.tweecha.core.model.Draft;

public class KeywordAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private int resourceId;
    /**
     * This is the same list given to the superclass. getView reads it by position, so every
     * element must be a Draft or the cast there fails.
     */
    private List keywords;

    public KeywordAdapter(final Context context, final int resourceId,
                          List keywords) {
        super(context, resourceId, keywords);

        this.resourceId = resourceId;
        this.keywords = keywords;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row's
        // checkbox and text always come from the keyword at this position.
        convertView = inflater.inflate(this.resourceId, null);

        CheckBox enableCheckBox = (CheckBox) convertView
                .findViewById(ViewIds.enableCheckBox);
        TextView keywordTextView = (TextView) convertView
                .findViewById(ViewIds.keywordTextView);

        Draft keyword = (Draft) keywords.get(position);

        enableCheckBox.setChecked(keyword.isEnabled());
        keywordTextView.setText(keyword.getValue());

        return convertView;
    }
}
