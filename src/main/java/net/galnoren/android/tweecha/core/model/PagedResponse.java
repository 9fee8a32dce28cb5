/*
 * Pairs one twitter4j Status with a mutable list that starts empty for callers to fill.
 */
package net.galnoren.android.tweecha.core.model;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Status;

public class PagedResponse {

    public final Status response;
    public final List items;

    public PagedResponse(Status response) {
        this.response = response;
        this.items = new ArrayList();
    }

}
