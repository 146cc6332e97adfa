package app.util.sequence

/** Shared predicate that matches null values. */
class NullCheckPredicate : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean = value == null

    companion object {
        /**
         * One shared instance is enough because the predicate holds no state.
         */
        val IS_NULL = NullCheckPredicate()
    }
}
