package androidx.constraintlayout.helper.widget;

import android.app.Application;

/**
 * Runnables of the app, chosen by kind. Kind 16 runs on DrasaBexApplication's start-up executor
 * and loads the first-run flags file off the main thread, so the splash reads it at once. Kind 17,
 * posted by BreadcrumbView after it renders: scrolls the trail to its end, the current folder.
 */
public final class a_2 implements Runnable {
    public final Object owner;
    public final int kind;

    public a_2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Kind 17 needs a HorizontalScrollView owner; any other kind is taken as 16 and needs an
        // Application. The result of getAll is dropped, since reading it only loads the file.
        if (kind == 17) {
            ((android.widget.HorizontalScrollView) owner).fullScroll(android.view.View.FOCUS_RIGHT);
            return;
        }
        ((Application) owner).getSharedPreferences("app_prefs", Application.MODE_PRIVATE).getAll();
    }
}
