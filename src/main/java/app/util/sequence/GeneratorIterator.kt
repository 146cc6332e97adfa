package app.util.sequence

class GeneratorIterator<T : Any>(private val sequence: GeneratorSequence<T>) : Iterator<T> {
    private var nextValue: T? = null
    /**
     * The states -2 and -1 are both below zero, so hasNext and next compute lazily from either;
     * only -2 selects the seed call.
     */
    private var state = -2 // -2 before the first value, -1 when the next value is not computed yet, 0 when exhausted, 1 when a value is ready

    private fun computeNext() {
        nextValue = if (state == -2) {
            sequence.b_2()
        } else {
            // The previous value is non-null here, because state 0 is never recomputed and a null
            // result sets state to 0.
            sequence.c(nextValue!!)
        }
        state = if (nextValue == null) 0 else 1
    }

    override fun hasNext(): Boolean {
        if (state < 0) computeNext()
        return state == 1
    }

    override fun next(): T {
        if (state < 0) computeNext()
        if (state == 0) throw NoSuchElementException()
        @Suppress("UNCHECKED_CAST")
        val result = nextValue as T
        // Marking the value as consumed makes the following call derive its successor from this
        // value.
        state = -1
        return result
    }
}
