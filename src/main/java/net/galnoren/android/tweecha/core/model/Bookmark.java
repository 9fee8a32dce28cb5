/*
 * Serializable bookmark holding a name, query, numeric id, label and extra text, plus a creation
 * date and a key derived from them. The no-argument constructor keeps the field defaults (empty
 * strings, null date, id -1), so callers can fill every field through setters.
 */
package net.galnoren.android.tweecha.core.model;

import java.io.Serializable;
import java.util.Date;

import net.galnoren.text.DateUtils;
import net.galnoren.text.StringUtils;

public class Bookmark implements Serializable {

    private String key = "";
    private Date date = null;
    private String name = "";
    private String query = "";

    private long id = -1;
    private String label = "";
    private String extra = "";

    public Bookmark() {
    }

    public Bookmark(String name) {
        // Uses an empty query, label and extra and id -1, the same values the fields start with.
        this(name, "", -1, "", "");
    }

    public Bookmark(String name, String query, long id, String label, String extra) {
        this.name = name;
        this.query = query;
        this.id = id;
        this.label = label;
        this.extra = extra;

        this.date = new Date();
        // The key is fixed here from the name and the formatted creation time; later setName or
        // setDate calls do not rebuild it.
        this.key = this.name + ":" + DateUtils.formatMillis(this.date);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getKey() {
        return key;
    }

    public Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getQuery() {
        return query;
    }

    public String getEncodedQuery() {
        // Returns the query run through StringUtils.toHtml and leaves the stored query unchanged.
        return StringUtils.toHtml(query);
    }

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getExtra() {
        return extra;
    }

}
