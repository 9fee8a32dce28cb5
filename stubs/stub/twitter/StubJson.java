// Stand-in for the microblogging service's REST, OAuth and user-stream API, used by this project's
// tests and start command. It is NOT the real service. This class writes the stub's state as the
// JSON that twitter4j 4.0.4 parses (StatusJSONImpl, UserJSONImpl, DirectMessageJSONImpl,
// UserListJSONImpl, RelationshipJSONImpl, ...), using twitter4j's own bundled JSON classes.
package stub.twitter;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stub.twitter.StubState.Account;
import stub.twitter.StubState.DirectMessage;
import stub.twitter.StubState.Media;
import stub.twitter.StubState.Tweet;
import stub.twitter.StubState.UserList;
import twitter4j.JSONArray;
import twitter4j.JSONException;
import twitter4j.JSONObject;

/**
 * Builds each JSON reply from the stub's state. status, user, dm, list, relationship and event
 * assemble key-value pairs through o and put, which write a null value as JSON null and rethrow a
 * JSONException as IllegalStateException. Text entities come from parse, which takes URL matches
 * first and then keeps only the mentions and hashtags that overlap no entity already found. escape
 * records, for each raw offset, its offset in the HTML-escaped text, so entity indices point into
 * the escaped text. A retweet gets its original's counts and media, with the original nested as
 * retweeted_status.
 */
final class StubJson {
    private StubJson() { }

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).withZone(ZoneOffset.UTC);
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).withZone(ZoneOffset.UTC);

    static String date(long millis) { return DATE.format(Instant.ofEpochMilli(millis)); }

    /** A JSON object from key, value pairs; a null value is written as JSON null. */
    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return j;
    }

    static JSONArray a(Collection<?> items) {
        JSONArray a = new JSONArray();
        for (Object x : items) a.put(x);
        return a;
    }

    static JSONObject error(int code, String message) { return o("errors", a(List.of(o("code", code, "message", message)))); }

    static Object idOrNull(long id) { return id > 0 ? (Object) id : null; }

    static Object strOrNull(long id) { return id > 0 ? (Object) ("" + id) : null; }

    // ------------------------------------------------------------------ entities

    /** An entity found in raw text: '@' mention, '#' hashtag or 'u' URL, with char offsets. */
    record Ent(char kind, int start, int end, String value) {}

    static final Pattern URL = Pattern.compile("(?i)\\bhttps?://[^\\s\\u3000<>\"]+");
    static final Pattern MENTION = Pattern.compile("(?<![\\p{L}\\p{N}_@＠])[@＠]([A-Za-z0-9_]{1,20})");
    static final Pattern HASHTAG = Pattern.compile("(?<![\\p{L}\\p{N}_&#＃])[#＃]([\\p{L}\\p{M}\\p{N}_]*[\\p{L}\\p{M}_][\\p{L}\\p{M}\\p{N}_]*)");

    static List<Ent> parse(String text) {
        List<Ent> out = new ArrayList<>();
        Matcher m = URL.matcher(text);
        while (m.find()) {
            int end = m.end();
            while (end > m.start() && ".,;:!?)]}'。、".indexOf(text.charAt(end - 1)) >= 0) end--;
            out.add(new Ent('u', m.start(), end, text.substring(m.start(), end)));
        }
        for (Object[] kind : new Object[][]{{MENTION, '@'}, {HASHTAG, '#'}}) {
            m = ((Pattern) kind[0]).matcher(text);
            while (m.find()) {
                int s = m.start(), e = m.end();
                if (out.stream().noneMatch(x -> x.start() < e && s < x.end())) out.add(new Ent((char) kind[1], s, e, m.group(1)));
            }
        }
        out.sort(Comparator.comparingInt(Ent::start));
        return out;
    }

    /** HTML-escapes &, < and > as the service does; map[i] is the escaped offset of raw offset i. */
    static String escape(String raw, int[] map) {
        StringBuilder sb = new StringBuilder(raw.length() + 16);
        for (int i = 0; i < raw.length(); i++) {
            map[i] = sb.length();
            char c = raw.charAt(i);
            sb.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : String.valueOf(c));
        }
        map[raw.length()] = sb.length();
        return sb.toString();
    }

    static String displayUrl(String url) {
        String d = url.replaceFirst("(?i)^https?://", "");
        return d.length() > 26 ? d.substring(0, 25) + "…" : d;
    }

    static JSONObject urlEntity(String url, int start, int end) {
        return o("url", url, "expanded_url", url, "display_url", displayUrl(url), "indices", a(List.of(start, end)));
    }

    /**
     * Entities of a text (indices into the escaped text, which twitter4j slides back onto the unescaped one).
     * text[0] receives the escaped text. Photos are found by their link in the text.
     */
    static JSONObject entities(StubState s, String raw, List<Media> media, Tweet owner, String[] text) {
        int[] map = new int[raw.length() + 1];
        text[0] = escape(raw, map);
        JSONArray mentions = new JSONArray(), tags = new JSONArray(), urls = new JSONArray(), photos = new JSONArray();
        for (Ent e : parse(raw)) {
            JSONArray idx = a(List.of(map[e.start()], map[e.end()]));
            if (e.kind() == '@') {
                Account u = s.user(e.value());
                if (u != null) mentions.put(o("screen_name", u.screenName, "name", u.name, "id", u.id, "id_str", "" + u.id, "indices", idx));
            } else if (e.kind() == '#') {
                tags.put(o("text", e.value(), "indices", idx));
            } else {
                Media m = media.stream().filter(x -> s.mediaLink(x.id()).equals(e.value())).findFirst().orElse(null);
                if (m == null) { urls.put(urlEntity(e.value(), map[e.start()], map[e.end()])); continue; }
                Account ou = s.users.get(owner.userId);
                photos.put(o("id", m.id(), "id_str", "" + m.id(), "indices", idx, "media_url", s.mediaUrl(m),
                        "media_url_https", s.mediaUrl(m), "url", e.value(), "display_url", displayUrl(e.value()),
                        "expanded_url", s.baseUrl + "/" + ou.screenName + "/status/" + owner.id + "/photo/1",
                        "type", StubState.mediaType(m.blob()), "sizes", sizes(m.blob().width(), m.blob().height())));
            }
        }
        JSONObject ent = o("hashtags", tags, "symbols", new JSONArray(), "user_mentions", mentions, "urls", urls);
        if (photos.length() > 0) put(ent, "media", photos);
        return ent;
    }

    static JSONObject sizes(int w, int h) {
        JSONObject sizes = o("thumb", o("w", Math.min(150, w), "h", Math.min(150, h), "resize", "crop"));
        int[] max = {340, 600, 1024};
        String[] names = {"small", "medium", "large"};
        for (int i = 0; i < 3; i++) {
            double f = Math.min(1.0, max[i] / (double) Math.max(1, Math.max(w, h)));
            put(sizes, names[i], o("w", (int) Math.round(w * f), "h", (int) Math.round(h * f), "resize", "fit"));
        }
        return sizes;
    }

    static void put(JSONObject j, String key, Object value) {
        try { j.put(key, value == null ? JSONObject.NULL : value); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    // ------------------------------------------------------------------ objects

    static JSONObject status(StubState s, Tweet t, Long viewer) {
        Tweet o = s.original(t);
        String[] text = new String[1];
        JSONObject ent = entities(s, t.text, o.media, o, text);
        Tweet mine = viewer == null ? null : s.retweetBy(o, viewer);
        // In this stub, geo, coordinates, place and contributors are always null and
        // is_quote_status is always false, whatever the tweet; the real service fills these from
        // each tweet's own location and quote data.
        JSONObject j = o("created_at", date(t.createdAt), "id", t.id, "id_str", "" + t.id, "text", text[0], "source", t.source,
                "truncated", false, "in_reply_to_status_id", idOrNull(t.inReplyToStatusId),
                "in_reply_to_status_id_str", strOrNull(t.inReplyToStatusId), "in_reply_to_user_id", idOrNull(t.inReplyToUserId),
                "in_reply_to_user_id_str", strOrNull(t.inReplyToUserId), "in_reply_to_screen_name", t.inReplyToScreenName,
                "user", user(s, s.users.get(t.userId), viewer, false), "geo", null, "coordinates", null, "place", null,
                "contributors", null, "is_quote_status", false, "retweet_count", o.retweets.size(),
                "favorite_count", o.favoritedBy.size(), "entities", ent,
                "favorited", viewer != null && o.favoritedBy.contains(viewer), "retweeted", mine != null, "lang", t.lang);
        if (o != t) put(j, "retweeted_status", status(s, o, viewer));
        if (!o.media.isEmpty()) {
            put(j, "extended_entities", o("media", ent.opt("media")));
            put(j, "possibly_sensitive", o.possiblySensitive);
        }
        if (mine != null && o == t) put(j, "current_user_retweet", o("id", mine.id, "id_str", "" + mine.id));
        return j;
    }

    static JSONObject user(StubState s, Account u, Long viewer, boolean withStatus) {
        int[] map = new int[u.description.length() + 1];
        String desc = escape(u.description, map);
        JSONArray descUrls = new JSONArray();
        for (Ent e : parse(u.description)) if (e.kind() == 'u') descUrls.put(urlEntity(e.value(), map[e.start()], map[e.end()]));
        JSONArray urlUrls = u.url == null ? new JSONArray() : a(List.of(urlEntity(u.url, 0, u.url.length())));
        String image = s.profileImageUrl(u);
        // In this stub, utc_offset and time_zone are fixed null, verified is fixed false, lang is
        // fixed "en" and the profile colours are fixed for every account; the real service reports
        // each account's own settings.
        JSONObject j = o("id", u.id, "id_str", "" + u.id, "name", u.name, "screen_name", u.screenName, "location", u.location,
                "description", desc, "url", u.url, "entities", o("url", o("urls", urlUrls), "description", o("urls", descUrls)),
                "protected", u.isProtected, "followers_count", u.followers.size(), "friends_count", u.friends.size(),
                "listed_count", s.listedCount(u), "created_at", date(u.createdAt), "favourites_count", u.favorites.size(),
                "utc_offset", null, "time_zone", null, "geo_enabled", false, "verified", false, "statuses_count", u.statusesCount,
                "lang", "en", "contributors_enabled", false, "is_translator", false, "is_translation_enabled", false,
                "profile_background_color", "C0DEED", "profile_background_image_url", null,
                "profile_background_image_url_https", null, "profile_background_tile", false,
                "profile_image_url", image, "profile_image_url_https", image, "profile_banner_url", s.bannerUrl(u),
                "profile_link_color", "0084B4", "profile_sidebar_border_color", "C0DEED", "profile_sidebar_fill_color", "DDEEF6",
                "profile_text_color", "333333", "profile_use_background_image", true, "has_extended_profile", false,
                "default_profile", true, "default_profile_image", u.image == null,
                "following", viewer != null && u.followers.contains(viewer),
                "follow_request_sent", viewer != null && u.requestsIn.contains(viewer), "notifications", false);
        if (withStatus) {
            Tweet last = s.latestVisible(u, viewer);
            if (last != null) { JSONObject st = status(s, last, viewer); st.remove("user"); put(j, "status", st); }
        }
        return j;
    }

    static JSONObject dm(StubState s, DirectMessage d, Long viewer) {
        String[] text = new String[1];
        JSONObject ent = entities(s, d.text, List.of(), null, text);
        Account from = s.users.get(d.senderId), to = s.users.get(d.recipientId);
        return o("id", d.id, "id_str", "" + d.id, "text", text[0], "sender_id", from.id, "sender_id_str", "" + from.id,
                "sender_screen_name", from.screenName, "recipient_id", to.id, "recipient_id_str", "" + to.id,
                "recipient_screen_name", to.screenName, "created_at", date(d.createdAt),
                "sender", user(s, from, viewer, false), "recipient", user(s, to, viewer, false), "entities", ent);
    }

    static JSONObject list(StubState s, UserList l, Long viewer) {
        Account owner = s.users.get(l.ownerId);
        return o("id", l.id, "id_str", "" + l.id, "name", l.name, "full_name", "@" + owner.screenName + "/" + l.slug,
                "slug", l.slug, "description", l.description, "subscriber_count", l.subscribers.size(),
                "member_count", l.members.size(), "uri", "/" + owner.screenName + "/lists/" + l.slug,
                "mode", l.isPublic ? "public" : "private", "following", viewer != null && l.subscribers.contains(viewer),
                "created_at", date(l.createdAt), "user", user(s, owner, viewer, false));
    }

    static JSONObject relationship(StubState s, Account a, Account b) {
        // muting, notifications_enabled and all_replies are fixed false in this stub, whatever the
        // accounts do; the real service reports the source account's actual mute and notification
        // settings.
        return o("relationship", o(
                "source", o("id", a.id, "id_str", "" + a.id, "screen_name", a.screenName, "following", a.friends.contains(b.id),
                        "followed_by", b.friends.contains(a.id), "blocking", a.blocks.contains(b.id), "blocked_by", b.blocks.contains(a.id),
                        "muting", false, "can_dm", b.friends.contains(a.id) && !b.blocks.contains(a.id),
                        "notifications_enabled", false, "want_retweets", a.friends.contains(b.id), "all_replies", false,
                        "marked_spam", a.spamReported.contains(b.id), "following_requested", b.requestsIn.contains(a.id),
                        "following_received", a.requestsIn.contains(b.id)),
                "target", o("id", b.id, "id_str", "" + b.id, "screen_name", b.screenName, "following", b.friends.contains(a.id),
                        "followed_by", a.friends.contains(b.id), "following_requested", a.requestsIn.contains(b.id),
                        "following_received", b.requestsIn.contains(a.id))));
    }

    /** A user-stream event: source, target and (for tweets and lists) target_object, rendered for the stream's user. */
    static JSONObject event(StubState s, String name, Account source, Account target, Object object, Long viewer, long when) {
        JSONObject j = o("event", name, "created_at", date(when), "source", user(s, source, viewer, false),
                "target", user(s, target, viewer, false));
        if (object instanceof Tweet t) put(j, "target_object", status(s, t, viewer));
        if (object instanceof UserList l) put(j, "target_object", list(s, l, viewer));
        return j;
    }

    static JSONObject location(Object[] p) {
        return o("name", p[1], "placeType", o("code", p[4], "name", (int) p[4] == 19 ? "Supername" : (int) p[4] == 12 ? "Country" : "Town"),
                "url", "http://where.yahooapis.com/v1/place/" + p[0], "parentid", p[5], "country", p[2], "woeid", p[0], "countryCode", p[3]);
    }
}
