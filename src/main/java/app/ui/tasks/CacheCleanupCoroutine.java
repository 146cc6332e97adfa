/*
 * Deletes each file in the app cache's media_cache folder whose name begins with a given prefix
 * followed by an underscore. The coroutine body has no suspension points, so it finishes within a
 * single invokeSuspend call.
 */
package app.ui.tasks;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class CacheCleanupCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final SettingsFragment fragment;
    public final String prefix;

    public CacheCleanupCoroutine(SettingsFragment settingsFragment, String str, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.fragment = settingsFragment;
        this.prefix = str;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new CacheCleanupCoroutine(this.fragment, this.prefix, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh instance for the given continuation and runs it at once with Unit as the
        // start value.
        return ((CacheCleanupCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutineSingletons = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        kotlin.ResultKt.throwOnFailure(obj);
        Context context = this.fragment.getContext();
        // A fragment with no context has no cache folder to reach, so the coroutine ends quietly
        // and deletes nothing.
        if (context == null) {
            return kotlin.Unit.INSTANCE;
        }
        File file = new File(context.getCacheDir(), "media_cache");
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            // listFiles returns null when media_cache is not a directory or cannot be read, and
            // that case is skipped in the same way as a missing folder.
            if (listFiles != null) {
                String str = this.prefix;
                ArrayList arrayList = new ArrayList();
                for (File file2 : listFiles) {
                    String name = file2.getName();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                    // The match is case-sensitive and needs the underscore. With prefix "doc42",
                    // "doc42_p1.png" is deleted, while "doc420_p1.png" and "doc42.png" are kept.
                    if (kotlin.text.StringsKt.startsWith(name, str + "_", false)) {
                        arrayList.add(file2);
                    }
                }
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    ((File) it.next()).delete();
                }
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
