/*
 * Enumerates the layouts or contexts in which a tweet row is shown.
 */
package net.galnoren.android.tweecha.core;

public enum TweetViewType {
    Timeline, Detail, Conversation, RetweetedBy, ListMember, ListMemberOthers
}
