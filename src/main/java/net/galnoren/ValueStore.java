/*
 * Keeps named values in one HashMap and hands them back as strings. getValue converts a stored
 * object with StringUtils.asString, and returns the given default when the name is absent or was
 * stored with a null value.
 */
package net.galnoren;

import java.io.Serializable;
import java.util.HashMap;

import net.galnoren.text.StringUtils;

public class ValueStore implements Serializable {

    private HashMap values = null;

    public ValueStore() {
        this.values = new HashMap();
    }

    public void putValue(String name, Object value) {
        this.values.put(name, value);
    }

    public String getValue(String name, String defaultValue) {

        Object value = this.values.get(name);
        return value != null ? StringUtils.asString(value) : defaultValue;
    }
}
