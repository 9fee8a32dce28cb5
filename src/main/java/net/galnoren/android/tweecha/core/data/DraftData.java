/*
 * Serializable record of an unsent tweet draft: category, text, reply target and photo path,
 * stamped with a modification time. The full constructor builds the key from the category, a colon
 * and the creation time formatted by DateUtils.formatMillis. Drafts of one category created at
 * different times therefore get different keys. The setters change fields without rebuilding the
 * key.
 */
package net.galnoren.android.tweecha.core.data;

import java.io.Serializable;
import java.util.Date;

import net.galnoren.text.DateUtils;
import net.galnoren.text.StringUtils;

public class DraftData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _key = "";
    private Date _modifiedAt = null;
    private String _category = "";
    private String _text = "";
    /**
     * -1 is the default when no reply id is given, and the category-only constructor passes -1 as
     * well.
     */
    private long _inReplyToStatusId = -1;
    private String _inReplyToScreenName = "";
    private String _photoPath = "";

    /**
     * This constructor leaves the key empty and modifiedAt null, unlike the other two.
     */
    public DraftData() {
    }
    public DraftData(String category,
            String text, long inReplyToStatusId, String inReplyToScreenName, String photoPath) {

        _category = category;
        _text = text;
        _inReplyToStatusId = inReplyToStatusId;
        _inReplyToScreenName = inReplyToScreenName;
        _photoPath = photoPath;

        _modifiedAt = new Date();
        // The key is built from the _modifiedAt set just above, so these two steps must stay in
        // this order.
        _key = _category + ":" + DateUtils.formatMillis(_modifiedAt);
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

    public void setInReplyToStatusId(long inReplyToStatusId) {
        _inReplyToStatusId = inReplyToStatusId;
    }

    public void setInReplyToScreenName(String inReplyToScreenName) {
        _inReplyToScreenName = inReplyToScreenName;
    }

    public void setPhotoPath(String photoPath) {
        _photoPath = photoPath;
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

    public String getSpannableText() {
        // The stored text is converted by StringUtils.toHtml on every call, and the plain text is
        // left unchanged.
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

    /**
     * コンストラクタ<br>
     * 
     * @param category
     */
    public DraftData(String category) {
        // This delegates with empty text, reply id -1, and an empty screen name and photo path, so
        // the key and timestamp are still set.
        this(category, "", -1, "", "");
    }
}
