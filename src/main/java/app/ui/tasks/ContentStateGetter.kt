/*
 * Exposes the adapter's current provider as a no-argument function, read fresh on each call.
 */
package app.ui.tasks

class ContentStateGetter(private val owner: FileListAdapter) : Function0<Any?> {
    override fun invoke(): Any? {
        return owner.currentProvider
    }
}
