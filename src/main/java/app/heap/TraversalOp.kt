/*
 * Folds context elements into one of three accumulator shapes, chosen by arity: an Int count, the
 * first StateElement, or a ContextState whose values and elements arrays fill at a shared running
 * index. Each call takes the previous accumulator and returns the next. The companion holds one
 * shared instance per arity.
 */
package app.heap

import context.ContextElement
import kotlin.jvm.internal.k_2
import threading.StateElement

class TraversalOp(
    val arity: Int
) : k_2(2), (Any?, Any?) -> Any? {
    override fun invoke(acc: Any?, element: Any?): Any? {
        return when (arity) {
            // Counts state elements; a count of 0 is replaced by the element itself
            0 -> {
                val item = element as ContextElement
                // Example: acc 2 with a StateElement gives 3, and a non-Int acc counts as 1, so it
                // gives 2. Any other element returns acc unchanged.
                if (item is StateElement) (acc as? Int ?: 1).let { if (it == 0) item else it + 1 } else acc
            }
            // Keeps the first state element found
            1 -> {
                val state = acc as StateElement?
                val item = element as ContextElement
                if (state == null) {
                    if (item is StateElement) item else null
                } else {
                    state
                }
            }
            // Records each state element together with its updated state
            else -> {
                val state = acc as ContextState
                val item = element as ContextElement
                if (item is StateElement) {
                    val value = (item as StateTrackingElement).updateState(state.context)
                    state.values[state.index] = value
                    state.index += 1
                    // The index is bumped before the element is stored, so index - 1 puts the
                    // element in the same slot as its value.
                    state.elements[state.index - 1] = item
                }
                state
            }
        }
    }

    companion object {
        val COUNT = TraversalOp(0)
        val FIND_FIRST = TraversalOp(1)
        val COLLECT = TraversalOp(2)
    }
}
