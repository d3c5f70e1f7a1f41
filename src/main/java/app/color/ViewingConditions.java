/*
 * Derives the fixed constants a color appearance model needs for one set of viewing conditions and
 * freezes them into an immutable instance. create maps the white point through
 * ColorMath.XYZ_TO_CAM_RGB, works out the surround, the degree of adaptation, the luminance
 * adaptation factor fl and the background ratio, then computes the achromatic response of the
 * white. create is the only way to build an instance; the getters just hand the stored values to
 * the code that converts colors.
 */
package app.color;

final class ViewingConditions {
    /**
     * Surround 2 gives f = 0.8 + 2/10 = 1.0, so this default instance gets c = lerp(0.59, 0.69,
     * 1.0) = 0.69 and a background L* of 50.
     */
    static final ViewingConditions defaultConditions = create(ColorMath.WHITE_POINT, (float) (ColorMath.yFromLstar(50.0F) * 63.66197723675813 / 100.0), 50.0F, 2.0F, false);
    private final float n;
    private final float achromaticResponse;
    private final float nbb;
    private final float nc;
    private final float surroundFactor;
    private final float surroundN;
    /**
     * Per-channel gains for r, g and b, applied before the nonlinear response; set once in create.
     */
    private final float[] rgbD;
    private final float fl;
    private final float flRoot;
    private final float z;

    private ViewingConditions(float n, float achromaticResponse, float nbb, float nc, float surroundFactor, float surroundN, float[] rgbD, float fl, float flRoot, float z) {
        this.n = n;
        this.achromaticResponse = achromaticResponse;
        this.nbb = nbb;
        this.nc = nc;
        this.surroundFactor = surroundFactor;
        this.surroundN = surroundN;
        this.rgbD = rgbD;
        this.fl = fl;
        this.flRoot = flRoot;
        this.z = z;
    }

    static ViewingConditions create(float[] whitePoint, float adaptingLuminance, float backgroundLuminance, float surround, boolean discounting) {
        float[][] matrix = ColorMath.XYZ_TO_CAM_RGB;
        float xw = whitePoint[0];
        float yw = whitePoint[1];
        float zw = whitePoint[2];
        float[] row0 = matrix[0];
        float[] row1 = matrix[1];
        float[] row2 = matrix[2];
        
        float rw = row0[0] * xw + row0[1] * yw + row0[2] * zw;
        float gw = row1[0] * xw + row1[1] * yw + row1[2] * zw;
        float bw = row2[0] * xw + row2[1] * yw + row2[2] * zw;

        // Surround 0 to 2 maps f to 0.8 to 1.0, and c is piecewise linear through 0.525 at f 0.8,
        // 0.59 at f 0.9 and 0.69 at f 1.0; for example surround 1 gives f 0.9 and c = lerp(0.59,
        // 0.69, 0) = 0.59.
        float f = 0.8F + surround / 10.0F;
        float c = f >= 0.9 ? ColorMath.lerp(0.59F, 0.69F, (f - 0.9F) * 10.0F) : ColorMath.lerp(0.525F, 0.59F, (f - 0.8F) * 10.0F);
        
        // Discounting forces full adaptation; otherwise d grows with adapting luminance and is
        // scaled by f, and the clamp below keeps it in [0, 1].
        float d = discounting ? 1.0F
                : (1.0F - (float) Math.exp((-adaptingLuminance - 42.0F) / 92.0F) * 0.2777778F) * f;
        float d2 = d;
        if (d > 1.0) {
            d2 = 1.0F;
        } else if (d < 0.0) {
            d2 = 0.0F;
        }

        // With d2 = 1 each gain is 100 divided by the white's channel response, so the white maps
        // to 100 in every channel; with d2 = 0 every gain is 1 and no adaptation is applied.
        float[] rgbD = {
            100.0F / rw * d2 + 1.0F - d2,
            100.0F / gw * d2 + 1.0F - d2,
            100.0F / bw * d2 + 1.0F - d2
        };
        
        // fl blends the adapting luminance, weighted by k^4, with the cube root of five times it;
        // at luminance 0, k = 1, k4 = 1 and k4f = 0, so fl = 0.
        float k = 1.0f / (5.0f * adaptingLuminance + 1.0f);
        float k4 = k * k * k * k;
        float k4f = 1.0f - k4;
        float fl = k4 * adaptingLuminance + 0.1f * k4f * k4f * (float) Math.cbrt(adaptingLuminance * 5.0);
        
        // Ratio of background Y to white Y, stored as n; it sets z and nbb, and a ratio of 0 makes
        // the pow in nbb return 0 so nbb becomes infinite.
        float bgRatio = ColorMath.yFromLstar(backgroundLuminance) / yw;
        float z = (float) Math.sqrt(bgRatio) + 1.48f;
        float nbb = 0.725f / (float) Math.pow(bgRatio, 0.2);

        // Each adapted white channel gets the 0.42 power, then is compressed by x*400/(x+27.13)
        // and weighted 2 : 1 : 0.05 to form the white's achromatic signal.
        float resp0 = (float) Math.pow(rgbD[0] * fl * rw / 100.0, 0.42);
        float resp1 = (float) Math.pow(rgbD[1] * fl * gw / 100.0, 0.42);
        float resp2 = (float) Math.pow(rgbD[2] * fl * bw / 100.0, 0.42);
        
        float achromatic = resp0 * 400.0f / (resp0 + 27.13f) * 2.0f
                         + resp1 * 400.0f / (resp1 + 27.13f)
                         + 400.0f * resp2 / (resp2 + 27.13f) * 0.05f;
        
        // Order matters here: n gets bgRatio, nbb and nc both get nbb, surroundFactor gets c and
        // surroundN gets f.
        return new ViewingConditions(bgRatio, achromatic * nbb, nbb, nbb, c, f, rgbD, fl, (float) Math.pow(fl, 0.25f), z);
    }

    float getAchromaticResponse() {
        return achromaticResponse;
    }

    float getSurroundFactor() {
        return surroundFactor;
    }

    float getFl() {
        return fl;
    }

    float getFlRoot() {
        return flRoot;
    }

    float getN() {
        return n;
    }

    float getNbb() {
        return nbb;
    }

    float getSurroundN() {
        return surroundN;
    }

    float getNc() {
        return nc;
    }

    float[] getRgbD() {
        return rgbD;
    }

    float getZ() {
        return z;
    }
}
