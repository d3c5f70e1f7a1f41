/*
 * Static helpers that resolve theme color attributes through AttributeResolver and composite
 * colors with ColorBlending. blendViewColors chains them: it resolves overlay and base colors from
 * a view's theme, scales the base's alpha by a factor, then composites the overlay over the scaled
 * base.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import attr.AttributeResolver;

import colors.ColorBlending;

public abstract class ColorAttributes {

    public static int resolveAttrColor(Context context, int attrRes, int defaultColor) {
        TypedValue resolved = AttributeResolver.resolve(context, attrRes);
        // resolved.data is returned as a color without checking the value's type; an unresolved
        // attribute gives defaultColor.
        return resolved != null ? resolved.data : defaultColor;
    }

    public static int resolveAttrColorByName(Context context, int attrRes, String defaultQualifiedName) {
        return AttributeResolver.resolveColor(context, attrRes, defaultQualifiedName);
    }

    public static int resolveViewColor(View view, int attrRes) {
        return AttributeResolver.resolveViewColor(view, attrRes);
    }

    public static int resolveViewColorOrDefault(View view, int attrRes, int defaultColor) {
        return resolveAttrColor(view.getContext(), attrRes, defaultColor);
    }

    public static int blendOver(int foregroundColor, int backgroundColor) {
        // ColorBlending.composite takes the background first, so the arguments are swapped here.
        return ColorBlending.composite(backgroundColor, foregroundColor);
    }

    public static int blendWithAlpha(int foregroundColor, int backgroundColor, float alpha) {
        int backgroundAlpha = Color.alpha(backgroundColor);
        // The factor scales only the background's alpha, e.g. 0.5 on alpha 255 gives round(127.5)
        // = 128.
        int scaledAlpha = Math.round(backgroundAlpha * alpha);
        int scaledBackground = ColorBlending.withAlpha(backgroundColor, scaledAlpha);
        return blendOver(foregroundColor, scaledBackground);
    }

    public static int blendViewColors(View view, int overlayAttrRes, int baseAttrRes, float alpha) {
        int overlay = resolveViewColor(view, overlayAttrRes);
        int base = resolveViewColor(view, baseAttrRes);
        return blendWithAlpha(overlay, base, alpha);
    }
}
