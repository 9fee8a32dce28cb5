/*
 * Base for helpers that look up views in one fixed activity.
 */
package net.galnoren.android.text;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

public abstract class ActivityViews {
	
	public final Activity activity;
	
	public ActivityViews(Activity activity) {
		this.activity = activity;
	}
	
	/*
	 * Base methods
	 */
	public View findView(int resId) {
		return activity.findViewById(resId);
	}
	
	public Button findButton(int resId) {
		// Throws ClassCastException when the id names a view that is not a Button.
		return (Button) findView(resId);
	}
}
