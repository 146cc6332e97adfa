package app.ui.tasks

import com.drasabex.app.ui.DocumentViewerFragment

/**
 * Builds a fresh presenter from the fragment's dependencies each time it is invoked.
 */
class DocumentViewerDepsFactory(private val fragment: DocumentViewerFragment) : () -> DocumentViewerPresenter {
        override fun invoke(): DocumentViewerPresenter = DocumentViewerPresenter(
            fragment.storageManagerDep,
            fragment.markdownRendererDep,
            fragment.tocGeneratorDep,
            fragment.themeManagerDep,
            fragment.preferencesManagerDep
        )
    }
