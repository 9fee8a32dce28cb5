/*
 * A settings row that shows a sample timeline row as its widget and sizes that row from the user's
 * current size settings. On each bind, onBindView hands the row view to the static setPreference,
 * which any view containing the same child ids can also use. Each size is read as a string
 * preference and must parse as a whole number, otherwise Long.valueOf throws
 * NumberFormatException.
 */
package net.galnoren.android.tweecha.core;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.galnoren.android.tweecha.core.util.TweechaPreference;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.PreferenceUtils;

public class PreviewPreference extends Preference {

	private Context _context = null;

	public PreviewPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		// The widget area inflates the timeline row layout, so the bound view contains the icon
		// and text views that setPreference looks up by id.
		setWidgetLayoutResource(R.layout.rowset_timeline);
	}

	@Override
	protected void onBindView(View view) {
		// Sizes are reapplied on every bind, so the preview follows any size change the next time
		// the list rebinds this row.
		setPreference(_context, view);
		super.onBindView(view);
	}

	public static void setPreference(Context context, View view) {
		ImageView _iconImageView = (ImageView)view.findViewById(R.id.iconImageView);
		TextView _nameTextView = (TextView)view.findViewById(R.id.nameTextView);
		TextView _screenNameTextView = (TextView)view.findViewById(R.id.screenNameTextView);
		TextView _createdAtTextView = (TextView)view.findViewById(R.id.createdAtTextView);
		TextView _textTextView = (TextView)view.findViewById(R.id.messageTextView);
		TextView _additionTextView = (TextView)view.findViewById(R.id.additionTextView);
		TextView _retweetByTextView= (TextView)view.findViewById(R.id.retweetedByTextView);

		// ・アイコン
		int size = AndroidUtils.dipToPixel(context, (int)Long.valueOf(PreferenceUtils.getString(context, "size_icon", "")).longValue());
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(size, size);
		// The new layout params replace any margin from the layout file, so the 8dp gap before the
		// text is set again here.
		params1.rightMargin = AndroidUtils.dipToPixel(context, 8);
		_iconImageView.setLayoutParams(params1);
		// ・名前
		_nameTextView.setVisibility(TweechaPreference.showsName(context) ? View.VISIBLE : View.GONE);
		// TextView.setTextSize(float) takes scaled pixels, so each stored number is a text size in
		// sp.
		_nameTextView.setTextSize(Long.valueOf(PreferenceUtils.getString(context, "size_name", "")).longValue());
		// ・スクリーンネーム
		long size_sn = Long.valueOf(PreferenceUtils.getString(context, "size_screen_name", ""));
		_screenNameTextView.setTextSize(size_sn);
		// ・時間
		_createdAtTextView.setTextSize(size_sn);
		// ・ツイート
		_textTextView.setTextSize(Long.valueOf(PreferenceUtils.getString(context, "size_text", "")).longValue());
		// ・via とリツイート
		long size_vr = Long.valueOf(PreferenceUtils.getString(context, "size_via_and_retweet", ""));
		// The "via" text and the retweeted-by line share the one "size_via_and_retweet" setting.
		_additionTextView.setTextSize(size_vr);
		_retweetByTextView.setTextSize(size_vr);
	}
	
}
