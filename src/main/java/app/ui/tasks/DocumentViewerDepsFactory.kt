/*
 * A function object that builds a new view-model factory on each call, reading the fragment's five
 * dependencies at that moment rather than at construction.
 */
package app.ui.tasks

import androidx.lifecycle.ViewModelProvider
import com.drasabex.app.ui.DocumentViewerFragment

class DocumentViewerDepsFactory(private val fragment: DocumentViewerFragment) : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory = ProviderViewModelFactory(
            fragment.contentSource,
            fragment.pageLoader,
            fragment.tocState,
            fragment.bookmarkRepository,
            fragment.documentStore
        )
    }
