/*
 * Holds one mute rule: a category, the text to match, an on/off flag, a key and a modification
 * time.
 */
package net.galnoren.android.tweecha.data;

import java.io.Serializable;
import java.util.Date;

public class MuteData implements Serializable {

	private static final long	serialVersionUID	= 1L;
	private String						_key;
	private Date							_modifiedAt;
	private String						_category;
	private String						_text;
	private Boolean						_isEnabled;

	/**
	 * Unlike the other constructor, this one leaves category, text and the enabled flag null.
	 */
	public MuteData() {
		_key = "";
		_modifiedAt = null;
	}

	public MuteData(String category,
									 String text,
									 Boolean isEnabled) {
		this();
		_category = category;
		_text = text;
		_isEnabled = isEnabled;

		_modifiedAt = new Date();
		// The key is the category, then ':', then the text, built once here; the setters do not
		// update it.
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
	
	public void setEnabled(Boolean value) {
	  _isEnabled = value;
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
	
	public Boolean isEnabled() {
	  return _isEnabled;
	}

}
