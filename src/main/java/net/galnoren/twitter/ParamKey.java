package net.galnoren.twitter;

/**
 * Constant names are the literal query keys, looked up through name().
 */
public enum ParamKey {
  url,
  q,        // /search page
  text,     // tweet page
  hashtags,
  status,   // /home page
  in_reply_to,
  screen_name, // /screen_name page
  via,
  status_id, // status page
}
