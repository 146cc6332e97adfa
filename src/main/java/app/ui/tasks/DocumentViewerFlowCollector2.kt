/*
 * Collects the view model's table of contents and passes each new list to the adapter. A non-empty
 * list shows the recycler view and hides the empty label, and an empty list does the reverse.
 * Collection lasts until the flow ends or the coroutine is cancelled.
 */
package app.ui.tasks

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.drasabex.app.ui.DocumentViewerFragment

suspend fun DocumentViewerFlowCollector2(fragment: DocumentViewerFragment, recyclerView: RecyclerView, emptyLabel: View, adapter: TocAdapter2) {
                                            fragment.viewModel.toc.collect { toc ->
                                                val hasContent = toc.isNotEmpty()
                                                adapter.submitList(toc)
                                                recyclerView.visibility =
                                                    if (hasContent) View.VISIBLE else View.GONE
                                                emptyLabel.visibility =
                                                    if (hasContent) View.GONE else View.VISIBLE
                                            }
                                        }
