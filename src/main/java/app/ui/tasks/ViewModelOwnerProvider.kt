package app.ui.tasks

import androidx.lifecycle.ViewModelStoreOwner
import javax.net.ssl.SSLPeerUnverifiedException

// Indices 0 and 1 produce owners for viewModels delegates; any other index produces a list,
// empty when the peer could not be verified.
internal class ViewModelOwnerProvider(
    private val provider: () -> Any?,
    private val index: Int,
) : () -> Any? {
    /**
     * Indices 0 and 1 must yield a ViewModelStoreOwner or the cast throws ClassCastException; the
     * peer-verification catch covers only the list branch.
     */
    override fun invoke(): Any? = when (index) {
        0, 1 -> provider() as ViewModelStoreOwner
        else -> try {
            provider() as List<*>
        } catch (_: SSLPeerUnverifiedException) {
            emptyList<Any>()
        }
    }
}
