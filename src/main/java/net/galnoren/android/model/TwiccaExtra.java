/*
 * Maps each extra constant to the intent extra key it is sent under. Most keys equal the constant
 * name. text uses Intent.EXTRA_TEXT, and twicca_user_screen_name uses a key in the jp.r246.twicca
 * namespace.
 */
package net.galnoren.android.model;

import android.content.Intent;

public enum TwiccaExtra
{
    /**
     * The text goes under the standard Android EXTRA_TEXT key, so any receiver that reads that key
     * finds it.
     */
    text (Intent.EXTRA_TEXT),
    id ("id"),
    latitude ("latitude"),
    longitude ("longitude"),
    created_at ("created_at"),
    source ("source"),
    in_reply_to_status_id ("in_reply_to_status_id"),
    user_screen_name ("user_screen_name"),
    user_name ("user_name"),
    user_id ("user_id"),
    user_profile_image_url ("user_profile_image_url"),
    user_profile_image_url_mini ("user_profile_image_url_mini"),
    user_profile_image_url_normal ("user_profile_image_url_normal"),
    user_profile_image_url_bigger ("user_profile_image_url_bigger"),
    prefix ("prefix"),
    suffix ("suffix"),
    user_input ("user_input"),
    cursor ("cursor"),
    twicca_user_screen_name ("jp.r246.twicca.USER_SCREEN_NAME");

    public final String extraName;

    private TwiccaExtra(String extraName)
    {
        this.extraName = extraName;
    }
}
