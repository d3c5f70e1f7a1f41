package app.telemetry;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Reads the advertising id from the advertising-id service. Blocks, so it must not run on the
 * main thread, which delivers the service connection.
 */
public class AdIdClient {
    static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    static final String SERVICE_PACKAGE = "com.google.android.gms";
    static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    static final int TRANSACTION_GET_ID = 1;
    private static final long TIMEOUT_MS = 30000L;

    private final Context context;
    private final long timeoutMs;
    private final CountDownLatch connected = new CountDownLatch(1);
    private volatile IBinder service;
    private boolean bound;
    private boolean finished;
    private TimeoutWatchdog watchdog;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = binder;
            connected.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    AdIdClient(Context context, long timeoutMs) {
        this.context = context.getApplicationContext();
        this.timeoutMs = timeoutMs;
    }

    public static Info getInfo(Context context) throws IOException, RemoteException, InterruptedException {
        AdIdClient client = new AdIdClient(context, TIMEOUT_MS);
        long start = SystemClock.elapsedRealtime();
        Map<String, String> params = new HashMap<>();
        try {
            client.start();
            Info info = client.read();
            params.put("ok", "1");
            return info;
        } catch (IOException | RemoteException | InterruptedException | RuntimeException e) {
            params.put("ok", "0");
            params.put("error", e.getClass().getSimpleName());
            throw e;
        } finally {
            client.finish();
            params.put("time_ms", String.valueOf(SystemClock.elapsedRealtime() - start));
            new BeaconSender(client, params).start();
        }
    }

    /**
     * Binds to the service; the watchdog finishes the client when it is still open after timeoutMs.
     */
    void start() throws IOException {
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        synchronized (this) {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                throw new IOException("Advertising id service is not available");
            }
            bound = true;
            watchdog = new TimeoutWatchdog(this, timeoutMs);
        }
    }

    private Info read() throws IOException, RemoteException, InterruptedException {
        connected.await();
        IBinder binder = service;
        if (binder == null) {
            throw new IOException("Advertising id service did not connect");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            reply.readException();
            return new Info(reply.readString());
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Unbinds once; later calls do nothing. Also wakes a read still waiting for the connection.
     */
    void finish() {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            if (watchdog != null) {
                watchdog.latch.countDown();
            }
            if (bound) {
                context.unbindService(connection);
            }
        }
        connected.countDown();
    }
}
