/*
 * Starts itself on construction and waits up to timeoutMs on a one-count latch. If no caller
 * counts the latch down in time, or the wait is interrupted, it calls finish on the owning
 * AdIdClient and sets fired. The owner is held weakly, so after it is collected nothing happens
 * and fired stays false. A caller cancels the watchdog with latch.countDown().
 */
package app.telemetry;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class TimeoutWatchdog extends Thread {
    private final WeakReference<AdIdClient> owner;
    private final long timeoutMs;
    final CountDownLatch latch;
    boolean fired;

    public TimeoutWatchdog(AdIdClient parent, long timeoutMs) {
        this.owner = new WeakReference<>(parent);
        this.timeoutMs = timeoutMs;
        this.latch = new CountDownLatch(1);
        this.fired = false;
        this.start();
    }

    private final void fire() {
        AdIdClient parent = owner.get();
        if (parent != null) {
            parent.finish();
            this.fired = true;
        }
    }

    @Override
    public final void run() {
        try {
            // await returns false only when the timeout passes before the count reaches zero.
            if (!this.latch.await(this.timeoutMs, TimeUnit.MILLISECONDS)) {
                this.fire();
            }
        } catch (InterruptedException e) {
            this.fire();
        }
    }
}
