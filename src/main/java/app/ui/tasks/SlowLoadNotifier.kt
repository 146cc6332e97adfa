/*
 * Posts two escalating progress messages, at five and at fifteen seconds, unless cancelled first.
 */
package app.ui.tasks

import kotlinx.coroutines.delay

internal suspend fun SlowLoadNotifier(fragment: DocumentViewModel) {
            delay(5000)
            fragment.messageState.value = "Still loading… Large file may take a moment"

            delay(10000)
            fragment.messageState.value = "This is taking longer than usual…"
        }
