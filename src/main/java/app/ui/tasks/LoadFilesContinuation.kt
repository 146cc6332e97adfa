package app.ui.tasks

import android.net.Uri
import app.cloud.CloudProvider2

suspend fun loadFiles(
    viewModel: FileBrowserViewModel,
    query: Uri,
    sort: String,
    filters: List<*>,
    source: CloudProvider2
) {
    // Passes a fixed 10 and 0 as the last two search arguments; callers cannot change them.
    viewModel.searchRecursively(query, sort, filters, source, 10, 0)
}
