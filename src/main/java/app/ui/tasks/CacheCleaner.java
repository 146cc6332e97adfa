/*
 * Coroutine body that empties four fixed subdirectories of the app's cache directory, using the
 * captured Context to find them. invoke builds a fresh instance through create and then runs
 * invokeSuspend straight through. The body has no suspension point, so it always finishes in that
 * one call and returns Unit.
 */
package app.ui.tasks;

public final class CacheCleaner extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final android.content.Context $context;

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // Each run gets its own instance that shares the same Context.
        return new CacheCleaner((android.content.Context) this.$context, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        CacheCleaner cacheCleaner = (CacheCleaner) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        cacheCleaner.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        java.io.File file;
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the value it was resumed with is a failed Result, before any file is
        // touched.
        kotlin.ResultKt.throwOnFailure(obj);
        // Empty each cache directory and recreate it
        for (String str : (java.util.List<String>) kotlin.collections.CollectionsKt.listOf(new String[]{"image_cache", "thumbnails_v5", "cloud_cache", "media_cache"})) {
            file = new java.io.File(((android.content.Context) this.$context).getCacheDir(), str);
            // A directory that does not exist is skipped and is not created.
            if (file.exists()) {
                kotlin.io.FilesKt.deleteRecursively(file);
                // Recreating the emptied directory keeps the path present for code that writes
                // into it later.
                file.mkdirs();
            }
        }
        return kotlin.Unit.INSTANCE;
    }

    public CacheCleaner(android.content.Context context, kotlin.coroutines.Continuation continuation) {
        // Arity 2 matches the two arguments that invoke receives, a scope and a continuation.
        super(2, continuation);
        this.$context = context;
    }
}
