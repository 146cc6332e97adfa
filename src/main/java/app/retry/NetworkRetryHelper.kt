/*
 * Holds several unrelated implementations on one class, chosen by the integer variant: a crypto
 * engine lookup, a Dynamite module version choice, a Firebase registrar wrapper that traces
 * component creation, and a task continuation that logs failed settings fetches. The remaining
 * members serve network calls. retryWithBackoff reruns a suspend action with growing delays, and
 * execute and retryWithDefaults fix its limits. describeError turns exceptions into user-facing
 * text, and a builds a fixed Settings object.
 */
package app.retry

import android.content.Context
import android.util.Log
import com.google.android.gms.dynamite.DynamiteModule
import com.google.android.gms.tasks.Task
import com.google.crypto.tink.subtle.EngineWrapper
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.components.ComponentRegistrarProcessor
import com.google.firebase.crashlytics.internal.settings.Settings
import com.google.firebase.tracing.FirebaseTrace
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.util.ArrayList
import java.util.regex.Pattern
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import kotlinx.coroutines.delay
import app.notify.AppLogger
import org.json.JSONObject

/**
 * Shared implementation whose behaviour is selected by [variant]; also holds the
 * retry and error-message helpers used for GitLab API calls.
 */
open class NetworkRetryHelper(@JvmField var variant: Int) :
    EngineWrapper<Any>, DynamiteModule.VersionPolicy, ComponentRegistrarProcessor, com.google.android.gms.tasks.Continuation<Any?, Any?> {

    /**
     * The default variant 7 takes the Mac branch of getInstance and the comparison branch of
     * selectModule.
     */
    constructor() : this(7)

    @Throws(NoSuchAlgorithmException::class)
    override fun getInstance(algorithm: String, provider: Provider?): Any {
        return when (variant) {
            // Only variant 9 yields a KeyAgreement; every other variant yields a Mac. A null
            // provider uses the one-argument lookup.
            9 -> if (provider == null) KeyAgreement.getInstance(algorithm) else KeyAgreement.getInstance(algorithm, provider)
            else -> if (provider == null) Mac.getInstance(algorithm) else Mac.getInstance(algorithm, provider)
        }
    }

    override fun selectModule(context: Context, moduleId: String, versions: DynamiteModule.VersionPolicy.IVersions): DynamiteModule.VersionPolicy.SelectionResult {
        when (variant) {
            // Variant 4 prefers any local version. A nonzero local version selects -1 without
            // querying remote. When both are zero, selection is never assigned.
            4 -> {
                val result = DynamiteModule.VersionPolicy.SelectionResult()
                result.localVersion = versions.zza(context, moduleId)
                if (result.localVersion != 0) {
                    result.selection = -1
                } else {
                    result.remoteVersion = versions.zzb(context, moduleId, true)
                    if (result.remoteVersion != 0) {
                        result.selection = 1
                    }
                }
                return result
            }
            else -> {
                val result = DynamiteModule.VersionPolicy.SelectionResult()
                val localVersion = versions.zza(context, moduleId)
                result.localVersion = localVersion
                var compared = 0
                val remoteVersion: Int
                if (localVersion != 0) {
                    // The third argument is false when a local version exists and true when it
                    // does not.
                    remoteVersion = versions.zzb(context, moduleId, false)
                    result.remoteVersion = remoteVersion
                } else {
                    remoteVersion = versions.zzb(context, moduleId, true)
                    result.remoteVersion = remoteVersion
                }
                val local = result.localVersion
                // When both versions are zero the selection is 0. When only local is zero,
                // compared stays 0, so any nonzero remote wins with 1.
                if (local == 0) {
                    if (remoteVersion == 0) {
                        result.selection = 0
                        return result
                    }
                } else {
                    compared = local
                }
                // Ties go to local. For example, local 5 and remote 5 give -1, while local 3 and
                // remote 5 give 1.
                if (compared >= remoteVersion) {
                    result.selection = -1
                } else {
                    result.selection = 1
                }
                return result
            }
        }
    }

    override fun processRegistrar(registrar: ComponentRegistrar): List<Component<*>> {
        val list = ArrayList<Component<*>>()
        for (registered in registrar.components) {
            var component = registered
            val name = component.name
            // Components without a name are added unchanged. Named ones get a factory that calls
            // the original factory inside a trace labelled with that name.
            if (name != null) {
                // The pop sits in finally, so the trace stack stays balanced even when create
                // throws.
                @Suppress("UNCHECKED_CAST") val factory = ComponentFactory<Any?> { c -> FirebaseTrace.pushTrace(name); try { (registered as Component<Any?>).factory.create(c) } finally { FirebaseTrace.popTrace() } }
                component = (component as Component<Any?>).withFactory(factory)
            }
            list.add(component)
        }
        return list
    }

    override fun then(task: Task<Any?>): Any? {
        // A failed task is only logged. The continuation returns null in both cases.
        if (!task.isSuccessful) {
            Log.e("FirebaseCrashlytics", "Error fetching settings.", task.exception)
        }
        return null
    }

    /**
     * Implements exponential backoff retry logic for network operations.
     * Retries the operation up to maxRetries times with increasing delays.
     */
    suspend fun <T> retryWithBackoff(
        maxRetries: Int,
        initialDelay: Long,
        maxDelay: Long,
        factor: Double,
        action: suspend () -> T
    ): T {
        var currentDelay = initialDelay
        var lastException: Exception? = null
        for (attempt in 1..maxRetries) {
            try {
                return action()
            } catch (e: Exception) {
                lastException = e
                // Client errors (4xx) are not retried
                if (e is IOException && e !is SocketException && e !is SocketTimeoutException && e !is UnknownHostException) {
                    val message = e.message
                    // Outside connection failures, a message carrying a 4xx status in brackets, as
                    // in "API error (404)", is a client error and is rethrown at once, with no delay.
                    if (message != null && Pattern.compile("\\([4][0-9]{2}\\)").matcher(message).find()) {
                        // This rethrow happens before logging and delay, so a client error uses up
                        // none of the backoff.
                        throw e
                    }
                }
                // The final failure is rethrown as is, with no wait after it.
                if (attempt == maxRetries) {
                    throw e
                }
                AppLogger.log("GitLab API call failed (attempt $attempt/$maxRetries): ${e.message}")
                delay(currentDelay)
                // With the defaults (1000, factor 2.0, cap 5000), failures wait 1000 ms and then
                // 2000 ms, and the third failure throws. The 5000 cap is never reached at three
                // attempts.
                currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
            }
        }
        // Reached only when maxRetries is below 1, so the loop never runs and lastException is
        // still null.
        throw lastException ?: IOException("Unknown error in retry loop")
    }

    /** The GitLab calls' form: [retryWithDefaults] on this helper. */
    suspend fun <T> execute(action: suspend () -> T): T = retryWithDefaults(this, action)

    /**
     * Returns the same fixed settings as a, built by a call to it.
     */
    fun h(provider: NetworkRetryHelper, json: JSONObject): Settings {
        return a(provider)
    }

    companion object {
        @JvmStatic
        fun a(provider: NetworkRetryHelper): Settings {
            val sessionData = Settings.SessionData(8, 4)
            val featureFlags = Settings.FeatureFlagData(true, false, false)
            // The expiry is one hour (3,600,000 ms) after the current time.
            val expiresAt = System.currentTimeMillis() + 3600000
            return Settings(expiresAt, sessionData, featureFlags, 0, 3600, 10.0, 1.2, 60)
        }

        @JvmStatic
        suspend fun <T> retryWithDefaults(helper: NetworkRetryHelper, action: suspend () -> T): T {
            // Allows three attempts in total, starting at a 1000 ms delay that doubles and is
            // capped at 5000 ms.
            return helper.retryWithBackoff(3, 1000L, 5000L, 2.0, action)
        }

        /** The GitLab calls' name for [describeError]. */
        @JvmStatic
        fun errorMessage(e: Exception): String = describeError(e)

        /**
         * UnknownHostException and SocketTimeoutException are IOException subclasses, so they must
         * be matched before the IOException branch or they would get the generic network text.
         */
        @JvmStatic
        fun describeError(e: Exception): String = when (e) {
            is UnknownHostException -> "No internet connection. Please check your network."
            is SocketTimeoutException -> "Connection timed out. The file may be too large for your current network speed. Try again or switch to a faster connection."
            is IOException -> when {
                // Status codes are found anywhere in the message, and the first match wins. A
                // message holding both "401" and "404" reports an authentication failure.
                e.message?.contains("401") == true -> "Authentication failed. Your GitLab token may be invalid or expired."
                e.message?.contains("403") == true -> "Access forbidden. You might not have permission to view this project."
                e.message?.contains("404") == true -> "Project or file not found on GitLab."
                else -> "Network error: ${e.message ?: "Unknown error"}"
            }
            else -> "An unexpected error occurred: ${e.message ?: "Unknown error"}"
        }
    }
}
