/*
 * Names the category header entries that TimelineUtils adds to its grouped list.
 */
package net.galnoren.android.tweecha.core.action;

/**
 * カテゴリ列挙
 */
public enum TimelineCategory {
    _category_,
    _category_main,
    _category_utils,
    _category_messages,
    _category_users,
    _category_retweets,
    _category_lists
}
