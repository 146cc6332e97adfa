package app.heap

import kotlin.jvm.internal.o_2

/**
 * Bound reference whose reported name comes from the receiver's runtime class, ignoring the name
 * argument.
 */
class ReceiverNameReference(
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int
) : o_2(receiver, owner, name, signature, flags) {
    // Resolves to the simple class name of the bound receiver
    override fun a(): String = receiver.javaClass.simpleName
}
