package g6

import java.security.cert.Certificate
import java.security.cert.X509Certificate
import kotlin.jvm.internal.Lambda

/**
 * Supplies a certificate chain, passed through the chain cleaner of [m] when one is set.
 * [l] selects which of the two variants runs.
 */
class h_2(
    @JvmField val m: i_2,
    @JvmField val n: Any?,
    @JvmField val o: Any?,
    @JvmField val l: Int
) : Lambda<List<Certificate>>(0), () -> List<Certificate> {
    override fun invoke(): List<Certificate> {
        when (l) {
            0 -> {
                // Without a chain cleaner the chain passes through unchanged; every entry must be
                // an X509Certificate or the cast throws.
                val list = m.b_2?.q(o as String, n as List<Certificate>) ?: n as List<Certificate>
                return list.map { it as X509Certificate }
            }
            else -> {
                // Throws if no cleaner is set.
                val cleaner = m.b_2!!
                val list = (n as q_2).a()
                return cleaner.q((o as a_2).i.d, list)
            }
        }
    }
}
