package com.drasabex.app.data

/** The outcome of a storage permission request. */
sealed class PermissionResult {
    /**
     * These are objects because no outcome carries data, so there is one instance each.
     */
    object Granted : PermissionResult()

    object Denied : PermissionResult()

    object PermanentlyDenied : PermissionResult()
}
