/*
 * Static view helpers: finding an activity's content root, reading an ImageView's bitmap or a
 * spinner's label, coloring a view tree and its buttons, and building the text an edit would
 * produce. applyColorsToViews drives the coloring by gathering buttons with collectButtons and
 * handing the whole set to applyColors.
 */
package net.galnoren.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerTabStrip;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.media.ImageUtils;

public final class ViewUtils {

	public static View getContentView(Activity activity) {
		ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
		// The first child of android.R.id.content is the root of the layout the activity set as
		// its content.
		return viewGroup.getChildAt(0);
	}
	
	public static Bitmap getImageBitmap(ImageView view) {
		Drawable drawable = view.getDrawable();
		if(drawable == null) {
			return null;
		}
		
		return ImageUtils.toBitmap(drawable);
	}
	
	public static String getSpinnerText(Context context, Spinner spinner, int resId) {
		int pos = spinner.getSelectedItemPosition();
		String[] texts = context.getResources().getStringArray(resId);
		// The spinner's positions must line up with the string array; position 2 yields texts[2].
		return texts[pos];
	}
	
	public static void applyColors(int resid, int color, boolean background, View... views) {
		for(View view : views) {
			if(view == null) {
				continue;
			}
			
			// Only the views passed in directly get the background; the recursion below passes
			// false, so children get only the text color.
			if(background) {
				view.setBackgroundResource(resid);
			}
			
			// Buttons are TextViews, so they take the color here.
			if(view instanceof TextView) {
				((TextView) view).setTextColor(color);
			} else if(view instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) view;
				for(int i = 0; i < g.getChildCount(); i ++) {
					applyColors(resid, color, false, g.getChildAt(i));
				}
			}
		}
	}
	
	public static List collectButtons(View view) {
		List l = new ArrayList();
		
		if(!(view instanceof ViewGroup)) {
			return l;
		}
		
		ViewGroup vg = (ViewGroup) view;
		for(int i = 0; i < vg.getChildCount(); i ++) {
			View v = vg.getChildAt(i);
			// CheckBox is a subclass of Button, so this test must come before the Button check to
			// leave check boxes out.
			if(v instanceof CheckBox) {
				// check boxes are skipped
			} else if(v instanceof ViewGroup) {
				l.addAll(collectButtons(v));
			} else if(v instanceof Button) {
				l.add(v);
			} else if(v instanceof ImageButton) {
				l.add(v);
			}
		}
		
		return l;
	}
	
	public static void applyColorsToViews(int resid, int color, boolean background, boolean buttonRecursively,
			View parent, int... viewIds) {
		List views = new ArrayList();

		if(buttonRecursively) {
			views = collectButtons(parent);
		}
		for(int viewId : viewIds) {
			// An id that is not found gives null, which applyColors skips; a button found both
			// ways is colored twice with the same values.
			views.add(parent.findViewById(viewId));
		}
		
		applyColors(resid, color, background, (View[]) views.toArray(new View[] {}));
	}

	public static void setPagerTabStripColors(PagerTabStrip pagerTabStrip, int bgColor, int fgColor) {
		pagerTabStrip.setBackgroundColor(bgColor);
		pagerTabStrip.setTextColor(fgColor);
		pagerTabStrip.setTabIndicatorColor(fgColor);
	}
	
	public static String replaceSelection(EditText editText, String string) {
		String text = editText.getText().toString();
		int selStart = editText.getSelectionStart();
		int selEnd = editText.getSelectionEnd();
		// min and max allow for a backward selection. Example: "hello world" with selection 6 to
		// 11 and the string "there" gives "hello there"; the EditText itself is left unchanged.
		String left = text.substring(0, Math.min(selStart, selEnd));
		String right = text.substring(Math.max(selStart, selEnd));
		return left + string + right;
	}
}
