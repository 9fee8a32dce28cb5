// Stand-in for the microblogging service's REST, OAuth and user-stream API, used by this project's
// tests and start command. It is NOT the real service: it keeps users, tweets, messages, follows,
// blocks and lists in memory on this machine and answers twitter4j 4.0.4 the way the service did.
// This class holds the state and all the rules; TwitterStubServer only maps HTTP onto it, and the
// seeding helpers for tests are the very methods the endpoints call.
package stub.twitter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.*;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Function;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import twitter4j.JSONObject;

/**
 * Keeps accounts, tweets, direct messages, lists, media, OAuth tokens and open user streams in
 * in-memory maps, and applies the service's rules to them; most public methods synchronize on the
 * instance, so concurrent endpoint threads act on one consistent state. Sign-in goes
 * createRequestToken, then approve or deny, then exchange, which hands out one access token per
 * user and consumer key. Changes that other clients should see are rendered with StubJson and
 * added to the queue of each matching StreamConn; closeStream removes the connection and then
 * appends the STOP marker.
 */
public final class StubState {

    /** An error the service answers as {"errors":[{"code":..,"message":..}]} with an HTTP status. */
    public static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int status, code;
        public ApiError(int status, int code, String message) { super(message); this.status = status; this.code = code; }
    }

    /** Image bytes kept by the stub (profile images, banners, photos). */
    public record Blob(byte[] data, String type, String ext, int width, int height) {}

    public record Media(long id, Blob blob) {}

    public record Token(String token, String secret, long userId, String screenName, String consumerKey) {}

    static final class RequestToken {
        final String token, secret, consumerKey, callback;
        long userId = -1; String verifier; boolean denied;
        RequestToken(String token, String secret, String consumerKey, String callback) {
            this.token = token; this.secret = secret; this.consumerKey = consumerKey; this.callback = callback;
        }
    }

    public static final class Account {
        final long id; final String screenName; final long createdAt = System.currentTimeMillis();
        String name, description = "", location = "", url; boolean isProtected;
        final Set<Long> friends = new LinkedHashSet<>(), followers = new LinkedHashSet<>(), blocks = new LinkedHashSet<>(),
                requestsIn = new LinkedHashSet<>(), requestsOut = new LinkedHashSet<>(), favorites = new LinkedHashSet<>(),
                spamReported = new LinkedHashSet<>();
        int statusesCount, spamReports, imageVersion, bannerVersion;
        Blob image, banner;
        Account(long id, String screenName, String name, boolean isProtected) {
            this.id = id; this.screenName = screenName; this.name = name; this.isProtected = isProtected;
        }
        public long id() { return id; }
        public String screenName() { return screenName; }
        public String name() { return name; }
        public boolean isProtected() { return isProtected; }
        public int spamReports() { return spamReports; }
        public String description() { return description; }
        public String location() { return location; }
        public String url() { return url; }
        public int imageVersion() { return imageVersion; }
        public int bannerVersion() { return bannerVersion; }
    }

    public static final class Tweet {
        final long id, userId, retweetOf; long createdAt = System.currentTimeMillis();
        final String text, source, lang; final List<Media> media;
        long inReplyToStatusId = -1, inReplyToUserId = -1; String inReplyToScreenName; boolean possiblySensitive;
        final Set<Long> favoritedBy = new LinkedHashSet<>(), retweets = new LinkedHashSet<>();
        Tweet(long id, long userId, String text, long retweetOf, String source, String lang, List<Media> media) {
            this.id = id; this.userId = userId; this.text = text; this.retweetOf = retweetOf;
            this.source = source; this.lang = lang; this.media = media;
        }
        public long id() { return id; }
        public long userId() { return userId; }
        public String text() { return text; }
        public boolean isRetweet() { return retweetOf > 0; }
        public long inReplyToStatusId() { return inReplyToStatusId; }
        public List<Media> media() { return media; }
    }

    public static final class DirectMessage {
        final long id, senderId, recipientId, createdAt = System.currentTimeMillis(); final String text;
        final Set<Long> hiddenFor = new HashSet<>();
        DirectMessage(long id, long senderId, long recipientId, String text) {
            this.id = id; this.senderId = senderId; this.recipientId = recipientId; this.text = text;
        }
        public long id() { return id; }
        public String text() { return text; }
    }

    public static final class UserList {
        final long id, ownerId, createdAt = System.currentTimeMillis();
        String name, slug, description; boolean isPublic;
        final Set<Long> members = new LinkedHashSet<>(), subscribers = new LinkedHashSet<>();
        UserList(long id, long ownerId) { this.id = id; this.ownerId = ownerId; }
        public long id() { return id; }
        public String slug() { return slug; }
        public String name() { return name; }
        public String description() { return description; }
        public boolean isPublic() { return isPublic; }
        public Set<Long> members() { return members; }
        public Set<Long> subscribers() { return subscribers; }
    }

    /** One open user stream: lines waiting to be written to the client. */
    public static final class StreamConn {
        static final String STOP = new String("stop");
        final long userId; final boolean repliesAll, withUserOnly; final List<String> track;
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        StreamConn(long userId, boolean repliesAll, boolean withUserOnly, List<String> track) {
            this.userId = userId; this.repliesAll = repliesAll; this.withUserOnly = withUserOnly; this.track = track;
        }
    }

    /** Places the trends endpoints know: woeid, name, country, country code, place type code, parent. */
    static final Object[][] PLACES = {
            {1, "Worldwide", "", null, 19, 0}, {23424856, "Japan", "Japan", "JP", 12, 1},
            {1118370, "Tokyo", "Japan", "JP", 7, 23424856}, {15015370, "Osaka", "Japan", "JP", 7, 23424856},
            {23424977, "United States", "United States", "US", 12, 1}, {2459115, "New York", "United States", "US", 7, 23424977},
            {23424975, "United Kingdom", "United Kingdom", "GB", 12, 1}, {44418, "London", "United Kingdom", "GB", 7, 23424975}};

    final Map<Long, Account> users = new LinkedHashMap<>();
    final Map<String, Account> byName = new HashMap<>();
    final TreeMap<Long, Tweet> tweets = new TreeMap<>();
    final TreeMap<Long, DirectMessage> dms = new TreeMap<>();
    final TreeMap<Long, UserList> lists = new TreeMap<>();
    final Map<Long, Media> media = new HashMap<>();
    final Map<String, RequestToken> requestTokens = new HashMap<>();
    final Map<String, Token> accessTokens = new HashMap<>();
    final Map<String, String> appNames = new HashMap<>();
    final List<StreamConn> streams = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * Users are numbered 1001, 1002 and so on, and tweets, messages, lists and media all draw from
     * one counter starting at 100,000,001. The service instead gives tweets time-based snowflake
     * ids, so ids here are small and say nothing about when an item was posted.
     */
    private long lastUserId = 1000, lastId = 100_000_000L;
    volatile String baseUrl = "http://127.0.0.1";

    long nextId() { return ++lastId; }

    String randomToken(int len) {
        String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(abc.charAt(random.nextInt(abc.length())));
        return sb.toString();
    }

    // ------------------------------------------------------------------ users and sign-in

    public synchronized Account createUser(String screenName, String name) { return createUser(screenName, name, false); }

    public synchronized Account createUser(String screenName, String name, boolean isProtected) {
        if (screenName == null || !screenName.matches("[A-Za-z0-9_]{1,15}"))
            throw new ApiError(403, 7, "Invalid screen name: " + screenName);
        if (byName.containsKey(screenName.toLowerCase())) throw new ApiError(403, 44, "Screen name is already taken.");
        Account a = new Account(++lastUserId, screenName, name == null || name.isEmpty() ? screenName : name, isProtected);
        users.put(a.id, a);
        byName.put(screenName.toLowerCase(), a);
        return a;
    }

    public synchronized Account user(long id) { return users.get(id); }

    public synchronized Account user(String screenName) { return screenName == null ? null : byName.get(screenName.toLowerCase()); }

    Account need(long id) {
        Account a = users.get(id);
        if (a == null) throw new ApiError(404, 50, "User not found.");
        return a;
    }

    Account need(String screenName) {
        Account a = user(screenName);
        if (a == null) throw new ApiError(404, 50, "User not found.");
        return a;
    }

    /** Names the application shown as a tweet's source for tweets posted with this consumer key. */
    public synchronized void registerApplication(String consumerKey, String name) { appNames.put(consumerKey, name); }

    synchronized String sourceFor(String consumerKey) {
        String name = appNames.getOrDefault(consumerKey, "Stub API client");
        return "<a href=\"" + baseUrl + "/\" rel=\"nofollow\">" + name + "</a>";
    }

    /** POST oauth/request_token: returns {token, secret}. */
    public synchronized String[] createRequestToken(String consumerKey, String callback) {
        RequestToken t = new RequestToken(randomToken(32), randomToken(40), consumerKey, callback);
        requestTokens.put(t.token, t);
        return new String[]{t.token, t.secret};
    }

    synchronized RequestToken requestToken(String token) {
        RequestToken t = token == null ? null : requestTokens.get(token);
        if (t == null) throw new ApiError(401, 89, "Invalid or expired token.");
        return t;
    }

    /** The user approves a request token on the authorize page; the user is created if needed. Returns the verifier. */
    public synchronized String approve(String requestToken, String screenName) {
        RequestToken t = requestToken(requestToken);
        Account a = user(screenName);
        if (a == null) a = createUser(screenName, screenName);
        t.userId = a.id;
        t.verifier = String.valueOf(1_000_000 + random.nextInt(9_000_000));
        return t.verifier;
    }

    public synchronized void deny(String requestToken) { requestToken(requestToken).denied = true; }

    /** POST oauth/access_token: trades an approved request token and its verifier for an access token. */
    public synchronized Token exchange(String requestToken, String verifier) {
        RequestToken t = requestToken(requestToken);
        if (t.denied || t.userId < 0 || t.verifier == null || !t.verifier.equals(verifier))
            throw new ApiError(401, 32, "Invalid oauth_verifier parameter");
        requestTokens.remove(requestToken);
        return issueAccessToken(t.consumerKey, t.userId);
    }

    /** Gives the access token of a user for an application; the same pair comes back on later sign-ins. */
    public synchronized Token issueAccessToken(String consumerKey, long userId) {
        Account a = need(userId);
        for (Token t : accessTokens.values()) if (t.userId == userId && Objects.equals(t.consumerKey, consumerKey)) return t;
        Token t = new Token(userId + "-" + randomToken(40), randomToken(45), userId, a.screenName, consumerKey);
        accessTokens.put(t.token, t);
        return t;
    }

    public synchronized Token issueAccessToken(String consumerKey, String screenName) {
        Account a = user(screenName);
        return issueAccessToken(consumerKey, (a != null ? a : createUser(screenName, screenName)).id);
    }

    public synchronized Token accessToken(String token) { return token == null ? null : accessTokens.get(token); }

    public synchronized Account updateProfile(long userId, String name, String url, String location, String description) {
        Account a = need(userId);
        if (name != null) { if (name.length() > 20) throw new ApiError(403, 120, "Account update failed: Name is too long."); a.name = name; }
        if (url != null) a.url = url.isEmpty() ? null : url.matches("(?i)https?://.*") ? url : "http://" + url;
        if (location != null) a.location = location;
        if (description != null) {
            if (description.length() > 160) throw new ApiError(403, 120, "Account update failed: Description is too long.");
            a.description = description;
        }
        event("user_update", a, a, null, a.id);
        return a;
    }

    public synchronized Account updateProfileImage(long userId, String fileName, byte[] data) {
        Account a = need(userId);
        if (data == null || data.length == 0) throw new ApiError(400, 38, "image parameter is missing.");
        a.image = blob(data, fileName);
        a.imageVersion++;
        event("user_update", a, a, null, a.id);
        return a;
    }

    public synchronized Account updateProfileBanner(long userId, String fileName, byte[] data) {
        Account a = need(userId);
        if (data != null && data.length == 0) throw new ApiError(400, 38, "banner parameter is missing.");
        a.banner = data == null ? null : blob(data, fileName);
        a.bannerVersion++;
        return a;
    }

    // ------------------------------------------------------------------ relations

    boolean follows(long a, long b) { Account x = users.get(a); return x != null && x.friends.contains(b); }

    boolean blocks(long a, long b) { Account x = users.get(a); return x != null && x.blocks.contains(b); }

    boolean canSee(Long viewer, Account author) {
        return !author.isProtected || viewer != null && (viewer == author.id || author.followers.contains(viewer));
    }

    boolean canSee(Long viewer, Tweet t) {
        return canSee(viewer, users.get(t.userId)) && (t.retweetOf < 0 || canSee(viewer, users.get(original(t).userId)));
    }

    public synchronized Account follow(long userId, long targetId) {
        Account me = need(userId), t = need(targetId);
        if (userId == targetId) throw new ApiError(403, 158, "You can't follow yourself.");
        if (t.blocks.contains(userId))
            throw new ApiError(403, 162, "You have been blocked from following this account at the request of the user.");
        if (me.friends.contains(targetId)) return t;
        if (t.isProtected) {
            if (!t.requestsIn.add(userId)) throw new ApiError(403, 160, "You've already requested to follow " + t.screenName + ".");
            me.requestsOut.add(targetId);
            return t;
        }
        me.blocks.remove(targetId);
        me.friends.add(targetId);
        t.followers.add(userId);
        event("follow", me, t, null, userId, targetId);
        return t;
    }

    /** What the protected user does on the web when accepting a follow request. */
    public synchronized Account acceptFollowRequest(long userId, long requesterId) {
        Account me = need(userId), r = need(requesterId);
        if (!me.requestsIn.remove(requesterId)) throw new ApiError(404, 34, "Sorry, that page does not exist.");
        r.requestsOut.remove(userId);
        r.friends.add(userId);
        me.followers.add(requesterId);
        event("follow", r, me, null, requesterId, userId);
        return r;
    }

    public synchronized Account unfollow(long userId, long targetId) {
        Account me = need(userId), t = need(targetId);
        t.requestsIn.remove(userId);
        me.requestsOut.remove(targetId);
        if (me.friends.remove(targetId)) {
            t.followers.remove(userId);
            event("unfollow", me, t, null, userId);
        }
        return t;
    }

    public synchronized Account block(long userId, long targetId) {
        Account me = need(userId), t = need(targetId);
        if (userId == targetId) throw new ApiError(403, 271, "You can't block yourself.");
        if (me.blocks.add(targetId)) {
            if (me.friends.remove(targetId)) t.followers.remove(userId);
            if (t.friends.remove(userId)) me.followers.remove(targetId);
            me.requestsIn.remove(targetId); t.requestsOut.remove(userId);
            t.requestsIn.remove(userId); me.requestsOut.remove(targetId);
            event("block", me, t, null, userId);
        }
        return t;
    }

    public synchronized Account unblock(long userId, long targetId) {
        Account me = need(userId), t = need(targetId);
        if (me.blocks.remove(targetId)) event("unblock", me, t, null, userId);
        return t;
    }

    /** users/report_spam: records the report and blocks the user, as the service does. */
    public synchronized Account reportSpam(long userId, long targetId) {
        Account me = need(userId), t = need(targetId);
        if (me.spamReported.add(targetId)) t.spamReports++;
        return block(userId, t.id);
    }

    public synchronized List<Long> friendIds(long userId) { return newestFirst(need(userId).friends); }

    public synchronized List<Long> blockIds(long userId) { return newestFirst(need(userId).blocks); }

    public synchronized List<Long> followerIds(long userId) { return newestFirst(need(userId).followers); }

    static List<Long> newestFirst(Collection<Long> ids) { List<Long> l = new ArrayList<>(ids); Collections.reverse(l); return l; }

    // ------------------------------------------------------------------ tweets

    Tweet original(Tweet t) { return t.retweetOf > 0 ? tweets.getOrDefault(t.retweetOf, t) : t; }

    Tweet retweetBy(Tweet original, long userId) {
        for (long id : original.retweets) { Tweet r = tweets.get(id); if (r != null && r.userId == userId) return r; }
        return null;
    }

    /** The tweet with this id as the viewer may see it (404 when missing, 403 when protected). */
    public synchronized Tweet visibleTweet(Long viewer, long id) {
        Tweet t = tweets.get(id);
        if (t == null) throw new ApiError(404, 144, "No status found with that ID.");
        if (!canSee(viewer, t)) throw new ApiError(403, 179, "Sorry, you are not authorized to see this status.");
        return t;
    }

    static int weightedLength(String text) {
        Matcher m = StubJson.URL.matcher(text);
        int len = text.codePointCount(0, text.length());
        while (m.find()) len += 23 - text.codePointCount(m.start(), m.end());
        return len;
    }

    /**
     * Guesses the language only from the script of the characters. Latin-script text in any
     * language comes out as "en" here, and Japanese text written only in kanji comes out as "zh",
     * whereas the service reports languages such as "fr" or "es" for Latin-script text.
     */
    static String lang(String text) {
        if (text.codePoints().anyMatch(c -> c >= 0x3040 && c <= 0x30ff)) return "ja";
        if (text.codePoints().anyMatch(c -> c >= 0xac00 && c <= 0xd7af)) return "ko";
        if (text.codePoints().anyMatch(c -> c >= 0x4e00 && c <= 0x9fff)) return "zh";
        return text.codePoints().anyMatch(Character::isLetter) ? "en" : "und";
    }

    public String mediaLink(long mediaId) { return baseUrl + "/p/" + mediaId; }

    /**
     * Media URLs name the host the system property stub.mediaBaseURL gives, as the service named its image host
     * (the tests give a host the app knows and reach this stand-in for it through the http.proxyHost setting);
     * without it, this stand-in itself.
     */
    public String mediaUrl(Media m) { return System.getProperty("stub.mediaBaseURL", baseUrl) + "/media/" + m.id + "." + m.blob.ext; }

    /** The media entity's type: video, animated_gif (a GIF of more than one frame) or photo. */
    static String mediaType(Blob b) {
        if (b.type.startsWith("video/")) return "video";
        if (b.type.equals("image/gif")) {
            try (javax.imageio.stream.ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(b.data))) {
                javax.imageio.ImageReader r = ImageIO.getImageReaders(in).next();
                r.setInput(in);
                if (r.getNumImages(true) > 1) return "animated_gif";
            } catch (IOException | RuntimeException ignore) { }
        }
        return "photo";
    }

    public synchronized Tweet post(long userId, String text) { return update(userId, text, -1, null, null, false, "web"); }

    public synchronized Tweet reply(long userId, String text, long inReplyToStatusId) {
        return update(userId, text, inReplyToStatusId, null, null, false, "web");
    }

    /** statuses/update and statuses/update_with_media (mediaData non-null). */
    public synchronized Tweet update(long userId, String text, long inReplyTo, String mediaName, byte[] mediaData,
                                     boolean sensitive, String source) {
        Account u = need(userId);
        text = text == null ? "" : text.trim();
        if (text.isEmpty() && mediaData == null) throw new ApiError(403, 170, "Missing required parameter: status.");
        if (weightedLength(text) > (mediaData == null ? 140 : 140 - 24)) throw new ApiError(403, 186, "Status is over 140 characters.");
        if (mediaData == null) {
            for (Tweet t : tweets.descendingMap().values())
                if (t.userId == userId && t.retweetOf < 0) {
                    if (t.text.equals(text)) throw new ApiError(403, 187, "Status is a duplicate.");
                    break;
                }
        }
        List<Media> ms = List.of();
        String full = text;
        if (mediaData != null) {
            if (mediaData.length == 0) throw new ApiError(400, 324, "The validation of media ids failed.");
            Media m = new Media(nextId(), blob(mediaData, mediaName));
            media.put(m.id, m);
            ms = List.of(m);
            full = (text + " " + mediaLink(m.id)).trim();
        }
        Tweet parent = inReplyTo > 0 ? tweets.get(inReplyTo) : null;
        if (parent != null && blocks(parent.userId, userId))
            throw new ApiError(403, 136, "You have been blocked from the author of this tweet.");
        Tweet t = new Tweet(nextId(), userId, full, -1, source == null ? "web" : source, lang(text), ms);
        t.possiblySensitive = sensitive;
        if (parent != null) {
            Account pa = users.get(parent.userId);
            // the service ignores in_reply_to_status_id unless the parent's author is mentioned
            if (pa.id == userId || mentionedIds(full).contains(pa.id)) {
                t.inReplyToStatusId = parent.id; t.inReplyToUserId = pa.id; t.inReplyToScreenName = pa.screenName;
            }
        }
        tweets.put(t.id, t);
        u.statusesCount++;
        deliverStatus(t);
        return t;
    }

    public synchronized Tweet retweet(long userId, long tweetId) { return retweet(userId, tweetId, "web"); }

    public synchronized Tweet retweet(long userId, long tweetId, String source) {
        Account me = need(userId);
        Tweet t = visibleTweet(userId, tweetId), o = original(t);
        Account author = users.get(o.userId);
        if (author.isProtected) throw new ApiError(403, 328, "Retweet is not permissible for this status.");
        if (author.blocks.contains(userId)) throw new ApiError(403, 136, "You have been blocked from the author of this tweet.");
        if (retweetBy(o, userId) != null) throw new ApiError(403, 327, "You have already retweeted this Tweet.");
        Tweet rt = new Tweet(nextId(), userId, "RT @" + author.screenName + ": " + o.text, o.id, source, o.lang, o.media);
        o.retweets.add(rt.id);
        tweets.put(rt.id, rt);
        me.statusesCount++;
        deliverStatus(rt);
        if (t != o && t.userId != userId) event("retweeted_retweet", me, users.get(t.userId), rt, t.userId);
        return rt;
    }

    public synchronized Tweet destroyStatus(long userId, long tweetId) {
        Tweet t = tweets.get(tweetId);
        if (t == null) throw new ApiError(404, 144, "No status found with that ID.");
        if (t.userId != userId) throw new ApiError(403, 183, "You may not delete another user's status.");
        remove(t);
        return t;
    }

    private void remove(Tweet t) {
        for (StreamConn c : streams)
            if (streamWants(c, t)) c.queue.add(StubJson.o("delete", StubJson.o("status", StubJson.o(
                    "id", t.id, "id_str", "" + t.id, "user_id", t.userId, "user_id_str", "" + t.userId))).toString());
        tweets.remove(t.id);
        users.get(t.userId).statusesCount--;
        if (t.retweetOf > 0) {
            Tweet o = tweets.get(t.retweetOf);
            if (o != null) o.retweets.remove(t.id);
        } else {
            for (long id : new ArrayList<>(t.retweets)) { Tweet r = tweets.get(id); if (r != null) remove(r); }
            for (long u : t.favoritedBy) users.get(u).favorites.remove(t.id);
        }
    }

    public synchronized Tweet favorite(long userId, long tweetId) {
        Account me = need(userId);
        Tweet t = visibleTweet(userId, tweetId), o = original(t);
        if (!o.favoritedBy.add(userId)) throw new ApiError(403, 139, "You have already favorited this status.");
        me.favorites.add(o.id);
        event("favorite", me, users.get(o.userId), o, userId, o.userId);
        if (t != o && t.userId != userId) event("favorited_retweet", me, users.get(t.userId), t, t.userId);
        return t;
    }

    public synchronized Tweet unfavorite(long userId, long tweetId) {
        Account me = need(userId);
        Tweet t = visibleTweet(userId, tweetId), o = original(t);
        if (!o.favoritedBy.remove(userId)) throw new ApiError(404, 144, "No status found with that ID.");
        me.favorites.remove(o.id);
        event("unfavorite", me, users.get(o.userId), o, userId, o.userId);
        return t;
    }

    /** Ids of the existing users a text mentions. */
    Set<Long> mentionedIds(String text) {
        Set<Long> ids = new LinkedHashSet<>();
        for (StubJson.Ent e : StubJson.parse(text)) {
            Account a = e.kind() == '@' ? user(e.value()) : null;
            if (a != null) ids.add(a.id);
        }
        return ids;
    }

    /** Home timeline rule: own tweets, and tweets of friends except their replies to people the user doesn't follow. */
    boolean inHome(long u, Tweet t, boolean repliesAll) {
        if (blocks(u, t.userId) || t.retweetOf > 0 && blocks(u, original(t).userId)) return false;
        if (t.userId == u) return true;
        if (!follows(u, t.userId)) return false;
        return repliesAll || t.inReplyToUserId <= 0 || t.inReplyToUserId == u || t.inReplyToUserId == t.userId
                || follows(u, t.inReplyToUserId);
    }

    public synchronized List<Tweet> homeTimeline(long userId) {
        need(userId);
        return filter(t -> inHome(userId, t, false));
    }

    public synchronized List<Tweet> mentionsTimeline(long userId) {
        need(userId);
        return filter(t -> t.retweetOf < 0 && t.userId != userId && !blocks(userId, t.userId) && canSee(userId, t)
                && mentionedIds(t.text).contains(userId));
    }

    public synchronized List<Tweet> userTimeline(Long viewer, long userId, boolean includeRts, boolean excludeReplies) {
        Account a = need(userId);
        if (!canSee(viewer, a)) throw new ApiError(401, 179, "Sorry, you are not authorized to see this status.");
        return filter(t -> t.userId == userId && (includeRts || t.retweetOf < 0) && (!excludeReplies || t.inReplyToStatusId < 0)
                && canSee(viewer, t));
    }

    public synchronized List<Tweet> retweetsOfMe(long userId) {
        return filter(t -> t.userId == userId && t.retweetOf < 0 && !t.retweets.isEmpty());
    }

    public synchronized List<Tweet> retweetsOf(Long viewer, long tweetId) {
        Tweet o = original(visibleTweet(viewer, tweetId));
        return filter(t -> t.retweetOf == o.id && canSee(viewer, t));
    }

    public synchronized List<Tweet> favorites(Long viewer, long userId) {
        List<Tweet> out = new ArrayList<>();
        for (long id : newestFirst(need(userId).favorites)) {
            Tweet t = tweets.get(id);
            if (t != null && canSee(viewer, t)) out.add(t);
        }
        return out;
    }

    private List<Tweet> filter(java.util.function.Predicate<Tweet> p) {
        List<Tweet> out = new ArrayList<>();
        for (Tweet t : tweets.descendingMap().values()) if (p.test(t)) out.add(t);
        return out;
    }

    Tweet latestVisible(Account a, Long viewer) {
        if (!canSee(viewer, a)) return null;
        for (Tweet t : tweets.descendingMap().values()) if (t.userId == a.id) return t;
        return null;
    }

    /** Paging as the service does it on lists sorted newest first: since_id, max_id, count, page (1-based). */
    public static <T> List<T> page(List<T> newestFirst, ToLongFunction<T> id, long sinceId, long maxId, int count, int page) {
        List<T> out = new ArrayList<>();
        int skip = Math.max(0, page - 1) * count;
        for (T t : newestFirst) {
            long i = id.applyAsLong(t);
            if (sinceId > 0 && i <= sinceId || maxId > 0 && i > maxId) continue;
            if (skip-- > 0) continue;
            if (out.size() == count) break;
            out.add(t);
        }
        return out;
    }

    // ------------------------------------------------------------------ search and trends

    static final Pattern TERM = Pattern.compile("(-?)(?:\"([^\"]*)\"|(\\S+))");

    /** search/tweets: words, "phrases", from:, to:, @user, #tag, lang:, since:/until:, filter:images|media|links|retweets,
     *  exclude:retweets, include:retweets, the ? :) :( operators, ( a OR b ) groups, and -term to exclude any of these. */
    public synchronized List<Tweet> search(Long viewer, String q) {
        // Every stored tweet is searched, however old, whereas the service's standard search only
        // reaches back about a week.
        List<java.util.function.Predicate<Tweet>> preds = new ArrayList<>(), group = null;
        Matcher m = TERM.matcher(q == null ? "" : q);
        while (m.find()) {
            boolean not = !m.group(1).isEmpty();
            String raw = m.group(3) != null ? m.group(3) : m.group(2);
            boolean opens = m.group(3) != null && raw.startsWith("("), closes = m.group(3) != null && raw.endsWith(")") && (group != null || opens);
            if (opens) { group = new ArrayList<>(); raw = raw.substring(1); }
            if (closes && !raw.isEmpty()) raw = raw.substring(0, raw.length() - 1);
            if (!raw.equals("OR") && !raw.isEmpty()) {
                java.util.function.Predicate<Tweet> p = term(raw, m.group(2) != null);
                if (p != null) (group != null ? group : preds).add(not ? p.negate() : p);
            }
            if (closes) {
                List<java.util.function.Predicate<Tweet>> any = group;
                group = null;
                preds.add(t -> any.stream().anyMatch(p -> p.test(t)));
            }
        }
        return filter(t -> canSee(viewer, t) && (viewer == null || !blocks(viewer, t.userId) && !blocks(viewer, original(t).userId))
                && preds.stream().allMatch(p -> p.test(t)));
    }

    private java.util.function.Predicate<Tweet> term(String raw, boolean phrase) {
        String low = raw.toLowerCase(Locale.ROOT);
        int colon = low.indexOf(':');
        String op = !phrase && colon > 0 ? low.substring(0, colon) : "", arg = op.isEmpty() ? low : low.substring(colon + 1);
        switch (op) {
            case "from": return t -> users.get(t.userId).screenName.equalsIgnoreCase(strip(arg));
            case "to": return t -> strip(arg).equalsIgnoreCase(t.inReplyToScreenName)
                    || t.retweetOf < 0 && t.text.toLowerCase().startsWith("@" + strip(arg));
            case "lang": return t -> t.lang.equals(arg);
            case "since": return t -> t.createdAt >= day(arg);
            case "until": return t -> t.createdAt < day(arg);
            case "filter":
                switch (arg) {
                    case "images": case "media": case "twimg": return t -> !original(t).media.isEmpty();
                    case "links": return t -> !original(t).media.isEmpty()
                            || StubJson.parse(t.text).stream().anyMatch(e -> e.kind() == 'u');
                    case "retweets": case "nativeretweets": return t -> t.retweetOf > 0;
                    case "replies": return t -> t.inReplyToStatusId > 0;
                    default: return t -> false;
                }
            case "exclude": return arg.startsWith("retweets") || arg.equals("nativeretweets") ? t -> t.retweetOf < 0
                    : arg.equals("replies") ? t -> t.inReplyToStatusId < 0 : null;
            case "include": return null;
            default:
        }
        if (!phrase && (low.startsWith("@") || low.startsWith("#")) && low.length() > 1) {
            char kind = low.charAt(0);
            return t -> StubJson.parse(t.text).stream().anyMatch(e -> e.kind() == kind && e.value().equalsIgnoreCase(low.substring(1)));
        }
        // The question and attitude operators ("?", ":)" and ":(") match tweets whose text contains them.
        if (!phrase && (low.equals("?") || low.equals(":)") || low.equals(":("))) return t -> t.text.contains(low);
        boolean ascii = low.chars().allMatch(c -> c < 128);
        Pattern word = Pattern.compile((ascii ? "(?<![\\p{L}\\p{N}_])" : "") + Pattern.quote(low) + (ascii ? "(?![\\p{L}\\p{N}_])" : ""));
        return t -> word.matcher(t.text.toLowerCase(Locale.ROOT)).find();
    }

    private static String strip(String s) { return s.startsWith("@") ? s.substring(1) : s; }

    private static long day(String ymd) {
        try { return LocalDate.parse(ymd).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(); }
        catch (RuntimeException e) { throw new ApiError(400, 44, "since/until parameter is invalid."); }
    }

    /** users/search: every word must occur in the screen name, name or description; tweet operators
     *  such as exclude:retweets are ignored, as the service ignores them here. */
    public synchronized List<Account> searchUsers(Long viewer, String q) {
        String[] words = (q == null ? "" : q.toLowerCase(Locale.ROOT).replace("@", "").replaceAll("(^|\\s)-?[a-z_]+:\\S*", " ")).trim().split("\\s+");
        List<Account> out = new ArrayList<>();
        for (Account a : users.values()) {
            String hay = (a.screenName + " " + a.name + " " + a.description).toLowerCase(Locale.ROOT);
            if (!words[0].isEmpty() && Arrays.stream(words).allMatch(hay::contains) && (viewer == null || !blocks(a.id, viewer))) out.add(a);
        }
        String first = words[0];
        out.sort(Comparator.<Account>comparingInt(a -> a.screenName.equalsIgnoreCase(first) ? 0
                        : a.screenName.toLowerCase(Locale.ROOT).startsWith(first) ? 1
                        : (a.screenName + " " + a.name).toLowerCase(Locale.ROOT).contains(first) ? 2 : 3)
                .thenComparing(a -> -a.followers.size()).thenComparing(a -> a.id));
        return out;
    }

    /** Hashtags of the stored public tweets (retweets count too), most used first. */
    public synchronized List<Map.Entry<String, Integer>> trends(int woeid) {
        // The woeid is only checked against PLACES and is not used after that, so every place gets
        // the same list. The service gives each location its own trends.
        if (Arrays.stream(PLACES).noneMatch(p -> (int) p[0] == woeid)) throw new ApiError(404, 34, "Sorry, that page does not exist.");
        Map<String, Integer> counts = new HashMap<>();
        Map<String, String> spelling = new HashMap<>();
        for (Tweet t : tweets.values()) {
            if (users.get(t.userId).isProtected) continue;
            Set<String> seen = new HashSet<>();
            for (StubJson.Ent e : StubJson.parse(t.text)) {
                if (e.kind() != '#' || !seen.add(e.value().toLowerCase(Locale.ROOT))) continue;
                counts.merge(e.value().toLowerCase(Locale.ROOT), 1, Integer::sum);
                spelling.put(e.value().toLowerCase(Locale.ROOT), "#" + e.value());
            }
        }
        List<Map.Entry<String, Integer>> out = new ArrayList<>();
        counts.forEach((k, v) -> out.add(Map.entry(spelling.get(k), v)));
        out.sort(Comparator.<Map.Entry<String, Integer>>comparingInt(e -> -e.getValue()).thenComparing(Map.Entry::getKey));
        return out.size() > 50 ? out.subList(0, 50) : out;
    }

    // ------------------------------------------------------------------ direct messages

    public synchronized DirectMessage sendDirectMessage(long senderId, long recipientId, String text) {
        Account s = need(senderId), r = need(recipientId);
        if (text == null || text.isBlank()) throw new ApiError(403, 170, "Missing required parameter: text.");
        if (text.codePointCount(0, text.length()) > 10000)
            throw new ApiError(403, 354, "The text of your direct message is over the max character limit.");
        if (senderId != recipientId && (r.blocks.contains(senderId) || !r.friends.contains(senderId)))
            throw new ApiError(403, 150, "You cannot send messages to users who are not following you.");
        DirectMessage d = new DirectMessage(nextId(), s.id, r.id, text);
        dms.put(d.id, d);
        for (long u : new LinkedHashSet<>(List.of(senderId, recipientId))) deliver(u, v -> StubJson.o("direct_message", StubJson.dm(this, d, v)));
        return d;
    }

    public synchronized DirectMessage visibleDirectMessage(long userId, long id) {
        DirectMessage d = dms.get(id);
        if (d == null || d.hiddenFor.contains(userId) || d.senderId != userId && d.recipientId != userId)
            throw new ApiError(404, 34, "Sorry, that page does not exist.");
        return d;
    }

    /** Deletes the message for this user (the other party keeps it). */
    public synchronized DirectMessage destroyDirectMessage(long userId, long id) {
        DirectMessage d = visibleDirectMessage(userId, id);
        d.hiddenFor.add(userId);
        deliver(userId, v -> StubJson.o("delete", StubJson.o("direct_message", StubJson.o("id", d.id, "id_str", "" + d.id,
                "user_id", userId, "user_id_str", "" + userId))));
        return d;
    }

    public synchronized List<DirectMessage> receivedDirectMessages(long userId) {
        List<DirectMessage> out = new ArrayList<>();
        for (DirectMessage d : dms.descendingMap().values()) if (d.recipientId == userId && !d.hiddenFor.contains(userId)) out.add(d);
        return out;
    }

    public synchronized List<DirectMessage> sentDirectMessages(long userId) {
        List<DirectMessage> out = new ArrayList<>();
        for (DirectMessage d : dms.descendingMap().values()) if (d.senderId == userId && !d.hiddenFor.contains(userId)) out.add(d);
        return out;
    }

    // ------------------------------------------------------------------ lists

    /** A list the viewer may see: private lists only to their owner. */
    public synchronized UserList list(Long viewer, long listId) {
        UserList l = lists.get(listId);
        if (l == null || !l.isPublic && (viewer == null || viewer != l.ownerId)) throw new ApiError(404, 34, "Sorry, that page does not exist.");
        return l;
    }

    public synchronized UserList list(Long viewer, long ownerId, String slug) {
        for (UserList l : lists.values()) if (l.ownerId == ownerId && l.slug.equalsIgnoreCase(slug)) return list(viewer, l.id);
        throw new ApiError(404, 34, "Sorry, that page does not exist.");
    }

    private UserList owned(long userId, long listId) {
        UserList l = list(userId, listId);
        if (l.ownerId != userId) throw new ApiError(403, 93, "This list does not belong to you.");
        return l;
    }

    /** lists/list: lists the user owns and subscribes to that the viewer may see (owned first when reverse). */
    public synchronized List<UserList> listsOf(Long viewer, long userId, boolean reverse) {
        need(userId);
        List<UserList> owned = new ArrayList<>(), subscribed = new ArrayList<>();
        for (UserList l : lists.descendingMap().values()) {
            if (!l.isPublic && (viewer == null || viewer != l.ownerId)) continue;
            if (l.ownerId == userId) owned.add(l); else if (l.subscribers.contains(userId)) subscribed.add(l);
        }
        if (reverse) { owned.addAll(subscribed); return owned; }
        subscribed.addAll(owned);
        return subscribed;
    }

    int listedCount(Account a) {
        int n = 0;
        for (UserList l : lists.values()) if (l.isPublic && l.members.contains(a.id)) n++;
        return n;
    }

    public synchronized UserList createList(long ownerId, String name, boolean isPublic, String description) {
        Account o = need(ownerId);
        if (name == null || name.isBlank()) throw new ApiError(403, 170, "Missing required parameter: name.");
        if (name.length() > 25) throw new ApiError(403, 120, "Name is too long.");
        UserList l = new UserList(nextId(), ownerId);
        l.name = name; l.isPublic = isPublic; l.description = description == null ? "" : description;
        String base = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]+", "-").replaceAll("^-|-$", ""), slug = base.isEmpty() ? "list" : base;
        for (int i = 2; slugTaken(ownerId, slug); i++) slug = base + "-" + i;
        l.slug = slug;
        lists.put(l.id, l);
        event("list_created", o, o, l, ownerId);
        return l;
    }

    private boolean slugTaken(long ownerId, String slug) {
        return lists.values().stream().anyMatch(l -> l.ownerId == ownerId && l.slug.equals(slug));
    }

    public synchronized UserList updateList(long userId, long listId, String name, Boolean isPublic, String description) {
        UserList l = owned(userId, listId);
        if (name != null && !name.isBlank()) l.name = name;
        if (isPublic != null) l.isPublic = isPublic;
        if (description != null) l.description = description;
        Account o = users.get(userId);
        event("list_updated", o, o, l, userId);
        return l;
    }

    public synchronized UserList destroyList(long userId, long listId) {
        UserList l = owned(userId, listId);
        Account o = users.get(userId);
        event("list_destroyed", o, o, l, userId);
        lists.remove(listId);
        return l;
    }

    public synchronized UserList addListMember(long userId, long listId, long memberId) {
        UserList l = owned(userId, listId);
        Account o = users.get(userId), m = need(memberId);
        if (m.blocks.contains(userId)) throw new ApiError(403, 106, "You cannot add this user to the list.");
        if (l.members.size() >= 5000) throw new ApiError(403, 104, "You aren't allowed to add members to this list.");
        if (l.members.add(memberId)) event("list_member_added", o, m, l, userId, memberId);
        return l;
    }

    public synchronized UserList removeListMember(long userId, long listId, long memberId) {
        UserList l = owned(userId, listId);
        Account o = users.get(userId), m = need(memberId);
        if (l.members.remove(memberId)) event("list_member_removed", o, m, l, userId, memberId);
        return l;
    }

    public synchronized UserList subscribeList(long userId, long listId) {
        UserList l = list(userId, listId);
        if (l.subscribers.add(userId)) event("list_user_subscribed", need(userId), users.get(l.ownerId), l, userId, l.ownerId);
        return l;
    }

    public synchronized UserList unsubscribeList(long userId, long listId) {
        UserList l = list(userId, listId);
        if (l.subscribers.remove(userId)) event("list_user_unsubscribed", need(userId), users.get(l.ownerId), l, userId, l.ownerId);
        return l;
    }

    public synchronized List<Tweet> listStatuses(Long viewer, long listId, boolean includeRts) {
        UserList l = list(viewer, listId);
        return filter(t -> l.members.contains(t.userId) && (includeRts || t.retweetOf < 0) && canSee(viewer, t)
                && (viewer == null || !blocks(viewer, t.userId)));
    }

    // ------------------------------------------------------------------ user streams

    public StreamConn openStream(long userId, boolean repliesAll, boolean withUserOnly, String track) {
        List<String> words = new ArrayList<>();
        if (track != null) for (String w : track.split(",")) if (!w.isBlank()) words.add(w.trim().toLowerCase(Locale.ROOT));
        StreamConn c = new StreamConn(userId, repliesAll, withUserOnly, words);
        synchronized (this) {
            need(userId);
            c.queue.add(StubJson.o("friends", StubJson.a(friendIds(userId))).toString());
            streams.add(c);
        }
        return c;
    }

    public void closeStream(StreamConn c) { streams.remove(c); c.queue.add(StreamConn.STOP); }

    public void closeAllStreams() { for (StreamConn c : streams) closeStream(c); }

    public int openStreamCount() { return streams.size(); }

    boolean streamWants(StreamConn c, Tweet t) {
        long u = c.userId;
        if (t.userId == u) return true;
        Tweet o = original(t);
        if (!canSee(u, t) || blocks(u, t.userId) || blocks(u, o.userId)) return false;
        if (o != t && o.userId == u) return true;
        if (t.retweetOf < 0 && mentionedIds(t.text).contains(u)) return true;
        if (!c.withUserOnly && inHome(u, t, c.repliesAll)) return true;
        String low = t.text.toLowerCase(Locale.ROOT);
        return c.track.stream().anyMatch(w -> Arrays.stream(w.split("\\s+")).allMatch(low::contains));
    }

    void deliverStatus(Tweet t) {
        for (StreamConn c : streams) if (streamWants(c, t)) c.queue.add(StubJson.status(this, t, c.userId).toString());
    }

    void deliver(long userId, Function<Long, JSONObject> render) {
        for (StreamConn c : streams) if (c.userId == userId) c.queue.add(render.apply(c.userId).toString());
    }

    void event(String name, Account source, Account target, Object targetObject, long... to) {
        long now = System.currentTimeMillis();
        for (long u : new LinkedHashSet<>(Arrays.stream(to).boxed().toList()))
            deliver(u, v -> StubJson.event(this, name, source, target, targetObject, v, now));
    }

    // ------------------------------------------------------------------ images

    static Blob blob(byte[] data, String fileName) {
        String type = "application/octet-stream", ext = "bin";
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') { type = "image/png"; ext = "png"; }
        else if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) { type = "image/jpeg"; ext = "jpg"; }
        else if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') { type = "image/gif"; ext = "gif"; }
        else if (data.length > 11 && data[8] == 'W' && data[9] == 'E' && data[10] == 'B') { type = "image/webp"; ext = "webp"; }
        else if (data.length > 11 && data[4] == 'f' && data[5] == 't' && data[6] == 'y' && data[7] == 'p') { type = "video/mp4"; ext = "mp4"; }
        else if (fileName != null && fileName.matches(".*\\.[A-Za-z0-9]{2,4}")) ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        int w = 0, h = 0;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img != null) { w = img.getWidth(); h = img.getHeight(); }
        } catch (IOException | RuntimeException ignore) { }
        return new Blob(data, type, ext, w, h);
    }

    private final Map<Long, Blob> defaultImages = new HashMap<>();

    /** The default profile image: a plain square in a colour taken from the user id. */
    synchronized Blob defaultImage(long userId) {
        // Each user gets a square in their own colour, while the service serves the same default
        // image to every user who has not uploaded one.
        return defaultImages.computeIfAbsent(userId, id -> {
            BufferedImage img = new BufferedImage(73, 73, BufferedImage.TYPE_INT_RGB);
            int rgb = java.awt.Color.HSBtoRGB((id * 0.618034f) % 1f, 0.45f, 0.85f) & 0xffffff;
            for (int x = 0; x < 73; x++) for (int y = 0; y < 73; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
            return new Blob(out.toByteArray(), "image/png", "png", 73, 73);
        });
    }

    public String profileImageUrl(Account a) {
        return baseUrl + "/profile_images/" + a.id + "/" + a.imageVersion + "_normal." + (a.image == null ? "png" : a.image.ext);
    }

    public String bannerUrl(Account a) { return a.banner == null ? null : baseUrl + "/profile_banners/" + a.id + "/" + a.bannerVersion; }

    /** Seeding: the tweet as if it had been posted hours hours earlier. */
    public synchronized Tweet backdate(long tweetId, int hours) {
        Tweet t = tweets.get(tweetId);
        t.createdAt -= hours * 3_600_000L;
        return t;
    }
}
