package app.notify

import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The app's log: every line goes to logcat under one tag; named events also go to Firebase
 * Analytics once Firebase is initialised.
 */
object AppLogger {
    /**
     * Every call uses this tag except warn(tag, message).
     */
    const val TAG = "DrasaBex"

    @JvmStatic fun d(message: String) = debug(message)

    @JvmStatic fun debug(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic fun info(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic fun w(message: String) = warn(TAG, message)

    @JvmStatic fun warn(message: String) = warn(TAG, message)

    @JvmStatic fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    /**
     * e and error are the same call; the throwable may be null.
     */
    @JvmStatic @JvmOverloads fun e(message: String, error: Throwable? = null) = error(message, error)

    @JvmStatic @JvmOverloads fun error(message: String, error: Throwable? = null) {
        Log.e(TAG, message, error)
    }

    /**
     * This logs at info level even when a throwable is given.
     */
    @JvmStatic @JvmOverloads fun log(message: String, error: Throwable? = null) {
        Log.i(TAG, message, error)
    }

    @JvmStatic fun logError(message: String, error: Throwable?) = error(message, error)

    @JvmStatic fun logCacheHit(hit: Boolean) {
        Log.d(TAG, if (hit) "Cache hit" else "Cache miss")
    }

    /** "GitHub Sign-in" is logged as the Analytics event GitHub_Sign_in. */
    @JvmStatic fun logEvent(name: String) {
        Log.i(TAG, "Event: $name")
        // Before Firebase is initialised, getInstance throws, and the event reaches logcat only.
        val app = try { FirebaseApp.getInstance() } catch (e: IllegalStateException) { return }
        // Each character other than a letter, digit or underscore is replaced one for one by "_".
        FirebaseAnalytics.getInstance(app.applicationContext).logEvent(name.replace(Regex("[^A-Za-z0-9_]"), "_"), null)
    }
}
