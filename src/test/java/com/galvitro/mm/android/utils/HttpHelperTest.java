/*
 * Checks that HttpHelper's GET and POST send LauncherActivity's shared headers and deliver the
 * response body to their callback on the main thread. A failed request, whether from an error
 * status or a refused connection, must deliver an empty string. A LocalServer answers every https
 * request, and each test idles the main looper until the callback has stored a reply.
 */
package com.galvitro.mm.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.galvitro.mm.android.LauncherActivity;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.LocalServer;
import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
  private LocalServer server;
  private final AtomicReference<String> reply = new AtomicReference<>();
  /**
   * Fails the test if a reply is delivered off the main thread.
   */
  private final HttpHelper.ResponseCallback callback = message -> {
    assertTrue(Looper.getMainLooper().isCurrentThread());
    reply.set(message);
  };

  @Before
  public void setUp() throws Exception {
    server = new LocalServer();
    // sharedHeaders is static, so it is cleared and refilled before each test for the helper to
    // attach.
    LauncherActivity.sharedHeaders.clear();
    LauncherActivity.sharedHeaders.put("Authorization", "Bearer t1");
  }

  @After
  public void tearDown() {
    server.close();
  }

  private String awaitReply() throws InterruptedException {
    // An empty reply still ends the wait; only null means the callback has not run yet.
    assertTrue(MainLooper.idleUntil(() -> reply.get() != null));
    return reply.get();
  }

  @Test
  public void getSendsSharedHeadersAndDeliversTheBody() throws Exception {
    server.reply = "hello";
    HttpHelper.httpGet("https://app.example/api/ping", callback);
    assertEquals("hello", awaitReply());
    LocalServer.Request request = server.take("/api/ping");
    assertEquals("GET", request.method);
    assertEquals("Bearer t1", request.headers.getFirst("Authorization"));
  }

  @Test
  public void postSendsItsJson() throws Exception {
    HttpHelper.httpPost("https://app.example/api/items", new JSONObject().put("a", 1), callback);
    // The server's default reply body is ok.
    assertEquals("ok", awaitReply());
    LocalServer.Request request = server.take("/api/items");
    assertEquals("POST", request.method);
    assertEquals("{\"a\":1}", request.body);
    // POST marks its JSON body with this content type while still sending the shared Authorization
    // header.
    assertEquals("application/json", request.headers.getFirst("Content-Type"));
    assertEquals("Bearer t1", request.headers.getFirst("Authorization"));
  }

  @Test
  public void errorStatusGivesAnEmptyReply() throws Exception {
    // With status 500 the server still sends its body, so the empty reply shows the helper drops
    // it.
    server.status = 500;
    HttpHelper.httpGet("https://app.example/api/ping", callback);
    assertEquals("", awaitReply());
  }

  @Test
  public void noServerGivesAnEmptyReply() throws Exception {
    int port;
    // Binding port 0 and closing the socket yields a free port with nothing listening, so the POST
    // is refused; plain http bypasses the https route to the LocalServer.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    HttpHelper.httpPost("http://127.0.0.1:" + port + "/", new JSONObject(), callback);
    assertEquals("", awaitReply());
  }
}
