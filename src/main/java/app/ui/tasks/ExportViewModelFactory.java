/*
 * ViewModelProvider factory that builds a FileBrowserViewModel from seven storage and settings
 * dependencies held in fields. create accepts any requested class that FileBrowserViewModel can be
 * assigned to, and throws IllegalArgumentException naming any other class.
 */
package app.ui.tasks;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.cloud.CloudProvider2;
import app.cloud.DocumentStorageProvider;
import app.cloud.PreferencesManager;
import app.cloud.StorageModeStore;

import kotlin.jvm.internal.Intrinsics;

public final class ExportViewModelFactory implements ViewModelProvider.Factory {
    public final CloudProvider2 documentStorage;
    public final CloudProvider2 dropboxStorage;
    public final CloudProvider2 gitlabStorage;
    public final CloudProvider2 githubRepository;
    public final CloudProvider2 onedriveStorage;
    public final StorageModeStore storageModeStore;
    public final PreferencesManager preferencesManager;

    /**
     * documentStorage arrives as a DocumentStorageProvider but is kept as a CloudProvider2, so the
     * factory relies only on that wider type. The values go on to FileBrowserViewModel in this
     * parameter order.
     */
    public ExportViewModelFactory(DocumentStorageProvider documentStorage, CloudProvider2 githubRepository, CloudProvider2 gitlabStorage, CloudProvider2 dropboxStorage, CloudProvider2 onedriveStorage, StorageModeStore storageModeStore, PreferencesManager preferencesManager) {
        this.documentStorage = documentStorage;
        this.githubRepository = githubRepository;
        this.gitlabStorage = gitlabStorage;
        this.dropboxStorage = dropboxStorage;
        this.onedriveStorage = onedriveStorage;
        this.storageModeStore = storageModeStore;
        this.preferencesManager = preferencesManager;
    }

    @Override
    public final ViewModel create(Class modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // isAssignableFrom also lets a request for a supertype succeed: asking for ViewModel.class
        // still yields a FileBrowserViewModel.
        if (!modelClass.isAssignableFrom(FileBrowserViewModel.class)) {
            throw new IllegalArgumentException("Unknown ViewModel class: ".concat(modelClass.getName()));
        }
        return new FileBrowserViewModel(this.documentStorage, this.githubRepository, this.gitlabStorage, this.dropboxStorage, this.onedriveStorage, this.storageModeStore, this.preferencesManager);
    }
}
