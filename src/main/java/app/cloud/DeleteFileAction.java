/*
 * Suspend block that deletes the file a Uri points to and returns either Boolean.TRUE or a failure
 * value built with createFailure. file: Uris are deleted through java.io.File; any other scheme is
 * resolved with DocumentFile against the provider's context. Exceptions thrown inside the block
 * are caught and turned into failure values, so callers get a result rather than an exception.
 */
package app.cloud;

import android.net.Uri;
import androidx.documentfile.provider.DocumentFile;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class DeleteFileAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Uri uri;
    public final DocumentStorageProvider provider;

    public DeleteFileAction(Uri uri, DocumentStorageProvider documentStorageProvider, Continuation continuation) {
        super(2, continuation);
        this.uri = uri;
        this.provider = documentStorageProvider;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DeleteFileAction(this.uri, this.provider, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DeleteFileAction) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object createFailure;
        Uri uri = this.uri;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        try {
            // The comparison is exact and case-sensitive; areEqual gives false for a null scheme,
            // which then goes down the DocumentFile path.
            if (Intrinsics.areEqual(uri.getScheme(), "file")) {
                String path = uri.getPath();

                // A null path becomes an empty name, which does not exist, so it ends in the
                // failure branch.
                File file = new File(path == null ? "" : path);
                // A missing file and a refused delete both end in the same IOException.
                if (file.exists() && file.delete()) {
                    Boolean bool = Boolean.TRUE;
                    return bool;
                }
                Object failure = kotlin.ResultKt.createFailure(new IOException("Failed to delete local file"));
                return failure;
            }
            // fromSingleUri treats the Uri as one document, not as a tree.
            DocumentFile fromSingleUri = DocumentFile.fromSingleUri(this.provider.context, uri);

            if (fromSingleUri != null) {
                Boolean deleted = fromSingleUri.delete();

                if (deleted) {
                    createFailure = Boolean.TRUE;
                } else {
                    createFailure = kotlin.ResultKt.createFailure(new IOException("Failed to delete file"));
                }
            } else {
                createFailure = kotlin.ResultKt.createFailure(new FileNotFoundException("File not found"));
            }
        } catch (Exception e) {
            // Any Exception, including a SecurityException from the content resolver, is wrapped
            // rather than rethrown.
            createFailure = kotlin.ResultKt.createFailure(e);
        }
        return createFailure;
    }
}
