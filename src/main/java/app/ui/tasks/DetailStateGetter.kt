/*
 * Returns the adapter's current isSelecting value each time it is invoked, as a no-argument
 * function.
 */
package app.ui.tasks

class DetailStateGetter(private val owner: FileListAdapter) : Function0<Any?> {
    override fun invoke(): Any? {
        return owner.isSelecting
    }
}
