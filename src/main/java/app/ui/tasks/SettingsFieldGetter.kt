package app.ui.tasks

/**
 * Returns the owner's type map.
 */
class SettingsFieldGetter(
    private val owner: com.drasabex.app.ui.tasks.EventTypeMap
) {

    /**
     * Returns the same map the owner holds, typed as Any?.
     */
    operator fun invoke(): kotlin.Any? = owner.typeMap
}
