/*
 * Holds enum types that mirror string-array resources. SearchRetweetsValue turns a spinner
 * selection into a search keyword, looked up by constant name, and offers a varargs membership
 * test through EnumValueInterface.
 */
package net.galnoren.android.tweecha.core.util;

import android.content.Context;
import android.widget.Spinner;

import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.util.ViewUtils;

public class Arrays {

    /**
     * 列挙値が指定した値のいずれかに一致するか判定する。
     */
    interface EnumValueInterface {
        public abstract boolean is(Enum<?>... values);
    };

    public enum SearchRetweetsValue implements EnumValueInterface {
        exclude_retweets("exclude:retweets"),
        include_retweets("include:retweets"),
        /**
         * No keyword is attached to this choice, so _keyword is null here.
         */
        only_retweets(null);

        public static final int _VALUE_ID = R.array.search_retweets_value;

        public final String _keyword;

        private SearchRetweetsValue(String keyword) {
            _keyword = keyword;
        }

        /**
         * Looks up by exact constant name, such as "exclude_retweets"; an unknown name or null
         * makes valueOf throw, which is swallowed so null is returned.
         */
        public static SearchRetweetsValue get(String value) {
            SearchRetweetsValue result = null;
            try {
                result = valueOf(value);
            } catch (Exception e) {
            }
            return result;
        }

        public static SearchRetweetsValue get(Context context, Spinner spinner) {
            return get(ViewUtils.getSpinnerText(context, spinner, _VALUE_ID));
        }

        @Override
        public boolean is(Enum<?>... values) {
            boolean result = false;
            // Identity comparison; with no arguments the loop never runs and false is returned.
            for (Enum<?> value : values) {
                if (this == value) {
                    result = true;
                    break;
                }
            }
            return result;
        }
    }
}
