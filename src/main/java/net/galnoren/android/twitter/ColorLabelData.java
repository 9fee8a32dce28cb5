/*
 * Serializable record tying a colour code to one user as seen from one account, identified by the
 * key account:userId; for example, account "main" and user 42 give "main:42". Besides plain
 * getters and setters, it maps its colour code to a foreground colour resource. That mapping falls
 * back to black on light themes and white otherwise. A separate static method looks up a
 * background colour resource from a colour name.
 */
package net.galnoren.android.twitter;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;

import net.galnoren.StringUtils;
import net.galnoren.android.AndroidUtils;
import net.galnoren.android.tweecha.R;

public class ColorLabelData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Colour codes recognised by getColorResourceId; any other value, including an empty one, gets
	 * the theme default colour.
	 */
	public static final String COLOR_CODE_RED         = "red";
	public static final String COLOR_CODE_ORANGE      = "orange";
	public static final String COLOR_CODE_YELLOW      = "yellow";
	public static final String COLOR_CODE_LIGHT_GREEN = "light_green";
	public static final String COLOR_CODE_GREEN       = "green";
	public static final String COLOR_CODE_SKYBLUE     = "skyblue";
	public static final String COLOR_CODE_BLUE        = "blue";
	public static final String COLOR_CODE_PURPLE      = "purple";
	public static final String COLOR_CODE_PINK        = "pink";

	private String _account               = "";
	private Date _modifiedAt              = null;
	private long _userId                  = 0;
	private String _screenName            = "";
	/**
	 * Empty by default, which getColorResourceId treats as no label.
	 */
	private String _colorCode             = "";

	public ColorLabelData(){this._modifiedAt = new Date();}

	/**
	 * Rebuilds a label from a key made by createKey, restoring only the account and user id; the
	 * screen name and colour code stay empty. For "main:42" the split gives account "main" and id
	 * 42. A key without a colon throws ArrayIndexOutOfBoundsException, and a non-numeric id throws
	 * NumberFormatException.
	 */
	public ColorLabelData(String key) {
		String[] keyAry = key.split(":");
		this._account = keyAry[0];
		this._modifiedAt = new Date();
		this._userId = Long.valueOf(keyAry[1]);
	}

	public ColorLabelData(String account, long userId, String screenName, String colorCode) {
		this._account = account;
		this._modifiedAt = new Date();
		this._userId = userId;
		this._screenName = screenName;
		this._colorCode = colorCode;
	}

	public String getAccount()   {return this._account;}
	public Date getModifiedAt()  {return this._modifiedAt;}
	/**
	 * Returns the primitive id boxed as a Long, so it is never null.
	 */
	public Long getUserId()      {return this._userId;}
	public String getScreenName(){return this._screenName;}
	public String getColorCode() {return this._colorCode;}

	public void setAccount(String account)     {this._account = account;}
	public void setModifiedAt(Date modifiedAt) {this._modifiedAt = modifiedAt;}
	public void setUserId(long userId)         {this._userId = userId;}
	public void setScreenName(String _screenName){this._screenName = _screenName;}
	public void setColorCode(String colorCode) {this._colorCode = colorCode;}

	/**
	 * Uses the same key format that the key constructor parses and that ColorLabelCache uses for
	 * lookups.
	 */
	public static String createKey(String account, long userId) {
		return account + ":" + Long.toString(userId);
	}

	public String getKey() {
		return ColorLabelData.createKey(_account, _userId);
	}

	/**
	 * Picks a contrasting text colour: black on a light theme, white on a dark one.
	 */
	public static int getDefaultColorResourceId(Context context) {
		int colorId = AndroidUtils.isLightTheme(context) ? R.color.black : R.color.white;
		return colorId;
	}

	/**
	 * Codes are matched case-sensitively with equals, so "Red" falls through to the default
	 * colour.
	 */
	public int getColorResourceId(Context context) {
		if(StringUtils.isNullOrEmpty(_colorCode))     {return ColorLabelData.getDefaultColorResourceId(context);}
		else if(_colorCode.equals(COLOR_CODE_RED))         {return R.color.red;}
		else if(_colorCode.equals(COLOR_CODE_ORANGE))      {return R.color.orange;}
		else if(_colorCode.equals(COLOR_CODE_YELLOW))      {return R.color.yellow;}
		else if(_colorCode.equals(COLOR_CODE_LIGHT_GREEN)) {return R.color.light_green;}
		else if(_colorCode.equals(COLOR_CODE_GREEN))       {return R.color.green;}
		else if(_colorCode.equals(COLOR_CODE_SKYBLUE))     {return R.color.sky_blue;}
		else if(_colorCode.equals(COLOR_CODE_BLUE))        {return R.color.blue;}
		else if(_colorCode.equals(COLOR_CODE_PURPLE))      {return R.color.purple;}
		else if(_colorCode.equals(COLOR_CODE_PINK))        {return R.color.pink;}
		else return ColorLabelData.getDefaultColorResourceId(context);
	}

	/**
	 * Unlike getColorResourceId, this also knows a second shade of each colour, named with a 2
	 * suffix such as "red2". A null, empty or unknown name returns 0, meaning no background colour
	 * was matched.
	 */
	public static int getBackgroundColorResourceId(String colorName) {
		int backgroundColorId = 0;
		if(!StringUtils.isNullOrEmpty(colorName)) {
			if(colorName.equals("red"))				backgroundColorId = R.color.back_red;
			else if(colorName.equals("orange"))		backgroundColorId = R.color.back_orange;
			else if(colorName.equals("yellow"))		backgroundColorId = R.color.back_yellow;
			else if(colorName.equals("light_green"))backgroundColorId = R.color.back_light_green;
			else if(colorName.equals("green"))		backgroundColorId = R.color.back_green;
			else if(colorName.equals("skyblue"))	backgroundColorId = R.color.back_sky_blue;
			else if(colorName.equals("blue"))		backgroundColorId = R.color.back_blue;
			else if(colorName.equals("purple"))		backgroundColorId = R.color.back_purple;
			else if(colorName.equals("pink"))		backgroundColorId = R.color.back_pink;
			else if(colorName.equals("red2"))		backgroundColorId = R.color.back_red_2;
			else if(colorName.equals("orange2"))	backgroundColorId = R.color.back_orange_2;
			else if(colorName.equals("yellow2"))	backgroundColorId = R.color.back_yellow_2;
			else if(colorName.equals("light_green2"))backgroundColorId = R.color.back_light_green_2;
			else if(colorName.equals("green2"))		backgroundColorId = R.color.back_green_2;
			else if(colorName.equals("skyblue2"))	backgroundColorId = R.color.back_sky_blue_2;
			else if(colorName.equals("blue2"))		backgroundColorId = R.color.back_blue_2;
			else if(colorName.equals("purple2"))	backgroundColorId = R.color.back_purple_2;
			else if(colorName.equals("pink2"))		backgroundColorId = R.color.back_pink_2;
		}
		return backgroundColorId;
	}
}
