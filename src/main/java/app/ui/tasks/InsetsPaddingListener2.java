/*
 * Window-insets listener for the saved-exports screen. It gives the app bar top padding equal to
 * the top system-bar inset. It also sets the bottom padding of the fragment's RecyclerView so the
 * last row clears the bottom bars. The density captured at construction turns fixed dp amounts
 * into pixels. The insets are returned unchanged, so they are not consumed here.
 */
package app.ui.tasks;

import com.drasabex.app.ui.SavedExportsFragment;

public final class InsetsPaddingListener2 implements androidx.core.view.OnApplyWindowInsetsListener {
    public final com.google.android.material.appbar.AppBarLayout $appBar;
    public final float $density;
    public final SavedExportsFragment this$0;

    public InsetsPaddingListener2(com.google.android.material.appbar.AppBarLayout appBarLayout, float f, SavedExportsFragment savedExportsFragment) {
        this.$appBar = appBarLayout;
        this.$density = f;
        this.this$0 = savedExportsFragment;
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final androidx.core.view.WindowInsetsCompat onApplyWindowInsets(android.view.View view, androidx.core.view.WindowInsetsCompat windowInsetsCompat) {
        int i = SavedExportsFragment.INITIAL_STATE;
        SavedExportsFragment savedExportsFragment = this.this$0;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(savedExportsFragment, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "<anonymous parameter 0>");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(windowInsetsCompat, "insets");
        androidx.core.graphics.Insets insets = windowInsetsCompat.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars());
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(insets, "getInsets(...)");
        com.google.android.material.appbar.AppBarLayout appBarLayout = this.$appBar;
        // The app bar may be absent. When it is present, this call replaces all of its padding,
        // setting left, right and bottom to 0.
        if (appBarLayout != null) {
            appBarLayout.setPadding(0, insets.top, 0, 0);
        }
        // Keep the list's last item clear of the navigation bar plus extra bottom space
        float f = this.$density;
        // At density 3.0 these are 202 and 36 px, so a 48 px bottom inset gives a bottom padding
        // of 48 + 202 + 36 = 286.
        int i2 = (int) (67.5f * f);
        int i3 = (int) (12 * f);
        androidx.recyclerview.widget.RecyclerView recyclerView = savedExportsFragment.recyclerView;
        // If the property has not been set yet, this throws UninitializedPropertyAccessException
        // instead of a NullPointerException.
        if (recyclerView == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
        }
        // Left, top and right padding are read back and kept, so only the bottom changes. The
        // bottom value is recomputed from the insets each time, so repeated calls do not add up.
        int paddingLeft = recyclerView.getPaddingLeft();
        androidx.recyclerview.widget.RecyclerView recyclerView2 = savedExportsFragment.recyclerView;
        if (recyclerView2 == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
        }
        int paddingTop = recyclerView2.getPaddingTop();
        androidx.recyclerview.widget.RecyclerView recyclerView3 = savedExportsFragment.recyclerView;
        if (recyclerView3 != null) {
            recyclerView.setPadding(paddingLeft, paddingTop, recyclerView3.getPaddingRight(), insets.bottom + i2 + i3);
            // The same insets object is returned, so views further down still receive the insets.
            return windowInsetsCompat;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
        throw null;
    }
}
