/*
 * Handles the confirm button of a bookmark dialog. It reads the note typed into the text field and
 * turns blank text into null. It then launches a SaveBookmarkJob on the document view model's
 * scope with the title, note and zoom captured at construction. The save runs only when the view
 * model has a document URI, but the confirmation snackbar is shown in every case, before the job
 * has finished.
 */
package app.ui.tasks;

import android.content.DialogInterface;
import android.net.Uri;
import android.text.Editable;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.ViewModelKt;

import com.google.android.material.textfield.TextInputEditText;
import com.drasabex.app.ui.DocumentViewerFragment;

public final class BookmarkSaveClickListener implements DialogInterface.OnClickListener {
   public final TextInputEditText input;
   public final DocumentViewerFragment fragment;
   public final String title;
   public final String note;
   public final float zoom;

   public BookmarkSaveClickListener(TextInputEditText input, DocumentViewerFragment fragment, String title, String note, float zoom) {
      this.input = input;
      this.fragment = fragment;
      this.title = title;
      this.note = note;
      this.zoom = zoom;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      String title = this.title;
      String note = this.note;
      float zoom = this.zoom;
      AppCompatEditText input = this.input;
      DocumentViewerFragment fragment = this.fragment;
      Editable text = input.getText();
      String noteText;
      // A blank input is stored as no text at all
      if (text == null || (noteText = text.toString()) == null || kotlin.text.StringsKt.isBlank(noteText)) {
         noteText = null;
      }

      DocumentViewModel viewModel = fragment.getViewModel();
      Uri documentUri = viewModel.getDocumentUri();
      // A null URI skips the save entirely; the dialog still closes and the snackbar below still
      // appears.
      if (documentUri != null) {
         String savedNote = noteText;
         kotlinx.coroutines.BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT,
               (scope, cont) -> new SaveBookmarkJob(viewModel, documentUri, title, note, zoom, savedNote).invoke(cont));
      }

      fragment.showSnackbar(-1, "Bookmark saved");
   }
}
