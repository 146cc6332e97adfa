package app.ui.tasks

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** Deletes the provider's files in media_cache off the main thread (SettingsFragment.runCacheCleanup). */
suspend fun SettingsFragment.runInBackground(provider: String) {
    // runCacheCleanup either resumes the continuation itself or returns COROUTINE_SUSPENDED to
    // suspend.
    suspendCoroutineUninterceptedOrReturn<Unit> { SettingsFragment.runCacheCleanup(this, provider, it) }
}
