// Stub standing in for AndroidX Core's ContextCompat: only the members this app calls, handing on
// to the framework's Context.
package androidx.core.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;

public final class ContextCompat {
  public static final int RECEIVER_NOT_EXPORTED = Context.RECEIVER_NOT_EXPORTED;

  private ContextCompat() {
  }

  public static int checkSelfPermission(Context context, String permission) {
    return context.checkSelfPermission(permission);
  }

  public static ColorStateList getColorStateList(Context context, int id) {
    return context.getColorStateList(id);
  }

  public static Intent registerReceiver(
      Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
    // Flags pass unchecked, while AndroidX throws IllegalArgumentException unless exactly one of
    // RECEIVER_EXPORTED and RECEIVER_NOT_EXPORTED is set.
    return context.registerReceiver(receiver, filter, flags);
  }
}
