/*
 * Produces a scale between 0.4 and 1 from the input and ignores the previous value.
 */
package app.ui.animation;

import math.MathUtils;
import transform.ExportNotificationHelper;

public final class EaseInterpolator extends ExportNotificationHelper {
    @Override
    public final float computeScale(float input, float previous) {
        return MathUtils.lerp(0.4f, 1f, input);
    }
}
