/*
 * Intent categories built as a fixed prefix plus the constant name, such as OWNER.
 */
package net.galnoren.android.model;

public enum TwiccaCategory
{
    OWNER,
    USER;

    public static String toCategoryName(TwiccaCategory category)
    {
        return "jp.r246.twicca.category." + category.name();
    }
}
