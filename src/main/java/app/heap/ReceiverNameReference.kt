package app.heap

import kotlin.jvm.internal.PropertyReference0Impl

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
) : PropertyReference0Impl(receiver, owner, name, signature, flags) {
    // Resolves to the simple class name of the bound receiver
    override fun get(): String = receiver.javaClass.simpleName
}
