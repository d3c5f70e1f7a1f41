// Stub standing in for AndroidX's colour utilities: source-over compositing and alpha
// replacement.
package colors;

import android.graphics.Color;

public final class ColorBlending {
  private ColorBlending() {
  }

  /** foreground drawn over background. */
  public static int composite(int background, int foreground) {
    int fa = Color.alpha(foreground);
    int ba = Color.alpha(background);
    int a = 255 - (255 - fa) * (255 - ba) / 255;
    return Color.argb(a,
        channel(Color.red(foreground), fa, Color.red(background), ba, a),
        channel(Color.green(foreground), fa, Color.green(background), ba, a),
        channel(Color.blue(foreground), fa, Color.blue(background), ba, a));
  }

  private static int channel(int fc, int fa, int bc, int ba, int a) {
    return a == 0 ? 0 : (255 * fc * fa + bc * ba * (255 - fa)) / (a * 255);
  }

  public static int withAlpha(int color, int alpha) {
    // No range check, while AndroidX's setAlphaComponent throws IllegalArgumentException for alpha
    // outside 0 to 255.
    return (color & 0x00FFFFFF) | (alpha << 24);
  }
}
