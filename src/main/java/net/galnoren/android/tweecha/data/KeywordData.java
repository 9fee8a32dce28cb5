/*
 * Holds a saved search term in one of two categories, keywords or hashtags, with a selection flag
 * and a modification time.
 */
package net.galnoren.android.tweecha.data;

import java.io.Serializable;
import java.util.Date;

public class KeywordData implements Serializable {

	private static final long	serialVersionUID	= 1L;
	public static final String CATEGORY_KEYWORDS = "keywords";
	public static final String CATEGORY_HASHTAGS = "hashtags";
	
	private String _key;
	private Date _modifiedAt;
	private String _category;
	private String _text;
	/**
	 * Starts false; neither constructor sets it.
	 */
	private boolean _isSelected;

	public KeywordData() {
		_key = "";
		_modifiedAt = null;
		_category = "";
		_text = "";
		_isSelected = false;
	}

	public KeywordData(String category, String text) {
		this();
		_category = category;
		_text = text;

		_modifiedAt = new Date();
		// Category "hashtags" and text "android" give the key "hashtags:android". The setters do
		// not rebuild the key, so changing category or text later leaves it as it was.
		_key = _category + ":" + _text;
	}

	public void setKey(String value) {
		_key = value;
	}

	public void setModifiedAt(Date value) {
		_modifiedAt = value;
	}

	public void setCategory(String value) {
		_category = value;
	}

	public void setText(String value) {
		_text = value;
	}
	
	public void setSelected(boolean value) {
	  _isSelected = value;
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
