/*
 * Advances from a match to the same regex's next match, or returns null when no more matches
 * remain.
 */
package v5

class f_2 : (MatchResult) -> MatchResult? {
    override operator fun invoke(p0: MatchResult): MatchResult? {
        return p0.next()
    }
}
