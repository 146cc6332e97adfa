package app.ui.tasks

import android.widget.PopupMenu
import com.drasabex.app.data.FileInfo
import com.drasabex.app.ui.FileBrowserFragment

/** Updates the star menu label based on whether [fileInfo]'s uri is starred. */
internal suspend fun FileBrowserFragment.starMenuUpdate(
        fileInfo: FileInfo,
        popup: PopupMenu
): Unit {
    // Reads the starred state each time the menu opens, so the label reflects the latest change.
    val isStared = preferencesManager.isStarred(fileInfo.uri)
    // Menu item 3 is the star toggle
    popup.menu.findItem(3)?.setTitle(
        if (isStared) "Remove from Starred" else "Add to Starred"
    )
}
