/*
 * Keeps the document viewer's progress bar, error views, stats bar and bottom navigation in step
 * with each message the view model emits. The progress bar is shown only for LoadingRequested and
 * MermaidRendering, and every other message hides it. Each branch except Empty and MermaidSkipped
 * hides the error text and error layout, so no case here ever makes them visible.
 */
package app.ui.tasks

import android.view.View
import com.drasabex.app.ui.DocumentViewerFragment

private suspend fun DocumentViewerCollector2(fragment: DocumentViewerFragment) {
                                    // Collection suspends until the flow ends or the calling
                                    // coroutine is cancelled. The binding is read again for each
                                    // message, and a message that arrives while it is null changes
                                    // nothing.
                                    fragment.viewModel.message.flow.collect { message ->
                                        fragment.binding?.let { b ->
                                            b.progressBar.visibility =
                                                if (message != DocWebViewMessage.LoadingRequested && message != DocWebViewMessage.MermaidRendering) View.GONE else View.VISIBLE
                                            // The progress bar has already been set above, so the
                                            // branches only adjust the error views and, for
                                            // MarkdownLoaded, the stats bar and navigation tint.
                                            when (message) {
                                                DocWebViewMessage.LoadingRequested -> {
                                                    b.errorTextView.visibility = View.GONE
                                                    b.errorLayout.visibility = View.GONE
                                                }

                                                DocWebViewMessage.MarkdownLoaded -> {
                                                    b.errorTextView.visibility = View.GONE
                                                    b.errorLayout.visibility = View.GONE
                                                    b.statsBar.visibility = View.VISIBLE
                                                    // A null tint list makes the bottom navigation icons
                                                    // draw in their own colors instead of a shared tint.
                                                    b.bottomNavigation.itemIconTintList = null
                                                }

                                                DocWebViewMessage.MermaidRendering -> {
                                                    b.errorTextView.visibility = View.GONE
                                                    b.errorLayout.visibility = View.GONE
                                                }

                                                // MermaidError is handled the same way as
                                                // MermaidComplete: the error views are hidden and no
                                                // error is shown here.
                                                DocWebViewMessage.MermaidComplete, DocWebViewMessage.MermaidError -> {
                                                    b.errorTextView.visibility = View.GONE
                                                    b.errorLayout.visibility = View.GONE
                                                }

                                                DocWebViewMessage.MermaidUnhealthy -> {
                                                    b.errorTextView.visibility = View.GONE
                                                    b.errorLayout.visibility = View.GONE
                                                }

                                                // Empty and MermaidSkipped leave the error views as
                                                // they are; the only change for them is hiding the
                                                // progress bar above.
                                                DocWebViewMessage.Empty -> {
                                                    Unit
                                                }

                                                DocWebViewMessage.MermaidSkipped -> {}
                                            }
                                        }
                                    }
                                }
