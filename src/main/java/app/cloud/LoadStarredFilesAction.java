/*
 * Parses the starred-files preference string into StarredFileEntry objects, as a suspend block
 * that never suspends. Entries are split on "|" and fields on "::". At least three fields are
 * required: a uri, then two strings. A fourth field is a time that defaults to now, and the fifth
 * and sixth are numbers that default to 0.
 */
package app.cloud;

import android.net.Uri;

import com.drasabex.app.data.StarredFileEntry;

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

public final class LoadStarredFilesAction extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super List<? extends StarredFileEntry>>, Object> {
    public final PreferencesManager preferencesManager;

    public LoadStarredFilesAction(PreferencesManager preferencesManager, Continuation continuation) {
        super(2, continuation);
        this.preferencesManager = preferencesManager;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super List<? extends StarredFileEntry>> continuation) {
        return ((LoadStarredFilesAction) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        String string = this.preferencesManager.getPrefs().getString("starred_files", "");
        if (string == null) {
            // Turns a null result into an empty string so the single emptiness check below handles
            // both cases.
            string = "";
        }
        if (string.length() == 0) {
            // A stored empty string skips the parse entirely and returns the shared empty list.
            return EmptyList.INSTANCE;
        }
        // entries are separated by "|", fields by "::"; missing numeric fields get defaults
        String[] strArr = {"|"};
        ArrayList entries = new ArrayList();
        for (String str : (List<String>) kotlin.text.StringsKt.split(string, strArr, false, 0)) {
            String[] strArr2 = {"::"};
            List list = kotlin.text.StringsKt.split(str, strArr2, false, 0);
            StarredFileEntry entry = null;
            // Example: "u::a.txt::x::12::34" gives time 12, fifth value 34 and sixth value 0.
            // "u::a.txt" has only two fields and is dropped.
            if (list.size() >= 3) {
                Uri uri = Uri.parse((String) list.get(0));
                String str2 = (String) list.get(1);
                String str3 = (String) list.get(2);
                Long timestamp = list.size() >= 4 ? StringsKt.toLongOrNull((String) list.get(3)) : null;
                Long fifthValue = list.size() >= 5 ? StringsKt.toLongOrNull((String) list.get(4)) : null;
                Long sixthValue = list.size() >= 6 ? StringsKt.toLongOrNull((String) list.get(5)) : null;
                // Values that are missing or not numeric get their defaults independently, so a
                // bad fourth field does not affect the fifth or sixth.
                entry = new StarredFileEntry(uri, str2, str3, timestamp != null ? timestamp.longValue() : System.currentTimeMillis(), fifthValue != null ? fifthValue.longValue() : 0, sixthValue != null ? sixthValue.longValue() : 0);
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
        return new LoadStarredFilesAction(this.preferencesManager, continuation);
    }
}
