/*
 * When the highlight dialog is confirmed, saves the selected text range as a highlight bookmark
 * with an optional note and shows it on the page at once. The save runs as a coroutine in the view
 * model's scope. The snackbar and the temporary highlight sent to the WebView bridge happen right
 * away, without waiting for the save.
 */
package app.ui.tasks;

import android.content.DialogInterface;
import android.net.Uri;
import android.text.Editable;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.ViewModelKt;

import com.google.android.material.textfield.TextInputEditText;
import com.drasabex.app.data.HighlightData;
import com.drasabex.app.data.WebViewCommand;
import com.drasabex.app.ui.DocumentViewerFragment;

import java.util.List;

import app.cloud.WebViewCommandHandler;

public final class HighlightSaveListener implements DialogInterface.OnClickListener {
    public final TextInputEditText input;
    public final DocumentViewerFragment fragment;
    public final String selectedText;
    public final String rangeStart;
    public final String rangeEnd;
    public final String chapterId;
    public final String pageId;
    public final float bookmarkTextSize;

    public HighlightSaveListener(TextInputEditText textInputEditText, DocumentViewerFragment documentViewerFragment, String str, String str2, String str3, String str4, String str5, float f) {
        this.input = textInputEditText;
        this.fragment = documentViewerFragment;
        this.selectedText = str;
        this.rangeStart = str2;
        this.rangeEnd = str3;
        this.chapterId = str4;
        this.pageId = str5;
        this.bookmarkTextSize = f;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String rangeStart = this.rangeStart;
        String rangeEnd = this.rangeEnd;
        String chapterId = this.chapterId;
        String pageId = this.pageId;
        float textSize = this.bookmarkTextSize;
        AppCompatEditText input = this.input;
        DocumentViewerFragment fragment = this.fragment;
        String selectedText = this.selectedText;
        Editable text = input.getText();
        String note;
        // A missing, empty or whitespace-only note is stored as null rather than as text.
        if (text == null || (note = text.toString()) == null || kotlin.text.StringsKt.isBlank(note)) {
            note = null;
        }
        // Night mode uses a more transparent highlight colour
        String color = (fragment.getResources().getConfiguration().uiMode & 0x30) == 32 ? "#40FFEB3B" : "#66FFD54F";
        DocumentViewModel viewModel = fragment.getViewModel();
        Uri documentUri = viewModel.getDocumentUri();
        // With no document URI nothing is saved, but the snackbar and the on-page highlight below
        // still appear.
        if (documentUri != null) {
            // A separate copy is needed because the lambda cannot capture note, which is
            // reassigned above.
            String savedNote = note;
            // viewModelScope outlives the dialog and the fragment's view; it is cancelled only
            // when the view model is cleared.
            kotlinx.coroutines.BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
                    (scope, cont) -> new SaveHighlightBookmarkJob(viewModel, documentUri, chapterId, pageId, textSize, savedNote, selectedText, rangeStart, rangeEnd, "theme_primary").invoke(cont));
        }
        fragment.showSnackbar(-1, "Highlight saved");
        // 0x30 masks the night bits of uiMode and 32 means night mode is on. The id is "temp_"
        // plus the current millisecond count, and this highlight uses that night-or-day colour,
        // not the "theme_primary" stored with the bookmark.
        List highlights = java.util.Collections.singletonList(new HighlightData("temp_" + System.currentTimeMillis(), selectedText, rangeStart, rangeEnd, color));
        WebViewCommandHandler webViewCommandHandler = fragment.getWebViewBridge();
        if (webViewCommandHandler == null) {
            // An unset bridge throws UninitializedPropertyAccessException naming webViewBridge;
            // the throw null after it is never reached, because that call always throws.
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("webViewBridge");
            throw null;
        }
        webViewCommandHandler.execute(new WebViewCommand.ApplyHighlights(highlights));
    }
}
