/*
 * Mutable result holder with a key, value, id, an extras Bundle and an optional error; hasError is
 * true only when error is set.
 */
package net.galnoren.android.tweecha.core.model;

import android.os.Bundle;

public class TaskResult {

    public Throwable error = null;
    public String key = null;
    public Object value;
    public Bundle extras = new Bundle();
    public long id = 0;

    public TaskResult() {
    }

    public TaskResult(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean hasError() {
        return this.error != null;
    }

}
