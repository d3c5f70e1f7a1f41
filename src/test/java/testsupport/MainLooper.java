/*
 * Lets tests wait on main-thread work by draining Robolectric's main looper between checks.
 */
package testsupport;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper's due tasks until a condition holds, for up to five seconds. */
public final class MainLooper {
  private MainLooper() {
  }

  public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(10);
    }
    // Rechecked so a condition met in the last round still returns true.
    return done.getAsBoolean();
  }
}
