/*
 * Runnable that passes a text-selection event from the web view to its registered callback, chosen
 * by kind. Kinds 0 and 2 report that selection started, and 1 and any other value report that it
 * ended. The callback is read from the web view when run executes, not when the runnable is made,
 * so posting the runnable and setting the callback afterwards still reaches the newest callback.
 */
package app.ui.tasks;

import com.drasabex.app.ui.SelectableWebView;

import kotlin.jvm.functions.Function0;

public final class TextSelectionNotifier implements Runnable {
    public final int kind;
    public final SelectableWebView webView;

    public TextSelectionNotifier(SelectableWebView selectableWebView, int i) {
        this.kind = i;
        this.webView = selectableWebView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SelectableWebView selectableWebView = this.webView;
                Function0 onTextSelectionStarted = selectableWebView.getOnTextSelectionStarted();
                // If no callback is registered, the event is dropped without notice.
                if (onTextSelectionStarted != null) {
                    onTextSelectionStarted.invoke();
                    break;
                }
                break;
            case 1:
                SelectableWebView selectableWebView2 = this.webView;
                Function0 onTextSelectionEnded = selectableWebView2.getOnTextSelectionEnded();
                if (onTextSelectionEnded != null) {
                    onTextSelectionEnded.invoke();
                    break;
                }
                break;
            case 2:
                SelectableWebView selectableWebView3 = this.webView;
                Function0 onTextSelectionStarted2 = selectableWebView3.getOnTextSelectionStarted();
                if (onTextSelectionStarted2 != null) {
                    onTextSelectionStarted2.invoke();
                    break;
                }
                break;
            default:
                SelectableWebView selectableWebView4 = this.webView;
                Function0 onTextSelectionEnded2 = selectableWebView4.getOnTextSelectionEnded();
                if (onTextSelectionEnded2 != null) {
                    onTextSelectionEnded2.invoke();
                    break;
                }
                break;
        }
    }
}
