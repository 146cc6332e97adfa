/*
 * Suspend block that writes a byte array as a new file in the shared Downloads collection through
 * MediaStore. invokeSuspend builds the relative path, inserts a row carrying name, MIME type and
 * path, opens an output stream on the returned Uri and writes the bytes, producing either that Uri
 * or a failure value. create and invoke only copy the captured arguments into a fresh instance and
 * run it.
 */
package app.cloud;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import java.io.OutputStream;

public final class SaveDownloadLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final byte[] $content;
    public final String $fileName;
    public final String $mimeType;
    public final String $subdirectory;
    public final DocumentStorageProvider this$0;

    public SaveDownloadLambda(String subdirectory, DocumentStorageProvider documentStorageProvider, String fileName, String mimeType, byte[] content, Continuation continuation) {
        super(2, continuation);
        this.$subdirectory = subdirectory;
        this.this$0 = documentStorageProvider;
        this.$fileName = fileName;
        this.$mimeType = mimeType;
        this.$content = content;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SaveDownloadLambda(this.$subdirectory, this.this$0, this.$fileName, this.$mimeType, this.$content, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Unlike the Unit-returning blocks, invoke hands back invokeSuspend's outcome, so callers
        // receive the Uri or the failure.
        return ((SaveDownloadLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object failure;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        try {
            String str = this.$subdirectory;
            // A null subdirectory saves straight into Downloads/DrasaBex; otherwise the file goes one
            // level deeper, for example Downloads/DrasaBex/exports.
            String str2 = str != null ? Environment.DIRECTORY_DOWNLOADS + "/DrasaBex/" + str : Environment.DIRECTORY_DOWNLOADS + "/DrasaBex";
            ContentValues contentValues = new ContentValues();
            String str3 = this.$fileName;
            String str4 = this.$mimeType;
            // These keys are the MediaStore display-name, MIME-type and relative-path columns; the
            // relative path decides the folder in shared storage.
            contentValues.put("_display_name", str3);
            contentValues.put("mime_type", str4);
            contentValues.put("relative_path", str2);
            // MediaStore.Downloads exists only from Android 10; insert returns null when the
            // provider cannot create the row, which the else branch turns into a failure.
            Uri insert = this.this$0.context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            // On success the result holds the Uri of the created file.
            failure = insert;
            if (insert != null) {
                ContentResolver contentResolver = this.this$0.context.getContentResolver();
                OutputStream openOutputStream = contentResolver.openOutputStream(insert);
                if (openOutputStream != null) {
                    try {
                        openOutputStream.write(this.$content);
                    } catch (Throwable th) {
                        // Closes the stream with the write error attached and rethrows it, so a
                        // failed write still releases the stream.
                        try {
                            throw th;
                        } catch (Throwable th2) {
                            kotlin.io.CloseableKt.closeFinally(openOutputStream, th);
                            throw th2;
                        }
                    }
                    kotlin.io.CloseableKt.closeFinally(openOutputStream, null);
                }
            } else {
                failure = kotlin.ResultKt.createFailure(new Exception("Failed to create file"));
            }
        } catch (Exception e) {
            failure = kotlin.ResultKt.createFailure(e);
        }
        // The outcome is the Result's unboxed form: the Uri, or the failure.
        return failure;
    }
}
