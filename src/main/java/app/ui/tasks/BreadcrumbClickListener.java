/*
 * Click handler whose type picks the action on a breadcrumb view: type 0 collapses the view and
 * redraws it, and any other type reports -1 to the view's listener.
 */
package app.ui.tasks;

import android.view.View;

import com.drasabex.app.ui.BreadcrumbView;
import kotlin.jvm.functions.Function1;

public final class BreadcrumbClickListener implements View.OnClickListener {
    public final int type;
    public final BreadcrumbView breadcrumbView;

    public BreadcrumbClickListener(BreadcrumbView breadcrumbView, int type) {
        this.type = type;
        this.breadcrumbView = breadcrumbView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int type = this.type;
        BreadcrumbView breadcrumbView = this.breadcrumbView;
        switch (type) {
            case 0: {
                // The expanded flag must be cleared before render so the redraw uses the collapsed
                // state.
                breadcrumbView.expanded = false;
                breadcrumbView.render();
                return;
            }
            default: {
                Function1 listener = breadcrumbView.listener;
                if (listener != null) {
                    // The fixed value -1 is passed; with no listener set, the click does nothing.
                    listener.invoke(-1);
                }
                return;
            }
        }
    }
}
