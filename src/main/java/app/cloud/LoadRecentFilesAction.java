/*
 * Parses the recent-files list from a single preference string into RecentFileEntry objects, as a
 * suspend block that never suspends. Entries are split on "|" and their fields on "::". An entry
 * with fewer than two fields is dropped, and a third field that is missing or not numeric falls
 * back to the current time.
 */
package app.cloud;

import android.net.Uri;

import com.drasabex.app.data.RecentFileEntry;

import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class LoadRecentFilesAction extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super List<? extends RecentFileEntry>>, Object> {
    public final PreferencesManager preferencesManager;

    public LoadRecentFilesAction(PreferencesManager preferencesManager, Continuation continuation) {
        super(2, continuation);
        this.preferencesManager = preferencesManager;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super List<? extends RecentFileEntry>> continuation) {
        return ((LoadRecentFilesAction) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        String string = this.preferencesManager.getPrefs().getString("recent_files", "");
        if (string == null) {
            // Turns a null result into an empty string so the length check below covers both
            // cases.
            string = "";
        }
        if (string.length() == 0) {
            // An empty string returns the shared empty list. Without this check the split would
            // yield a single empty piece, which would then be dropped as too short.
            return EmptyList.INSTANCE;
        }
        // entries are separated by "|", fields by "::" (uri, name, optional timestamp)
        String[] strArr = {"|"};
        ArrayList entries = new ArrayList();
        // A limit of 0 means no limit, so every "|" starts a new entry.
        for (String str : (List<String>) kotlin.text.StringsKt.split(string, strArr, false, 0)) {
            String[] strArr2 = {"::"};
            List list = kotlin.text.StringsKt.split(str, strArr2, false, 0);
            RecentFileEntry entry = null;
            // Example: "u::notes.txt::12345" gives uri u, name notes.txt and time 12345.
            // "u::notes.txt::abc" gets the current time instead. A lone "u" has one field and is
            // skipped.
            if (list.size() >= 2) {
                Uri uri = Uri.parse((String) list.get(0));
                String str2 = (String) list.get(1);
                Long timestamp = list.size() >= 3 ? StringsKt.toLongOrNull((String) list.get(2)) : null;
                entry = new RecentFileEntry(uri, str2, timestamp != null ? timestamp.longValue() : System.currentTimeMillis());
            }
            if (entry != null) {
                entries.add(entry);
            }
        }
        // Entries keep the order in which they were stored.
        return entries;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new LoadRecentFilesAction(this.preferencesManager, continuation);
    }
}
