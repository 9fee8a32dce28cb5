/*
 * Serializable draft with a name, a value, an enabled flag that starts false, a creation date and
 * a key built from name and value.
 */
package net.galnoren.android.tweecha.core.model;

import java.io.Serializable;
import java.util.Date;

public class Draft implements Serializable {

    private String key = "";
    private Date date = null;
    private String name = "";
    private String value = "";
    private boolean enabled = false;

    public Draft() {
    }

    public Draft(String name, String value) {
        this.name = name;
        this.value = value;

        this.date = new Date();
        // The colon joins name and value, so "reply" and "hi" give "reply:hi"; setName and
        // setValue do not rebuild it.
        this.key = this.name + ":" + value;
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

    public void setValue(String value) {
        this.value = value;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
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

    public String getValue() {
        return value;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
