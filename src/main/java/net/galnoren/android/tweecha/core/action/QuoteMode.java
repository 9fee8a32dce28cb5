/*
 * Lists the ways a tweet can be quoted. Each mode carries whether to include the target, whether
 * to reply to the user, and a text prefix; the prefix is empty only for link_to_tweet.
 */
package net.galnoren.android.tweecha.core.action;

/**
 * 引用モード
 */
public enum QuoteMode {

    link_to_tweet(true, false, ""),
    // 他人のツイートへのリンク

    qt_with_in_reply_to(true, true, "QT"),
    // ユーザーへのリプライとリンク

    rt_with_in_reply_to(true, true, "RT"),
    // ユーザーへのリプライとリンク

    rt_without_in_reply_to(false, true, "RT");
    // 本文のみ (ただしハッシュタグとリンクを含む)

    public final boolean withTarget;
    public final boolean withInReplyTo;
    public final String prefix;

    QuoteMode(boolean withTarget, boolean withInReplyTo, String prefix) {
        this.withTarget = withTarget;
        this.withInReplyTo = withInReplyTo;
        this.prefix = prefix;
    }
    /**
     * valueOf throws for a null or unknown name, and the empty catch turns both cases into a null
     * result.
     */
    public static QuoteMode parse(String name) {
        QuoteMode r = null;
        try {
            r = QuoteMode.valueOf(name);
        } catch (Exception e) {
        }
        return r;
    }
}
