/*
 * Runs a loopback HTTP server for tests and routes every https URL the code opens to it. The
 * constructor installs the JVM-wide https handler, starts the server on a free port and publishes
 * that port in a system property. The handler reads the property on each connection, so the server
 * opened last receives the traffic, and close() clears it so https fails again. Each request is
 * queued with its method, URI, headers and body and answered with the current status and reply.
 * take and poll drain that queue, discarding requests whose URI does not start with the prefix.
 */
package testsupport;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An HTTP server on 127.0.0.1 that records each request. While one is open, every https URL the
 * code opens is sent to it instead, path and query kept; with none open, https URLs fail.
 */
public final class LocalServer implements AutoCloseable {
  private static final String PORT_PROPERTY = "testsupport.https.port";

  public static final class Request {
    public final String method;
    public final String uri;
    public final Headers headers;
    public final String body;

    Request(String method, String uri, Headers headers, String body) {
      this.method = method;
      this.uri = uri;
      this.headers = headers;
      this.body = body;
    }
  }

  private final HttpServer server;
  private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
  /**
   * Volatile because the server's thread reads these fields while the test thread changes them.
   */
  public volatile int status = 200;
  public volatile String reply = "ok";

  public LocalServer() throws IOException {
    routeHttps();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // A single context for "/" receives every path.
    server.createContext("/", exchange -> {
      // The body is read in full and decoded as UTF-8 before replying, so a POST's JSON is
      // recorded whole.
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      // The request is queued before the response goes out, so a client that has its reply will
      // always find the request already recorded.
      requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
          exchange.getRequestHeaders(), body));
      byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
      // The declared length is the UTF-8 byte count, not the character count, so replies with
      // non-ASCII text are framed correctly.
      exchange.sendResponseHeaders(status, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    server.start();
    System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
  }

  /** The next request to a path that starts with prefix, or null after five seconds. */
  public Request take(String prefix) throws InterruptedException {
    return poll(prefix, 5000);
  }

  /** The next request to a path that starts with prefix, or null after the given time. */
  public Request poll(String prefix, long millis) throws InterruptedException {
    // A single deadline keeps the total wait near millis even when requests are skipped; with 5000
    // ms and a skip after 1200 ms, the next poll waits 3800 ms.
    long end = System.currentTimeMillis() + millis;
    Request request;
    do {
      request = requests.poll(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
    } while (request != null && !request.uri.startsWith(prefix));
    return request;
  }

  @Override
  public void close() {
    // With the port cleared, later https connections fail with an IOException instead of reaching
    // a stopped server.
    System.clearProperty(PORT_PROPERTY);
    server.stop(0);
  }

  /** Installs the https route once per JVM; the port is read per connection. */
  public static synchronized void routeHttps() {
    // URL.setURLStreamHandlerFactory can be set only once per JVM, so a system property records
    // that it has been set, and the method is synchronized so two callers cannot both pass the
    // check.
    if (System.getProperty(PORT_PROPERTY + ".installed") != null) {
      return;
    }
    System.setProperty(PORT_PROPERTY + ".installed", "true");
    // Returning null for other protocols leaves them to the JDK's default handlers.
    URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null
        : new URLStreamHandler() {
          @Override
          protected URLConnection openConnection(URL url) throws IOException {
            String port = System.getProperty(PORT_PROPERTY);
            if (port == null) {
              throw new IOException("No test server for " + url);
            }
            // Only the path and query (getFile) are kept; the host is replaced by the loopback
            // address, and the connection is plain http.
            return new URL("http", "127.0.0.1", Integer.parseInt(port), url.getFile())
                .openConnection();
          }
        });
  }
}
