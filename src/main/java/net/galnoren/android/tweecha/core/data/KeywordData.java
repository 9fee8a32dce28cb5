/*
 * Serializable saved entry in either the keywords or the hashtags category, keyed by category and
 * text, with a selection flag kept alongside.
 */
package net.galnoren.android.tweecha.core.data;

import java.io.Serializable;
import java.util.Date;

public class KeywordData implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String CATEGORY_KEYWORDS = "keywords";

    public static final String CATEGORY_HASHTAGS = "hashtags";

    private String _key = "";
    private Date _modifiedAt = null;
    private String _category = "";
    private String _text = "";

    /**
     * The selection flag is not part of the key and starts false; neither constructor sets it.
     */
    private boolean _isSelected = false;

    public KeywordData() {
    }
    public KeywordData(String category, String text) {

        _category = category;
        _text = text;

        _modifiedAt = new Date();
        // Example: category "hashtags" and text "#abc" give "hashtags:#abc", so the same text in
        // one category always gets the same key. setCategory and setText do not update it.
        _key = _category + ":" + _text;
    }

    public void setKey(String key) {
        _key = key;
    }

    public void setModifiedAt(Date modifiedAt) {
        _modifiedAt = modifiedAt;
    }

    public void setCategory(String category) {
        _category = category;
    }

    public void setText(String text) {
        _text = text;
    }

    public void setSelected(boolean isSelected) {
        _isSelected = isSelected;
    }

    public String getKey() {
        return _key;
    }

    public Date getModifiedAt() {
        return _modifiedAt;
    }

    public String getCategory() {
        return _category;
    }

    public String getText() {
        return _text;
    }

    public boolean isSelected() {
        return _isSelected;
    }
}
