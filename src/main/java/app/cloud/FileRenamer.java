/*
 * Renames a file or document named by a Uri inside a coroutine and returns either the renamed Uri
 * or a failure built with createFailure, which the caller reads as a kotlin Result. file Uris are
 * renamed on disk within their parent folder. content Uris first go through DocumentsContract and
 * fall back to DocumentFile, as do Uris of any other scheme. Any exception thrown along the way
 * becomes a failure instead of escaping.
 */
package app.cloud;

import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class FileRenamer extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $newName;
    public final Uri $uri;
    public final DocumentStorageProvider this$0;

    public FileRenamer(Uri uri, String str, DocumentStorageProvider documentStorageProvider, Continuation continuation) {
        super(2, continuation);
        this.$uri = uri;
        this.$newName = str;
        this.this$0 = documentStorageProvider;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new FileRenamer(this.$uri, this.$newName, this.this$0, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((FileRenamer) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        DocumentFile fromSingleUri;
        Object success;
        try {
            if (!Intrinsics.areEqual(this.$uri.getScheme(), "file")) {
                if (Intrinsics.areEqual(this.$uri.getScheme(), "content")) {
                    // A failed provider rename falls through to the DocumentFile rename below.
                    try {
                        // The provider may return a Uri different from the input, so callers must
                        // keep the returned one rather than the old Uri.
                        Uri renamed = DocumentsContract.renameDocument(this.this$0.context.getContentResolver(), this.$uri, this.$newName);
                        if (renamed != null) {
                            return renamed;
                        }
                    } catch (Exception unused) {
                    }
                }
                fromSingleUri = DocumentFile.fromSingleUri(this.this$0.context, this.$uri);
                // Three outcomes: a null DocumentFile gives FileNotFoundException, a false
                // renameTo gives IOException, and a successful rename returns the document's Uri.
                success = fromSingleUri != null ? fromSingleUri.renameTo(this.$newName) ? fromSingleUri.getUri() : kotlin.ResultKt.createFailure(new IOException("Failed to rename file (provider returned false)")) : kotlin.ResultKt.createFailure(new FileNotFoundException("File not found"));
            } else {
                String path = this.$uri.getPath();
                // A Uri without a path becomes an empty path, which fails the exists check below
                // and is reported as not found.
                File file = new File(path == null ? "" : path);
                if (!file.exists()) {
                    success = kotlin.ResultKt.createFailure(new FileNotFoundException("Local file not found"));
                } else {
                    // The new file sits in the same parent folder, with newName used as a bare
                    // name: for /sdcard/notes/a.txt and newName b.txt the target is
                    // /sdcard/notes/b.txt.
                    File file2 = new File(file.getParentFile(), this.$newName);
                    if (file.renameTo(file2)) {
                        success = Uri.fromFile(file2);
                    } else {
                        success = kotlin.ResultKt.createFailure(new IOException("Failed to rename local file"));
                    }
                }
            }
        } catch (Exception e) {
            success = kotlin.ResultKt.createFailure(e);
        }
        return success;
    }
}
