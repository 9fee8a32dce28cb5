/*
 * Stand-in for the maker's latest-information files (revision-info.example/tweecha-revision/*.txt,
 * read by UpdateCheckTask) on this machine: a small HTTP server on 127.0.0.1 that answers each
 * file it holds with its text, "revision --- message", and 404 for any other name. Its files, the
 * edition's and language's information, start at revision 0 (nothing new); publish() puts out a
 * newer one. Point the app at it with the system property tweecha.revision.url = url().
 */
package stub.revision;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public final class RevisionInfoStubServer {
    private final HttpServer http;
    private final java.util.Map<String, String> files = new java.util.concurrent.ConcurrentHashMap<>();

    private RevisionInfoStubServer(int port) throws IOException {
        for (String name : new String[] { "tweecha-latest-info.txt", "tweecha-latest-info_ja.txt", "tweecha4jp-latest-info.txt" })
            files.put(name, "0 --- ");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        http.createContext("/tweecha-revision/", exchange -> {
            String info = files.get(exchange.getRequestURI().getPath().substring("/tweecha-revision/".length()));
            byte[] bytes = info == null ? new byte[0] : info.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(info != null ? 200 : 404, info != null ? bytes.length : -1);
            try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        });
        http.start();
    }

    /** Starts on port (0: any free port). */
    public static RevisionInfoStubServer start(int port) throws IOException { return new RevisionInfoStubServer(port); }

    /** The place of the files (the tweecha.revision.url setting). */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/tweecha-revision/"; }

    /** Puts out information with the given revision in the named file. */
    public void publish(String file, long revision, String message) { files.put(file, revision + " --- " + message); }

    public void stop() { http.stop(0); }
}
