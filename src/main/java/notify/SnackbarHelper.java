package notify;

import android.app.Activity;
import android.view.View;

import com.drasabex.app.R;
import com.google.android.material.snackbar.Snackbar;

/** Places the app's snackbars: in the screen's view, above the bottom navigation when it shows. */
public final class SnackbarHelper {
    private SnackbarHelper() {
    }

    /** The view a snackbar is made from: the screen's own view (the activity may be gone). */
    public static View findAnchor(Activity activity, View view) {
        return view;
    }

    /** Anchors the snackbar above the activity's bottom navigation while that is shown. */
    public static void applyStyle(Snackbar snackbar, Activity activity) {
        // With no activity there is nothing to anchor to, and the snackbar keeps its default
        // place.
        View nav = activity == null ? null : activity.findViewById(R.id.bottom_navigation);
        // A hidden or gone navigation bar is not used as the anchor.
        if (nav != null && nav.getVisibility() == View.VISIBLE) {
            snackbar.setAnchorView(nav);
        }
    }
}
