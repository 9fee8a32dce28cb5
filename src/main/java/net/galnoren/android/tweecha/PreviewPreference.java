/*
 * A preference row that previews how a timeline row looks with the current display settings. The
 * constructor makes the timeline row layout its widget. Each bind applies the settings to the
 * bound view through the static setPreference, then lets the superclass bind the rest. Because
 * setPreference is static and takes any view, it can style real timeline rows the same way.
 */
package net.galnoren.android.tweecha;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.PreferenceUtils;

public class PreviewPreference extends Preference {
	private Context _context = null; 

    public PreviewPreference(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	_context = context;
    	// The layout must contain every view id that setPreference looks up, or findViewById
    	// returns null and the next setter throws.
    	setWidgetLayoutResource(R.layout.rowset_timeline);
    }
	
    @Override
    protected void onBindView(View view) {
    	// The settings are applied before super.onBindView on every bind, so the preview reflects
    	// the values stored at that moment.
    	setPreference(_context, view);
        super.onBindView(view);
    }
    
    // 表示設定をタイムラインの行Viewに反映する
    public static void setPreference(Context context, View view) {
    	final ImageView _iconImageView = (ImageView)view.findViewById(R.id.iconImageView);
    	final TextView _nameTextView = (TextView)view.findViewById(R.id.nameTextView);
    	final TextView _screenNameTextView = (TextView)view.findViewById(R.id.screenNameTextView);
    	final TextView _createdAtTextView = (TextView)view.findViewById(R.id.createdAtTextView);
    	final TextView _textTextView = (TextView)view.findViewById(R.id.messageTextView);
    	final TextView _additionTextView = (TextView)view.findViewById(R.id.additionTextView);
    	final TextView _retweetByTextView = (TextView)view.findViewById(R.id.retweetedByTextView);

    	// APPEARANCE
    	
    	// アイコンサイズ
    	long size = Long.valueOf(PreferenceUtils.getString(context, "size_icon", ""));
    	// Each size preference is stored as a string and must parse as a whole number: a missing
    	// key gives "" and Long.valueOf throws NumberFormatException. The icon size is in dip and
    	// is converted to pixels for both sides, so the icon is always square.
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
    			AndroidUtils.dipToPixel(context, (int)size),
    			AndroidUtils.dipToPixel(context, (int)size));
    	// Fixed gap of 8 dip between the icon and the text columns.
    	layoutParams.rightMargin = AndroidUtils.dipToPixel(context, 8);
    	_iconImageView.setLayoutParams(layoutParams);

    	// 名前
    	_nameTextView.setVisibility(TweechaPreference.showsName(context)
    			? View.VISIBLE : View.GONE);
    	// The long is widened to the float of setTextSize(float), which is in scaled pixels.
    	size = Long.valueOf(PreferenceUtils.getString(context, "size_name", ""));
    	_nameTextView.setTextSize(size);
    	// The screen-name size is also used for the timestamp view.
    	size = Long.valueOf(PreferenceUtils.getString(context, "size_screen_name", ""));
    	_screenNameTextView.setTextSize(size);
    	_createdAtTextView.setTextSize(size);
    	
    	// メッセージ本文
    	size = Long.valueOf(PreferenceUtils.getString(context, "size_text", ""));
    	_textTextView.setTextSize(size);

    	// 追加情報
    	size = Long.valueOf(PreferenceUtils.getString(context, "size_via_and_retweet", ""));
    	// One size is shared by the addition line and the retweeted-by line.
    	_additionTextView.setTextSize(size);
    	_retweetByTextView.setTextSize(size);
    }
}
