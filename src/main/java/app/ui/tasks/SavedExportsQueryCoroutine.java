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

/**
 * Collects saved exports from three MediaStore collections, removes duplicates, and returns them
 * sorted with ExportComparator.
 */
public final class SavedExportsQueryCoroutine extends g5.i_2 implements n5.p_2 {
    public final Context context;
    public final SavedExportsFragment fragment;

    public SavedExportsQueryCoroutine(Context context, SavedExportsFragment savedExportsFragment, e5.e_2 continuation) {
        super(2, continuation);
        this.context = context;
        this.fragment = savedExportsFragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        f5.a_2 coroutineSingletons = f5.a_2.COROUTINE_SUSPENDED;
        r3.a_2.R(obj);
        ArrayList arrayList = new ArrayList();
        // Titles recorded in the "drasabex_pdf_exports" preferences filter the Downloads and Files
        // queries. A missing set falls back to the empty set b5.t_2.l.
        Set stringSet = this.context.getSharedPreferences("drasabex_pdf_exports", 0).getStringSet("exported_titles", b5.t_2.l);
        if (stringSet == null) {
            stringSet = b5.t_2.l;
        }
        SavedExportsFragment savedExportsFragment = this.fragment;
        Context context = this.context;
        Uri uri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        s3.b.i(uri, "EXTERNAL_CONTENT_URI");
        SavedExportsFragment.queryExports$default(savedExportsFragment, context, uri, arrayList, null, stringSet, 8);
        SavedExportsFragment savedExportsFragment2 = this.fragment;
        Context context2 = this.context;
        Uri uri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        s3.b.i(uri2, "EXTERNAL_CONTENT_URI");
        // Images are matched by the "Pictures/DrasaBex" folder rather than by recorded titles.
        SavedExportsFragment.queryExports$default(savedExportsFragment2, context2, uri2, arrayList, "Pictures/DrasaBex", null, 16);
        SavedExportsFragment savedExportsFragment3 = this.fragment;
        Context context3 = this.context;
        Uri contentUri = MediaStore.Files.getContentUri("external");
        s3.b.i(contentUri, "getContentUri(...)");
        SavedExportsFragment.queryExports$default(savedExportsFragment3, context3, contentUri, arrayList, null, stringSet, 8);
        HashSet hashSet = new HashSet();
        ArrayList arrayList2 = new ArrayList();
        for (Object obj2 : arrayList) {
            // The same item can come back from more than one collection. The first occurrence
            // wins, keyed by the last path segment (the row id), so the order of the queries
            // decides which entry is kept.
            if (hashSet.add(((SavedExportItem) obj2).getUri().getLastPathSegment())) {
                arrayList2.add(obj2);
            }
        }
        ArrayList arrayList3 = b5.p_2.X0(arrayList2);
        if (arrayList3.size() > 1) {
            ExportComparator exportComparator = new ExportComparator(22);
            if (arrayList3.size() > 1) {
                Collections.sort(arrayList3, exportComparator);
            }
        }
        return arrayList3;
    }

    @Override
    public final e5.e_2 create(Object obj, e5.e_2 continuation) {
        return new SavedExportsQueryCoroutine(this.context, this.fragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SavedExportsQueryCoroutine) create((x5.b0_2) obj, (e5.e_2) obj2)).invokeSuspend(a5.m_2.a);
    }
}
