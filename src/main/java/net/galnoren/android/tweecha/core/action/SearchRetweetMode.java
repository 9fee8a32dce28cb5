/*
 * Maps the search retweet choice to a query term. fromSpinner reads the spinner's text, passing
 * defaultRetweetsValue along, and turns it into a constant through parse. parse returns null when
 * the text names no constant.
 */
package net.galnoren.android.tweecha.core.action;

import android.content.Context;
import android.widget.Spinner;

import net.galnoren.android.tweecha.core.PreferenceKeys;
import net.galnoren.android.util.ViewUtils;

public enum SearchRetweetMode {
    exclude_retweets("exclude:retweets"),
    include_retweets("include:retweets"),
    /**
     * This mode adds no query term; its queryValue is null, unlike the other two modes.
     */
    only_retweets(null),
    ;
    public final static int defaultRetweetsValue = PreferenceKeys.search_retweets_value;
    final public String queryValue;

    SearchRetweetMode(String queryValue) {
        this.queryValue = queryValue;
    }
    public static SearchRetweetMode parse(String name) {
        SearchRetweetMode r = null;
        try {
            r = SearchRetweetMode.valueOf(name);
        } catch (Exception e) {
        }
        return r;
    }
    public static SearchRetweetMode fromSpinner(Context c, Spinner spinner) {
        return SearchRetweetMode.parse(ViewUtils.getSpinnerText(c, spinner, defaultRetweetsValue));
    }
}
