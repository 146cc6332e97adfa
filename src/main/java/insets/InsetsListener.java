package insets;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window-insets listeners of the app, chosen by kind. Kind 15 is the media viewer's app bar: it
 * draws behind the status bar and pads its top by the bar's height, so the toolbar stays below it.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;

    public InsetsListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Left, top and right come from the system bars. The bottom padding set in the layout is
        // kept.
        view.setPadding(bars.left, bars.top, bars.right, view.getPaddingBottom());
        // The insets are returned unconsumed, so the children still receive them.
        return insets;
    }
}
