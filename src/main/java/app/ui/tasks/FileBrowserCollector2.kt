/*
 * Receives values from several view-model flows and applies each one to the file browser
 * fragment's views and fields. Each instance is built with a fixed branch number that decides how
 * emit casts and handles every value: the pending folder URI, sign-in requests, file lists for the
 * breadcrumb, network changes, offline toolbar state, provider switches and UI states, with view
 * modes as the fallback. The collector keeps no state of its own. Everything it reads or changes
 * lives on the fragment and its view model, such as wasOffline, pendingUri, isAuthLoading and the
 * adapter's provider fields. Several branches end by refreshing the breadcrumb from the view
 * model's current files.
 */
package app.ui.tasks

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.drasabex.app.R
import com.drasabex.app.data.ViewMode
import com.drasabex.app.ui.FileBrowserFragment
import com.drasabex.app.ui.MainActivity
import app.cloud.CloudProvider
import app.color.ColorHelper
import app.notify.AppLogger
import app.util.ClickRunner
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * The branch is fixed for the life of the instance, so each flow needs its own collector. Any
 * branch number not listed below falls through to the view-mode handling.
 */
class FileBrowserCollector2(
    val fragment: FileBrowserFragment,
    val branch: Int
) : FlowCollector<Any?> {

    /**
     * Casts value to the type its branch expects, so a value of another type throws
     * ClassCastException. Branches 1 to 5 and the view-mode branch also throw on null, while
     * branch 0 accepts a null URI and branch 6 takes any value.
     */
    override suspend fun emit(value: Any?) {
        when (branch) {
            0 -> {
                val uri = value as Uri?
                if (fragment.pendingUri != uri) {
                    fragment.pendingOpen = true
                    fragment.pendingUri = uri
                }
                fragment.updateBreadcrumb(fragment.fileBrowserViewModel.files.value)
            }
            1 -> {
                val provider = value as CloudProvider
                val message = "FileBrowserFragment: received requestSignIn for $provider"
                // Sanitized copy of the log message; it is built but not written anywhere
                Regex("/data/user/\\d+").replace(
                    Regex("/storage/emulated/\\d+/[^/]+").replace(
                        Regex("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}").replace(message, "[EMAIL]"),
                        "/storage/emulated/[USER]"
                    ),
                    "/data/user/[USER]"
                )
                // Only the four cloud providers start a sign-in; any other provider, such as
                // LOCAL, is ignored.
                when (provider) {
                    CloudProvider.GITHUB -> fragment.signInToGitHub()
                    CloudProvider.GITLAB -> fragment.signInToGitLab()
                    CloudProvider.DROPBOX -> fragment.signInToDropbox()
                    CloudProvider.ONEDRIVE -> fragment.signInToOneDrive()
                    else -> {}
                }
            }
            2 -> {
                // Takes the file list from the emitted value instead of reading the view model's
                // files, unlike branches 0, 4 and 6.
                fragment.updateBreadcrumb(value as List<*>)
            }
            3 -> {
                val isOnline = value as Boolean
                // Any provider other than LOCAL counts as cloud, so the offline and online
                // bookkeeping below never runs for local storage.
                val isCloud = fragment.fileBrowserViewModel.provider.value != CloudProvider.LOCAL
                val state = fragment.fileBrowserViewModel.uiState.value
                val dir = fragment.fileBrowserViewModel.directory.value
                AppLogger.debug(
                    "FileBrowserFragment: network=$isOnline wasOffline=${fragment.wasOffline} cloud=$isCloud state=" +
                        "${state::class.simpleName} dir=$dir"
                )
                fragment.updateNetworkState(isOnline)
                // wasOffline turns a drop and a return into a single refresh. For a cloud
                // provider, an offline value sets the flag, and the next online value clears it
                // and refreshes after 1500 ms. A second online value in a row finds the flag false
                // and does nothing. On LOCAL the flag is left as it was.
                if (isOnline && fragment.wasOffline && isCloud) {
                    fragment.wasOffline = false
                    AppLogger.info("FileBrowserFragment: scheduling auto-refresh in 1.5s")
                    // Launched in the view lifecycle scope, so the delayed refresh is cancelled if
                    // the fragment's view is destroyed within the 1.5 s.
                    fragment.viewLifecycleOwner.lifecycleScope.launch {
                        delay(1500)
                        fragment.fileBrowserViewModel.refresh()
                    }
                } else if (!isOnline && isCloud) {
                    fragment.wasOffline = true
                    AppLogger.info("FileBrowserFragment: marked wasOffline=true")
                }
            }
            4 -> {
                val isOnline = value as Boolean
                fragment.updateBreadcrumb(fragment.fileBrowserViewModel.files.value)
                // Update banner and bottom nav based on offline state
                if (fragment.isAuthLoading) {
                    // Auth loading — show "Recent Files"
                    fragment.binding.toolbar.title = "Recent Files"
                    fragment.binding.toolbar.subtitle = null
                    (fragment.activity as? MainActivity)?.selectBottomItem(R.id.nav_bottom_recent)
                } else if (!isOnline) {
                    fragment.binding.bannerView.visibility = View.GONE
                    // This when has no else and yields a value, so it must cover every
                    // CloudProvider value. Adding a provider stops it compiling until a name is
                    // added here and in the matching when in branch 5.
                    val providerName = when (fragment.fileBrowserViewModel.provider.value) {
                        CloudProvider.LOCAL -> fragment.getString(R.string.local_storage)
                        CloudProvider.GITHUB -> "GitHub"
                        CloudProvider.GITLAB -> "GitLab"
                        CloudProvider.DROPBOX -> "Dropbox"
                        CloudProvider.ONEDRIVE -> "OneDrive"
                    }
                    fragment.binding.toolbar.title = providerName
                    (fragment.activity as? MainActivity)?.selectBottomItem(R.id.nav_bottom_files)
                }
            }
            5 -> {
                val provider = value as CloudProvider
                (fragment.activity as? MainActivity)?.onProviderSelected(provider)
                // Switching provider hides and empties the breadcrumb; it is filled again when a
                // later branch calls updateBreadcrumb.
                fragment.binding.breadcrumbView.visibility = View.GONE
                fragment.binding.breadcrumbView.clear()
                if (fragment.isAuthLoading) {
                    fragment.binding.toolbar.title = "Recent Files"
                    fragment.binding.toolbar.subtitle = null
                } else {
                    fragment.binding.bannerView.visibility = View.GONE
                    val providerName = when (provider) {
                        CloudProvider.LOCAL -> fragment.getString(R.string.local_storage)
                        CloudProvider.GITHUB -> "GitHub"
                        CloudProvider.GITLAB -> "GitLab"
                        CloudProvider.DROPBOX -> "Dropbox"
                        CloudProvider.ONEDRIVE -> "OneDrive"
                    }
                    fragment.binding.toolbar.title = providerName
                }
                // The create button is only offered for local storage outside recent files
                if (provider == CloudProvider.LOCAL && !fragment.isAuthLoading) {
                    // The create button is shown only when the provider is LOCAL and auth loading
                    // is off; any cloud provider, or auth loading, hides it.
                    fragment._binding?.fab?.show()
                } else {
                    fragment._binding?.fab?.hide()
                }
                // The adapter is redrawn only when its provider actually changes, so re-emitting
                // the same provider skips a full rebind.
                if (fragment.adapter.currentProvider != provider) {
                    fragment.adapter.currentProvider = provider
                    fragment.adapter.notifyDataSetChanged()
                }
                // Each cloud provider falls back to the local storage manager while its own
                // manager is null. For example, DROPBOX with dropboxStorageManager unset uses
                // localStorageManager.
                val storageManager = when (provider) {
                    CloudProvider.GITHUB -> fragment.githubStorageManager ?: fragment.localStorageManager
                    CloudProvider.GITLAB -> fragment.gitlabStorageManager ?: fragment.localStorageManager
                    CloudProvider.DROPBOX -> fragment.dropboxStorageManager ?: fragment.localStorageManager
                    CloudProvider.ONEDRIVE -> fragment.onedriveStorageManager ?: fragment.localStorageManager
                    else -> fragment.localStorageManager
                }
                // Compared separately from the provider, so a manager that becomes available later
                // for the same provider still triggers a rebind.
                if (fragment.adapter.sortOption != storageManager) {
                    fragment.adapter.sortOption = storageManager
                    fragment.adapter.notifyDataSetChanged()
                }
                // Re-applies the current network status so the display matches the newly selected
                // provider without waiting for a new connectivity value.
                fragment.updateNetworkState(fragment.networkMonitor.isOnlineFlow.value)
                (fragment.activity as? MainActivity)?.onProviderSelected(provider)
            }
            6 -> {
                val state = value
                // Any new state ends a pull-to-refresh spinner, whichever branch below handles it.
                fragment.binding.swipeRefresh.isRefreshing = false

                // Hide Clear button on non-recent screens
                val showClearBtn = state is RecentFiles
                // The clear-recent item is visible only for RecentFiles; the safe call skips this
                // when the menu lacks the item.
                fragment.binding.toolbar.menu.findItem(R.id.action_clear_recent)?.isVisible = showClearBtn

                when (state) {
                    is IdleState -> {
                        fragment.binding.recyclerView.visibility = View.GONE
                        fragment.binding.emptyStateView.visibility = View.GONE
                        fragment.binding.welcomeStateView.visibility = View.GONE
                        // IdleState shows the loading view, and only this state and the ones below
                        // choose which of the four content views is visible.
                        fragment.binding.loadingStateView.visibility = View.VISIBLE
                        // Keep banner visible during auth loading, hide otherwise
                        if (!fragment.isAuthLoading) {
                            fragment.binding.bannerView.visibility = View.GONE
                        }
                        fragment.binding.rootView.announceForAccessibility("Loading files")
                    }

                    is LoadingState -> {
                        fragment.binding.recyclerView.visibility = View.GONE
                        fragment.binding.emptyStateView.visibility = View.GONE
                        fragment.binding.welcomeStateView.visibility = View.VISIBLE
                        fragment.binding.loadingStateView.visibility = View.GONE
                        // setOnClickListener replaces the previous listener, so repeated
                        // LoadingState values do not stack handlers.
                        fragment.binding.welcomeButton.setOnClickListener(FileBrowserClickListener(fragment, 5))
                    }

                    is EmptyState -> {
                        fragment.binding.recyclerView.visibility = View.GONE
                        fragment.binding.emptyStateView.visibility = View.VISIBLE
                        fragment.binding.welcomeStateView.visibility = View.GONE
                        fragment.binding.loadingStateView.visibility = View.GONE
                        fragment.binding.emptyTitleView.text = fragment.getString(R.string.permission_required)
                        fragment.binding.emptyMessageView.text = "Storage permission is needed to browse files"
                        // Launched in the fragment's lifecycle scope, not the view's, and each
                        // EmptyState value launches the permission request again.
                        fragment.lifecycleScope.launch { fragment.storagePermissionRequest() }

                    }

                    is RecentFiles -> {
                        // RecentFiles and RecentState both go through showFiles and differ only in
                        // the title passed.
                        fragment.showFiles("Recent Files", state.files)
                    }

                    is RecentState -> {
                        fragment.showFiles("Files", state.files)
                    }

                    is EmptyResult -> {
                        val message = state.message
                        fragment.binding.recyclerView.visibility = View.GONE
                        fragment.binding.emptyStateView.visibility = View.VISIBLE
                        fragment.binding.welcomeStateView.visibility = View.GONE
                        fragment.binding.loadingStateView.visibility = View.GONE

                        // isRecentEmpty needs specialView to be true and a message mentioning
                        // recent in any case. isSearchEmpty holds whenever specialView is true, so
                        // it also covers the recent case. For example, specialView true with "No
                        // recent files" takes the first branch below, and with "No matches" the
                        // second. A specialView of false or null takes the last.
                        val isRecentEmpty = fragment.fileBrowserViewModel.specialView.value == true &&
                                message.contains("recent", ignoreCase = true)
                        val isSearchEmpty = fragment.fileBrowserViewModel.specialView.value == true

                        val title = fragment.binding.emptyTitleView
                        val subtitle = fragment.binding.emptyMessageView

                        if (isRecentEmpty) {
                            title.text = fragment.getString(R.string.no_recent_files)
                            subtitle.text = fragment.getString(R.string.no_recent_files_message)
                        } else if (isSearchEmpty) {
                            title.text = fragment.getString(R.string.empty_folder)
                            // ifEmpty keeps a non-empty message as the subtitle and uses the
                            // string resource only for an empty one.
                            subtitle.text = message.ifEmpty { fragment.getString(R.string.empty_folder_message) }
                        } else {
                            title.text = fragment.getString(R.string.empty_folder)
                            subtitle.text = message.ifEmpty { fragment.getString(R.string.empty_folder_message) }
                        }

                        // For cloud providers that need sign-in, show the provider icon + a sign-in button
                        val providerNeedsAuth = message.contains("Sign in", ignoreCase = true)
                        // True when the view model has no directory. This decides below whether
                        // the select-folder button appears.
                        val providerBrowseEmpty = fragment.fileBrowserViewModel.directory.value == null
                        val provider = fragment.fileBrowserViewModel.provider.value
                        val iconView = fragment.binding.emptyIconView
                        val actionButton = fragment.binding.selectFolderButton
                        if (providerNeedsAuth) {
                            val iconRes = when (provider) {
                                CloudProvider.GITHUB -> R.drawable.ic_github
                                CloudProvider.GITLAB -> R.drawable.ic_gitlab
                                CloudProvider.DROPBOX -> R.drawable.ic_dropbox
                                CloudProvider.ONEDRIVE -> R.drawable.ic_onedrive
                                else -> R.drawable.ic_empty_folder
                            }
                            iconView.setImageResource(iconRes)
                            // GitLab's icon is tinted through a color filter instead of a tint list
                            if (provider == CloudProvider.GITLAB) {
                                // Both mechanisms resolve the same colorOnSurfaceVariant
                                // attribute. Each branch clears the other mechanism so a filter or
                                // tint left from an earlier provider does not persist on the
                                // reused icon view.
                                iconView.imageTintList = null
                                iconView.setColorFilter(ColorHelper.resolveColorFromView(R.attr.colorOnSurfaceVariant, iconView), PorterDuff.Mode.SRC_IN)
                            } else {
                                iconView.clearColorFilter()
                                iconView.imageTintList = ColorStateList.valueOf(ColorHelper.resolveColorFromView(R.attr.colorOnSurfaceVariant, iconView))
                            }
                            // A provider without its own name, such as LOCAL, gets the
                            // empty-folder title.
                            val providerName = when (provider) {
                                CloudProvider.GITHUB -> "GitHub"
                                CloudProvider.GITLAB -> "GitLab"
                                CloudProvider.DROPBOX -> "Dropbox"
                                CloudProvider.ONEDRIVE -> "OneDrive"
                                else -> fragment.getString(R.string.empty_folder)
                            }
                            title.text = providerName
                            actionButton.visibility = View.VISIBLE
                            actionButton.text = "Sign In"
                            actionButton.setIconResource(iconRes)
                            // ClickRunner receives the provider read when this state was rendered.
                            actionButton.setOnClickListener(ClickRunner(4, provider, fragment))
                        } else if (isSearchEmpty) {
                            iconView.setImageResource(R.drawable.ic_empty_folder)
                            iconView.imageTintList = ColorStateList.valueOf(ColorHelper.resolveColorFromView(R.attr.colorOnSurfaceVariant, iconView))
                            // Search-empty results hide the action button; only the plain
                            // empty-folder case below can show it.
                            actionButton.visibility = View.GONE
                        } else {
                            iconView.setImageResource(R.drawable.ic_empty_folder)
                            iconView.imageTintList = ColorStateList.valueOf(ColorHelper.resolveColorFromView(R.attr.colorOnSurfaceVariant, iconView))
                            // The select-folder button appears only when no directory is set, so
                            // inside an open but empty folder it stays hidden.
                            actionButton.visibility = if (providerBrowseEmpty) View.VISIBLE else View.GONE
                            actionButton.text = fragment.getString(R.string.select_folder)
                            actionButton.setIconResource(R.drawable.ic_folder_open)
                            actionButton.setOnClickListener(FileBrowserClickListener(fragment, 0))
                        }

                        // Show "Recent Files" in banner/toolbar during auth, and for recent empty results
                        if (fragment.isAuthLoading || state.message.contains("recent", ignoreCase = true)) {
                            fragment.binding.bannerView.visibility = View.VISIBLE
                            fragment.binding.toolbar.title = "Recent Files"
                            fragment.binding.toolbar.subtitle = null
                        }
                    }

                    is SearchError -> {
                        val msg = state.message
                        val provider = fragment.fileBrowserViewModel.provider.value
                        // Matching is by substring, so for example "HTTP 401" and "Unauthorized
                        // request" both count. For "401" the ignoreCase flag has no effect since
                        // it contains no letters.
                        val isAuthError = msg.contains("Not authenticated", ignoreCase = true)
                                || msg.contains("authentication", ignoreCase = true)
                                || msg.contains("sign in", ignoreCase = true)
                                || msg.contains("not signed in", ignoreCase = true)
                                || msg.contains("unauthorized", ignoreCase = true)
                                || msg.contains("401", ignoreCase = true)
                        // An auth error on a cloud provider clears the search and shows only a
                        // snackbar, leaving the current views as they are. On LOCAL, or for any
                        // other error, the error screen is shown instead.
                        if (isAuthError && provider != CloudProvider.LOCAL) {
                            fragment.fileBrowserViewModel.clearSearch()
                            fragment.showSnackbar(msg, 0, null, null)
                        } else {
                            fragment.binding.recyclerView.visibility = View.GONE
                            fragment.binding.loadingStateView.visibility = View.GONE
                            fragment.binding.welcomeStateView.visibility = View.GONE
                            fragment.binding.emptyStateView.visibility = View.VISIBLE
                            // The error screen reuses the empty-state views, swapping in an error
                            // icon and turning selectFolderButton into a retry button with
                            // FileBrowserClickListener branch 6.
                            fragment.binding.emptyIconView.setImageResource(R.drawable.ic_error_outline)
                            fragment.binding.emptyTitleView.text = fragment.getString(R.string.error_title)
                            fragment.binding.emptyMessageView.text = msg
                            fragment.binding.selectFolderButton.visibility = View.VISIBLE
                            fragment.binding.selectFolderButton.text = fragment.getString(R.string.retry)
                            fragment.binding.selectFolderButton.setIconResource(R.drawable.ic_refresh)
                            fragment.binding.selectFolderButton.setOnClickListener(FileBrowserClickListener(fragment, 6))
                        }
                    }

                    else -> {}
                }

                // Dim toolbar icons that are inactive in current context
                if (state !is IdleState) {
                    val isActiveContext = fragment.isSearchingOrRecent()
                    // 255 is fully opaque and 130 is about half (130/255 ≈ 51%). IdleState skips
                    // this block, so icons keep their previous alpha while loading.
                    val dimAlpha = if (isActiveContext) 255 else 130
                    fragment.binding.toolbar.menu?.let { menu ->
                        for (id in intArrayOf(R.id.action_search, R.id.action_toggle_view_mode, R.id.action_sort)) {
                            menu.findItem(id)?.icon?.alpha = dimAlpha
                        }
                    }
                }
                // Runs after every state, including ones that fall to else, so the breadcrumb
                // follows the current files whatever the state.
                fragment.updateBreadcrumb(fragment.fileBrowserViewModel.files.value)

                // Show/hide search banner based on query
                val query = fragment.fileBrowserViewModel.searchQuery
                // An empty query is passed to updateSearchBanner as null rather than as an empty
                // string.
                if (query.isNotEmpty()) {
                    fragment.updateSearchBanner(query)
                } else {
                    fragment.updateSearchBanner(null)
                }
            }
            else -> {
                val mode = value as ViewMode
                // The mode is applied only when it differs from the fragment's current one, so
                // repeated emissions do not call applyViewMode again.
                if (mode != fragment.viewMode) {
                    fragment.viewMode = mode
                    fragment.applyViewMode(mode)
                }
            }
        }
    }
}
