/*
 * Serializable mute entry holding a category, a text and an on/off flag, keyed as category:text
 * when built with the full constructor.
 */
package net.galnoren.android.twitter;

import java.io.Serializable;
import java.util.Date;

public class MuteData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _key = "";
	private Date _modifiedAt = null;
	private String _category;
	private String _text;
	/**
	 * Boxed flag that stays null after the no-argument constructor; unboxing the result of
	 * isEnabled() to boolean then throws NullPointerException.
	 */
	private Boolean _isEnabled;

	public void setKey(String key){this._key=key;}
	public void setModifiedAt(Date modifiedAt){this._modifiedAt=modifiedAt;}
	public void setCategory(String category){this._category=category;}
	public void setText(String text){this._text=text;}
	public void setEnabled(Boolean isEnabled){this._isEnabled=isEnabled;}

	public String getKey(){return this._key;}
	public Date getModifiedAt(){return this._modifiedAt;}
	public String getCategory(){return this._category;}
	public String getText(){return this._text;}
	public Boolean isEnabled(){return this._isEnabled;}

	public MuteData(){}
	public MuteData(
			String category,
			String text,
			Boolean isEnabled) {
		_category = category;
		_text = text;
		_isEnabled = isEnabled;
		_modifiedAt = new Date();
		// As in KeywordData, equal category and text give equal keys, so one mute text per
		// category maps to one key.
		_key = _category + ":" + _text;
	}
}
