// Stub standing in for the app-update feature check: enabled when the store stand-in (updates.*)
// offers a newer version of this app than the one installed.
package compat;

import android.content.Context;

import updates.UpdateInfo;

public final class FeatureState {
  private final boolean enabled;

  private FeatureState(boolean enabled) {
    this.enabled = enabled;
  }

  public static FeatureState from(Context context) {
    return new FeatureState(UpdateInfo.of(context).availability() == UpdateInfo.UPDATE_AVAILABLE);
  }

  public boolean isEnabled() {
    return enabled;
  }
}
