/*
 * Closes a dialog, then offers a chooser of apps that can view the given URI with its MIME type,
 * and shows a snackbar when starting the chooser throws.
 */
package app.ui.tasks;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.drasabex.app.ui.DocumentViewerFragment;

public final class OpenFileClickListener implements View.OnClickListener {
   public final AlertDialog dialog;
   public final DocumentViewerFragment fragment;
   public final Uri uri;
   public final String mimeType;

   public OpenFileClickListener(AlertDialog dialog, DocumentViewerFragment fragment, Uri uri, String mimeType) {
      this.dialog = dialog;
      this.fragment = fragment;
      this.uri = uri;
      this.mimeType = mimeType;
   }

   @Override
   public void onClick(View v) {
      AlertDialog dialog = this.dialog;
      DocumentViewerFragment fragment = this.fragment;
      Uri uri = this.uri;
      String mimeType = this.mimeType;
      // The dialog is dismissed before the attempt, so it stays closed even when no app opens the
      // file.
      dialog.dismiss();

      try {
         Intent intent = new Intent("android.intent.action.VIEW");
         intent.setDataAndType(uri, mimeType);
         // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, letting the chosen app read the content URI.
         intent.addFlags(1);
         fragment.startActivity(Intent.createChooser(intent, "Open file with"));
      } catch (Exception e) {
         fragment.showSnackbar(-1, "No app found to open this file");
      }

   }
}
