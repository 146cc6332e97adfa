package app.ui.tasks;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Deletes the files in cacheDir/media_cache whose names start with prefix followed by "_".
 */
public final class CacheCleanupCoroutine extends g5.i_2 implements n5.p_2 {
    public final SettingsFragment fragment;
    public final String prefix;

    public CacheCleanupCoroutine(SettingsFragment settingsFragment, String str, e5.e_2 continuation) {
        super(2, continuation);
        this.fragment = settingsFragment;
        this.prefix = str;
    }

    @Override
    public final e5.e_2 create(Object obj, e5.e_2 continuation) {
        return new CacheCleanupCoroutine(this.fragment, this.prefix, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CacheCleanupCoroutine) create((x5.b0_2) obj, (e5.e_2) obj2)).invokeSuspend(a5.m_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        f5.a_2 coroutineSingletons = f5.a_2.COROUTINE_SUSPENDED;
        r3.a_2.R(obj);
        Context context = this.fragment.getContext();
        // Returns without doing anything when the fragment is no longer attached to a context.
        if (context == null) {
            return a5.m_2.a;
        }
        File file = new File(context.getCacheDir(), "media_cache");
        if (file.exists()) {
            File[] listFiles = file.listFiles();
            // listFiles returns null on an I/O error or when the path is not a directory; both
            // cases are skipped.
            if (listFiles != null) {
                String str = this.prefix;
                ArrayList arrayList = new ArrayList();
                for (File file2 : listFiles) {
                    String name = file2.getName();
                    s3.b.i(name, "getName(...)");
                    // The trailing "_" limits matches to names that start with the exact prefix.
                    // With prefix "a", "a_1.png" matches but "ab_1.png" does not.
                    if (v5.m_2.Y0(name, str + "_", false)) {
                        arrayList.add(file2);
                    }
                }
                Iterator it = arrayList.iterator();
                // Each file is deleted one by one, and a failed delete is ignored.
                while (it.hasNext()) {
                    ((File) it.next()).delete();
                }
            }
        }
        return a5.m_2.a;
    }
}
