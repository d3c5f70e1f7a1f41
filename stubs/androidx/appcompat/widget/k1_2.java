// Stub standing in for AppCompat's drawable manager (minified name k1_2): only the members this app
// calls, handing on to Context.getDrawable.
package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class k1_2 {
  private static final k1_2 INSTANCE = new k1_2();

  public static k1_2 h() {
    return INSTANCE;
  }

  public Drawable j(Context context, int resId) {
    return context.getDrawable(resId);
  }
}
