/*
 * Reads the whole text of a Uri as UTF-8 inside a coroutine and returns either the String or a
 * failure object that the caller reads as a kotlin Result. file Uris are checked for existence and
 * readability and then read directly; every other scheme goes through the ContentResolver stream.
 * A read that fails on a document reporting itself unreadable becomes a permission error.
 * Remaining exceptions are sorted into security, I/O or other failures.
 */
package app.cloud;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import kotlin.io.FilesKt;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;

public final class FileUriReader2 extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Uri $uri;
    public final DocumentStorageProvider this$0;

    public FileUriReader2(Uri uri, DocumentStorageProvider documentStorageProvider, Continuation continuation) {
        super(2, continuation);
        this.$uri = uri;
        this.this$0 = documentStorageProvider;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new FileUriReader2(this.$uri, this.this$0, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((FileUriReader2) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        try {
            if (kotlin.jvm.internal.Intrinsics.areEqual(this.$uri.getScheme(), "file")) {
                String path = this.$uri.getPath();
                File file = new File(path == null ? "" : path);
                if (!file.exists()) {
                    // Checked before canRead so a missing file is reported as not found rather
                    // than as a permission problem; a Uri without a path also lands here through
                    // the empty path.
                    return ResultKt.createFailure(new IOException("File not found: " + this.$uri.getPath()));
                }
                if (!file.canRead()) {
                    return ResultKt.createFailure(new IOException("Permission denied: Cannot read file " + file.getName() + ". URI: " + this.$uri + ", Scheme: " + this.$uri.getScheme()));
                }
                return FilesKt.readText(file, Charsets.UTF_8);
            }
            Exception readError;
            try {
                InputStream openInputStream = this.this$0.context.getContentResolver().openInputStream(this.$uri);
                if (openInputStream == null) {
                    // openInputStream can return null when the provider gives no stream; this case
                    // returns a failure directly without reaching the error sorting below.
                    return ResultKt.createFailure(new IOException("Failed to open file: stream is null"));
                }
                Object success;
                try {
                    Charset charset = Charsets.UTF_8;
                    // Two nested closeFinally blocks close the reader and then the stream on every
                    // path. A close error during a failure is attached to the original throwable
                    // instead of replacing it.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(openInputStream, charset), 8192);
                    String readText;
                    try {
                        readText = TextStreamsKt.readText(reader);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(reader, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(reader, null);
                    success = readText;
                } catch (Throwable th) {
                    CloseableKt.closeFinally(openInputStream, th);
                    throw th;
                }
                CloseableKt.closeFinally(openInputStream, null);
                return success;
            } catch (Exception e) {
                readError = e;
            }
            // A failed read is reported as a permission problem only when the document is known to be unreadable.
            DocumentFile fromSingleUri = DocumentFile.fromSingleUri(this.this$0.context, this.$uri);
            // When the document cannot be resolved or reports itself readable, readError is
            // rethrown and the outer catches below turn it into a security, I/O or generic
            // failure.
            if (fromSingleUri == null || fromSingleUri.canRead()) {
                throw readError;
            }
            return ResultKt.createFailure(new IOException("Permission denied: Cannot read file " + fromSingleUri.getName() + ". URI: " + this.$uri + ", Scheme: " + this.$uri.getScheme()));
        } catch (SecurityException e) {
            return ResultKt.createFailure(new IOException("Permission denied: Cannot read file", e));
        } catch (IOException e2) {
            return ResultKt.createFailure(new IOException("I/O error reading file: " + e2.getMessage(), e2));
        } catch (Exception e3) {
            return ResultKt.createFailure(new IOException("Failed to read file: " + e3.getMessage(), e3));
        }
    }
}
