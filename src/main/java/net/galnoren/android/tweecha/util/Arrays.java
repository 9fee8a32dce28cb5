/*
 * Holds enums tied to string-array resources; SearchRetweetsValue turns a spinner selection into a
 * search keyword, and only_retweets carries no keyword.
 */
package net.galnoren.android.tweecha.util;

import android.content.Context;
import android.widget.Spinner;

import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.util.ViewUtils;

public class Arrays {
  interface EnumValueInterface {
    public boolean is(Enum<?>... e);
  }

  public static enum SearchRetweetsValue implements EnumValueInterface {
    exclude_retweets("exclude:retweets"), include_retweets("include:retweets"), only_retweets(null);

    public static final int _VALUE_ID = R.array.search_retweets_value;

    public final String _keyword;

    private SearchRetweetsValue(String keyword) {
      _keyword = keyword;
    }

    /**
     * Returns null instead of throwing when the name is null or matches no constant.
     */
    public static SearchRetweetsValue get(String value) {
      SearchRetweetsValue v = null;
      try {
        v = Enum.valueOf(SearchRetweetsValue.class, value);
      } catch (Exception e) {
        // 無視
      }
      return v;
    }

    public static SearchRetweetsValue get(Context context, Spinner spinner) {
      return get(ViewUtils.getSpinnerText(context, spinner, _VALUE_ID));
    }

    @Override
    public boolean is(Enum<?>... e) {
      boolean result = false;
      // Matches by identity against each argument; with no arguments the result is false.
      for (Enum<?> t : e) {
        if (this == t) {
          result = true;
          break;
        }
      }
      return result;
    }
  }
}
