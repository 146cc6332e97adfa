/*
 * Gathers cache usage figures on a coroutine and shows them in a dialog over the settings
 * fragment. invokeSuspend reads the app cache directory. It sizes the image and thumbnail folders
 * with directorySize, lists media_cache once and splits that listing by file-name prefix with
 * countFilesWithPrefix. It then turns each byte count into text with formatSize inside an inflated
 * layout. The fragment's context and attachment are checked before reading and again before the
 * dialog is built, so a detached fragment gets no dialog; an exception while collecting shows an
 * error dialog instead, under the same checks.
 */
package app.ui.tasks;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drasabex.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.io.FileWalkDirection;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import java.util.Iterator;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body of arity 2: create binds a fresh instance to the same fragment, and invoke runs
 * that instance with Unit as the resume value.
 */
public final class CacheStatsLoader extends SuspendLambda implements Function2<Object, Object, Object> {

    public final SettingsFragment fragment;

    public CacheStatsLoader(SettingsFragment settingsFragment, Continuation continuation) {
        super(2, continuation);
        this.fragment = settingsFragment;
    }

    /**
     * Keeps the files whose name starts with the prefix plus an underscore, matched
     * case-sensitively, and returns (total bytes, count). For example, prefix dropbox matches
     * dropbox_a.jpg of 300 bytes and dropbox_b.jpg of 200 bytes but not dropboxa.jpg, giving (500,
     * 2); an empty array gives (0, 0).
     */
    public static final Pair countFilesWithPrefix(File[] fileArr, String str) {
        File[] initial = fileArr;
        ArrayList<File> elements = new ArrayList<>();
        for (File file : initial) {
            String name = file.getName();
            if (StringsKt.startsWith(name, str.concat("_"), false)) {
                elements.add(file);
            }
        }
        long total = 0L;
        for (File file2 : elements) {
            total += file2.length();
        }
        Long length = total;
        Integer size = elements.size();
        return new Pair(length, size);
    }

    /**
     * Walks the named subfolder top-down, nested folders included, and sums the lengths of the
     * entries that CacheFileFilter lets through; a missing subfolder counts as 0.
     */
    public static final long directorySize(File file, String str) {

        File file2 = new File(file, str);
        if (!file2.exists()) {
            return 0L;
        }
        Sequence<File> directoryWalker = SequencesKt.filter(FilesKt.walk(file2, FileWalkDirection.TOP_DOWN), CacheFileFilter.INSTANCE);
        Iterator<File> sizer = directoryWalker.iterator();
        long total = 0L;
        while (sizer.hasNext()) {
            total += ((File) sizer.next()).length();
        }
        return total;
    }

    /**
     * Picks the largest unit reached, in steps of 1024, with one decimal for MB and KB: 1536 gives
     * 1.5 KB, 1048576 gives 1.0 MB and 1023 gives 1023 B. String.format uses the default locale,
     * so the decimal mark can be a comma.
     */
    public static final String formatSize(long size) {
        String unit;
        if (size >= 1048576) {
            String format = String.format("%.1f", Arrays.copyOf(new Object[]{size / 1048576.0}, 1));
            unit = format.concat(" MB");
        } else if (size >= 1024) {
            String format2 = String.format("%.1f", Arrays.copyOf(new Object[]{size / 1024.0}, 1));
            unit = format2.concat(" KB");
        } else {
            unit = size + " B";
        }
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CacheStatsLoader(this.fragment, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CacheStatsLoader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Unit unit = Unit.INSTANCE;
        // Rethrows a failure handed in as the resume value before any work starts.
        ResultKt.throwOnFailure(obj);
        try {
            Context context = this.fragment.getContext();
            // Without a context nothing can be inflated or shown, so the task ends quietly.
            if (context == null) {
                return unit;
            }

            boolean isAdded = this.fragment.isAdded();
            if (!isAdded) {
                return unit;
            }

            File cacheDir = context.getCacheDir();

            File file = new File(cacheDir, "media_cache");
            File[] listFiles;
            // A missing or unlistable media_cache is treated as empty, so its sums and counts come
            // out as zero.
            if (!file.exists() || (listFiles = file.listFiles()) == null) {
                listFiles = new File[0];
            }

            long j3 = 0;

            long j4 = directorySize(cacheDir, "image_cache");

            File file2 = new File(cacheDir, "image_cache");
            File[] listFiles2;
            // This count covers only top-level entries, while directorySize also walks nested
            // folders.
            int length = (!file2.exists() || (listFiles2 = file2.listFiles()) == null) ? 0 : listFiles2.length;

            long j5 = directorySize(cacheDir, "thumbnails_v5");

            File file3 = new File(cacheDir, "thumbnails_v5");
            File[] listFiles3;
            int length2 = (!file3.exists() || (listFiles3 = file3.listFiles()) == null) ? 0 : listFiles3.length;

            // Both provider figures come from the media_cache listing, so their bytes are also
            // included in j3 and in the total.
            Pair oneDriveStats = countFilesWithPrefix(listFiles, "onedrive");
            Pair dropboxStats = countFilesWithPrefix(listFiles, "dropbox");
            countFilesWithPrefix(listFiles, "github");
            countFilesWithPrefix(listFiles, "gitlab");
            for (File file4 : listFiles) {
                j3 += file4.length();
            }
            int length3 = listFiles.length;
            long totalSize = j4 + j5 + j3;

            // Checked again because the fragment can be detached while the folders are being read.
            boolean isAdded2 = this.fragment.isAdded();

            if (!isAdded2) {
                return unit;
            }

            // Inflated with no parent since the view becomes the dialog content; each label reads
            // like 1.5 KB (3 files).
            View root = this.fragment.getLayoutInflater().inflate(R.layout.dialog_cache_stats, null);
            ((TextView) root.findViewById(R.id.tv_image_cache_size)).setText(formatSize(j4) + " (" + length + " files)");
            ((TextView) root.findViewById(R.id.tv_thumbnails_size)).setText(formatSize(j5) + " (" + length2 + " files)");
            ((TextView) root.findViewById(R.id.tv_onedrive_cache_size)).setText(formatSize(((Number) oneDriveStats.getFirst()).longValue()) + " (" + oneDriveStats.getSecond() + " files)");
            ((TextView) root.findViewById(R.id.tv_dropbox_cache_size)).setText(formatSize(((Number) dropboxStats.getFirst()).longValue()) + " (" + dropboxStats.getSecond() + " files)");
            ((TextView) root.findViewById(R.id.tv_media_cache_size)).setText(formatSize(j3) + " (" + length3 + " files)");
            ((TextView) root.findViewById(R.id.tv_total_size)).setText(formatSize(totalSize));

            MaterialAlertDialogBuilder bVar = new MaterialAlertDialogBuilder(context);
            bVar.setTitle("Cache Statistics");
            bVar.setView(root);
            int i2 = android.R.string.ok;
            bVar.setPositiveButton(i2, null);
            bVar.show();
        } catch (Exception e2) {

            // The error path repeats both checks, since the failure may come after the fragment
            // has left.
            Context context2 = this.fragment.getContext();
            if (context2 == null) {
                return unit;
            }

            boolean isAdded3 = this.fragment.isAdded();
            if (!isAdded3) {
                return unit;
            }

            MaterialAlertDialogBuilder bVar2 = new MaterialAlertDialogBuilder(context2);
            bVar2.setTitle("Error");
            // An exception with no message shows the text null here.
            bVar2.setMessage("Failed to get cache stats: " + e2.getMessage());
            int i3 = android.R.string.ok;
            bVar2.setPositiveButton(i3, null);
            bVar2.show();
        }
        return unit;
    }
}
