/*
 * Saves text as a new file in the shared Downloads collection. It inserts a MediaStore row with
 * name, MIME type and relative path, opens an output stream on the returned Uri, writes the
 * content as UTF-8 and closes the stream. Any Exception along the way becomes a failed Result
 * instead of propagating.
 */
package app.cloud;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.OutputStream;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Writes text into Downloads/DrasaBex, or a subfolder of it, through MediaStore and returns a Result
 * holding the new Uri or a failure.
 */
public final class WriteDownloadFileAction extends SuspendLambda implements Function2<Object, Object, Object> {
   public final String subfolder;
   public final DocumentStorageProvider resolver;
   public final String fileName;
   public final String mimeType;
   public final String content;

   public WriteDownloadFileAction(String subfolder, DocumentStorageProvider resolver, String fileName, String mimeType, String content, Continuation completion) {
      super(2, completion);
      this.subfolder = subfolder;
      this.resolver = resolver;
      this.fileName = fileName;
      this.mimeType = mimeType;
      this.content = content;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new WriteDownloadFileAction(this.subfolder, this.resolver, this.fileName, this.mimeType, this.content, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // invoke hands back the outcome of invokeSuspend, so the caller receives the Uri or the
      // failure.
      return ((WriteDownloadFileAction)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      DocumentStorageProvider provider = this.resolver;
      // This check sits outside the try, so a failed resume input throws rather than becoming a
      // failed outcome.
      kotlin.ResultKt.throwOnFailure(result);
      Object outcome;
      try {
         String subfolder = this.subfolder;
         // With subfolder "notes" the path is Download/DrasaBex/notes; null drops the trailing
         // segment.
         String relativePath = subfolder != null ? Environment.DIRECTORY_DOWNLOADS + "/DrasaBex/" + subfolder
               : Environment.DIRECTORY_DOWNLOADS + "/DrasaBex";
         ContentValues values = new ContentValues();
         // These keys are the MediaStore column names for display name, MIME type and relative
         // path.
         values.put("_display_name", this.fileName);
         values.put("mime_type", this.mimeType);
         values.put("relative_path", relativePath);
         // A null from insert means no row was created; that case becomes a failure with the
         // message "Failed to create file".
         Uri uri = provider.context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
         outcome = uri;
         if (uri == null) {
            outcome = kotlin.ResultKt.createFailure(new Exception("Failed to create file"));
         } else {
            // Without an output stream the created entry is still returned.
            OutputStream stream = provider.context.getContentResolver().openOutputStream(uri);
            if (stream != null) {
               String content = this.content;
               // closeFinally closes the stream after a failed write and rethrows; an Exception is
               // then caught below, which leaves the inserted entry in place and makes the failure
               // the outcome.
               try {
                  byte[] bytes = content.getBytes(kotlin.text.Charsets.UTF_8);
                  stream.write(bytes);
               } catch (Throwable e) {
                  kotlin.io.CloseableKt.closeFinally(stream, e);
                  throw e;
               }

               kotlin.io.CloseableKt.closeFinally(stream, null);
            }
         }
      } catch (Exception e) {
         outcome = kotlin.ResultKt.createFailure(e);
      }
      // The outcome is the Result's unboxed form: the Uri, or the failure.
      return outcome;
   }
}
