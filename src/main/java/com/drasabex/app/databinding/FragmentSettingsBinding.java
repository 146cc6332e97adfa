/*
 * Exposes the settings screen's views as public, non-final fields that code outside this class
 * assigns; no lookup happens here. getRoot hands back the root field as it stands, so it is null
 * until that field is set.
 */
package com.drasabex.app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;

/** View binding of fragment_settings.xml, filled in by SettingsHostFragment.onCreateView. */
public final class FragmentSettingsBinding implements ViewBinding {
    public LinearLayout root;
    public LinearLayout appBarLayout;
    public SearchView searchView;
    public FragmentContainerView settingsContainer;
    public MaterialToolbar toolbar;

    @Override
    public View getRoot() {
        return root;
    }
}
