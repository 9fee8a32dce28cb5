/*
 * Holds one timeline's display data and its saved scroll position: owner screen name, name, short
 * and long titles, item IDs, icon and an optional user list. When given a context, the constructor
 * reads the position from preferences under getKey() plus ":position" and offsets it by
 * _positionDiff. getTitleWithStatus then appends that position to the title.
 */
package net.galnoren.android.twitter;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.util.PreferenceUtils;
import net.galnoren.util.StringUtils;

public class TweetList implements Serializable {
    private static final long serialVersionUID = 1L;

    // getKey()のキーとなる
    public String _screenName = null;
    public String _name = null;

    public String _title = null;
    public String _longTitle = null;
    public ArrayList<String> _itemIds = null;

    public int _iconId = 0;

    // 保存された位置から_positionDiff分引いた値。
    // -1は表示時に0として扱い、それ以外の負の値は表示しない。
    public long _currentPosition = -2;

    public TwitterUserList _twitterUserList = null;

    public String getScreenName() {
        return _screenName;
    }

    public String getName() {
        return _name;
    }

    public String getTitle() {
        return _title;
    }

    public ArrayList<String> getItemIds() {
        return _itemIds;
    }

    public int getIconId() {
        return _iconId;
    }

    public long _positionDiff = 0;

    public TweetList(Context context, String screenName, String name, String title, int iconId,
            long startPositionDiff, String longTitle, TwitterUserList twitterUserList,
            ArrayList<String> itemIds) {
        _screenName = screenName;
        _name = name;
        // Fallback chain: an empty title becomes the name, and an empty long title becomes the
        // resolved title, so _longTitle can end up equal to the name.
        _title = StringUtils.isNullOrEmpty(title) ? name : title;
        _itemIds = null == itemIds ? new ArrayList<String>() : itemIds;
        _iconId = iconId;
        _longTitle = StringUtils.isNullOrEmpty(longTitle) ? _title : longTitle;
        _twitterUserList = twitterUserList;

        _positionDiff = startPositionDiff;
        if (null != context) {
            // The default equals _positionDiff, so a missing preference yields 0, and a stored 10
            // with diff 3 yields 7. Without a context the field stays -2 and no position is shown.
            _currentPosition = PreferenceUtils.getLong(
                    context, screenName + ":" + name + ":position", _positionDiff) - _positionDiff;
        }
    }

    public TweetList(Context context, String screenName, String name, String title, int iconId,
            long startPositionDiff) {
        this(context, screenName, name, title, iconId, startPositionDiff, null, null, null);
    }

    public TweetList(String screenName, String name, String title) {
        this(null, screenName, name, title, 0, 0);
    }

    public static String getKey(String screenName, String name) {
        return screenName + ":" + name;
    }

    public String getKey() {
        return getKey(_screenName, _name);
    }

    public static List<String> getShortIds(String _screenName, List<String> longIds) {
        List<String> result = new ArrayList<String>();
        for (String id : longIds) {
            // replace removes every occurrence of "screenName:", not just a leading one, so
            // "a:a:1" with screen name "a" becomes "1".
            result.add(id.replace(_screenName + ":", ""));
        }
        return result;
    }

    public String getTitleWithStatus(boolean isLongTitle, boolean showsPosition) {
        String title = isLongTitle ? _longTitle : _title;

        if (showsPosition) {
            // The rewrite of -1 to 0 is stored in the field, so later calls see 0.
            if (-1 == _currentPosition) {
                _currentPosition = 0;
            }
            if (0 <= _currentPosition) {
                title = title + " [" + String.valueOf(_currentPosition) + "]";
            }
        }

        return title;
    }

}
