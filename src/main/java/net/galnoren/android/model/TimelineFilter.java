/*
 * Serializable settings for one timeline filter: a user id, a single status id, a list of status
 * ids, a label, a description and a public enabled flag. The constructor sets zero ids, an empty
 * id array, empty strings and enabled true. Getters therefore return non-null values until a
 * setter stores a null.
 */
package net.galnoren.android.model;

import java.io.Serializable;

public class TimelineFilter implements Serializable
{
    private long userId;
    private long statusId;
    private long[] statusIds;
    private String label;
    private String description;
    public boolean enabled;

    public TimelineFilter()
    {
        userId = 0;
        statusId = 0;
        statusIds = new long[0];
        label = "";
        description = "";
        enabled = true;
    }

    public long getUserId() {
        return userId;
    }

    public long getStatusId() {
        return statusId;
    }

    /**
     * Hands out the stored array itself, so a caller's changes to it reach this filter.
     */
    public long[] getStatusIds() {
        return statusIds;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }

    public void setStatusIds(long[] statusIds) {
        this.statusIds = statusIds;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
