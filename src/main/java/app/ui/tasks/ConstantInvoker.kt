/*
 * Zero-argument function object returning false for kind 0 and Unit for any other kind.
 */
package app.ui.tasks

class ConstantInvoker(val kind: Int) : () -> Any? {
    companion object {
        val ALWAYS_FALSE = ConstantInvoker(0)
        val RETURN_UNIT = ConstantInvoker(2)
    }

    override fun invoke(): Any? = when (kind) {
        0 -> false
        else -> Unit
    }
}
