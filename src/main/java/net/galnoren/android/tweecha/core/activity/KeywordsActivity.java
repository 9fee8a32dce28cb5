/*
 * Lets the user pick saved keywords or hashtags on two pager tabs and returns the picks as one
 * space-separated search string. onCreate reads the mode from the launching intent, fills the
 * keyword map from the database and builds the tab table that the pager adapter reads.
 * submitResult then walks each tab's fragment, collects the enabled entries and finishes with them
 * as the activity result. Fragments reach the shared keyword map and the search-now flag through
 * this activity's accessors.
 */
package net.galnoren.android.tweecha.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import java.util.LinkedHashMap;
import java.util.List;

import net.galnoren.android.log.Logger;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.model.Draft;

public class KeywordsActivity extends android.support.v7.app.AppCompatActivity {

    ViewPager viewPager;

    /**
     * Rows of {tag, visible label}. Index 0 is keywords and index 1 is hashtags, which is why
     * hashtags mode calls setCurrentItem(1).
     */
    String[][] tabs = null;

    /**
     * Filled in place by loadKeywords in onCreate; a LinkedHashMap keeps the entries in insertion
     * order.
     */
    private LinkedHashMap keywords = new LinkedHashMap();

    /**
     * Set only when the launching intent's "category" extra is "hashtags". It chooses the start
     * tab and what the database loads, and it makes submitResult prefix '#' on entries from both
     * tabs.
     */
    private boolean hashtagsMode = false;

    /**
     * Starts from the app setting and is returned to the caller as "search_now"; fragments may
     * change it through setSearchNow before submitting.
     */
    private boolean searchNow    = false;

    KeywordsPagerAdapter pagerAdapter;

    public LinkedHashMap getKeywords() {
        return this.keywords;
    }

    public void setKeywords(LinkedHashMap keywords) {
        this.keywords = keywords;
    }

    public boolean isHashtagsMode() {
        return hashtagsMode;
    }

    public boolean isSearchNow() {
        return searchNow;
    }

    public void setSearchNow(boolean searchNow) {
        this.searchNow = searchNow;
    }

    @Override
    public void onResume() {
        TweetHelper.applyCurrentTheme(this);
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.instance.begin(true);
        TweetHelper.initActivity(this);

        super.onCreate(savedInstanceState);

        TweetHelper.setupActivityLayout(
                this,
                LayoutResourceIds.activity_keywords,
                ResourceIds.title_activity_keywords);

        this.searchNow = AppSettings.isKeywordSearchNow(this);

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // Calling equals on the literal tolerates a missing "category" extra, which leaves the
            // activity in keyword mode.
            if ("hashtags".equals(bundle.getString("category"))) {
                this.hashtagsMode = true;
            }
        }

        TweechaDatabase db = TweechaDatabase.getInstance(this);
        db.loadKeywords(this.keywords, this.hashtagsMode);

        this.tabs = new String[][] {
                {"keywords", this.getString(ResourceIds.label_keywords)},
                {"hashtags", this.getString(ResourceIds.label_hashtags)},
        };

        pagerAdapter = new KeywordsPagerAdapter(this, this.getSupportFragmentManager());

        this.viewPager = (ViewPager) this.findViewById(ViewIds.pager);

        this.viewPager.setAdapter(pagerAdapter);

        if (this.hashtagsMode) {
            this.viewPager.setCurrentItem(1);
        }

        Logger.instance.end();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Prepends a space to every enabled entry of every tab, adding '#' in hashtags mode when it is
     * missing. For example, enabled "foo" and "#bar" give " #foo #bar", which becomes "#foo #bar"
     * once the first character is dropped. If any tab's fragment has no filtered list, it returns
     * without setting a result or finishing. With nothing enabled it finishes without calling
     * setResult, so the caller receives Activity.RESULT_CANCELED.
     */
    public void submitResult() {

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < pagerAdapter.getCount(); i++) {

            KeywordsFragment fragment =
                    (KeywordsFragment) pagerAdapter.getCachedFragment(i);

            List<Draft> keywords = fragment.filteredKeywords;

            if (null == keywords) {
                return;
            }

            for (Draft keyword : keywords) {
                if (keyword.isEnabled()) {
                    String prefix = "";
                    if (this.hashtagsMode && !keyword.getValue().startsWith("#")) {
                        prefix = "#";
                    }

                    sb.append(
                            " "
                                    + prefix
                                    + keyword.getValue());
                }
            }
        }

        if (sb.length() > 0) {

            // Removes the leading space that was added before the first entry.
            String keyword = sb.toString().substring(1);

            Intent intent = new Intent();

            Bundle bundle = new Bundle();
            bundle.putString("keyword", keyword);
            bundle.putBoolean("search_now", this.searchNow);

            intent.putExtras(bundle);

            this.setResult(Activity.RESULT_OK, intent);
            this.finish();

        } else {
            this.finish();
        }
    }
}
