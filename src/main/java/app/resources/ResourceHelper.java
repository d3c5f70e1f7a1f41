package app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

public abstract class ResourceHelper {

  /**
   * Delegates to ContextCompat so every supported API level uses the same lookup.
   */
  public static ColorStateList getColorStateList(Context context, int resId) {
    return ContextCompat.getColorStateList(context, resId);
  }

  public static Drawable getDrawable(Context context, int resId) {
    return ResourceManagerInternal.get().getDrawable(context, resId);
  }
}
