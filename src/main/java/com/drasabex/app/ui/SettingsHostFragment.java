/*
 * Hosts the settings screen. It inflates a layout with an app bar, a search view, a toolbar and a
 * fragment container, and binds those views by hand. It then tints the app bar for the current
 * night mode, wires insets, toolbar navigation and search, and places a SettingsFragment in the
 * container. The binding field is valid only between onCreateView and onDestroyView, and
 * onViewCreated depends on it being set.
 */
package com.drasabex.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.core.state.a_2;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.drasabex.app.R;

import com.drasabex.app.databinding.FragmentSettingsBinding;

import kotlin.jvm.internal.Intrinsics;

import app.ui.tasks.SettingsFragment;
import app.ui.tasks.SettingsSearchListener;

public final class SettingsHostFragment extends Fragment {
   /**
    * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the fragment's
    * view exists; every read in onViewCreated goes through checkNotNull and throws if it is null.
    */
   public FragmentSettingsBinding binding;

   public SettingsHostFragment() {
      super();
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      View view = inflater.inflate(R.layout.fragment_settings, container, false);
      // missingId always holds the ID of the view about to be looked up, so when a lookup returns
      // null the exception below names that view; for example, a layout without the search view
      // fails with R.id.searchView.
      int missingId = R.id.appBarLayout;
      LinearLayout appBarLayout = (LinearLayout)ViewBindings.findChildViewById(view, R.id.appBarLayout);
      if (appBarLayout != null) {
         missingId = R.id.searchView;
         SearchView searchView = (SearchView)ViewBindings.findChildViewById(view, R.id.searchView);
         if (searchView != null) {
            missingId = R.id.settings_container;
            FragmentContainerView settingsContainer = (FragmentContainerView)ViewBindings.findChildViewById(view, R.id.settings_container);
            if (settingsContainer != null) {
               missingId = R.id.toolbar;
               MaterialToolbar toolbar = (MaterialToolbar)ViewBindings.findChildViewById(view, R.id.toolbar);
               if (toolbar != null) {
                  // The layout's root must itself be a LinearLayout, or this cast throws
                  // ClassCastException.
                  LinearLayout root = (LinearLayout)view;
                  FragmentSettingsBinding newBinding = new FragmentSettingsBinding();
                  newBinding.root = root;
                  newBinding.appBarLayout = appBarLayout;
                  newBinding.searchView = searchView;
                  newBinding.settingsContainer = settingsContainer;
                  newBinding.toolbar = toolbar;
                  this.binding = newBinding;
                  LinearLayout rootLayout = (LinearLayout)newBinding.root;
                  Intrinsics.checkNotNullExpressionValue(rootLayout, "getRoot(...)");
                  return rootLayout;
               }
            }
         }
      }

      // Reached only when one of the four lookups returned null; the message carries the resource
      // name of the first view that was not found.
      throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
   }

   @Override
   public final void onDestroyView() {
      super.onDestroyView();
      // Drops the view references so the fragment holds no views once its view is destroyed;
      // onViewCreated must not run again before the next onCreateView has rebuilt the binding.
      this.binding = null;
   }

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      // holds the night-mode bits of uiMode first, then the matching toolbar color
      int toolbarColor = this.getResources().getConfiguration().uiMode & 48;
      // Only a night value of 32 selects the dark color; any other value, including an undefined
      // night mode, falls through to the light color.
      if (toolbarColor == 32) {
         toolbarColor = ContextCompat.getColor(this.requireContext(), R.color.toolbar_background_dark);
      } else {
         toolbarColor = ContextCompat.getColor(this.requireContext(), R.color.toolbar_background_light);
      }

      FragmentSettingsBinding current = this.binding;
      Intrinsics.checkNotNull(current);
      ((LinearLayout)current.appBarLayout).setBackgroundColor(toolbarColor);
      current = this.binding;
      Intrinsics.checkNotNull(current);
      // The listener is registered before insets are requested below, so the first insets that are
      // dispatched reach it.
      ViewCompat.setOnApplyWindowInsetsListener((LinearLayout)current.root, new a_2(this, 24));
      current = this.binding;
      Intrinsics.checkNotNull(current);
      LinearLayout rootLayout = (LinearLayout)current.root;
      Intrinsics.checkNotNullExpressionValue(rootLayout, "getRoot(...)");
      // Requests insets now if the root is attached, or defers the request until it attaches, so
      // the listener also runs for a view that is not yet in a window.
      com.google.android.material.internal.ViewUtils.requestApplyInsetsWhenAttached(rootLayout);
      current = this.binding;
      Intrinsics.checkNotNull(current);
      ((MaterialToolbar)current.toolbar).setNavigationOnClickListener(new androidx.navigation.b(this, 8));
      // After recreation the child fragment manager restores the existing SettingsFragment, so a
      // new one is added only on a fresh start; replacing it again would discard the restored
      // instance and its state.
      if (savedInstanceState == null) {
         SettingsFragment settingsFragment = new SettingsFragment();
         // The host's own arguments Bundle is handed to the inner fragment, so whatever opened
         // this screen also configures the settings list.
         settingsFragment.setArguments(this.getArguments());
         this.getChildFragmentManager()
            .beginTransaction()
            .replace(R.id.settings_container, (Fragment)settingsFragment, "SETTINGS_FRAGMENT")
            .commit();
      }

      current = this.binding;
      Intrinsics.checkNotNull(current);
      ((SearchView)current.searchView).setOnQueryTextListener(new SettingsSearchListener(this));
   }
}
