/*
 * Holds one user's color label for an account and turns color codes into Android color resource
 * ids. The key is the account and user id joined by a colon; createKey builds it, the
 * single-string constructor parses it, and ColorLabelCache uses it as the map key.
 * getColorResourceId maps the nine base codes to text colors and falls back to black or white
 * depending on the theme. getBackgroundColorResourceId maps the base codes, their "2" and "3"
 * variants and three grays to background colors, and returns 0 for anything else.
 */
package net.galnoren.android.tweecha.core.data;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;

import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.util.StringUtils;

public class ColorLabelData implements Serializable {

    /**
     * Java serialization compares this value when reading a serialized instance, so changing it
     * makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * getColorResourceId recognizes only these nine strings. getBackgroundColorResourceId also
     * accepts each of them followed by "2" or "3", for example "red2".
     */
    public static final String COLOR_CODE_RED = "red";
    public static final String COLOR_CODE_ORANGE = "orange";
    public static final String COLOR_CODE_YELLOW = "yellow";
    public static final String COLOR_CODE_LIGHT_GREEN = "light_green";
    public static final String COLOR_CODE_GREEN = "green";
    public static final String COLOR_CODE_SKYBLUE = "skyblue";
    public static final String COLOR_CODE_BLUE = "blue";
    public static final String COLOR_CODE_PURPLE = "purple";
    public static final String COLOR_CODE_PINK = "pink";

    /**
     * The defaults are empty strings and zero, so an instance built with no arguments has the key
     * ":0".
     */
    private String _account = "";
    private Date _modifiedAt = null;
    private long _userId = 0;
    private String _screenName = "";
    private String _colorCode = "";

    public ColorLabelData() {

        _modifiedAt = new Date();
    }
    /**
     * The key is expected as "account:userId", so "acct:42" gives account "acct" and user id 42,
     * with screen name and color code left empty. A key with no colon makes keyArray[1] throw
     * ArrayIndexOutOfBoundsException, and a non-numeric id throws NumberFormatException. A key
     * round-trips with createKey only when the account contains no colon.
     */
    public ColorLabelData(String key) {

        final String[] keyArray = key.split(":");

        _account = keyArray[0];
        _modifiedAt = new Date();
        _userId = Long.valueOf(keyArray[1]);
    }

    public ColorLabelData(String account, long userId, String screenName, String colorCode) {

        _account = account;
        _modifiedAt = new Date();
        _userId = userId;
        _screenName = screenName;
        _colorCode = colorCode;
    }

    public String getAccount() {
        return _account;
    }

    public Date getModifiedAt() {
        return _modifiedAt;
    }

    /**
     * The primitive field is boxed into a Long, so this never returns null.
     */
    public Long getUserId() {
        return _userId;
    }

    public String getScreenName() {
        return _screenName;
    }

    public String getColorCode() {
        return _colorCode;
    }

    public void setAccount(String account) {
        _account = account;
    }

    public void setModifiedAt(Date modifiedAt) {
        _modifiedAt = modifiedAt;
    }

    public void setUserId(long userId) {
        _userId = userId;
    }

    public void setScreenName(String screenName) {
        _screenName = screenName;
    }

    public void setColorCode(String colorCode) {
        _colorCode = colorCode;
    }

    /**
     * Example: account "acct" and user id 42 give "acct:42".
     */
    public static String createKey(String account, long userId) {
        return account + ":" + Long.toString(userId);
    }

    public String getKey() {
        return createKey(_account, _userId);
    }

    public static int getDefaultColorResourceId(Context context) {
        final boolean isLightTheme = AndroidUtils.isLightTheme(context);
        // A light theme gets black and any other theme gets white.
        return isLightTheme ? R.color.black : R.color.white;
    }

    /**
     * 色を取得する。<br>
     * 
     * @param context
     * @return 色のresourceID
     */
    public int getColorResourceId(Context context) {

        // The code is compared case-sensitively with equals. A null, empty or unknown code all
        // give the theme default, so "Red" yields black or white. Example: "skyblue" gives
        // R.color.sky_blue.
        int resId = StringUtils.isNullOrEmpty(_colorCode) ? getDefaultColorResourceId(context) :
            _colorCode.equals(COLOR_CODE_RED) ? R.color.red :
            _colorCode.equals(COLOR_CODE_ORANGE) ? R.color.orange:
            _colorCode.equals(COLOR_CODE_YELLOW) ? R.color.yellow :
            _colorCode.equals(COLOR_CODE_LIGHT_GREEN) ? R.color.light_green :
            _colorCode.equals(COLOR_CODE_GREEN) ? R.color.green :
            _colorCode.equals(COLOR_CODE_SKYBLUE) ? R.color.sky_blue :
            _colorCode.equals(COLOR_CODE_BLUE) ? R.color.blue :
            _colorCode.equals(COLOR_CODE_PURPLE) ? R.color.purple :
            _colorCode.equals(COLOR_CODE_PINK) ? R.color.pink : getDefaultColorResourceId(context);

            return resId;
    }

    /**
     * 背景色を取得する。<br>
     * 
     * @param colorName
     * @return 色のresourceID
     */
    public static int getBackgroundColorResourceId(String colorName) {

        // The result stays 0 for a null, empty or unknown name, so callers can treat 0 as no
        // background.
        int resId = 0;

        if (!StringUtils.isNullOrEmpty(colorName)) {
            if (colorName.equals(COLOR_CODE_RED)) {
                resId = R.color.back_red;
            }
            else if (colorName.equals(COLOR_CODE_ORANGE)) {
                resId = R.color.back_orange;
            }
            else if (colorName.equals(COLOR_CODE_YELLOW)) {
                resId = R.color.back_yellow;
            }
            else if (colorName.equals(COLOR_CODE_LIGHT_GREEN)) {
                resId = R.color.back_light_green;
            }
            else if (colorName.equals(COLOR_CODE_GREEN)) {
                resId = R.color.back_green;
            }
            else if (colorName.equals(COLOR_CODE_SKYBLUE)) {
                resId = R.color.back_sky_blue;
            }
            else if (colorName.equals(COLOR_CODE_BLUE)) {
                resId = R.color.back_blue;
            }
            else if (colorName.equals(COLOR_CODE_PURPLE)) {
                resId = R.color.back_purple;
            }
            else if (colorName.equals(COLOR_CODE_PINK)) {
                resId = R.color.back_pink;
            }
            else if (colorName.equals(COLOR_CODE_RED + "2")) {
                resId = R.color.back_red_2;
            }
            else if (colorName.equals(COLOR_CODE_ORANGE + "2")) {
                resId = R.color.back_orange_2;
            }
            else if (colorName.equals(COLOR_CODE_YELLOW + "2")) {
                resId = R.color.back_yellow_2;
            }
            else if (colorName.equals(COLOR_CODE_LIGHT_GREEN + "2")) {
                resId = R.color.back_light_green_2;
            }
            else if (colorName.equals(COLOR_CODE_GREEN + "2")) {
                resId = R.color.back_green_2;
            }
            else if (colorName.equals(COLOR_CODE_SKYBLUE + "2")) {
                resId = R.color.back_sky_blue_2;
            }
            else if (colorName.equals(COLOR_CODE_BLUE + "2")) {
                resId = R.color.back_blue_2;
            }
            else if (colorName.equals(COLOR_CODE_PURPLE + "2")) {
                resId = R.color.back_purple_2;
            }
            else if (colorName.equals(COLOR_CODE_PINK + "2")) {
                resId = R.color.back_pink_2;
            }
            else if (colorName.equals(COLOR_CODE_RED + "3")) {
                resId = R.color.back_red_3;
            }
            else if (colorName.equals(COLOR_CODE_ORANGE + "3")) {
                resId = R.color.back_orange_3;
            }
            else if (colorName.equals(COLOR_CODE_YELLOW + "3")) {
                resId = R.color.back_yellow_3;
            }
            else if (colorName.equals(COLOR_CODE_LIGHT_GREEN + "3")) {
                resId = R.color.back_light_green_3;
            }
            else if (colorName.equals(COLOR_CODE_GREEN + "3")) {
                resId = R.color.back_green_3;
            }
            else if (colorName.equals(COLOR_CODE_SKYBLUE + "3")) {
                resId = R.color.back_sky_blue_3;
            }
            else if (colorName.equals(COLOR_CODE_BLUE + "3")) {
                resId = R.color.back_blue_3;
            }
            else if (colorName.equals(COLOR_CODE_PURPLE + "3")) {
                resId = R.color.back_purple_3;
            }
            else if (colorName.equals(COLOR_CODE_PINK + "3")) {
                resId = R.color.back_pink_3;
            }
            else if (colorName.equals("gray")) {
                resId = R.color.back_gray;
            }
            else if (colorName.equals("gray2")) {
                resId = R.color.back_gray_2;
            }
            else if (colorName.equals("gray3")) {
                resId = R.color.back_gray_3;
            }
        }

        return resId;
    }
}
