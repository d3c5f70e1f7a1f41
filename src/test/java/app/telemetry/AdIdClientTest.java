/*
 * Tests that AdIdTask hands an advertising id, or null, to its callback on the main thread, and
 * checks the beacon request each attempt sends. Each test first decides what a bind to the
 * advertising-id intent yields: a real AdvertisingIdService binder, a failing binder, or no
 * service at all. It then runs the task, or an AdIdClient directly, and idles the main looper
 * until the outcome shows. A LocalServer is opened per test so the beacon's https request is
 * recorded, and it is closed afterwards so no later test reaches it.
 */
package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adid.AdvertisingIdService;
import app.location.AdIdTask;
import testsupport.LocalServer;
import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class AdIdClientTest {
  private static final String BEACON = "/pagead/gen_204";
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Built from AdIdClient's action and package constants; the shadow's registration keys on an
   * equal intent, so a mismatch would leave the bind unanswered.
   */
  private final Intent bind = new Intent(AdIdClient.SERVICE_ACTION)
      .setPackage(AdIdClient.SERVICE_PACKAGE);
  private LocalServer server;

  @Before
  public void setUp() throws Exception {
    // Opening the server also installs the https route and publishes its port, so the beacon sent
    // during the test lands in this server's queue.
    server = new LocalServer();
  }

  @After
  public void tearDown() {
    server.close();
  }

  private void register(IBinder binder) {
    // Any bindService call with an equal intent gets this binder, and its connection is told it
    // bound to the given component.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        bind, new ComponentName(AdIdClient.SERVICE_PACKAGE, "AdvertisingIdService"), binder);
  }

  /** Runs an AdIdTask and gives what it delivered on the main thread. */
  private String runTask() throws InterruptedException {
    AtomicBoolean done = new AtomicBoolean();
    AtomicReference<String> id = new AtomicReference<>();
    new AdIdTask(app, adId -> {
      // Fails the test if the result is delivered on the task's worker thread instead of being
      // posted to the main looper.
      assertTrue(Looper.getMainLooper().isCurrentThread());
      id.set(adId);
      done.set(true);
    }).execute();
    // The callback is posted rather than run inside execute(), so the main looper has to be idled
    // before done or id can be read.
    assertTrue(MainLooper.idleUntil(done::get));
    return id.get();
  }

  @Test
  public void taskDeliversTheServiceIdAndTheBeaconReportsSuccess() throws Exception {
    register(Robolectric.setupService(AdvertisingIdService.class).onBind(bind));
    String id = runTask();
    // Parsing and printing the id again proves it is a canonical UUID string; a null or malformed
    // id throws here instead.
    assertEquals(id, UUID.fromString(id).toString());
    // Exactly one unbound connection shows the client released its binding once the id was read.
    assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

    String beacon = server.take(BEACON).uri;
    // The message argument prints the whole beacon URI when a check fails.
    assertTrue(beacon, beacon.startsWith(BEACON + "?id=gmob-apps&"));
    assertTrue(beacon, beacon.contains("ok=1"));
    assertTrue(beacon, beacon.contains("time_ms="));
  }

  @Test
  public void taskDeliversNullWithoutAService() throws Exception {
    // With binding refused, the beacon must report failure and name IOException as the error.
    shadowOf(app).declareActionUnbindable(AdIdClient.SERVICE_ACTION);
    assertEquals(null, runTask());
    String beacon = server.take(BEACON).uri;
    assertTrue(beacon, beacon.contains("ok=0") && beacon.contains("error=IOException"));
  }

  @Test
  public void taskDeliversNullWhenTheServiceFails() throws Exception {
    // Every transaction on this binder replies with a SecurityException, so the bind succeeds but
    // the id call itself fails.
    register(new Binder() {
      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        reply.writeException(new SecurityException("refused"));
        return true;
      }
    });
    assertEquals(null, runTask());
  }

  @Test
  public void watchdogFinishesAClientLeftOpen() throws Exception {
    register(Robolectric.setupService(AdvertisingIdService.class).onBind(bind));
    AdIdClient client = new AdIdClient(app, 50);
    client.start();
    // Waits until the connection is unbound with no finish() from the test; the later finish()
    // must not unbind a second time, which keeps the count at one.
    assertTrue(MainLooper.idleUntil(() -> !shadowOf(app).getUnboundServiceConnections().isEmpty()));
    client.finish();
    assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
  }
}
