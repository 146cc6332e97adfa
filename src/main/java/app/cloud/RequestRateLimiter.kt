package app.cloud

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * API Rate Limiter
 *
 * Tracks and limits API requests to avoid hitting rate limits:
 * at most 10 requests per second and 100 per minute.
 */
class RequestRateLimiter {
    private val maxRequestsPerSecond = 10
    private val maxRequestsPerMinute = 100

    private val requestTimestamps = ConcurrentHashMap<String, MutableList<Long>>()
    private val requestTimestamps2 = ArrayList<Long>()
    private val mutex = Mutex()

    /**
     * Wait if necessary to avoid rate limits.
     */
    suspend fun acquire() {
        // The lock is held across each delay, so waiting callers go through one at a time and in
        // order.
        mutex.withLock {
            val now = System.currentTimeMillis()

            // Clean old timestamps
            requestTimestamps2.removeAll { it < now - 60_000 }

            // Check per-second limit
            val recentRequests = requestTimestamps2.count { it > now - 1000 }
            if (recentRequests >= maxRequestsPerSecond) {
                val oldestRecent = requestTimestamps2.firstOrNull { it > now - 1000 } ?: now
                // If the oldest request in the last second was 300 ms ago, the wait is 700 ms.
                val waitTime = 1000 - (now - oldestRecent)
                if (waitTime > 0) {
                    delay(waitTime)
                }
            }

            // Check per-minute limit
            if (requestTimestamps2.size >= maxRequestsPerMinute) {
                // Because the list is ascending, the first entry is the oldest.
                val oldest = requestTimestamps2.first()
                val waitTime = 60_000 - (now - oldest)
                if (waitTime > 0) {
                    delay(waitTime)
                }
            }

            // The time is taken after any waiting, not from now, so the delay counts toward the
            // next window.
            requestTimestamps2.add(System.currentTimeMillis())
        }
    }
}
