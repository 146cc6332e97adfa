package g5

import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

/**
 * Superclass for continuations that represent suspending lambda expressions with 2 arguments.
 */
abstract class h_2(completion: e5.e_2<Any?>?) : g_2(completion), FunctionBase<Any?> {
    override val arity: Int
        get() = 2

    /**
     * A null completion means this object is the lambda value itself, not a running continuation.
     */
    override fun toString(): String =
        if (completion == null)
            Reflection.renderLambdaToString(this) // this is lambda
        else
            super.toString() // this is continuation
}
