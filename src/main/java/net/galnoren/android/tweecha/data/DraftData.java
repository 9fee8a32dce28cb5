/*
 * Holds an unsent tweet draft: its category, text, optional reply target and photo path, plus a
 * key and a modification time. The full constructor stamps the current time and derives the key
 * from it. The no-arg constructor leaves both unset, to be filled in through the setters.
 */
package net.galnoren.android.tweecha.data;

import java.io.Serializable;
import java.util.Date;

import net.galnoren.text.DateUtils;
import net.galnoren.text.StringUtils;

public class DraftData implements Serializable {

	private static final long	serialVersionUID	= 1L;
	private String						_key;
	private Date							_modifiedAt;
	private String						_category;
	private String						_text;
	private long							_inReplyToStatusId;
	private String						_inReplyToScreenName;
	private String						_photoPath;

	public DraftData() {
		_key = "";
		_modifiedAt = null;
		_category = "";
		_text = "";
		// -1 marks a draft that is not a reply.
		_inReplyToStatusId = -1;
		_inReplyToScreenName = "";
		_photoPath = "";
	}

	public DraftData(String category,
									 String text,
									 long inReplyToStatusId,
									 String inReplyToScreenName,
									 String photoPath) {
		this();
		_category = category;
		_text = text;
		_inReplyToStatusId = inReplyToStatusId;
		_inReplyToScreenName = inReplyToScreenName;
		_photoPath = photoPath;

		_modifiedAt = new Date();
		// The key is the category, then ':', then the modification time as formatted by
		// DateUtils.formatMillis, so drafts in one category differ by their creation time.
		_key = _category + ":" + DateUtils.formatMillis(_modifiedAt);
	}

	/**
	 * Builds a blank draft in the given category, with no text, no reply target and no photo.
	 */
	public DraftData(String category) {
		this(category, "", -1, "", "");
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

	public void setInReplyToStatusId(long value) {
		_inReplyToStatusId = value;
	}

	public void setInReplyToScreenName(String value) {
		_inReplyToScreenName = value;
	}

	public void setPhotoPath(String value) {
		_photoPath = value;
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

	/**
	 * Returns the text converted by StringUtils.toHtml rather than the raw text.
	 */
	public String getSpannableText() {
		return StringUtils.toHtml(_text);
	}

	public long getInReplyToStatusId() {
		return _inReplyToStatusId;
	}

	public String getInReplyToScreenName() {
		return _inReplyToScreenName;
	}

	public String getPhotoPath() {
		return _photoPath;
	}

}
