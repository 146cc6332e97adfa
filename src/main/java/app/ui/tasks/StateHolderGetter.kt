/*
 * Function object that reads the adapter's current sort option on each call.
 */
package app.ui.tasks

internal class StateHolderGetter(private val holder: FileListAdapter) : () -> Any? {
    override fun invoke(): Any? = holder.sortOption
}
