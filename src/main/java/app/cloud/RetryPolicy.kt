/*
 * Retries a suspend block with capped exponential backoff and maps exceptions to messages for the
 * user. An IOException whose message holds a bracketed 4xx status ends retrying at once, except
 * (429); other exceptions are retried until attempts run out, and the last one is rethrown.
 */
package app.cloud

import app.notify.AppLogger
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.regex.Pattern

class RetryPolicy {
    /**
     * General retry wrapper with exponential backoff.
     */
    suspend fun <T> retryWithBackoff(
        attempts: Int,
        initialDelay: Long,
        maxDelay: Long,
        factor: Double,
        block: suspend () -> T
    ): T {
        // delay is the wait after the current failure; with the defaults the waits are 1000 ms
        // then 2000 ms, and the third failure is thrown. With more attempts it would grow to 4000,
        // then 8000 capped to 5000.
        var delay = initialDelay
        for (i in 1..attempts) {
            try {
                return block()
            } catch (e: Exception) {
                if (e is IOException) {
                    // The status is the one the API errors carry in brackets, as in "(404)", so a
                    // port or byte count such as 443 or 4096 does not stop retrying.
                    val isHttpError = e.message?.let { Pattern.compile("\\([4][0-9]{2}\\)").matcher(it).find() } ?: false
                    // Client errors are not retried, except rate limiting (429)
                    if (isHttpError && e.message?.contains("(429)") != true) {
                        throw e
                    }
                }
                // The final attempt rethrows its own exception instead of waiting again.
                if (i == attempts) throw e
                AppLogger.log("OneDrive API call failed (attempt $i/$attempts): ${e.message}")
                kotlinx.coroutines.delay(delay)
                delay = (delay * factor).toLong().coerceAtMost(maxDelay)
            }
        }
        // Reached only when attempts is zero or less, since the loop then never runs.
        throw IOException("Unknown error in retry loop")
    }

        /**
         * Default retry settings: 3 attempts, 1s initial delay, 5s max delay, 2.0 factor.
         */
        suspend fun <T> retryWithDefaults(block: suspend () -> T): T {
            return retryWithBackoff(
                attempts = 3,
                initialDelay = 1000,
                maxDelay = 5000,
                factor = 2.0,
                block = block
            )
        }

        /**
         * User-friendly error message formatting for OneDrive API errors.
         */
        fun errorMessage(e: Exception): String {
            // UnknownHostException and SocketTimeoutException are IOException subclasses, so they
            // must be matched before the general IOException branch.
            return when (e) {
                is UnknownHostException -> "No internet connection. Please check your network."
                is SocketTimeoutException -> "Connection timed out. The file may be too large for your current network speed. Try again or switch to a faster connection."
                is IOException -> {
                    // Codes are plain substrings checked in this order and the first hit wins, so
                    // "Dropbox API error (404): ..." maps to the not-found text.
                    when {
                        e.message?.contains("401") == true -> "Authentication failed. Your OneDrive token may be invalid or expired."
                        e.message?.contains("403") == true -> "Access forbidden. You might not have permission to view this content."
                        e.message?.contains("404") == true -> "File or folder not found on OneDrive."
                        e.message?.contains("409") == true -> "Conflict or path error. The file might have been moved or modified."
                        e.message?.contains("429") == true -> "Rate limit exceeded. Please wait a moment and try again."
                        else -> "Network error: ${e.message ?: "Unknown error"}"
                    }
                }
                else -> "An unexpected error occurred: ${e.message ?: "Unknown error"}"
            }
        }
}
