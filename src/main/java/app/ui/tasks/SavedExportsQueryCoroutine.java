/*
 * Builds the list of saved exports by running three MediaStore queries into one list through
 * SavedExportsFragment.queryExports. Downloads and the external Files collection are filtered by
 * recorded titles, and Images by a folder path. An item found by more than one query is kept once,
 * with the first occurrence winning. The combined list is then ordered by an ExportComparator.
 */
package app.ui.tasks;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.drasabex.app.data.SavedExportItem;
import com.drasabex.app.ui.SavedExportsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.calendar.style.ExportComparator;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.SetsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class SavedExportsQueryCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final SavedExportsFragment fragment;

    public SavedExportsQueryCoroutine(Context context, SavedExportsFragment savedExportsFragment, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.fragment = savedExportsFragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutineSingletons = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        ArrayList arrayList = new ArrayList();
        // Titles recorded in the "drasabex_pdf_exports" preferences filter the Downloads and Files
        // queries. A missing set falls back to the empty set.
        Set stringSet = this.context.getSharedPreferences("drasabex_pdf_exports", 0).getStringSet("exported_titles", SetsKt.emptySet());
        if (stringSet == null) {
            stringSet = SetsKt.emptySet();
        }
        SavedExportsFragment savedExportsFragment = this.fragment;
        Context context = this.context;
        Uri uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        Intrinsics.checkNotNullExpressionValue(uri, "EXTERNAL_CONTENT_URI");
        // The title-filtered queries pass a null folder path, while the Images query below passes
        // null titles instead; the trailing 8 or 16 also differs between the two kinds of call.
        SavedExportsFragment.queryExports(savedExportsFragment, context, uri, arrayList, null, stringSet, 8);
        SavedExportsFragment savedExportsFragment2 = this.fragment;
        Context context2 = this.context;
        Uri uri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Intrinsics.checkNotNullExpressionValue(uri2, "EXTERNAL_CONTENT_URI");
        // Images are matched by the "Pictures/DrasaBex" folder rather than by recorded titles.
        SavedExportsFragment.queryExports(savedExportsFragment2, context2, uri2, arrayList, "Pictures/DrasaBex", null, 16);
        SavedExportsFragment savedExportsFragment3 = this.fragment;
        Context context3 = this.context;
        // The external Files collection spans all external storage, so it can return rows already
        // found in Downloads; the dedup step below removes them.
        Uri contentUri = MediaStore.Files.getContentUri("external");
        Intrinsics.checkNotNullExpressionValue(contentUri, "getContentUri(...)");
        SavedExportsFragment.queryExports(savedExportsFragment3, context3, contentUri, arrayList, null, stringSet, 8);
        HashSet hashSet = new HashSet();
        ArrayList arrayList2 = new ArrayList();
        for (Object obj2 : arrayList) {
            // Items are keyed by the last path segment of their URI, and HashSet.add returns false
            // for a repeat, so later copies are skipped. For example, a Downloads row ending in 42
            // and a Files row ending in 42 share one key, and only the Downloads entry, added
            // first, survives.
            if (hashSet.add(((SavedExportItem) obj2).getUri().getLastPathSegment())) {
                arrayList2.add(obj2);
            }
        }
        ArrayList arrayList3 = new ArrayList(arrayList2);
        // Sorting is skipped for zero or one item, where the order is already settled.
        if (arrayList3.size() > 1) {
            ExportComparator exportComparator = new ExportComparator(22);
            if (arrayList3.size() > 1) {
                Collections.sort(arrayList3, exportComparator);
            }
        }
        // A new list is returned even when nothing matched, so the result is empty rather than
        // null.
        return arrayList3;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SavedExportsQueryCoroutine(this.context, this.fragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SavedExportsQueryCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
