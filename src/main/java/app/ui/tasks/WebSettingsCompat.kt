package app.ui.tasks

import android.webkit.WebSettings

/** WebView settings of API 33 and later: the page draws its own dark theme. */
object ModernWebSettings {
    fun configure(settings: WebSettings) {
        // Off, so the WebView does not darken colours over the page's own dark theme.
        settings.isAlgorithmicDarkeningAllowed = false
        settings.allowFileAccess = true
    }
}

/** WebView settings below API 33. */
object LegacyWebSettings {
    @Suppress("DEPRECATION")
    fun configure(settings: WebSettings) {
        // FORCE_DARK_OFF does the same below API 33: the page's own theme is left as drawn.
        settings.forceDark = WebSettings.FORCE_DARK_OFF
        settings.allowFileAccess = true
    }
}
