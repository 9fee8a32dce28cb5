/*
 * Page kinds for parsed URLs; several names are also matched as path segments.
 */
package net.galnoren.twitter;

public enum PageType {
  unknown,
  redirect,
  search,
  tweet,
  share,
  home,
  follow,
  status,
  statuses,
}
