/*
 * Suspend block that builds a FileInfo for a Dropbox Uri from the Uri alone, without any network
 * call. The name is taken from the path, the size is 0 and the modified time is the current clock.
 * Any exception becomes a failure carrying an IOException whose message comes from the provider's
 * file cache.
 */
package app.cloud;

import android.net.Uri;
import kotlin.text.StringsKt;
import com.drasabex.app.data.FileInfo;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import java.io.IOException;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;

import java.util.Date;

public final class DropboxFileInfoLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Uri uri;
    public final DropboxStorageProvider provider;

    public DropboxFileInfoLoader(Uri uri, DropboxStorageProvider dropboxStorageProvider, Continuation continuation) {
        super(2, continuation);
        this.uri = uri;
        this.provider = dropboxStorageProvider;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DropboxFileInfoLoader(this.uri, this.provider, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DropboxFileInfoLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object outcome;
        Uri uri = this.uri;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        try {
            if (!Intrinsics.areEqual(uri.getHost(), "file")) {
                throw new IllegalArgumentException("Invalid Dropbox file URI: " + uri);
            }
            String path = uri.getPath();
            if (path == null) {
                path = "";
            }
            // The text after the last '/' is the name; with no '/' the whole path is used, so
            // "/docs/a.txt" gives "a.txt" and "a.txt" stays "a.txt".
            String strSubstringAfterLast = StringsKt.substringAfterLast(path, "/", path);
            FileInfo fileInfo = new FileInfo(this.uri, strSubstringAfterLast, path, 0L, new Date().getTime(), false, null);
            outcome = fileInfo;
        } catch (Exception e) {

            this.provider.getFileCache().getClass();
            // The original exception is kept as the cause of the IOException.
            outcome = ResultKt.createFailure(new IOException(this.provider.getFileCache().describeError(e), e));
        }
        return outcome;
    }
}
