/*
 * Serializable saved search term, either a hashtag or a keyword depending on its category. It is
 * keyed by category and text; the selected flag is extra state that the key ignores.
 */
package net.galnoren.android.twitter;

import java.io.Serializable;
import java.util.Date;

public class KeywordData implements Serializable {
	private static final long serialVersionUID = 1L;

	public final static String CATEGORY_HASHTAGS = "hashtags";
	public final static String CATEGORY_KEYWORDS = "keywords";

	private String _key = "";
	private Date _modifiedAt = null;
	private String _category = "";
	private String _text = "";
	private boolean _isSelected = false;

	public void setKey(String key){this._key=key;}
	public void setModifiedAt(Date modifiedAt){this._modifiedAt=modifiedAt;}
	public void setCategory(String category){this._category=category;}
	public void setText(String text){this._text=text;}
	public void setSelected(boolean selected){this._isSelected = selected;}

	public String getKey(){return this._key;}
	public Date getModifiedAt(){return this._modifiedAt;}
	public String getCategory(){return this._category;}
	public String getText(){return this._text;}
	public boolean isSelected(){return this._isSelected;}

	public KeywordData(){}
	public KeywordData(String category, String text) {
		_category = category;
		_text = text;
		_modifiedAt = new Date();
		// The same category and text always yield the same key, for example "hashtags:android", so
		// the key names a term regardless of when it was saved.
		_key = _category + ":" + _text;
	}
}
