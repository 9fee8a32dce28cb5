/*
 * Stand-in for the maker's latest-information files (revision-info.example/tweecha-revision/*.txt,
 * read by UpdateCheckTask) on this machine: a small HTTP server on 127.0.0.1 that answers every
 * "<name>.txt" with the one information text it holds, "revision --- message". It starts with
 * revision 0 (nothing new); publish() puts out a newer one. Point the app at it with the system
 * property tweecha.revision.url = url().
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
    private volatile String info = "0 --- ";

    private RevisionInfoStubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        http.createContext("/", exchange -> {
            byte[] bytes = info.getBytes(StandardCharsets.UTF_8);
            boolean found = exchange.getRequestURI().getPath().endsWith(".txt");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
            try (OutputStream out = exchange.getResponseBody()) { if (found) out.write(bytes); }
        });
        http.start();
    }

    /** Starts on port (0: any free port). */
    public static RevisionInfoStubServer start(int port) throws IOException { return new RevisionInfoStubServer(port); }

    /** The place of the files (the tweecha.revision.url setting). */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/tweecha-revision/"; }

    /** Puts out information with the given revision. */
    public void publish(long revision, String message) { info = revision + " --- " + message; }

    public void stop() { http.stop(0); }
}
