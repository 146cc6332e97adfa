/*
 * Handles taps on starred file entries, with the kind choosing the behavior. Kind 0 opens the
 * entry through OpenStarredFileCoroutine in the fragment's lifecycle scope. Any other kind shows a
 * popup anchored on the tapped view with four actions. The menu item ids 1 to 4 are what
 * PopupMenuClickListener receives, so they must stay in step with it.
 */
package app.ui.tasks

import android.view.View
import android.widget.PopupMenu
import androidx.lifecycle.lifecycleScope
import com.drasabex.app.data.StarredFileEntry
import com.drasabex.app.ui.StarredFilesFragment
import kotlinx.coroutines.launch

class StarredFileActionListener(private val owner: StarredFilesFragment, private val kind: Int) : Function2<StarredFileEntry, View, Unit> {
    fun handleEntryAction(entry: StarredFileEntry, view: View) {
        when (kind) {
            0 -> {
                // lifecycleScope cancels the open when the fragment's lifecycle is destroyed.
                owner.lifecycleScope.launch { OpenStarredFileCoroutine(entry, owner, view).execute() }
            }
            else -> {
                val popup = PopupMenu(owner.requireContext(), view)
                val attr = popup.menu
                // The arguments are group, item id, order and title, and ids 1 through 4 identify
                // Open, Share, Remove and Details.
                attr.add(0, 1, 0, "Open")
                val attr2 = popup.menu
                attr2.add(0, 2, 1, "Share")
                val attr3 = popup.menu
                attr3.add(0, 3, 2, "Remove from Starred")
                val attr4 = popup.menu
                attr4.add(0, 4, 3, "Details")
                popup.setOnMenuItemClickListener(PopupMenuClickListener(1, view, owner, entry))
                popup.show()
            }
        }
    }

    override fun invoke(p1: StarredFileEntry, p2: View) {
        return handleEntryAction(p1, p2)
    }
}
