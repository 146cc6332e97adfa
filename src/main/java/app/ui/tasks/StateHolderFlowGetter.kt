/*
 * Function object that reads the adapter's current theme on each call.
 */
package app.ui.tasks

internal class StateHolderFlowGetter(private val holder: FileListAdapter) : () -> Any? {
    override fun invoke(): Any? = holder.theme
}
