// Stub standing in for Material's theme attribute resolution, handing on to
// Theme.resolveAttribute and Resources.getIdentifier.
package attr;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public final class AttributeResolver {
  private AttributeResolver() {
  }

  /** Null when the context's theme lacks the attribute. */
  public static TypedValue resolve(Context context, int attrRes) {
    TypedValue value = new TypedValue();
    return context.getTheme().resolveAttribute(attrRes, value, true) ? value : null;
  }

  /** The attribute's colour, or the colour named like "android:color/black" when it is absent. */
  public static int resolveColor(Context context, int attrRes, String defaultQualifiedName) {
    TypedValue value = resolve(context, attrRes);
    if (value != null) {
      // Returns data as is, while Material Components follows a non-zero resourceId through
      // getColor and gives a colour state list's default colour.
      return value.data;
    }
    int id = context.getResources().getIdentifier(defaultQualifiedName, null, null);
    return context.getColor(id);
  }

  /** Throws IllegalArgumentException when the view's theme lacks the attribute. */
  public static int resolveViewColor(View view, int attrRes) {
    TypedValue value = resolve(view.getContext(), attrRes);
    if (value == null) {
      throw new IllegalArgumentException("Theme has no attribute "
          + view.getResources().getResourceName(attrRes));
    }
    return value.data;
  }
}
