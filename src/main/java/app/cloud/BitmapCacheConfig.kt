package app.cloud

import app.notify.AppLogger
import kotlinx.coroutines.delay
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.regex.Pattern

/**
 * GitLab's retry and error-message helper. The app's part of app.retry.NetworkRetryHelper (an R8
 * merge with library classes that stays out of the build): execute retries with its defaults,
 * errorMessage words a failure for the user.
 */
class BitmapCacheConfig(@JvmField var variant: Int = 7) {
    /** Up to 3 attempts, waiting 1 s then 2 s; a 4xx in the message is not retried. */
    suspend fun <T> execute(action: suspend () -> T): T {
        var currentDelay = 1000L
        for (attempt in 1..3) {
            try {
                return action()
            } catch (e: Exception) {
                val message = e.message
                if (e is IOException && message != null && Pattern.compile(".*[4][0-9]{2}.*").matcher(message).matches()) throw e
                if (attempt == 3) throw e
                AppLogger.log("GitLab API call failed (attempt $attempt/3): ${e.message}")
                delay(currentDelay)
                currentDelay = (currentDelay * 2).coerceAtMost(5000L)
            }
        }
        throw IOException("Unknown error in retry loop")
    }

    companion object {
        @JvmStatic
        fun errorMessage(e: Exception): String = when (e) {
            is UnknownHostException -> "No internet connection. Please check your network."
            is SocketTimeoutException -> "Connection timed out. The file may be too large for your current network speed. Try again or switch to a faster connection."
            is IOException -> when {
                e.message?.contains("401") == true -> "Authentication failed. Your GitLab token may be invalid or expired."
                e.message?.contains("403") == true -> "Access forbidden. You might not have permission to view this project."
                e.message?.contains("404") == true -> "Project or file not found on GitLab."
                else -> "Network error: ${e.message ?: "Unknown error"}"
            }
            else -> "An unexpected error occurred: ${e.message ?: "Unknown error"}"
        }
    }
}
