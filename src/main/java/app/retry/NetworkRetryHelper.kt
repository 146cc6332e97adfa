package app.retry

import android.content.Context
import android.util.Log
import com.google.firebase.components.ComponentRegistrar
import java.io.IOException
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
    k.b, c0.e_2, k2.p_2, h0.a_2, f3.d_2, t2.f_2 {

    constructor() : this(7)

    @Throws(NoSuchAlgorithmException::class)
    override fun b(algorithm: String, provider: Provider?): Any {
        // Variant 9 yields a KeyAgreement and every other variant a Mac; a null provider uses the
        // default provider lookup.
        return when (variant) {
            9 -> if (provider == null) KeyAgreement.getInstance(algorithm) else KeyAgreement.getInstance(algorithm, provider)
            else -> if (provider == null) Mac.getInstance(algorithm) else Mac.getInstance(algorithm, provider)
        }
    }

    override fun c(context: Context, moduleId: String, versions: c0.c_2): c0.d_2 {
        when (variant) {
            4 -> {
                val result = c0.d_2()
                result.a = versions.e(context, moduleId)
                // A nonzero local value gives -1 and the remote is never queried; c is left unset
                // when both are 0.
                if (result.a != 0) {
                    result.c = -1
                } else {
                    result.b = versions.g(context, moduleId, true)
                    if (result.b != 0) {
                        result.c = 1
                    }
                }
                return result
            }
            else -> {
                val result = c0.d_2()
                val localVersion = versions.e(context, moduleId)
                result.a = localVersion
                var compared = 0
                val remoteVersion: Int
                // The lookup passes true only when no local version exists.
                if (localVersion != 0) {
                    remoteVersion = versions.g(context, moduleId, false)
                    result.b = remoteVersion
                } else {
                    remoteVersion = versions.g(context, moduleId, true)
                    result.b = remoteVersion
                }
                val local = result.a
                // Both zero gives 0. A zero local value is compared as 0, so a positive remote
                // gives 1. Otherwise it is -1 when local is at least remote and 1 when remote is
                // higher.
                if (local == 0) {
                    if (remoteVersion == 0) {
                        result.c = 0
                        return result
                    }
                } else {
                    compared = local
                }
                if (compared >= remoteVersion) {
                    result.c = -1
                } else {
                    result.c = 1
                }
                return result
            }
        }
    }

    override fun d(registrar: ComponentRegistrar): List<t2.b<*>> {
        val list = ArrayList<t2.b<*>>()
        for (registered in registrar.components) {
            var component = registered
            val name = component.a
            // Unnamed components are kept as is; named ones are rebuilt around a wrapping factory,
            // keeping their other fields.
            if (name != null) {
                val factory = j4.d_2(component, name, 1)
                component = t2.b(name, component.b, component.c, component.d, component.e, factory, component.g)
            }
            list.add(component)
        }
        return list
    }

    override fun e(task: h0.h_2): Any? {
        // Only failures are logged; the result is always null.
        if (!task.h()) {
            Log.e("FirebaseCrashlytics", "Error fetching settings.", task.f())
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
                if (e is IOException) {
                    val message = e.message
                    // Any message containing a 4 followed by two digits counts as a client error
                    // and is rethrown at once, with no delay.
                    if (message != null && Pattern.compile(".*[4][0-9]{2}.*").matcher(message).matches()) {
                        throw e
                    }
                }
                // The final failure is rethrown as is, without a log line or delay.
                if (attempt == maxRetries) {
                    throw e
                }
                AppLogger.log(AppLogger.INSTANCE, "GitLab API call failed (attempt $attempt/$maxRetries): ${e.message}")
                delay(currentDelay)
                // Delays grow by factor and cap at maxDelay; with the defaults the waits are 1000
                // then 2000 ms across three attempts.
                currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
            }
        }
        // Reached only when maxRetries is below 1, since the last attempt always returns or
        // throws.
        throw lastException ?: IOException("Unknown error in retry loop")
    }

    override fun get(): Any {
        return when (variant) {
            2 -> o.o_2.o
            else -> q.c_2(0)
        }
    }

    override fun h(provider: NetworkRetryHelper, json: JSONObject): f3.b {
        return a(provider)
    }

    companion object {
        @JvmStatic
        fun a(provider: NetworkRetryHelper): f3.b {
            val sessionData = c.d_2(8, 4)
            val featureFlags = f3.a_2(true, false, false)
            // Expires one hour from now (3,600,000 ms).
            val expiresAt = System.currentTimeMillis() + 3600000
            return f3.b(expiresAt, sessionData, featureFlags, 10.0, 1.2, 60)
        }

        @JvmStatic
        suspend fun <T> retryWithDefaults(helper: NetworkRetryHelper, action: suspend () -> T): T {
            return helper.retryWithBackoff(3, 1000L, 5000L, 2.0, action)
        }

        @JvmStatic
        fun describeError(e: Exception): String = when (e) {
            is UnknownHostException -> "No internet connection. Please check your network."
            is SocketTimeoutException -> "Connection timed out. The file may be too large for your current network speed. Try again or switch to a faster connection."
            is IOException -> when {
                // Checked in order, so a message holding both 401 and 404 reports an
                // authentication failure.
                e.message?.contains("401") == true -> "Authentication failed. Your GitLab token may be invalid or expired."
                e.message?.contains("403") == true -> "Access forbidden. You might not have permission to view this project."
                e.message?.contains("404") == true -> "Project or file not found on GitLab."
                else -> "Network error: ${e.message ?: "Unknown error"}"
            }
            else -> "An unexpected error occurred: ${e.message ?: "Unknown error"}"
        }
    }
}
