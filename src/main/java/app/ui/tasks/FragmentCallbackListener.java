package app.ui.tasks;

import androidx.fragment.app.Fragment;

import app.fragment.FragmentCallback;

/**
 * Pairs a fragment with an int code.
 */
public final class FragmentCallbackListener implements FragmentCallback {
    public final int requestCode;
    public final Fragment fragment;

    public FragmentCallbackListener(Fragment fragment, int i) {
        this.requestCode = i;
        this.fragment = fragment;
    }
}
