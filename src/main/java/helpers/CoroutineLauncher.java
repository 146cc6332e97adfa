package helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The app's screen transition around a navigation: the leaving screen is drawn into a picture
 * laid over the container, the action runs (it navigates), then the picture fades out over the
 * new screen and is removed.
 */
public final class CoroutineLauncher {
    private CoroutineLauncher() {
    }

    public static void runWithContainer(View view, ViewGroup container, Function0<Unit> action) {
        // A view that is not laid out has no size, and createBitmap throws on a zero width or
        // height. The navigation then runs with no transition.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            action.invoke();
            return;
        }
        Bitmap snapshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The picture must be taken before the action runs, because the action replaces what the
        // view shows.
        view.draw(new Canvas(snapshot));
        ImageView overlay = new ImageView(container.getContext());
        overlay.setImageBitmap(snapshot);
        container.addView(overlay, new ViewGroup.LayoutParams(view.getWidth(), view.getHeight()));
        action.invoke();
        overlay.animate().alpha(0.0f).setDuration(250L).withEndAction(() -> {
            container.removeView(overlay);
            // The bitmap is recycled only after the overlay is removed, so it is never drawn once
            // recycled.
            snapshot.recycle();
        }).start();
    }
}
