package app.color;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ViewingConditionsTest {
  private static void assertConditions(ViewingConditions vc, double n, double aw, double nbb,
      double c, double f, double fl, double flRoot, double z) {
    assertEquals(n, vc.getN(), 1e-4);
    assertEquals(aw, vc.getAchromaticResponse(), 1e-3);
    assertEquals(nbb, vc.getNbb(), 1e-4);
    assertEquals(nbb, vc.getNc(), 1e-4);
    assertEquals(c, vc.getSurroundFactor(), 1e-5);
    assertEquals(f, vc.getSurroundN(), 1e-5);
    assertEquals(fl, vc.getFl(), 1e-4);
    assertEquals(flRoot, vc.getFlRoot(), 1e-4);
    assertEquals(z, vc.getZ(), 1e-4);
  }

  @Test
  public void defaultConditions() {
    // L* 50 gives Y 18.4187; the adapting luminance is 18.4187 * 63.662 / 100 = 11.7257.
    assertConditions(ViewingConditions.defaultConditions,
        0.18419, 29.981, 1.01692, 0.69, 1.0, 0.38848, 0.78948, 1.90917);
  }

  @Test
  public void darkSurroundWithDiscountingAndBrightAdaptation() {
    // Surround 0: f 0.8, c 0.525. Discounting: gains 100 / channel white. L* 30: Y 6.2359.
    ViewingConditions vc = ViewingConditions.create(ColorMath.WHITE_POINT, 200.0F, 30.0F, 0.0F, true);
    assertConditions(vc, 0.062359, 54.7707, 1.26287, 0.525, 0.8, 1.0, 1.0, 1.72972);
    assertEquals(1.02506, vc.getRgbD()[0], 1e-4);
    assertEquals(0.98380, vc.getRgbD()[1], 1e-4);
    assertEquals(0.92186, vc.getRgbD()[2], 1e-4);
  }

  @Test
  public void zeroAdaptingLuminanceGivesNoResponse() {
    // Surround 1 lies on the knee: f 0.9, c 0.59.
    ViewingConditions vc = ViewingConditions.create(ColorMath.WHITE_POINT, 0.0F, 50.0F, 1.0F, false);
    assertConditions(vc, 0.18419, 0.0, 1.01692, 0.59, 0.9, 0.0, 0.0, 1.90917);
  }
}
