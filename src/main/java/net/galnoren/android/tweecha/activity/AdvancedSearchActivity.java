/*
 * Builds a search query from a keyword box plus language, retweet and filter options, and returns
 * it to the caller in EXTRA_KEYWORD with RESULT_OK. The starting keyword arrives in that same
 * extra and is shown fully selected. ViewHolder looks up its views in its constructor, so it is
 * created after the content view is set.
 */
package net.galnoren.android.tweecha.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.ErrorReporter;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.util.Arrays;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaPrimeUtils;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.android.util.ViewUtils;
import net.galnoren.util.StringUtils;
import net.galnoren.util.TwitterCoreUtils;

public class AdvancedSearchActivity extends Activity implements View.OnClickListener {

	// ************************************************************
	// constant
	// ************************************************************

	public static final String EXTRA_KEYWORD = "keyword";

	// ************************************************************
	// Nested class
	// ************************************************************

	public class ViewHolder {
		/**
		 * Inner class using the activity's findViewById; each field is set once in the
		 * constructor.
		 */
		public final EditText _keywordEditText;
		public final Spinner _wirittenInSpinner;
		public final Spinner _retweetsSpinner;
		public final CheckBox _containingImagesCheckBox;
		public final CheckBox _containingLinksCheckBox;
		public final CheckBox _questionCheckBox;
		public final CheckBox _positiveCheckBox;
		public final CheckBox _negativeCheckBox;
		public final Button _searchButton;
		public final Button _cancelButton;

		public ViewHolder() {
			_keywordEditText = (EditText) findViewById(R.id.keywordEditText);
			_wirittenInSpinner = (Spinner) findViewById(R.id.WirittenInSpinner);
			_retweetsSpinner = (Spinner) findViewById(R.id.RetweetsSpinner);
			_containingImagesCheckBox = (CheckBox) findViewById(R.id.ContainingImagesCheckBox);
			_containingLinksCheckBox = (CheckBox) findViewById(R.id.ContainingLinksCheckBox);
			_questionCheckBox = (CheckBox) findViewById(R.id.QuestionCheckBox);
			_positiveCheckBox = (CheckBox) findViewById(R.id.PositiveCheckBox);
			_negativeCheckBox = (CheckBox) findViewById(R.id.NegativeCheckBox);
			_searchButton = (Button) findViewById(R.id.searchButton);
			_cancelButton = (Button) findViewById(R.id.cancelButton);
		}
	}

	// ************************************************************
	// Member variable
	// ************************************************************

	public ViewHolder _viewHolder = null;

	// ************************************************************
	// Override method
	// ************************************************************

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		TweechaCore.setTheme(this);
		super.onCreate(savedInstanceState);
		ErrorReporter.setup(this);
		AndroidUtils.setContentView(this, R.layout.activity_advanced_search, TweechaPrimeUtils.getIcon(this), true,
				TweechaPreference.isGpuRenderingForced(this));
		TweechaPrimeUtils.setAppTitle(this);
		// Must follow setContentView so the lookups find views, and must precede setViews, which
		// reads _viewHolder.
		_viewHolder = new ViewHolder();
		setViews();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return true;
	}

	public void setViews() {
		_viewHolder._searchButton.setOnClickListener(this);
		_viewHolder._cancelButton.setOnClickListener(this);
		String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
		_viewHolder._keywordEditText.setText(keyword);
		// The whole keyword is selected so typing replaces it; this calls length() on the extra,
		// so the launching intent has to supply it.
		_viewHolder._keywordEditText.setSelection(0, keyword.length());
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Ids are compared against the held buttons' own ids.
		if (id == _viewHolder._searchButton.getId()) {
			search();
		} else if (id == _viewHolder._cancelButton.getId()) {
			finish();
		} else {
			DialogUtils.showNotImplementedToast(this);
		}
	}

	public void search() {
		// Search terms are collected in order and joined with single spaces at the end.
		List<String> cmds = new ArrayList<String>();

		// 書かれた言語
		String wirittenInValue = ViewUtils.getSpinnerValue(this, _viewHolder._wirittenInSpinner, R.array.written_in_value);
		// リツイートの検索
		Arrays.SearchRetweetsValue retweets = Arrays.SearchRetweetsValue.get(this, _viewHolder._retweetsSpinner);
		// The typed keyword becomes the first term only when it is not empty.
		StringUtils.addNotEmpty(cmds, _viewHolder._keywordEditText.getText().toString());
		// A language term is added only for a valid spinner value; a value of "en", for example,
		// adds "lang:en".
		if (StringUtils.isValid(wirittenInValue)) {
			cmds.add("lang:" + wirittenInValue);
		}
		// include_retweets adds its keyword and exclude_retweets adds nothing; any other value
		// throws.
		switch (retweets) {
		case include_retweets:
			cmds.add(Arrays.SearchRetweetsValue.include_retweets._keyword);
			break;
		case exclude_retweets:
			break;
		default:
			throw new IllegalStateException("Case not defined: " + retweets.toString());
		}
		// 画像を含む
		if (_viewHolder._containingImagesCheckBox.isChecked()) {
			cmds.add(TwitterCoreUtils.SearchOption.FilterImages._text);
		}
		// リンクを含む
		if (_viewHolder._containingLinksCheckBox.isChecked()) {
			cmds.add(TwitterCoreUtils.SearchOption.FilterLinks._text);
		}
		// 心理分析(質問)
		if (_viewHolder._questionCheckBox.isChecked()) {
			cmds.add(TwitterCoreUtils.SearchOption.Question._text);
		}
		// 心理分析(ポジティブ)
		if (_viewHolder._positiveCheckBox.isChecked()) {
			cmds.add(TwitterCoreUtils.SearchOption.Positive._text);
		}
		// 心理分析(ネガティブ)
		if (_viewHolder._negativeCheckBox.isChecked()) {
			cmds.add(TwitterCoreUtils.SearchOption.Negative._text);
		}

		// Example: keyword "cat", language "en", include_retweets and the images box checked join
		// to "cat", "lang:en", the retweet keyword, then the image filter text, separated by
		// spaces.
		String keyword = StringUtils.join(cmds, " ");
		// 呼び出し元に結果を返す
		Intent data = new Intent();
		data.putExtra(EXTRA_KEYWORD, keyword);
		// The query goes back in the result intent, and the screen closes.
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
