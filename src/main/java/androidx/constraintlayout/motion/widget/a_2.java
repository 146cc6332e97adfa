package androidx.constraintlayout.motion.widget;

import android.animation.AnimatorSet;

import kotlin.jvm.functions.Function0;

/**
 * Runnables of the app, chosen by kind. Kind 25 (a breadcrumb chip pressed): plays the chip's
 * scale-back animation, then runs the chip's click.
 */
public final class a_2 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public a_2(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (kind) {
            // start() returns at once, so the click runs while the scale-back is still playing.
            case 25:
                ((AnimatorSet) first).start();
                ((Function0) second).invoke();
                return;
            case 26:
                // An export error reported by the diagram page: shown on the WebView's context.
                android.widget.Toast.makeText(((android.webkit.WebView) second).getContext(), "Export failed: " + first, android.widget.Toast.LENGTH_SHORT).show();
                return;
            default:
                // Unknown kinds throw rather than do nothing, so a wrong kind shows up at once.
                throw new IllegalStateException("a_2 kind " + kind);
        }
    }
}
