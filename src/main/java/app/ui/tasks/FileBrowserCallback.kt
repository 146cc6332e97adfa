/*
 * Dispatches on kind to one of three handlers for the file browser fragment. Kind 0 takes a
 * FileInfo and shows its options popup. Kind 1 takes a Uri and returns the storage manager for its
 * scheme. Any other kind takes a breadcrumb index and navigates, returning Unit. Each handler
 * casts arg to the type it expects, so a wrong argument type throws ClassCastException, and an
 * absent fragment dependency throws UninitializedPropertyAccessException.
 */
package app.ui.tasks

import android.net.Uri
import android.view.View
import android.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.drasabex.app.data.FileInfo
import com.drasabex.app.ui.FileBrowserFragment
import kotlinx.coroutines.launch

/**
 * File browser callback: item options menu, storage manager lookup by URI scheme
 * (local/github/gitlab/dropbox/onedrive) and breadcrumb navigation
 */
class FileBrowserCallback(private val kind: Int, private val fragment: FileBrowserFragment) :
    (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                val arg = arg as FileInfo
                if (!arg.isDirectory) {
                    val adapter = fragment.adapter ?: throw UninitializedPropertyAccessException("adapter")
                    // indexOf gives -1 when the item is not in the adapter's current list. In that
                    // case, or when the row isn't laid out, no view holder is found and the menu
                    // anchors on the RecyclerView instead of the row's options button.
                    val position = adapter.currentList.indexOf(arg)
                    val dullBinding = fragment.binding!!

                    val viewHolder = dullBinding.recyclerView.findViewHolderForAdapterPosition(position)
                    val menuAnchor = viewHolder?.itemView?.let { parentView ->
                        parentView.findViewById<View>(com.drasabex.app.R.id.btnOptions) ?: parentView
                    } ?: dullBinding.recyclerView

                    val popup = PopupMenu(fragment.requireContext(), menuAnchor)
                    // Item ids are 1 Open, 2 Share, 3 Remove from Recent or Star, 4 Delete, 5
                    // Details and 6 Rename, and the third add argument only sets their order.
                    // While isAuthLoading() is true, the shorter menu is built and the listener
                    // gets mode 0.
                    if (fragment.isAuthLoading()) {
                        popup.menu.add(0, 1, 0, "Open")
                        popup.menu.add(0, 2, 1, "Share")
                        popup.menu.add(0, 3, 2, "Remove from Recent")
                        popup.menu.add(0, 5, 3, "Details")
                        popup.setOnMenuItemClickListener(FileItemMenuListener(menuAnchor, fragment, arg, 0))
                    } else {
                        val scheme = arg.uri.scheme ?: ""
                        // Rename and Delete appear only for content: and file: URIs. A null scheme
                        // becomes an empty string and so gets neither.
                        val isLocalAsset = scheme == "content" || scheme == "file"
                        popup.menu.add(0, 1, 0, "Open")
                        popup.menu.add(0, 2, 1, "Share")
                        popup.menu.add(0, 3, 2, "Star")
                        if (isLocalAsset) {
                            popup.menu.add(0, 6, 3, "Rename")
                            popup.menu.add(0, 4, 4, "Delete")
                        }
                        popup.menu.add(0, 5, 5, "Details")

                        // The star entry is updated in the fragment's lifecycle scope, so the
                        // update may finish after the popup is already shown.
                        fragment.lifecycleScope.launch {
                            fragment.starMenuUpdate(arg, popup)
                        }

                        popup.setOnMenuItemClickListener(FileItemMenuListener(menuAnchor, fragment, arg, 1))
                    }

                    popup.show()
                }
                Unit
            }

            1 -> {
                val arg = arg as Uri
                // Any scheme other than the four named ones, including a null scheme, falls
                // through to the local storage manager.
                val storageManager = when (arg.scheme) {
                    "github" -> {
                        fragment.githubStorageManager
                            ?: throw UninitializedPropertyAccessException("githubStorageManager")
                    }

                    "gitlab" -> {
                        fragment.gitlabStorageManager
                            ?: throw UninitializedPropertyAccessException("gitlabStorageManager")
                    }

                    "dropbox" -> {
                        fragment.dropboxStorageManager
                            ?: throw UninitializedPropertyAccessException("dropboxStorageManager")
                    }

                    "onedrive" -> {
                        fragment.onedriveStorageManager
                            ?: throw UninitializedPropertyAccessException("onedriveStorageManager")
                    }

                    else -> {
                        fragment.localStorageManager
                            ?: throw UninitializedPropertyAccessException("localStorageManager")
                    }
                }
                storageManager
            }

            else -> {
                val arg = (arg as Number).toInt()
                val viewModel = fragment.fileBrowserViewModel
                // -1 stands for the root crumb. Provider ordinal 0 starts a URI import, 1 to 4
                // open the matching remote root, and any other ordinal does nothing.
                if (arg == -1) {
                    val ordinal = viewModel.mutableProvider.value.ordinal
                    when (ordinal) {
                        0 -> viewModel.viewModelScope.launch {
                            importUriCoroutine(viewModel)
                        }

                        1 -> viewModel.navigateToDirectory(Uri.parse("github://repos"))

                        2 -> viewModel.navigateToDirectory(Uri.parse("gitlab://projects"))

                        3 -> viewModel.navigateToDirectory(Uri.parse("dropbox://root"))

                        4 -> viewModel.navigateToDirectory(Uri.parse("onedrive://root"))
                    }
                } else {
                    val navStack = viewModel.getNavStack()
                    // Out-of-range indices are ignored. Otherwise the stack is trimmed in place
                    // until index arg is last. For example, with 4 entries and arg 1, indices 3
                    // and 2 are removed, leaving 2 entries, and entry 1 is reloaded.
                    if (arg in navStack.indices) {
                        while (navStack.size > arg + 1) {
                            navStack.removeAt(navStack.lastIndex)
                        }
                        val currentEntry = navStack.last()
                        viewModel.viewModelScope.launch {
                            loadMarkdownFiles(viewModel, viewModel.files.value, currentEntry)
                        }
                    }
                }
                Unit
            }
        }
    }
}
