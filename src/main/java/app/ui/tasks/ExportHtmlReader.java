/*
 * Coroutine body that loads a saved export from its content URI and returns the whole file as a
 * UTF-8 string, or null when the file cannot be opened or read. It opens a read-only file
 * descriptor through the content resolver, wraps it in a buffered reader and reads to the end in
 * one call. Any exception is logged and turned into a null result, so callers only need a null
 * check.
 */
package app.ui.tasks;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.drasabex.app.data.SavedExportItem;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public final class ExportHtmlReader extends SuspendLambda implements Function2 {
    public final Context $context;
    public final SavedExportItem $item;

    public ExportHtmlReader(Context context, SavedExportItem savedExportItem, Continuation continuation) {
        super(2, continuation);
        this.$context = context;
        this.$item = savedExportItem;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new ExportHtmlReader(this.$context, this.$item, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((ExportHtmlReader) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        try {
            // Mode "r" opens the URI read-only; a null descriptor from the resolver is returned as
            // a null result.
            ParcelFileDescriptor openFileDescriptor = this.$context.getContentResolver().openFileDescriptor(this.$item.getUri(), "r");
            if (openFileDescriptor == null) {
                return null;
            }
            FileInputStream fileInputStream = new FileInputStream(openFileDescriptor.getFileDescriptor());
            String k;
            try {
                // Reads the full text into memory, so the whole export is held as one string; the
                // reader buffers 8192 characters at a time.
                k = TextStreamsKt.readText(new BufferedReader(new InputStreamReader(fileInputStream, Charsets.UTF_8), 8192));
            } catch (Throwable th) {
                // On a read failure the stream is closed with the original throwable kept, and
                // then the failure is rethrown to the outer handler.
                try {
                    throw th;
                } catch (Throwable th2) {
                    CloseableKt.closeFinally(fileInputStream, th);
                    throw th2;
                }
            }
            CloseableKt.closeFinally(fileInputStream, null);
            // The descriptor is closed after the stream on the success path.
            openFileDescriptor.close();
            return k;
        } catch (Exception e) {
            Log.e("SavedExportsAdapter", "Failed to read HTML", e);
            return null;
        }
    }
}
