/*
 * Stand-in for the TwitLonger service on this machine: it keeps each posted long text and answers
 * with the short status to tweet (the text's start, " (cont)" and a link to the whole), as
 * com.teamboid.twitterapi.utilities.TwitlongerHelper reads it (<content>...</content>).
 */
package stub.twitlonger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public final class TwitlongerStubServer {
    /** One posted text: the form fields the client sent. */
    public record Post(long id, String username, String message, long inReply, String inReplyUser) {}

    private final HttpServer http;
    private final List<Post> posts = new ArrayList<>();

    private TwitlongerStubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        http.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            String message = form.getOrDefault("message", "");
            int status = "POST".equals(exchange.getRequestMethod()) && !message.isEmpty() ? 200 : 400;
            String answer = "";
            if (status == 200) {
                Post p;
                synchronized (posts) {
                    p = new Post(posts.size() + 1, form.get("username"), message,
                            Long.parseLong(form.getOrDefault("in_reply", "0")), form.get("in_reply_user"));
                    posts.add(p);
                }
                String head = message.codePointCount(0, message.length()) > 100
                        ? message.substring(0, message.offsetByCodePoints(0, 100)) : message;
                String content = head + " (cont) " + url() + "show/" + p.id();
                answer = "<twitlonger><post><id>" + p.id() + "</id><content>"
                        + content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                        + "</content></post></twitlonger>";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        });
        http.start();
    }

    /** Starts on port (0: any free port). */
    public static TwitlongerStubServer start(int port) throws IOException { return new TwitlongerStubServer(port); }

    /** The address the client posts to (the twitlonger.url setting). */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public List<Post> posts() { synchronized (posts) { return new ArrayList<>(posts); } }

    public void stop() { http.stop(0); }
}
