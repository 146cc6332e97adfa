package g5

import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

/**
 * Superclass for continuations that represent suspending lambda expressions.
 *
 * @param arity number of arguments.
 * @param completion continuation that completes the coroutine, or `null` when this instance is the lambda itself.
 */
abstract class i_2(override val arity: Int, completion: e5.e_2<Any?>?) :
    c_2(completion), FunctionBase<Any?> {
    /**
     * With no completion this instance is the lambda value and renders as one; otherwise it
     * renders as a continuation.
     */
    override fun toString(): String =
        if (completion == null)
            Reflection.renderLambdaToString(this) // this is lambda
        else
            super.toString() // this is continuation
}
