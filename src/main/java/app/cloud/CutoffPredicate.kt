/*
 * Tests whether a timestamp is more than one minute before the cutoff.
 */
package app.cloud

class CutoffPredicate(private val cutoff: Long) : Function1<Long, Boolean> {

    override fun invoke(it: Long) = it < cutoff - java.util.concurrent.TimeUnit.MINUTES.toMillis(1)
}
