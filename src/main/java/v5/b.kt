/*
 * Iterates over the ranges between successive matches that q.d reports in q.a, starting at q.b_2
 * clamped to q.a's length. Field l caches the lookahead state: -1 means not yet computed, 1 means
 * a range is ready in o, and 0 means exhausted. hasNext and next call a only when l is -1, and
 * next resets l to -1.
 */
package v5

public class b(private val q: c_2) : Iterator<IntRange> {
    private var l: Int = -1

    private var o: IntRange? = null

    private var n: Int = 0

    private var m: Int = 0

    private var p: Int = 0

    // Computes the next range and the index from which the following search starts
    private fun a() {
        // An n of -1 means the final range has already been produced.
        if (this.n < 0) {
            this.l = 0
            this.o = null
            return
        }
        if (this.q.c > 0 && this.p + 1 >= this.q.c) {
            this.o = IntRange(this.m, m_2.E0(this.q.a))
            this.n = -1
            this.l = 1
            return
        }
        if (this.n > this.q.a.length) {
            this.o = IntRange(this.m, m_2.E0(this.q.a))
            this.n = -1
            this.l = 1
            return
        }
        val nextMatch = this.q.d(this.q.a, this.n)
        if (nextMatch == null) {
            this.o = IntRange(this.m, m_2.E0(this.q.a))
            this.n = -1
            this.l = 1
            return
        }
        val matchIndex = nextMatch.first
        val matchLength = nextMatch.second
        // For a match at 4 with length 2 after m = 0, this yields 0..3, and then m and n both
        // become 6.
        this.o = this.m until matchIndex
        this.m = matchIndex + matchLength
        // An empty match moves the search ahead by one, so the same position is not matched again
        // forever.
        this.n = this.m + (if (matchLength == 0) 1 else 0)
        this.p = this.p + 1
        this.l = 1
    }

    public override fun hasNext(): Boolean {
        if (this.l == -1) {
            a()
        }
        return this.l == 1
    }

    public override fun next(): IntRange {
        if (this.l == -1) {
            a()
        }
        if (this.l == 0) {
            throw NoSuchElementException()
        }
        val next = this.o as IntRange
        this.o = null
        this.l = -1
        return next
    }

    init {
        this.n = this.q.b_2.coerceIn(0, this.q.a.length)
        this.m = this.n
    }
}
