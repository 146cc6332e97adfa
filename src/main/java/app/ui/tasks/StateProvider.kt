/*
 * A function object that returns the holder's current state each time it is invoked.
 */
package app.ui.tasks

class StateProvider(private val holder: StateHolder) : () -> Any? {
        override fun invoke(): Any? = holder.state
    }
