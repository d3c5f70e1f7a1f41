package app.color;

/**
 * Constants and small formulas shared by the CAM16 viewing conditions.
 */
final class ColorMath {
    /** D65 white point in XYZ, with Y scaled to 100. */
    static final float[] WHITE_POINT = {95.047F, 100.0F, 108.883F};

    /** CAM16's matrix from XYZ to its cone-like RGB space. */
    static final float[][] XYZ_TO_CAM_RGB = {
        {0.401288F, 0.650173F, -0.051461F},
        {-0.250268F, 1.204414F, 0.045854F},
        {-0.002079F, 0.048952F, 0.953127F}
    };

    private ColorMath() {
    }

    /**
     * CIE L* (0..100) to relative luminance Y (0..100). Below L* 8 the curve is linear.
     */
    static float yFromLstar(float lstar) {
        float fy = (lstar + 16.0F) / 116.0F;
        float cubed = fy * fy * fy;
        return 100.0F * (cubed > 216.0F / 24389.0F ? cubed : lstar / (24389.0F / 27.0F));
    }

    static float lerp(float start, float stop, float amount) {
        return start + (stop - start) * amount;
    }
}
