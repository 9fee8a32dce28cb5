/*
 * Holds one user's color label for one account: the account, the labelled user's id and screen
 * name, a color code and a modification time. The key "account:userId" ties it to ColorLabelCache
 * and the database. It also maps color-code strings to Android color resources. Foreground colors
 * fall back to a theme default, and background shades also accept "2" and "3" variants.
 */
package net.galnoren.android.tweecha.data;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;

import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.util.StringUtils;

public class ColorLabelData implements Serializable {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Values stored in _colorCode. The same strings with "2" or "3" appended name background
	 * variants.
	 */
	public static final String	COLOR_CODE_RED				= "red";
	public static final String	COLOR_CODE_ORANGE			= "orange";
	public static final String	COLOR_CODE_YELLOW			= "yellow";
	public static final String	COLOR_CODE_LIGHT_GREEN= "light_green";
	public static final String	COLOR_CODE_GREEN			= "green";
	public static final String	COLOR_CODE_SKYBLUE		= "skyblue";
	public static final String	COLOR_CODE_BLUE				= "blue";
	public static final String	COLOR_CODE_PURPLE			= "purple";
	public static final String	COLOR_CODE_PINK				= "pink";

	private String			_account;
	private Date				_modifiedAt;
	private long				_userId;
	private String			_screenName;
	private String			_colorCode;

	/**
	 * Strings start empty and the user id starts at 0; _modifiedAt ends as the construction time.
	 */
	public ColorLabelData() {
		_account = "";
		_modifiedAt = null;
		_userId = 0;
		_screenName = "";
		_colorCode = "";
		_modifiedAt = new Date();
	}

	/**
	 * Parses a key made by createKey: "acct:42" gives account "acct" and user id 42. The account
	 * part must contain no ':', since the id is read from the second piece of the split. Screen
	 * name and color code stay empty.
	 */
	public ColorLabelData(String key) {
		this();
		String[] keys = key.split(":");
		_account = keys[0];
		_modifiedAt = new Date();
		_userId = Long.valueOf(keys[1]);
	}

	public ColorLabelData(String account,
												long userId,
												String screenName,
												String colorCode) {
		this();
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
	 * The primitive field is boxed to a Long on return.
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

	public void setAccount(String value) {
		_account = value;
	}

	public void setModifiedAt(Date value) {
		_modifiedAt = value;
	}

	public void setUserId(long value) {
		_userId = value;
	}

	public void setScreenName(String value) {
		_screenName = value;
	}

	public void setColorCode(String value) {
		_colorCode = value;
	}

	/**
	 * Joins account and user id with ':', so account "acct" and id 42 give "acct:42". The key
	 * constructor parses this same format.
	 */
	public static String createKey(String account, long userId) {
		StringBuilder sb = new StringBuilder();
		sb.append(account).append(":").append(Long.toString(userId));
		return sb.toString();
	}

	public String getKey() {
		return createKey(_account, _userId);
	}

	/**
	 * Black for a light theme and white otherwise, as decided by AndroidUtils.isLightTheme.
	 */
	public static int getDefaultColorResourceId(Context context) {
		return AndroidUtils.isLightTheme(context) ? R.color.black : R.color.white;
	}

	/**
	 * A null or empty code and any code not among the nine constants both fall back to the theme
	 * default. Matching is exact and case-sensitive, so "skyblue" gives R.color.sky_blue but
	 * "SkyBlue" gives the default.
	 */
	public int getColorResourceId(Context context) {
		if (StringUtils.isNullOrEmpty(_colorCode)) {
			return getDefaultColorResourceId(context);
		}
		if (_colorCode.equals(COLOR_CODE_RED)) {
			return R.color.red;
		} else if (_colorCode.equals(COLOR_CODE_ORANGE)) {
			return R.color.orange;
		} else if (_colorCode.equals(COLOR_CODE_YELLOW)) {
			return R.color.yellow;
		} else if (_colorCode.equals(COLOR_CODE_LIGHT_GREEN)) {
			return R.color.light_green;
		} else if (_colorCode.equals(COLOR_CODE_GREEN)) {
			return R.color.green;
		} else if (_colorCode.equals(COLOR_CODE_SKYBLUE)) {
			return R.color.sky_blue;
		} else if (_colorCode.equals(COLOR_CODE_BLUE)) {
			return R.color.blue;
		} else if (_colorCode.equals(COLOR_CODE_PURPLE)) {
			return R.color.purple;
		} else if (_colorCode.equals(COLOR_CODE_PINK)) {
			return R.color.pink;
		}
		return getDefaultColorResourceId(context);
	}

	/**
	 * Accepts the nine base codes, the same codes with a "2" or "3" suffix, and "gray", "gray2"
	 * and "gray3"; for example, "light_green3" gives R.color.back_light_green_3. A null, empty or
	 * unmatched name returns 0, which is not a valid Android resource id, so callers can test for
	 * it.
	 */
	public static int getBackgroundColorResourceId(String colorName) {
		int colorResourceId = 0;

		if (!StringUtils.isNullOrEmpty(colorName)) {
			if (colorName.equals(COLOR_CODE_RED)) {
				colorResourceId = R.color.back_red;
			} else if (colorName.equals(COLOR_CODE_ORANGE)) {
				colorResourceId = R.color.back_orange;
			} else if (colorName.equals(COLOR_CODE_YELLOW)) {
				colorResourceId = R.color.back_yellow;
			} else if (colorName.equals(COLOR_CODE_LIGHT_GREEN)) {
				colorResourceId = R.color.back_light_green;
			} else if (colorName.equals(COLOR_CODE_GREEN)) {
				colorResourceId = R.color.back_green;
			} else if (colorName.equals(COLOR_CODE_SKYBLUE)) {
				colorResourceId = R.color.back_sky_blue;
			} else if (colorName.equals(COLOR_CODE_BLUE)) {
				colorResourceId = R.color.back_blue;
			} else if (colorName.equals(COLOR_CODE_PURPLE)) {
				colorResourceId = R.color.back_purple;
			} else if (colorName.equals(COLOR_CODE_PINK)) {
				colorResourceId = R.color.back_pink;
			} else if (colorName.equals(COLOR_CODE_RED + "2")) {
				colorResourceId = R.color.back_red_2;
			} else if (colorName.equals(COLOR_CODE_ORANGE + "2")) {
				colorResourceId = R.color.back_orange_2;
			} else if (colorName.equals(COLOR_CODE_YELLOW + "2")) {
				colorResourceId = R.color.back_yellow_2;
			} else if (colorName.equals(COLOR_CODE_LIGHT_GREEN + "2")) {
				colorResourceId = R.color.back_light_green_2;
			} else if (colorName.equals(COLOR_CODE_GREEN + "2")) {
				colorResourceId = R.color.back_green_2;
			} else if (colorName.equals(COLOR_CODE_SKYBLUE + "2")) {
				colorResourceId = R.color.back_sky_blue_2;
			} else if (colorName.equals(COLOR_CODE_BLUE + "2")) {
				colorResourceId = R.color.back_blue_2;
			} else if (colorName.equals(COLOR_CODE_PURPLE + "2")) {
				colorResourceId = R.color.back_purple_2;
			} else if (colorName.equals(COLOR_CODE_PINK + "2")) {
				colorResourceId = R.color.back_pink_2;
			} else if (colorName.equals(COLOR_CODE_RED + "3")) {
				colorResourceId = R.color.back_red_3;
			} else if (colorName.equals(COLOR_CODE_ORANGE + "3")) {
				colorResourceId = R.color.back_orange_3;
			} else if (colorName.equals(COLOR_CODE_YELLOW + "3")) {
				colorResourceId = R.color.back_yellow_3;
			} else if (colorName.equals(COLOR_CODE_LIGHT_GREEN + "3")) {
				colorResourceId = R.color.back_light_green_3;
			} else if (colorName.equals(COLOR_CODE_GREEN + "3")) {
				colorResourceId = R.color.back_green_3;
			} else if (colorName.equals(COLOR_CODE_SKYBLUE + "3")) {
				colorResourceId = R.color.back_sky_blue_3;
			} else if (colorName.equals(COLOR_CODE_BLUE + "3")) {
				colorResourceId = R.color.back_blue_3;
			} else if (colorName.equals(COLOR_CODE_PURPLE + "3")) {
				colorResourceId = R.color.back_purple_3;
			} else if (colorName.equals(COLOR_CODE_PINK + "3")) {
				colorResourceId = R.color.back_pink_3;
			} else if (colorName.equals("gray")) {
				colorResourceId = R.color.back_gray;
			} else if (colorName.equals("gray2")) {
				colorResourceId = R.color.back_gray_2;
			} else if (colorName.equals("gray3")) {
				colorResourceId = R.color.back_gray_3;
			}
		}

		return colorResourceId;
	}

}
