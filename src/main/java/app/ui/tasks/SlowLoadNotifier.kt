package app.ui.tasks

import kotlinx.coroutines.delay

private suspend fun SlowLoadNotifier(fragment: DocumentViewModel) {
            // Messages escalate at 5 seconds and then at 15 seconds after start.
            delay(5000)
            fragment.messageState.post("Still loading… Large file may take a moment")

            delay(10000)
            fragment.messageState.post("This is taking longer than usual…")
        }
