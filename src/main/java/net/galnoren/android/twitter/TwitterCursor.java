/*
 * Serializable paging and search state for a timeline request: max and since IDs, a user ID array,
 * and a search target with a keyword. Static helpers join and split the target and keyword around
 * the "%SPLITTER%" marker.
 */
package net.galnoren.android.twitter;

import java.io.Serializable;

public class TwitterCursor implements Serializable {
    private static final long serialVersionUID = 1L;

    private long _maxId = 0;
    private long _sinceId = 0;
    private long[] _ids = new long[0];
    private String _searchTarget = "";
    private String _keyword = "";
    public boolean _containsSinceId = true;

    public static final String SEARCH_KEYWORD = "search_keyword";
    public static final String SEARCH_USER = "search_user";

    public long getMaxId() {
        return _maxId;
    }

    public long getSinceId() {
        return _sinceId;
    }

    public long[] getIDs() {
        return _ids;
    }

    public static final String KEYWORD_SPLITTER = "%SPLITTER%";

    public String getSearchTarget() {
        return _searchTarget;
    }

    public String getKeyword() {
        return _keyword;
    }

    public void setMaxId(long maxId) {
        _maxId = maxId;
    }

    public void setSinceId(long sinceId) {
        _sinceId = sinceId;
    }

    public void setIDs(long[] ids) {
        _ids = ids;
    }

    public void setSearchTarget(String searchTarget) {
        _searchTarget = searchTarget;
    }

    public void setKeyword(String keyword) {
        _keyword = keyword;
    }

    public static String[] splitKeyword(String keywords) {
        // split treats the marker as a regex and drops trailing empty strings. So
        // combineKeywords("a", "") splits to just ["a"], and a keyword that contains the marker
        // splits into more than two parts.
        return keywords.split(KEYWORD_SPLITTER);
    }

    public static String combineKeywords(String searchTeaget, String keyword) {
        return searchTeaget + KEYWORD_SPLITTER + keyword;
    }
}
