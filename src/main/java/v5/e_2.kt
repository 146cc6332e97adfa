/*
 * Finds the regex's first match in m at or after index n, or returns null if there is none.
 */
package v5

class e_2(
    private val l: Regex,
    private val m: CharSequence,
    private val n: Int
) : () -> MatchResult? {
    override operator fun invoke(): MatchResult? {
        return this.l.find(this.m, this.n)
    }
}
