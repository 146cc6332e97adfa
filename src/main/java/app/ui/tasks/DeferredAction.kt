/*
 * Holds two untyped values and, when run with no arguments, either opens a diagram fullscreen in a
 * document viewer or checks a navigation menu item.
 */
package app.ui.tasks

import com.google.android.material.navigation.NavigationView
import com.drasabex.app.ui.DocumentViewerFragment

/**
 * Runs one of two deferred UI actions, chosen by [kind].
 */
class DeferredAction(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?
) : () -> Unit {
    override fun invoke() {
        // Any kind other than 0 takes the menu branch, and a null id or an unknown item leaves the
        // menu unchanged.
        when (kind) {
            0 -> (first as DocumentViewerFragment).showDiagramFullscreen(second as String)
            else -> {
                (first as Int?)?.let { (second as NavigationView).menu.findItem(it)?.setChecked(true) }
            }
        }
    }
}
