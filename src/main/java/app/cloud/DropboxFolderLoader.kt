/*
 * Maps exceptions from Dropbox calls to user-facing messages, and reruns a suspend block with
 * growing pauses between failed attempts. retryDefault fixes the settings at 3 attempts, starting
 * at 1000 ms, doubling and capped at 5000 ms. Each retryWithBackoff call keeps its own delay, so
 * concurrent calls do not affect each other.
 */
package app.cloud

import app.notify.AppLogger
import kotlinx.coroutines.delay
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object DropboxFolderLoader {
    /** Executes the given [block] with the default retry settings. */
    suspend fun <T> retryDefault(block: suspend () -> T): T =
        retryWithBackoff(
            maxAttempts = 3,
            initialDelayMs = 1000,
            maxDelayMs = 5000,
            factor = 2.0,
            block = block,
        )

    fun describeError(e: Exception): String =
        when (e) {
            is UnknownHostException -> "No internet connection. Please check your network."
            is SocketTimeoutException ->
                "Connection timed out. The file may be too large for your current network speed. Try again or switch to a faster connection."
            is java.io.IOException -> {
                // The codes are checked in order 401, 403, 404, 409, 429 by substring search, so a
                // message containing several codes gets the first match.
                when {
                    e.message?.contains("401") == true ->
                        "Authentication failed. Your Dropbox token may be invalid or expired."
                    e.message?.contains("403") == true ->
                        "Access forbidden. You might not have permission to view this content."
                    e.message?.contains("404") == true -> "File or folder not found on Dropbox."
                    e.message?.contains("409") == true ->
                        "Conflict or path error. The file might have been moved."
                    e.message?.contains("429") == true ->
                        "Rate limit exceeded. Please wait a moment and try again."
                    else -> "Network error: ${e.message ?: "Unknown error"}"
                }
            }
            else -> "An unexpected error occurred: ${e.message ?: "Unknown error"}"
        }

    suspend fun <T> retryWithBackoff(
        maxAttempts: Int,
        initialDelayMs: Long,
        maxDelayMs: Long,
        factor: Double,
        block: suspend () -> T,
    ): T {
        var currentDelay = initialDelayMs
        repeat(maxAttempts) { attempt ->
            try {
                // An IOException whose message holds a three-digit run starting with 4 is rethrown
                // at once unless it also contains 429; "HTTP 404" fails on the first try while
                // "HTTP 429" is retried.
                return block()
            } catch (e: Exception) {
                // Don't retry for non-recoverable errors
                if (e is java.io.IOException && e.message?.matches(Regex(".*[4][0-9]{2}.*")) == true) {
                    // Only retry on rate limit (429) for 4xx errors
                    if (e.message?.contains("429") != true) throw e
                }

                // The last attempt rethrows its own exception without waiting.
                if (attempt == maxAttempts - 1) throw e
                AppLogger.log("Dropbox API call failed (attempt ${attempt + 1}/$maxAttempts): ${e.message}")
                delay(currentDelay)
                // With the defaults the waits are 1000 ms, then 2000 ms.
                currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelayMs)
            }
        }
        // Reached only when maxAttempts is zero or less, since repeat then runs no iteration.
        throw java.io.IOException("Unknown error in retry loop")
    }
}
