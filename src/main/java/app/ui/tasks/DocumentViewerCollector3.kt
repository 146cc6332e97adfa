/*
 * Suspends while it hands every bridge command to a WebViewMessageCollector.
 */
package app.ui.tasks

import com.drasabex.app.ui.DocumentViewerFragment

suspend fun collectWebViewMessages(fragment: DocumentViewerFragment) {
    fragment.webViewBridge.commandFlow.collect(WebViewMessageCollector(fragment))
}
