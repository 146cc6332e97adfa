package app.cloud;

import android.net.Uri;
import app.text.StringUtils;
import com.drasabex.app.data.FileInfo;
import concurrency.CoroutineScope;
import continuations.Continuation;
import core.Result;
import core.Unit;
import coroutines.SuspendLambda;
import functions.Function2;
import helpers.KotlinHelpers;
import intrinsics.CoroutineSingletons;
import results.CoroutineResults;

import java.util.Date;

/**
 * Builds a FileInfo for a Dropbox URI without any network call. The size is always 0 and the
 * modification time is the current time.
 */
public final class DropboxFileInfoLoader extends SuspendLambda implements Function2 {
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
        CoroutineResults.throwOnFailure(obj);
        try {
            // The host must be "file". Any other host fails with IllegalArgumentException, which
            // is caught below and mapped.
            if (!KotlinHelpers.areEqual(uri.getHost(), "file")) {
                throw new IllegalArgumentException("Invalid Dropbox file URI: " + uri);
            }
            String path = uri.getPath();
            if (path == null) {
                path = "";
            }
            // The name is the last path segment. For a path with no "/", the whole path is used.
            String strSubstringAfterLast = StringUtils.substringAfterLast(path, "/");
            FileInfo fileInfo = new FileInfo(this.uri, strSubstringAfterLast, path, 0L, new Date().getTime(), false, null, 64, null);
            outcome = fileInfo;
        } catch (Exception e) {

            this.provider.fileCache.getClass();
            // Converts the exception through DropboxFolderLoader.mapError into a failure Result
            // instead of throwing it.
            outcome = com.google.android.gms.internal.measurement.c2_2.j(DropboxFolderLoader.mapError(e), e);
        }
        return new Result(outcome);
    }
}
