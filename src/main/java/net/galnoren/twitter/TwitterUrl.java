/*
 * Parses a Twitter URL into its raw text, URI, query parameters and page type, and later builds
 * tweet text or reads ids from those parameters. parse removes the hash-bang marker before
 * building the URI but parses the query from the original text. classify then inspects the host
 * and path segments and writes values taken from the path, such as status_id, screen_name and q,
 * into the same map. Every parameter maps to a list, and only its first element is read.
 */
package net.galnoren.twitter;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.galnoren.text.HttpClient;
import net.galnoren.text.ListUtils;
import net.galnoren.text.StringUtils;

public class TwitterUrl {
  public String rawUrl;
  public URI uri;
  /**
   * Maps parameter names to lists of string values, and classify adds entries to it.
   */
  public Map params;
  public PageType pageType;

  public static URI toUri(String url) {
    URI u = null;
    try {
      u = new URI(url);
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }
    return u;
  }

  public static List splitPath(String s) {
    // Removes empty segments left by leading, doubled or trailing slashes, walking backward so a
    // removal doesn't shift indices not yet visited. For example, /a//b/ gives [a, b].
    List path = new ArrayList(Arrays.asList(s.split("/")));
    for (int i = path.size() - 1; 0 <= i; --i) {
      String segment = (String)path.get(i);
      if (StringUtils.isEmpty(segment)) {
        path.remove(i);
      }
    }
    return path;
  }

  public static String lastSegment(List path) {
    // A null or empty path gives an empty string.
    return (ListUtils.isNotEmpty(path)) ? (String)path.get(path.size() - 1) : "";
  }

  public static PageType classify(URI uri, Map params) {
    // A null URI, such as toUri returns on a syntax error, is classified as tweet.
    if (uri == null) return PageType.tweet;

    final String host = uri.getHost();
    // Any host ending in twitter.com passes, including subdomains.
    if (host == null || !host.endsWith("twitter.com")) {
      return PageType.unknown;
    }

    // The raw path keeps its percent-escapes, which are decoded only for /search/<query>.
    final List path = splitPath(uri.getRawPath());
    final String tail = lastSegment(path);

    // The last-segment checks run first, so /search/<query> reaches the two-segment branch only
    // when the query isn't one of these names.
    if (StringUtils.isEqual(PageType.redirect.name(), tail)) {
      return PageType.redirect;
    }

    if (StringUtils.isEqual(PageType.search.name(), tail)) {
      return PageType.search;
    }

    if (StringUtils.isEqual(PageType.follow.name(), tail)) {
      return PageType.follow;
    }

    if (StringUtils.isEqual(PageType.tweet.name(), tail)) {
      return PageType.tweet;
    }

    // A share page is reported as tweet.
    if (StringUtils.isEqual(PageType.share.name(), tail)) {
      return PageType.tweet;
    }

    if (StringUtils.isEqual(PageType.home.name(), tail)) {
      // The home page's status parameter is copied into text so toTweetText can find it.
      List statusParams = (List)params.get(ParamKey.status.name());
      String status = ListUtils.isNotEmpty(statusParams) ? (String)statusParams.get(0) : "";
      HttpClient.putParam(params, ParamKey.text.name(), status);
      return PageType.tweet;
    }

    // For example, /someone/status/20 stores status_id 20; the statuses spelling maps to the same
    // page type.
    if (3 <= path.size()) {
      // /screenName/status/statusId
      if (StringUtils.isEqual(PageType.status.name(), (String)path.get(1))) {
        String statusId = (String)path.get(2);
        HttpClient.putParam(params, ParamKey.status_id.name(), statusId);
        return PageType.status;
      }
      if (StringUtils.isEqual(PageType.statuses.name(), (String)path.get(1))) {
        String statusId = (String)path.get(2);
        HttpClient.putParam(params, ParamKey.status_id.name(), statusId);
        return PageType.status;
      }
    } else if (2 == path.size()) {
      if (StringUtils.isEqual(PageType.search.name(), (String)path.get(0))) {
        // A q query parameter takes precedence, so the path query is used only when q is absent or
        // empty.
        if (!ListUtils.isNotEmpty((List)params.get(ParamKey.q.name()))) {
          String q = "";
          try {
            // /search/<query>
            q = URLDecoder.decode((String)path.get(1), "UTF-8");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
          HttpClient.putParam(params, ParamKey.q.name(), q);
        }
        return PageType.search;
      }
    } else if (1 == path.size()) {
      // /screenName
      String name = (String)path.get(0);
      // A single segment, such as /someone, is treated as a profile and reported as follow.
      HttpClient.putParam(params, ParamKey.screen_name.name(), name);
      return PageType.follow;
    }

    return PageType.unknown;
  }

  public static TwitterUrl parse(String url) {
    TwitterUrl o = new TwitterUrl();
    o.rawUrl = url;
    // Removing /#! turns the hash-bang form /#!/someone into /someone, so the path sits where the
    // URI parser expects it rather than in the fragment.
    o.uri = toUri(url.replace("/#!", ""));
    // The query is parsed from the unmodified url.
    o.params = HttpClient.parseQuery(url);
    o.pageType = classify(o.uri, o.params);
    return o;
  }

  public String firstParam(ParamKey key) {
    List list = (List)params.get(key.name());
    return ListUtils.isNotEmpty(list) ? (String)list.get(0) : "";
  }

  public String toTweetText(String via) {
    String name = firstParam(ParamKey.screen_name);
    String text = firstParam(ParamKey.text);
    String url = firstParam(ParamKey.url);
    String hashtags = StringUtils.splitAndPrefix(firstParam(ParamKey.hashtags), ",", " #", null);

    // Assembles "@name text url", then the hashtags, then " @via", adding each part only when
    // non-empty. For example, text hi, url u and via me gives "hi u @me".
    StringBuilder sb = new StringBuilder();
    if (StringUtils.isNotEmpty(name)) {
      sb.append("@" + name + " ");
    }
    if (StringUtils.isNotEmpty(text)) {
      sb.append(text);
    }
    if (StringUtils.isNotEmpty(url)) {
      sb.append(" " + url);
    }
    if (StringUtils.isNotEmpty(hashtags)) {
      sb.append(hashtags);
    }
    if (StringUtils.isNotEmpty(via)) {
      sb.append(" @" + via);
    }

    return sb.toString();
  }

  public long inReplyToId() {
    // A missing, empty, non-numeric or out-of-range in_reply_to gives 0.
    long id = 0;
    String idStr = firstParam(ParamKey.in_reply_to);
    try {
      if (!StringUtils.isEmpty(idStr)) {
        id = Long.parseLong(idStr);
      }
    } catch (NumberFormatException e) {
      // not a number: keep 0
    }
    return id;
  }
}
