/*
 * ViewModelProvider factory that builds a DocumentViewModel from five dependencies. create accepts
 * any class that DocumentViewModel is assignable to and throws IllegalArgumentException naming any
 * other class.
 */
package app.ui.tasks;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.calendar.style.CalendarItemStyle;
import app.cloud.AssetReader;
import app.cloud.CloudProvider2;
import app.cloud.EmptyMarker;
import app.cloud.PreferencesManager;
import app.cloud.SyncMarker;
import app.cloud.ThemeManager;
import app.cloud.ThemeProvider;

import kotlin.jvm.internal.Intrinsics;

public final class ProviderViewModelFactory implements ViewModelProvider.Factory {
    public final CloudProvider2 repository;
    public final EmptyMarker settingsRepository;
    public final CalendarItemStyle tokenStore;
    public final ThemeManager exportRepository;
    public final PreferencesManager fileRepository;

    /**
     * Arguments are stored by position, not by name. The AssetReader lands in settingsRepository
     * typed as EmptyMarker, and the ThemeManager in exportRepository, so AssetReader must be
     * usable as an EmptyMarker.
     */
    public ProviderViewModelFactory(CloudProvider2 githubRepository, AssetReader gitLabRepository, CalendarItemStyle dropboxRepository, ThemeManager oneDriveRepository, PreferencesManager fileRepository) {
        this.repository = githubRepository;
        this.settingsRepository = gitLabRepository;
        this.tokenStore = dropboxRepository;
        this.exportRepository = oneDriveRepository;
        this.fileRepository = fileRepository;
    }

    @Override
    public final ViewModel create(Class modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // A request for a supertype of DocumentViewModel, such as ViewModel.class, also passes
        // this check.
        if (!modelClass.isAssignableFrom(DocumentViewModel.class)) {
            throw new IllegalArgumentException("Unknown ViewModel class: ".concat(modelClass.getName()));
        }
        // DocumentViewModel receives the five values in the order the constructor took them.
        return new DocumentViewModel(this.repository, this.settingsRepository, this.tokenStore, this.exportRepository, this.fileRepository);
    }
}
