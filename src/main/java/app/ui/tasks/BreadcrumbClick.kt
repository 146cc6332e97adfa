package app.ui.tasks

import com.drasabex.app.ui.BreadcrumbView

internal class BreadcrumbClick(
    private val view: BreadcrumbView,
    private val index: Int
) : () -> Unit {
    /**
     * Does nothing when no listener is set.
     */
    override fun invoke() {
        // View-side wiring: click triggers listener with index.
        view.listener?.invoke(index)
    }
}
