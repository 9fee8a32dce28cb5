/*
 * Serializable draft of a tweet holding text, an optional reply target and a photo path. Drafts
 * are grouped by category and keyed by category plus creation time.
 */
package net.galnoren.android.twitter;

import java.io.Serializable;
import java.util.Date;

import net.galnoren.text.DateUtils;

public class DraftData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays empty after the no-argument constructor and is not derived when fields are filled
	 * through setters.
	 */
	private String _key = "";
	private Date _modifiedAt = null;
	private String _category = "";
	private String _text = "";
	private long _inReplyToStatusId = -1;
	private String _inReplyToScreenName = "";
	private String _photoPath = "";

	public void setKey(String key){this._key=key;}
	public void setModifiedAt(Date modifiedAt){this._modifiedAt=modifiedAt;}
	public void setCategory(String category){this._category=category;}
	public void setText(String text){this._text=text;}
	public void setInReplyToStatusId(long inReplyToStatusId){this._inReplyToStatusId=inReplyToStatusId;}
	public void setInReplyToScreenName(String inReplyToScreenName){this._inReplyToScreenName=inReplyToScreenName;}
	public void setPhotoPath(String photoPath){this._photoPath=photoPath;}

	public String getKey(){return this._key;}
	public Date getModifiedAt(){return this._modifiedAt;}
	public String getCategory(){return this._category;}
	public String getText(){return this._text;}
	public long getInReplyToStatusId(){return this._inReplyToStatusId;}
	public String getInReplyToScreenName(){return this._inReplyToScreenName;}
	public String getPhotoPath(){return this._photoPath;}

	public DraftData(){}
	/**
	 * Blank draft in the given category: empty text, reply status id -1, and no reply name or
	 * photo.
	 */
	public DraftData(String category) {this(category, "", -1, "", "");}
	public DraftData(
			String category,
			String text,
			long inReplyToStatusId,
			String inReplyToScreenName,
			String photoPath) {
		_category = category;
		_text = text;
		_inReplyToStatusId = inReplyToStatusId;
		_inReplyToScreenName = inReplyToScreenName;
		_photoPath = photoPath;
		_modifiedAt = new Date();
		// The key is built from the timestamp just taken, so two drafts in one category get the
		// same key whenever DateUtils.formatMillis formats their times identically.
		_key = _category + ":" + DateUtils.formatMillis(_modifiedAt);
	}
}
