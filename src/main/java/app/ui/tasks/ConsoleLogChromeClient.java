/*
 * A WebChromeClient that answers console messages according to a mode chosen at construction,
 * returning WebChromeClient's own result in every case but one.
 */
package app.ui.tasks;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public final class ConsoleLogChromeClient extends WebChromeClient {

    public final int mode;

    public ConsoleLogChromeClient(int i) {
        this.mode = i;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        switch (this.mode) {
            case 0:
                if (consoleMessage != null) {
                    consoleMessage.message();
                }
                if (consoleMessage != null) {
                    consoleMessage.lineNumber();
                }
                if (consoleMessage != null) {
                    consoleMessage.sourceId();
                }
                // Mode 0 passes even a null message through to the base handler.
                return super.onConsoleMessage(consoleMessage);
            // Any mode other than 0 lands here. A missing message, or one whose text is null,
            // returns false without calling the base handler.
            default:
                String message = consoleMessage != null ? consoleMessage.message() : null;
                if (message == null) {
                    return false;
                }
                kotlin.text.StringsKt.startsWith(message, "[DrasaBex]", false);
                return super.onConsoleMessage(consoleMessage);
        }
    }
}
