/*
 * Builds a search query from a keyword field, a language spinner, a retweet spinner and filter
 * checkboxes, and returns it to the caller. onCreate sets the layout and creates the
 * AdvancedSearchViews holder, and initViews wires the buttons and preloads the "keyword" extra.
 * submitSearch joins the parts with spaces and returns the query under "keyword" with RESULT_OK.
 */
package net.galnoren.android.tweecha.core.activity;

import static net.galnoren.android.tweecha.core.action.TweetHelper.applyCurrentTheme;
import static net.galnoren.android.tweecha.core.action.TweetHelper.initActivity;
import static net.galnoren.android.tweecha.core.action.TweetHelper.setupActivityLayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.PreferenceKeys;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.action.SearchRetweetMode;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.android.util.ViewUtils;
import net.galnoren.twitter.TextMarker;
import net.galnoren.text.StringUtils;

public class AdvancedSearchActivity extends AppCompatActivity implements OnClickListener {
	
	/**
	 * View holder built in onCreate; initViews and onClick read it, so it must exist before they
	 * run.
	 */
	public AdvancedSearchViews views = null;

	@Override
	public void onResume() {
		applyCurrentTheme(this);
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initActivity(this);
		super.onCreate(savedInstanceState);
		setupActivityLayout(this, LayoutResourceIds.activity_advanced_search, ResourceIds.title_activity_advanced_search);
		
		views = new AdvancedSearchViews(this);

		this.initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}
	
	public void initViews() {
		views.searchButton.setOnClickListener(this);
		views.cancelButton.setOnClickListener(this);
		
		String keyword = this.getIntent().getStringExtra("keyword");
		
		views.keywordEditText.setText(keyword);
		// Selects the whole preset keyword so that typing replaces it. This reads the length, so
		// the "keyword" extra must be present.
		views.keywordEditText.setSelection(0, keyword.length());
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == views.searchButton.getId()) {
			submitSearch();
		} else if (viewId == views.cancelButton.getId()) {
			finish();
		} else {
			DialogHelper.showNotImplemented(this);
		}
	}

	public void submitSearch() {
		List<String> queries = new ArrayList<String>();

		// The spinner text is mapped through the written_in_value preference key; an empty result
		// adds no language term.
		String writtenInValue = ViewUtils.getSpinnerText(this, views.writtenInSpinner, PreferenceKeys.written_in_value);
		SearchRetweetMode retweetMode = SearchRetweetMode.fromSpinner(this, views.retweetsSpinner);

		// An empty keyword adds nothing to the query.
		StringUtils.addIfNotEmpty(queries, views.keywordEditText.getText().toString());

		if (StringUtils.isNotEmpty(writtenInValue)) {
			queries.add("lang:" + writtenInValue);
		}
		
		// Exclude mode adds no term and include mode adds its queryValue; any other mode throws.
		switch (retweetMode) {
		case exclude_retweets:
			break;
		case include_retweets:
			queries.add(SearchRetweetMode.include_retweets.queryValue);
			break;
		default:
			throw new IllegalStateException("Case not defined: " + retweetMode.toString());
		}

		if (views.containingImagesCheckBox.isChecked()) {
			queries.add(TextMarker.FilterImages.value);
		}
		if (views.containingLinksCheckBox.isChecked()) {
			queries.add(TextMarker.FilterLinks.value);
		}
		if (views.questionCheckBox.isChecked()) {
			queries.add(TextMarker.Question.value);
		}
		if (views.positiveCheckBox.isChecked()) {
			queries.add(TextMarker.Positive.value);
		}
		if (views.negativeCheckBox.isChecked()) {
			queries.add(TextMarker.Negative.value);
		}
		
		// Example: keyword "cat", language "en", include retweets and images checked give "cat",
		// then "lang:en", then the include value, then the image filter value, joined by single
		// spaces.
		String built = StringUtils.join(queries, " ");
		
		Intent intent = new Intent();
		intent.putExtra("keyword", built);
		
		setResult(Activity.RESULT_OK, intent);
		
		this.finish();
	}
}
