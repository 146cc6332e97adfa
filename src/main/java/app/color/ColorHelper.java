/*
 * Static color helpers built on ColorUtils: alpha scaling, a theme-attribute lookup that prefers a
 * referenced color resource over an inline value, a luminance test, and overlay blending.
 */
package app.color;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public abstract class ColorHelper {
    /**
     * Scales the existing alpha instead of replacing it. For example, a color with alpha 200 and
     * alpha 128 gives 200*128/255 = 100 after integer division.
     */
    public static int withAlpha(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, (Color.alpha(color) * alpha) / 255);
    }

    public static int resolveColorFromView(int attributeId, View view) {
        Context context = view.getContext();
        TypedValue value = MaterialAttributes.resolveTypedValueOrThrow(view.getContext(), attributeId, view.getClass().getCanonicalName());
        int resourceId = value.resourceId;
        // A nonzero resourceId means the attribute points at a color resource, which ContextCompat
        // resolves; otherwise the color is stored inline in data.
        return (resourceId != 0 ? Integer.valueOf(ContextCompat.getColor(context, resourceId)) : Integer.valueOf(value.data)).intValue();
    }

    /**
     * Does the same lookup as resolveColorFromView, but returns defaultColor when the attribute
     * does not resolve instead of throwing.
     */
    public static int resolveColorAttr(Context context, int attributeId, int defaultColor) {
        TypedValue value = MaterialAttributes.resolve(context, attributeId);
        Integer num = null;
        if (value != null) {
            int resourceId = value.resourceId;
            num = Integer.valueOf(resourceId != 0 ? ContextCompat.getColor(context, resourceId) : value.data);
        }
        return num != null ? num.intValue() : defaultColor;
    }

    public static boolean isLightColor(int color) {
        // Zero is fully transparent black and counts as not light, with no luminance computed.
        if (color == 0) {
            return false;
        }
        return ColorUtils.calculateLuminance(color) > 0.5d;
    }

    /**
     * f scales the overlay's own alpha before it is composited over background. For example,
     * overlay alpha 255 with f 0.4 gives round(102.0) = 102.
     */
    public static int blendColor(float f, int background, int overlay) {
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * f)), background);
    }
}
