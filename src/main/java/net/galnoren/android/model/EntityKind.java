/*
 * Distinguishes the two kinds of inline text entity that TextEntity marks and TweetData turns into
 * links.
 */
package net.galnoren.android.model;

public enum EntityKind {
  User,
  HashTag
}
