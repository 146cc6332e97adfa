package app.ui.tasks

/** Reads [EventTypeMap.value] each time it is called. */
class ContentGetter(
    private val owner: EventTypeMap,
) : Function0<Any?> {
    /**
     * Returns the value current at each call, not one captured at creation.
     */
    override fun invoke(): Any? {
        return owner.value
    }
}
