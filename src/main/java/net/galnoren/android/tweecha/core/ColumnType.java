/*
 * Enumerates the kinds of column the app can show.
 */
package net.galnoren.android.tweecha.core;

public enum ColumnType {
    Timeline, Lists, Conversation, Mentions, DirectMessages, Search, TweetDetil, Others, OtherFunction
}
