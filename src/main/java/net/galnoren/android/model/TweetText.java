/*
 * Splits tweet text into its leading reply mentions (prefix), a trailing RT/QT quote (suffix) and
 * the body between them, using TwitterUtils; getText joins the three back together.
 */
package net.galnoren.android.model;

public class TweetText
{
    public String prefix;
    public String body;
    public String suffix;

    public TweetText(String text)
    {
        this.prefix = TwitterUtils.stripReplyPrefix(text);
        this.suffix = TwitterUtils.extractRetweetSuffix(text);
        // Prefix and suffix can overlap: for "@a RT @b" the prefix is "@a " (3) and the suffix is
        // " RT @b" (6), and 9 > 8, so the body is empty instead of substring throwing.
        if (text.length() < prefix.length() + suffix.length())
        {
            this.body = "";
        }
        else
        {
            this.body = text.substring(prefix.length(), text.length() - suffix.length());
        }
    }

    public String getText()
    {
        return prefix + body + suffix;
    }
}
