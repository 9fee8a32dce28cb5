/*
 * Serializable column settings: a name and id that form its key, plus text and background color
 * names that map to color resource ids. getKey is computed on each call from the current name and
 * id, so setName and setId change the key. getColorResource falls back to a theme default for an
 * empty or unknown name. backgroundResource falls back to 0.
 */
package net.galnoren.android.tweecha.core.model;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;

import net.galnoren.android.tweecha.core.ColorRes;
import net.galnoren.android.util.AppUtils;
import net.galnoren.text.StringUtils;

public class Column implements Serializable {

    private String name = "";
    private Date updated = null;
    private long id = 0;
    private String background = "";
    private String color = "";

    public Column() {
        this.updated = new Date();
    }

    public Column(String name, long id, String background, String color) {
        this.name = name;
        this.updated = new Date();

        this.id = id;
        this.background = background;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    /**
     * The long field is autoboxed to a Long on return.
     */
    public Long getId() {
        return id;
    }

    public String getBackground() {
        return background;
    }

    public String getColor() {
        return color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public static String columnKey(String name, long id) {
        // Example: name "home" with id 42 gives "home:42"; ColumnCache stores columns under this
        // key.
        return name + ":" + Long.toString(id);
    }

    public String getKey() {
        return Column.columnKey(this.name, this.id);
    }

    public static int defaultColor(Context c) {
        // Black on a light theme, white otherwise; the Boolean from isLightTheme is unboxed.
        return AppUtils.isLightTheme(c).booleanValue() ? ColorRes.black : ColorRes.white;
    }

    public int getColorResource(Context c) {
        // An empty color gives the theme default; otherwise the name is compared,
        // case-sensitively, against nine fixed names, with "skyblue" mapping to the sky_blue
        // resource. Any other name, including variants such as "red2" that backgroundResource
        // accepts, also gives the theme default.
        return StringUtils.isEmpty(this.color)
                ? defaultColor(c)
                : this.color.equals("red")
                ? ColorRes.red
                : this.color.equals("orange")
                ? ColorRes.orange
                : this.color.equals("yellow")
                ? ColorRes.yellow
                : this.color.equals("light_green")
                ? ColorRes.light_green
                : this.color.equals("green")
                ? ColorRes.green
                : this.color.equals("skyblue")
                ? ColorRes.sky_blue
                : this.color.equals("blue")
                ? ColorRes.blue
                : this.color.equals("purple")
                ? ColorRes.purple
                : this.color.equals("pink")
                ? ColorRes.pink : defaultColor(c);
    }

    public static int backgroundResource(String background) {
        // 0 is returned for an empty or unrecognised name, so 0 means no background resource was
        // matched.
        int res = 0;
        if (!StringUtils.isEmpty(background)) {
            // Accepts 30 names: the nine base colors, their "2" and "3" variants, and gray, gray2
            // and gray3. Example: "skyblue2" gives back_sky_blue_2. String.equals is
            // case-sensitive, so "Red" gives 0.
            if (background.equals("red")) {
                res = ColorRes.back_red;
            } else if (background.equals("orange")) {
                res = ColorRes.back_orange;
            } else if (background.equals("yellow")) {
                res = ColorRes.back_yellow;
            } else if (background.equals("light_green")) {
                res = ColorRes.back_light_green;
            } else if (background.equals("green")) {
                res = ColorRes.back_green;
            } else if (background.equals("skyblue")) {
                res = ColorRes.back_sky_blue;
            } else if (background.equals("blue")) {
                res = ColorRes.back_blue;
            } else if (background.equals("purple")) {
                res = ColorRes.back_purple;
            } else if (background.equals("pink")) {
                res = ColorRes.back_pink;
            } else if (background.equals("red2")) {
                res = ColorRes.back_red_2;
            } else if (background.equals("orange2")) {
                res = ColorRes.back_orange_2;
            } else if (background.equals("yellow2")) {
                res = ColorRes.back_yellow_2;
            } else if (background.equals("light_green2")) {
                res = ColorRes.back_light_green_2;
            } else if (background.equals("green2")) {
                res = ColorRes.back_green_2;
            } else if (background.equals("skyblue2")) {
                res = ColorRes.back_sky_blue_2;
            } else if (background.equals("blue2")) {
                res = ColorRes.back_blue_2;
            } else if (background.equals("purple2")) {
                res = ColorRes.back_purple_2;
            } else if (background.equals("pink2")) {
                res = ColorRes.back_pink_2;
            } else if (background.equals("red3")) {
                res = ColorRes.back_red_3;
            } else if (background.equals("orange3")) {
                res = ColorRes.back_orange_3;
            } else if (background.equals("yellow3")) {
                res = ColorRes.back_yellow_3;
            } else if (background.equals("light_green3")) {
                res = ColorRes.back_light_green_3;
            } else if (background.equals("green3")) {
                res = ColorRes.back_green_3;
            } else if (background.equals("skyblue3")) {
                res = ColorRes.back_sky_blue_3;
            } else if (background.equals("blue3")) {
                res = ColorRes.back_blue_3;
            } else if (background.equals("purple3")) {
                res = ColorRes.back_purple_3;
            } else if (background.equals("pink3")) {
                res = ColorRes.back_pink_3;
            } else if (background.equals("gray")) {
                res = ColorRes.back_gray;
            } else if (background.equals("gray2")) {
                res = ColorRes.back_gray_2;
            } else if (background.equals("gray3")) {
                res = ColorRes.back_gray_3;
            }
        }
        return res;
    }

}
