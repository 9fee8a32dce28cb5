/*
 * Gathers the advanced search form's views into final fields: the keyword field, two spinners,
 * five filter checkboxes and the search and cancel buttons. Each one is found by id in the
 * activity's current content view.
 */
package net.galnoren.android.tweecha.core.activity;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import net.galnoren.android.tweecha.core.ViewIds;

/**
 * Holds the views of the advanced search form, looked up once from the activity's layout.
 */
public class AdvancedSearchViews {

	/**
	 * The fields are public and final, so callers use the views directly and cannot replace them.
	 */
	public final EditText keywordEditText;
	public final Spinner writtenInSpinner;
	public final Spinner retweetsSpinner;
	public final CheckBox containingImagesCheckBox;
	public final CheckBox containingLinksCheckBox;
	public final CheckBox questionCheckBox;
	public final CheckBox positiveCheckBox;
	public final CheckBox negativeCheckBox;
	public final Button searchButton;
	public final Button cancelButton;

	/**
	 * Call this only after the activity has set a content view that has these ids. A view that
	 * isn't found is stored as null, and a view of another type fails its cast with
	 * ClassCastException.
	 */
	public AdvancedSearchViews(Activity activity) {
		keywordEditText = (EditText) activity.findViewById(ViewIds.keywordEditText);
		writtenInSpinner = (Spinner) activity.findViewById(ViewIds.WirittenInSpinner);
		retweetsSpinner = (Spinner) activity.findViewById(ViewIds.RetweetsSpinner);
		containingImagesCheckBox = (CheckBox) activity.findViewById(ViewIds.ContainingImagesCheckBox);
		containingLinksCheckBox = (CheckBox) activity.findViewById(ViewIds.ContainingLinksCheckBox);
		questionCheckBox = (CheckBox) activity.findViewById(ViewIds.QuestionCheckBox);
		positiveCheckBox = (CheckBox) activity.findViewById(ViewIds.PositiveCheckBox);
		negativeCheckBox = (CheckBox) activity.findViewById(ViewIds.NegativeCheckBox);
		searchButton = (Button) activity.findViewById(ViewIds.searchButton);
		cancelButton = (Button) activity.findViewById(ViewIds.cancelButton);
	}
}
