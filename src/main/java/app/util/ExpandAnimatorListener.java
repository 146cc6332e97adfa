package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import app.ui.tasks.PageCurlView;

/**
 * Ends the page-curl expand: the curl view leaves the container and the child it drew is shown.
 */
public final class ExpandAnimatorListener extends AnimatorListenerAdapter {
    public final ViewGroup container;
    public final PageCurlView curlView;
    public final View child;

    public ExpandAnimatorListener(ViewGroup container, PageCurlView curlView, View child) {
        this.container = container;
        this.curlView = curlView;
        this.child = child;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The curl view comes out of the container first, and then the child it stood in for is
        // shown in its place.
        container.removeView(curlView);
        // A null child only removes the curl view.
        if (child != null) {
            child.setVisibility(View.VISIBLE);
        }
    }
}
