package startup

import android.app.Application
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Background start-up work launched from DrasaBexApplication.onCreate: loads the app's settings
 * file off the main thread, so the first screens read it without waiting on disk.
 */
class AppInitializer(
    private val app: Application,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The map is dropped. Reading it only waits for the file to load, so later reads find it
        // in memory.
        app.getSharedPreferences("drasabex_preferences", Application.MODE_PRIVATE).all
    }
}
