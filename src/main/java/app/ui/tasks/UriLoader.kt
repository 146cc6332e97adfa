package app.ui.tasks

import android.net.Uri
import app.cloud.BookmarkByUriFilter

/** Loads the bookmarks of the document at [uri] into the view model's bookmark list. */
internal suspend fun UriLoader(viewModel: DocumentViewModel, uri: Uri) {
    // Replaces the whole list, so the previous document's bookmarks do not carry over.
    viewModel.bookmarksState.value = BookmarkByUriFilter(viewModel.preferencesManager, uri).invoke()
}
