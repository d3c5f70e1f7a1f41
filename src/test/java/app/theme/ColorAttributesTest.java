/*
 * Checks ColorAttributes' theme lookups and colour blending, and ResourceHelper's resource
 * loading, against the framework Material Light theme wrapped around the Robolectric application.
 * Each lookup is tried with an attribute the theme sets and with one it leaves unset, so both the
 * resolved value and the fallback are exercised.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ResourceHelper;

@RunWith(RobolectricTestRunner.class)
public class ColorAttributesTest {
  private static final int ACCENT = 0xFF008577; // Theme.Material.Light's colorAccent
  private static final int ABSENT = android.R.attr.id; // no theme sets it
  private final Context context = new ContextThemeWrapper(
      RuntimeEnvironment.getApplication(), android.R.style.Theme_Material_Light);
  /**
   * The view is built on the themed wrapper, so view-based lookups resolve against the same theme
   * as the context-based ones.
   */
  private final View view = new View(context);

  @Test
  public void resolvesThemeColoursWithTheirDefaults() {
    assertEquals(ACCENT, ColorAttributes.resolveAttrColor(context, android.R.attr.colorAccent, 7));
    assertEquals(7, ColorAttributes.resolveAttrColor(context, ABSENT, 7));
    // With the attribute unset, the fallback is given as a resource name and resolves to opaque
    // black.
    assertEquals(0xFF000000, ColorAttributes.resolveAttrColorByName(context, ABSENT, "android:color/black"));
    assertEquals(ACCENT, ColorAttributes.resolveViewColor(view, android.R.attr.colorAccent));
    // The default is returned unchanged when the view's theme lacks the attribute.
    assertEquals(7, ColorAttributes.resolveViewColorOrDefault(view, ABSENT, 7));
  }

  @Test
  public void blendsBySourceOverCompositing() {
    // Half red over opaque blue: alpha 255, red 255 * 128 / 255 = 128, blue 255 * 127 / 255 = 127.
    assertEquals(0xFF80007F, ColorAttributes.blendOver(0x80FF0000, 0xFF0000FF));
    // Blue's alpha halved to 128, then half red over it: alpha 255 - 127 * 127 / 255 = 192,
    // red 255 * 128 / 192 = 170, blue 128 * 127 / 192 = 84.
    assertEquals(0xC0AA0054, ColorAttributes.blendWithAlpha(0x80FF0000, 0xFF0000FF, 0.5F));
    // An opaque accent covers whatever lies below it.
    assertEquals(ACCENT, ColorAttributes.blendViewColors(view, android.R.attr.colorAccent,
        android.R.attr.colorBackground, 0.5F));
  }

  @Test
  public void resourceHelperGivesFrameworkDrawablesAndColourStateLists() {
    // Only a non-null drawable is required; its pixels are not inspected.
    assertNotNull(ResourceHelper.getDrawable(context, android.R.drawable.ic_dialog_map));
    // The colour state list's default colour must be opaque white.
    assertEquals(0xFFFFFFFF,
        ResourceHelper.getColorStateList(context, android.R.color.white).getDefaultColor());
  }
}
