/*
 * Alpha channel of the drawer scrim color, 0x99, which is 153.
 */
package app.ui.animation;

import android.graphics.Color;

public abstract class ScrimColors {
    public static final int scrimAlpha = Color.alpha(-1728053248);
}
